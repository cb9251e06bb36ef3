/*
 * Binds the add-pin sheet layout, whose root is an AddPoiView holding a close button and a
 * RecyclerView. inflate creates the tree and hands it to bind. bind finds both children or throws
 * an exception naming the first id it could not find.
 */
package com.briterio.fullmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.fullmap.R;
import com.briterio.fullmap.view.AddPoiView;

/**
 * Holds references to the add-pin sheet (fullmap_include_addpoi).
 */
public final class FullmapIncludeAddpoiBinding implements ViewBinding {
  @NonNull
  private final AddPoiView rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final RecyclerView recyclerview;

  private FullmapIncludeAddpoiBinding(@NonNull AddPoiView rootView, @NonNull ImageView btnClose,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public AddPoiView getRoot() {
    return rootView;
  }

  @NonNull
  public static FullmapIncludeAddpoiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps layout params from parent while leaving
    // attachment to the caller's flag.
    View root = inflater.inflate(R.layout.fullmap_include_addpoi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullmapIncludeAddpoiBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's id so the failure message names the child that was absent.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // The root must be an AddPoiView; a different root type fails this cast with
      // ClassCastException.
      return new FullmapIncludeAddpoiBinding((AddPoiView) rootView, btnClose, recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
