/*
 * Binds the calendar lineup layout, whose root is a LinearLayout, to typed fields for the day
 * selector, lineup container, toolbar, toolbar content, tutorial view and toolbar title. The
 * inflate overloads build the layout and pass its root to bind, which looks each view up in a
 * fixed order and builds the binding only when all six are found. Otherwise bind throws a
 * NullPointerException naming the first missing view. The binding holds plain references and has
 * no other state.
 */
package com.briterio.calendar.databinding;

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
import com.briterio.calendar.R;
import com.briterio.tutorial.view.TutorialView;

public final class CalendarFragmentLineupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DaySelectorView dayselector;

  @NonNull
  public final FrameLayout lineupContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContent;

  @NonNull
  public final TutorialView tutorialView;

  @NonNull
  public final NoveTextView txtToolbarTitle;

  private CalendarFragmentLineupBinding(@NonNull LinearLayout rootView,
      @NonNull DaySelectorView dayselector, @NonNull FrameLayout lineupContainer,
      @NonNull Toolbar toolbar, @NonNull LinearLayout toolbarContent,
      @NonNull TutorialView tutorialView, @NonNull NoveTextView txtToolbarTitle) {
    this.rootView = rootView;
    this.dayselector = dayselector;
    this.lineupContainer = lineupContainer;
    this.toolbar = toolbar;
    this.toolbarContent = toolbarContent;
    this.tutorialView = tutorialView;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarFragmentLineupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarFragmentLineupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand afterwards, so bind always receives the
    // layout root; attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.calendar_fragment_lineup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarFragmentLineupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in declaration order and stop at the first null, so if both toolbar and
    // tutorialView are absent the message names only toolbar.
    missingId: {
      id = R.id.dayselector;
      DaySelectorView dayselector = ViewBindings.findChildViewById(rootView, id);
      if (dayselector == null) {
        break missingId;
      }

      id = R.id.lineup_container;
      FrameLayout lineupContainer = ViewBindings.findChildViewById(rootView, id);
      if (lineupContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // toolbarContent and txt_toolbar_title are found from the root like the rest, so they may
      // sit anywhere under it, including inside the toolbar.
      id = R.id.toolbarContent;
      LinearLayout toolbarContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContent == null) {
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

      // Reached only after all six lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new CalendarFragmentLineupBinding((LinearLayout) rootView, dayselector, lineupContainer,
          toolbar, toolbarContent, tutorialView, txtToolbarTitle);
    }
    // id is the last lookup attempted, which is the one that returned null, so its resource name
    // is put in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
