/*
 * View binding for stages_view_li_performance, the row layout that StageLineupFragment's grouped
 * adapter uses for each performance. inflate creates the row and bind finds the bookmark button,
 * artist image, the two tag views and the date and name texts by id. Lookups stop at the first
 * missing child and throw with its resource name. The root is the row view itself,
 * StageDetailPerformanceView.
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

import com.briterio.performers.view.BookmarkPerformanceButton;
import com.briterio.stages.R;
import com.briterio.stages.view.StageDetailPerformanceView;

/**
 * Binds the views of stages_view_li_performance; every field is a required child and the root must be a StageDetailPerformanceView.
 */
public final class StagesViewLiPerformanceBinding implements ViewBinding {
  @NonNull
  private final StageDetailPerformanceView rootView;

  @NonNull
  public final BookmarkPerformanceButton favoriteButton;

  @NonNull
  public final ImageView imgArtist;

  /**
   * Plain View, so only visibility and other View properties are available without a cast.
   */
  @NonNull
  public final View tagNext;

  /**
   * Plain View like tagNext.
   */
  @NonNull
  public final View tagNow;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtName;

  private StagesViewLiPerformanceBinding(@NonNull StageDetailPerformanceView rootView,
      @NonNull BookmarkPerformanceButton favoriteButton,
      @NonNull ImageView imgArtist,
      @NonNull View tagNext,
      @NonNull View tagNow,
      @NonNull TextView txtDate,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.favoriteButton = favoriteButton;
    this.imgArtist = imgArtist;
    this.tagNext = tagNext;
    this.tagNow = tagNow;
    this.txtDate = txtDate;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public StageDetailPerformanceView getRoot() {
    return rootView;
  }

  @NonNull
  public static StagesViewLiPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StagesViewLiPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the row itself rather than the parent.
    View root = inflater.inflate(R.layout.stages_view_li_performance, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StagesViewLiPerformanceBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup jumps past the constructor call with id still naming the view that was
    // missing.
    missingId: {
      id = R.id.favoriteButton;
      // A view with this id but of a class other than BookmarkPerformanceButton throws
      // ClassCastException at this assignment.
      BookmarkPerformanceButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.imgArtist;
      ImageView imgArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgArtist == null) {
        break missingId;
      }

      id = R.id.tagNext;
      View tagNext = ViewBindings.findChildViewById(rootView, id);
      if (tagNext == null) {
        break missingId;
      }

      id = R.id.tagNow;
      View tagNow = ViewBindings.findChildViewById(rootView, id);
      if (tagNow == null) {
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

      // The layout's root must be a StageDetailPerformanceView for this cast to succeed.
      return new StagesViewLiPerformanceBinding((StageDetailPerformanceView) rootView, favoriteButton, imgArtist, tagNext, tagNow, txtDate, txtName);
    }
    // The thrown message carries the id's resource name, in the form package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
