/*
 * Holds the day list layout's FrameLayout root, its empty-state container and its lineupView
 * RecyclerView. Callers either inflate the layout through the overloads, which can attach it to a
 * parent, or bind a root they already have. Both paths end in bind, which requires every child and
 * throws naming the first one not found.
 */
package com.briterio.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.schedule.R;

/**
 * Binds the views of schedule_list_day_fragment; every field is a required child and the root must be a FrameLayout.
 */
public final class ScheduleListDayFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final RecyclerView lineupView;

  private ScheduleListDayFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyContainer,
      @NonNull RecyclerView lineupView) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.lineupView = lineupView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListDayFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the result is not in any view tree yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListDayFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.schedule_list_day_fragment, parent, false);
    // Requires a non-null parent. The view is added after inflation, so bind below sees the new
    // root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListDayFragmentBinding bind(@NonNull View rootView) {
    // After a break, id holds the lookup that failed. emptyContainer is checked before lineupView,
    // so it is the one named when both are absent.
    int id;
    missingId: {
      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.lineupView;
      RecyclerView lineupView = ViewBindings.findChildViewById(rootView, id);
      if (lineupView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new ScheduleListDayFragmentBinding((FrameLayout) rootView, emptyContainer, lineupView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
