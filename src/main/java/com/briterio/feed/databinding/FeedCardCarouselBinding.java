/*
 * Holds typed references to the root LinearLayout and four views of layout feed_card_carousel.
 * inflate creates the layout and passes it to bind, which finds the header background, header
 * title, header link button and list in order. The binding is built only when all four exist;
 * otherwise the first missing id is reported in a NullPointerException.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

/**
 * Binds layout feed_card_carousel.
 */
public final class FeedCardCarouselBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View headerTitleBg;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView btnHeaderLink;

  @NonNull
  public final RecyclerView listview;

  private FeedCardCarouselBinding(@NonNull LinearLayout rootView, @NonNull View headerTitleBg, @NonNull TextView headerTitle, @NonNull ImageView btnHeaderLink, @NonNull RecyclerView listview) {
    this.rootView = rootView;
    this.headerTitleBg = headerTitleBg;
    this.headerTitle = headerTitle;
    this.btnHeaderLink = btnHeaderLink;
    this.listview = listview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached, so adding happens only when
    // attachToParent asks for it.
    View root = inflater.inflate(R.layout.feed_card_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardCarouselBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break from this block leaves the missing view's id for
    // the message below.
    missingId: {
      id = R.id.headerTitleBg;
      View headerTitleBg = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleBg == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.btnHeaderLink;
      ImageView btnHeaderLink = ViewBindings.findChildViewById(rootView, id);
      if (btnHeaderLink == null) {
        break missingId;
      }

      id = R.id.listview;
      // findChildViewById looks only below rootView, so the list must sit inside the root.
      RecyclerView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws.
      return new FeedCardCarouselBinding((LinearLayout) rootView, headerTitleBg, headerTitle, btnHeaderLink, listview);
    }
    // The numeric id becomes its resource name, such as one ending in id/listview, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
