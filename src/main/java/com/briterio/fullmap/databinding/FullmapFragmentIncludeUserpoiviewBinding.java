/*
 * Binds the pin panel layout, whose root is itself a UserPoiView. inflate creates the tree and
 * delegates to bind. bind finds the seven children in field order and stops at the first one that
 * is absent. The root is never looked up: it is cast and stored twice, once as rootView and once
 * as userPoiView. The result is an immutable holder that callers use instead of repeated
 * findViewById calls.
 */
package com.briterio.fullmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.fullmap.R;
import com.briterio.fullmap.view.UserPoiView;

/**
 * Holds references to the map's pin panel (fullmap_fragment_include_userpoiview), whose root is
 * the UserPoiView.
 */
public final class FullmapFragmentIncludeUserpoiviewBinding implements ViewBinding {
  @NonNull
  private final UserPoiView rootView;

  @NonNull
  public final View btnDeleteContainer;

  @NonNull
  public final View btnRenameContainer;

  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final View imgContainer;

  @NonNull
  public final ImageView imgPoi;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtName;

  /**
   * Always the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final UserPoiView userPoiView;

  private FullmapFragmentIncludeUserpoiviewBinding(@NonNull UserPoiView rootView,
      @NonNull View btnDeleteContainer, @NonNull View btnRenameContainer,
      @NonNull ImageView btnShare, @NonNull View imgContainer, @NonNull ImageView imgPoi,
      @NonNull TextView txtBody, @NonNull TextView txtName, @NonNull UserPoiView userPoiView) {
    this.rootView = rootView;
    this.btnDeleteContainer = btnDeleteContainer;
    this.btnRenameContainer = btnRenameContainer;
    this.btnShare = btnShare;
    this.imgContainer = imgContainer;
    this.imgPoi = imgPoi;
    this.txtBody = txtBody;
    this.txtName = txtName;
    this.userPoiView = userPoiView;
  }

  @Override
  @NonNull
  public UserPoiView getRoot() {
    return rootView;
  }

  @NonNull
  public static FullmapFragmentIncludeUserpoiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root even though attaching, when requested,
    // happens separately through addView.
    View root = inflater.inflate(R.layout.fullmap_fragment_include_userpoiview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullmapFragmentIncludeUserpoiviewBinding bind(@NonNull View rootView) {
    // Records the id being looked up, so the failure path below can report exactly which child was
    // missing.
    int id;
    missingId: {
      // Lookups run in field order. With both btnDeleteContainer and txtName missing, the message
      // names btnDeleteContainer, because the first failure leaves the block.
      id = R.id.btnDeleteContainer;
      View btnDeleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteContainer == null) {
        break missingId;
      }

      id = R.id.btnRenameContainer;
      View btnRenameContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnRenameContainer == null) {
        break missingId;
      }

      id = R.id.btnShare;
      ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.imgContainer;
      View imgContainer = ViewBindings.findChildViewById(rootView, id);
      if (imgContainer == null) {
        break missingId;
      }

      id = R.id.imgPoi;
      ImageView imgPoi = ViewBindings.findChildViewById(rootView, id);
      if (imgPoi == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // The root is the UserPoiView itself (its id is the include's when it is included).
      UserPoiView userPoiView = (UserPoiView) rootView;

      // The cast means bind accepts only a tree whose root is a UserPoiView. Any other root throws
      // ClassCastException rather than the missing-view exception.
      return new FullmapFragmentIncludeUserpoiviewBinding((UserPoiView) rootView, btnDeleteContainer,
          btnRenameContainer, btnShare, imgContainer, imgPoi, txtBody, txtName, userPoiView);
    }
    // getResourceName returns the full package:type/entry name of the id, so the message ends in
    // something like id/txtName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
