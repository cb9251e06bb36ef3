/*
 * Binds the views of the schedule_fragment_schedule layout, whose root is a FrameLayout, into one
 * object of typed fields. Both inflate overloads end in bind, which looks up each required child
 * by id in a fixed order and wraps the included schedule layout in its own binding. It then either
 * builds the instance or throws, naming the first id it could not find. Callers keep the instance
 * and reach the views through its fields and getRoot.
 */
package com.briterio.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.base.view.DaySelectorView;
import com.briterio.schedule.R;
import com.briterio.schedule.reordering.StageReorderView;
import com.briterio.tutorial.view.TutorialView;

public final class ScheduleFragmentScheduleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DaySelectorView dayselector;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final StageReorderView listStages;

  @NonNull
  public final FrameLayout overlay;

  /**
   * Wraps the included layout found under R.id.scheduleLayout, so its children are reached through
   * this nested binding rather than as fields here.
   */
  @NonNull
  public final ScheduleIncludeSchedulelayoutBinding scheduleLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TutorialView tutorialView;

  @NonNull
  public final NoveTextView txtToolbarTitle;

  private ScheduleFragmentScheduleBinding(@NonNull FrameLayout rootView,
      @NonNull DaySelectorView dayselector, @NonNull LinearLayout emptyContainer,
      @NonNull StageReorderView listStages, @NonNull FrameLayout overlay,
      @NonNull ScheduleIncludeSchedulelayoutBinding scheduleLayout, @NonNull Toolbar toolbar,
      @NonNull TutorialView tutorialView, @NonNull NoveTextView txtToolbarTitle) {
    this.rootView = rootView;
    this.dayselector = dayselector;
    this.emptyContainer = emptyContainer;
    this.listStages = listStages;
    this.overlay = overlay;
    this.scheduleLayout = scheduleLayout;
    this.toolbar = toolbar;
    this.tutorialView = tutorialView;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleFragmentScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleFragmentScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can build fitting layout params; attaching is always
    // false here, so the inflater returns the layout's own root instead of parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.schedule_fragment_schedule, parent, false);
    // Attaching is done by hand after inflating, so a true attachToParent requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleFragmentScheduleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any lookup that finds null breaks out of this block and skips the return, so control reaches
    // the throw with id still holding the id that failed; lookups after the first missing view are
    // never tried.
    missingId: {
      id = R.id.dayselector;
      DaySelectorView dayselector = ViewBindings.findChildViewById(rootView, id);
      if (dayselector == null) {
        break missingId;
      }

      id = R.id.empty_container;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.list_stages;
      StageReorderView listStages = ViewBindings.findChildViewById(rootView, id);
      if (listStages == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      View scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }
      ScheduleIncludeSchedulelayoutBinding binding_scheduleLayout = ScheduleIncludeSchedulelayoutBinding.bind(scheduleLayout);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tutorialView;
      TutorialView tutorialView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialView == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_title;
      NoveTextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type fails here
      // with a ClassCastException.
      return new ScheduleFragmentScheduleBinding((FrameLayout) rootView, dayselector,
          emptyContainer, listStages, overlay, binding_scheduleLayout, toolbar, tutorialView,
          txtToolbarTitle);
    }
    // getResourceName gives the full package:type/entry form, so a missing toolbar is reported as
    // something like "<package>:id/toolbar" rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
