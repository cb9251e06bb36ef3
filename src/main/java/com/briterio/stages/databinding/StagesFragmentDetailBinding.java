/*
 * View binding for stages_fragment_detail, the stage detail screen. inflate builds the layout and
 * hands the root to bind, which finds all thirteen required children by id and passes them, with
 * the root, to the private constructor. The lookups run in field order and stop at the first
 * missing view, so a layout missing several ids reports only the earliest one. Callers use the
 * public fields and getRoot; the object holds no other state.
 */
package com.briterio.stages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveScrollView;
import com.briterio.base.view.TagsFlowLayout;
import com.briterio.stages.R;
import com.briterio.webview.view.RichTextWebView;

/**
 * Binds the views of stages_fragment_detail; every field is a required child and the root must be a FrameLayout.
 */
public final class StagesFragmentDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnShowAllPerformances;

  @NonNull
  public final NoveScrollView container;

  @NonNull
  public final RichTextWebView detailBody;

  @NonNull
  public final FrameLayout headerTimings;

  @NonNull
  public final TextView headerTimingsTxt;

  @NonNull
  public final ImageView imgLocateOnMap;

  @NonNull
  public final ImageView imgStage;

  @NonNull
  public final LinearLayout performanceItemsContainer;

  @NonNull
  public final TagsFlowLayout tagsFlowLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtCapacity;

  /**
   * Typed as plain View rather than TextView, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View txtHeaderDescription;

  @NonNull
  public final TextView txtTitle;

  private StagesFragmentDetailBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnShowAllPerformances,
      @NonNull NoveScrollView container,
      @NonNull RichTextWebView detailBody,
      @NonNull FrameLayout headerTimings,
      @NonNull TextView headerTimingsTxt,
      @NonNull ImageView imgLocateOnMap,
      @NonNull ImageView imgStage,
      @NonNull LinearLayout performanceItemsContainer,
      @NonNull TagsFlowLayout tagsFlowLayout,
      @NonNull Toolbar toolbar,
      @NonNull TextView txtCapacity,
      @NonNull View txtHeaderDescription,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnShowAllPerformances = btnShowAllPerformances;
    this.container = container;
    this.detailBody = detailBody;
    this.headerTimings = headerTimings;
    this.headerTimingsTxt = headerTimingsTxt;
    this.imgLocateOnMap = imgLocateOnMap;
    this.imgStage = imgStage;
    this.performanceItemsContainer = performanceItemsContainer;
    this.tagsFlowLayout = tagsFlowLayout;
    this.toolbar = toolbar;
    this.txtCapacity = txtCapacity;
    this.txtHeaderDescription = txtHeaderDescription;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StagesFragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StagesFragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is this layout and not the parent; attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.stages_fragment_detail, parent, false);
    // attachToParent true needs a non-null parent, or addView cannot be reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StagesFragmentDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so on a break id names exactly the view that was not
    // found.
    missingId: {
      id = R.id.btnShowAllPerformances;
      TextView btnShowAllPerformances = ViewBindings.findChildViewById(rootView, id);
      if (btnShowAllPerformances == null) {
        break missingId;
      }

      id = R.id.container;
      // findChildViewById is generic, so a view with this id but of another class throws
      // ClassCastException at this assignment rather than returning null; the same holds for each
      // typed lookup.
      NoveScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.detailBody;
      RichTextWebView detailBody = ViewBindings.findChildViewById(rootView, id);
      if (detailBody == null) {
        break missingId;
      }

      id = R.id.headerTimings;
      FrameLayout headerTimings = ViewBindings.findChildViewById(rootView, id);
      if (headerTimings == null) {
        break missingId;
      }

      id = R.id.headerTimingsTxt;
      TextView headerTimingsTxt = ViewBindings.findChildViewById(rootView, id);
      if (headerTimingsTxt == null) {
        break missingId;
      }

      id = R.id.imgLocateOnMap;
      ImageView imgLocateOnMap = ViewBindings.findChildViewById(rootView, id);
      if (imgLocateOnMap == null) {
        break missingId;
      }

      id = R.id.imgStage;
      ImageView imgStage = ViewBindings.findChildViewById(rootView, id);
      if (imgStage == null) {
        break missingId;
      }

      id = R.id.performanceItemsContainer;
      LinearLayout performanceItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (performanceItemsContainer == null) {
        break missingId;
      }

      id = R.id.tagsFlowLayout;
      TagsFlowLayout tagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsFlowLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtCapacity;
      TextView txtCapacity = ViewBindings.findChildViewById(rootView, id);
      if (txtCapacity == null) {
        break missingId;
      }

      id = R.id.txtHeaderDescription;
      // Looked up as plain View, so any view class with this id is accepted.
      View txtHeaderDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderDescription == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new StagesFragmentDetailBinding((FrameLayout) rootView, btnShowAllPerformances, container, detailBody, headerTimings, headerTimingsTxt, imgLocateOnMap, imgStage, performanceItemsContainer, tagsFlowLayout, toolbar, txtCapacity, txtHeaderDescription, txtTitle);
    }
    // Converts the failed int id to its resource name, such as package:id/txtTitle, so the
    // exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
