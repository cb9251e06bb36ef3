/*
 * Holds typed references to the root FrameLayout and four views of layout
 * feed_card_carousel_subitem. inflate creates the layout and passes it to bind, which finds the
 * background, image, title and subtitle in order. The binding exists only when all four are found;
 * otherwise the first missing id ends up in a NullPointerException.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

/**
 * Binds layout feed_card_carousel_subitem.
 */
public final class FeedCardCarouselSubitemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final TextView itemSubtitle;

  private FeedCardCarouselSubitemBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView, @NonNull ImageView itemImage, @NonNull TextView itemTitle, @NonNull TextView itemSubtitle) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.itemImage = itemImage;
    this.itemTitle = itemTitle;
    this.itemSubtitle = itemSubtitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardCarouselSubitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes get no layout params to resolve into.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardCarouselSubitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false here, and the root is added by hand only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.feed_card_carousel_subitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardCarouselSubitemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the missing view, skipping the
    // constructor.
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, the type getRoot returns.
      return new FeedCardCarouselSubitemBinding((FrameLayout) rootView, backgroundView, itemImage, itemTitle, itemSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the id into readable text, such as one ending in id/itemTitle, for the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
