/*
 * Inflates feed_card_instagram and gives typed access to its root and content frames, the
 * imgImageBody view, the play button image, the body and time texts and the foreground border. The
 * one-argument inflate passes no parent and no attach. The three-argument one inflates against the
 * parent and may add the view to it. Both hand the inflated tree to bind. bind searches for the
 * six views in a fixed order and builds the binding only when all are present; otherwise it
 * throws, naming the first id it could not find.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import co.selrania.android.ui.widget.NoveImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

/**
 * Binds layout feed_card_instagram.
 */
public final class FeedCardInstagramBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final NoveImageView imgImageBody;

  @NonNull
  public final ImageView imgBtnPlay;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtTime;

  @NonNull
  public final View foregroundBorder;

  /**
   * Reached only from bind; the constructor does no checks of its own.
   */
  private FeedCardInstagramBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content, @NonNull NoveImageView imgImageBody, @NonNull ImageView imgBtnPlay, @NonNull TextView txtBody, @NonNull TextView txtTime, @NonNull View foregroundBorder) {
    this.rootView = rootView;
    this.content = content;
    this.imgImageBody = imgImageBody;
    this.imgBtnPlay = imgBtnPlay;
    this.txtBody = txtBody;
    this.txtTime = txtTime;
    this.foregroundBorder = foregroundBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardInstagramBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to generate layout params from, so the root's
    // layout_ attributes are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardInstagramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feed_card_instagram, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardInstagramBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first miss. A layout lacking both txtBody
    // and txtTime reports only txtBody, because id was last set to R.id.txtBody when the break
    // happened.
    missingId: {
      // Searched under the platform id android.R.id.content, unlike the other views, which use
      // this module's R ids.
      id = android.R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.imgImageBody;
      NoveImageView imgImageBody = ViewBindings.findChildViewById(rootView, id);
      if (imgImageBody == null) {
        break missingId;
      }

      id = R.id.imgBtnPlay;
      ImageView imgBtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnPlay == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtTime;
      TextView txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      id = R.id.foregroundBorder;
      View foregroundBorder = ViewBindings.findChildViewById(rootView, id);
      if (foregroundBorder == null) {
        break missingId;
      }

      // Holds only when the layout's root is a FrameLayout, since getRoot returns that type.
      return new FeedCardInstagramBinding((FrameLayout) rootView, content, imgImageBody, imgBtnPlay, txtBody, txtTime, foregroundBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
