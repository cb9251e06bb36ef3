/*
 * Wraps one inflated performance list item so callers can reach its root and child views through
 * typed fields, without repeated lookups. Both inflate overloads inflate the layout and then pass
 * the root to bind. bind looks up each required child by id. If any child is missing, it throws an
 * exception that names the missing id.
 */
package com.briterio.performers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.performers.R;
import com.briterio.performers.view.BookmarkPerformanceButton;
import com.briterio.performers.view.DetailPerformanceListItemView;

public final class PerformersViewLiPerformanceBinding implements ViewBinding {
  @NonNull
  private final DetailPerformanceListItemView rootView;

  @NonNull
  public final FrameLayout btnOpenStage;

  @NonNull
  public final BookmarkPerformanceButton favoriteButton;

  @NonNull
  public final View sep;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtOpenStage;

  @NonNull
  public final TextView txtStage;

  private PerformersViewLiPerformanceBinding(@NonNull DetailPerformanceListItemView rootView,
      @NonNull FrameLayout btnOpenStage, @NonNull BookmarkPerformanceButton favoriteButton,
      @NonNull View sep, @NonNull TextView txtDate, @NonNull TextView txtName,
      @NonNull TextView txtOpenStage, @NonNull TextView txtStage) {
    this.rootView = rootView;
    this.btnOpenStage = btnOpenStage;
    this.favoriteButton = favoriteButton;
    this.sep = sep;
    this.txtDate = txtDate;
    this.txtName = txtName;
    this.txtOpenStage = txtOpenStage;
    this.txtStage = txtStage;
  }

  @Override
  @NonNull
  public DetailPerformanceListItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformersViewLiPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformersViewLiPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached, and then added by hand. So when attachToParent is
    // true, parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.performers_view_li_performance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformersViewLiPerformanceBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before the lookup. After a break out of this labelled block,
    // id therefore holds the first id that was not found, and the message below names it.
    missingId: {
      id = R.id.btnOpenStage;
      FrameLayout btnOpenStage = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenStage == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      BookmarkPerformanceButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.sep;
      View sep = ViewBindings.findChildViewById(rootView, id);
      if (sep == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtOpenStage;
      TextView txtOpenStage = ViewBindings.findChildViewById(rootView, id);
      if (txtOpenStage == null) {
        break missingId;
      }

      id = R.id.txtStage;
      TextView txtStage = ViewBindings.findChildViewById(rootView, id);
      if (txtStage == null) {
        break missingId;
      }

      // The root must itself be a DetailPerformanceListItemView. Any other root type throws
      // ClassCastException here, after all seven children have been found.
      return new PerformersViewLiPerformanceBinding((DetailPerformanceListItemView) rootView,
          btnOpenStage, favoriteButton, sep, txtDate, txtName, txtOpenStage, txtStage);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable id and not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
