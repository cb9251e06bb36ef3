/*
 * Binds the lineup layout: a LinearLayout root with a DaySelectorView, a FrameLayout container, a
 * Toolbar, a LinearLayout for toolbar content, a TutorialView and a NoveTextView title. inflate
 * builds the view tree from the layout resource and passes the root to bind. bind finds the six
 * children by ID in a fixed order and stops at the first missing one by throwing
 * NullPointerException, so callers get either every reference or none.
 */
package com.briterio.lineup.databinding;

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
import com.briterio.lineup.R;
import com.briterio.tutorial.view.TutorialView;

public final class LineupFragmentLineupBinding implements ViewBinding {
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

  private LineupFragmentLineupBinding(@NonNull LinearLayout rootView,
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
  public static LineupFragmentLineupBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form creates a detached root with no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineupFragmentLineupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, which keeps the return value the inflated root;
    // attachToParent is honoured only by the manual addView that follows.
    View root = inflater.inflate(R.layout.lineup_fragment_lineup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineupFragmentLineupBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the single exit for failures. If dayselector and lineup_container are
    // found but toolbar is not, id is R.id.toolbar at the break, and tutorialView and
    // txt_toolbar_title are never searched.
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

      // The LinearLayout cast happens only after all six lookups succeed, so a root of another
      // type surfaces as ClassCastException here.
      return new LineupFragmentLineupBinding((LinearLayout) rootView, dayselector, lineupContainer,
          toolbar, toolbarContent, tutorialView, txtToolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first ID that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
