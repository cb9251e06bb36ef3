/*
 * Inflates feed_card_login and exposes its root and content frames, two images (background and
 * imgImage), the title and body texts and the foreground border. Every path goes through bind,
 * which finds the six child views by id below the given root. bind either returns a binding with
 * all of them set or throws a NullPointerException naming the first missing id. The fields are
 * final and public, so callers read the views straight from the binding after inflating it once.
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
 * Binds layout feed_card_login.
 */
public final class FeedCardLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ImageView imgImage;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final View foregroundBorder;

  /**
   * Only bind calls this, once all six lookups have returned non-null views.
   */
  private FeedCardLoginBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout content, @NonNull ImageView imgBg, @NonNull ImageView imgImage, @NonNull TextView txtTitle, @NonNull TextView txtBody, @NonNull View foregroundBorder) {
    this.rootView = rootView;
    this.content = content;
    this.imgBg = imgBg;
    this.imgImage = imgImage;
    this.txtTitle = txtTitle;
    this.txtBody = txtBody;
    this.foregroundBorder = foregroundBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, serves only to create the root's layout params here; adding to it is
    // a separate step controlled by attachToParent.
    View root = inflater.inflate(R.layout.feed_card_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardLoginBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the throw with id set to the lookup that failed. For
    // example, if imgImage is absent, content and imgBg are found first and the message names
    // imgImage.
    missingId: {
      // Looked up under the platform's android.R.id.content rather than an id from this module's
      // R.
      id = android.R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.imgBg;
      ImageView imgBg = ViewBindings.findChildViewById(rootView, id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.imgImage;
      ImageView imgImage = ViewBindings.findChildViewById(rootView, id);
      if (imgImage == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.foregroundBorder;
      View foregroundBorder = ViewBindings.findChildViewById(rootView, id);
      if (foregroundBorder == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout whose root is any other type fails here,
      // after all child lookups succeeded.
      return new FeedCardLoginBinding((FrameLayout) rootView, content, imgBg, imgImage, txtTitle, txtBody, foregroundBorder);
    }
    // getResourceName gives the id in package:type/entry form, which becomes the end of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
