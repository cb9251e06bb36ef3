/*
 * View binding for stages_li_item, the row layout StagesListView uses for each stage. inflate
 * creates the row and bind finds its image, capacity and title children by id, failing on the
 * first one missing. The root itself is the row view, StagesListItemView, so getRoot returns that
 * type directly.
 */
package com.briterio.stages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.stages.R;
import com.briterio.stages.view.StagesListItemView;

/**
 * Binds the views of stages_li_item; every field is a required child and the root must be a StagesListItemView.
 */
public final class StagesLiItemBinding implements ViewBinding {
  @NonNull
  private final StagesListItemView rootView;

  @NonNull
  public final ImageView imgStage;

  @NonNull
  public final TextView txtCapacity;

  @NonNull
  public final TextView txtTitle;

  private StagesLiItemBinding(@NonNull StagesListItemView rootView,
      @NonNull ImageView imgStage,
      @NonNull TextView txtCapacity,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgStage = imgStage;
    this.txtCapacity = txtCapacity;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public StagesListItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static StagesLiItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StagesLiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the row itself; if asked, it is added to the parent
    // afterwards.
    View root = inflater.inflate(R.layout.stages_li_item, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StagesLiItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view's id.
    missingId: {
      id = R.id.imgStage;
      // A view with this id but of another class throws ClassCastException at the assignment, not
      // null.
      ImageView imgStage = ViewBindings.findChildViewById(rootView, id);
      if (imgStage == null) {
        break missingId;
      }

      id = R.id.txtCapacity;
      TextView txtCapacity = ViewBindings.findChildViewById(rootView, id);
      if (txtCapacity == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The row layout's root must be a StagesListItemView for this cast to succeed.
      return new StagesLiItemBinding((StagesListItemView) rootView, imgStage, txtCapacity, txtTitle);
    }
    // The id's resource name, in the form package:id/name, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
