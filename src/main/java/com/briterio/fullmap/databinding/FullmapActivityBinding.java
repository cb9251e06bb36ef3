/*
 * Inflates fullmap_activity and holds typed references to its views. Only the three-argument
 * inflate exists, so callers must pass a parent or null. bind looks the six children up by id in a
 * fixed order and builds the binding only when all are present. If any is missing, it throws a
 * NullPointerException naming the first missing one. The fields are public and final, so the
 * screen reads its views straight from the binding.
 */
package com.briterio.fullmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveRadioButton;

import com.briterio.fullmap.R;
import com.briterio.tutorial.view.TutorialView;

/**
 * Holds references to the map screen's frame (fullmap_activity): toolbar, map/heat-map switch,
 * category filter button and tutorial.
 */
public final class FullmapActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnFilterCategories;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final NoveRadioButton radioHeatMap;

  @NonNull
  public final NoveRadioButton radioMap;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TutorialView tutorialView;

  /**
   * Private, so a binding exists only after bind has found all six views.
   */
  private FullmapActivityBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnFilterCategories, @NonNull RadioGroup radioGroup,
      @NonNull NoveRadioButton radioHeatMap, @NonNull NoveRadioButton radioMap,
      @NonNull Toolbar toolbar, @NonNull TutorialView tutorialView) {
    this.rootView = rootView;
    this.btnFilterCategories = btnFilterCategories;
    this.radioGroup = radioGroup;
    this.radioHeatMap = radioHeatMap;
    this.radioMap = radioMap;
    this.toolbar = toolbar;
    this.tutorialView = tutorialView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullmapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to create layout params for the root. The view joins the
    // parent below only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fullmap_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullmapActivityBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves it on the view that failed. For example, if
    // radioMap is absent, btnFilterCategories, radioGroup and radioHeatMap are found first, and
    // toolbar and tutorialView are never searched.
    missingId: {
      id = R.id.btnFilterCategories;
      ImageView btnFilterCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterCategories == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioHeatMap;
      NoveRadioButton radioHeatMap = ViewBindings.findChildViewById(rootView, id);
      if (radioHeatMap == null) {
        break missingId;
      }

      id = R.id.radioMap;
      NoveRadioButton radioMap = ViewBindings.findChildViewById(rootView, id);
      if (radioMap == null) {
        break missingId;
      }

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

      // The root is cast to FrameLayout, so the layout's root must be one.
      return new FullmapActivityBinding((FrameLayout) rootView, btnFilterCategories, radioGroup,
          radioHeatMap, radioMap, toolbar, tutorialView);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
