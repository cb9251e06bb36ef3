/*
 * Binds the promo-card layout. inflate builds the view tree and hands its root to bind, which
 * finds the border view and the image view once and stores them with the root, so callers read
 * them as fields instead of searching the tree.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

public final class FeedCardPromoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View foregroundBorder;

  @NonNull
  public final ImageView imageView;

  private FeedCardPromoBinding(@NonNull FrameLayout rootView, @NonNull View foregroundBorder,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.foregroundBorder = foregroundBorder;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardPromoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardPromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attach as false so the inflated root, not parent, is returned. The view is added to
    // parent afterwards only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.feed_card_promo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardPromoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, foregroundBorder and then imageView. The first one missing leaves id
    // set to its ID, so if both are absent the message names foregroundBorder.
    missingId: {
      id = R.id.foregroundBorder;
      View foregroundBorder = ViewBindings.findChildViewById(rootView, id);
      if (foregroundBorder == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FeedCardPromoBinding((FrameLayout) rootView, foregroundBorder, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
