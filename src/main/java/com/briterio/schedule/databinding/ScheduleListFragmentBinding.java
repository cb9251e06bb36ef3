/*
 * Binds the views of the schedule_list_fragment layout, whose root is a LinearLayout, into typed
 * fields. The inflate overloads funnel into bind, which resolves seven required children by id in
 * a fixed order. It either returns a filled instance or throws NullPointerException naming the
 * first id that was absent. Unlike the fragment schedule binding, it has no included layout, empty
 * container or tutorial view, and it adds the list container and toolbar content views.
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

public final class ScheduleListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DaySelectorView dayselector;

  @NonNull
  public final StageReorderView listStages;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final FrameLayout scheduleListContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContent;

  @NonNull
  public final NoveTextView txtToolbarTitle;

  private ScheduleListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull DaySelectorView dayselector, @NonNull StageReorderView listStages,
      @NonNull FrameLayout overlay, @NonNull FrameLayout scheduleListContainer,
      @NonNull Toolbar toolbar, @NonNull LinearLayout toolbarContent,
      @NonNull NoveTextView txtToolbarTitle) {
    this.rootView = rootView;
    this.dayselector = dayselector;
    this.listStages = listStages;
    this.overlay = overlay;
    this.scheduleListContainer = scheduleListContainer;
    this.toolbar = toolbar;
    this.toolbarContent = toolbarContent;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; passing false keeps the returned view the layout
    // root rather than parent.
    View root = inflater.inflate(R.layout.schedule_list_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A null lookup breaks to the end of this block, leaving id set to the failing id for the
    // message below; for example, if toolbarContent is absent, dayselector through toolbar were
    // already found and txt_toolbar_title is never looked up.
    missingId: {
      id = R.id.dayselector;
      DaySelectorView dayselector = ViewBindings.findChildViewById(rootView, id);
      if (dayselector == null) {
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

      id = R.id.schedule_list_container;
      FrameLayout scheduleListContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduleListContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarContent;
      LinearLayout toolbarContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContent == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_title;
      NoveTextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ScheduleListFragmentBinding((LinearLayout) rootView, dayselector, listStages,
          overlay, scheduleListContainer, toolbar, toolbarContent, txtToolbarTitle);
    }
    // Turns the numeric id into its resource name, so the exception names the view instead of
    // showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
