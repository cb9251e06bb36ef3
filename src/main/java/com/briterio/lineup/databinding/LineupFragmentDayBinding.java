/*
 * Finds the three required views of the lineup day layout under a root LinearLayout and holds them
 * in final fields. inflate builds the layout and then binds it, while bind also works on a view
 * inflated elsewhere. When any of the three cannot be found, bind throws and names the first
 * missing id.
 */
package com.briterio.lineup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.briterio.base.view.BriterioTabLayout;
import com.briterio.lineup.R;

/**
 * Binds the lineup day layout: the stage tabs, the pager of stages and the empty view.
 */
public final class LineupFragmentDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final BriterioTabLayout tabs;

  private LineupFragmentDayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emptyContainer, @NonNull ViewPager pager,
      @NonNull BriterioTabLayout tabs) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.pager = pager;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineupFragmentDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it supply layout params for the root without
    // adding it yet; adding happens below when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.lineup_fragment_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineupFragmentDayBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id on the view that was not
    // found; lookups run in field order, so the first missing one is reported.
    missingId: {
      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      BriterioTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new LineupFragmentDayBinding((LinearLayout) rootView, emptyContainer, pager, tabs);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
