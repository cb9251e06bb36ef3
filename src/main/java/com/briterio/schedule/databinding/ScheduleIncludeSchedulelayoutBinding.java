/*
 * Holds the ScheduleLayout root of the schedule include and its schedule RecyclerView. The inflate
 * overloads inflate the layout, optionally add it to a parent, and then pass the root to bind.
 * bind looks up the child by id and throws with its resource name when the child is absent.
 */
package com.briterio.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.schedule.R;
import com.briterio.schedule.view.ScheduleLayout;

/**
 * Binds the views of schedule_include_schedulelayout; every field is a required child and the root must be a ScheduleLayout.
 */
public final class ScheduleIncludeSchedulelayoutBinding implements ViewBinding {
  @NonNull
  private final ScheduleLayout rootView;

  @NonNull
  public final RecyclerView schedule;

  private ScheduleIncludeSchedulelayoutBinding(@NonNull ScheduleLayout rootView,
      @NonNull RecyclerView schedule) {
    this.rootView = rootView;
    this.schedule = schedule;
  }

  @Override
  @NonNull
  public ScheduleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleIncludeSchedulelayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleIncludeSchedulelayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand keeps the parent's layout params, while bind
    // still gets the inflated root rather than the parent that attach true would return.
    View root = inflater.inflate(R.layout.schedule_include_schedulelayout, parent, false);
    // attachToParent true requires a non-null parent, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleIncludeSchedulelayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.schedule;
      RecyclerView schedule = ViewBindings.findChildViewById(rootView, id);
      if (schedule == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScheduleLayout.
      return new ScheduleIncludeSchedulelayoutBinding((ScheduleLayout) rootView, schedule);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
