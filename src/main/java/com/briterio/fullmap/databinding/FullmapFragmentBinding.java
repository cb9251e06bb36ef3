/*
 * Binds the full-map screen layout. inflate builds the view tree and passes its root to bind,
 * which looks up seventeen views: the map view, the scroll body, buttons, the category filter, the
 * tag flow, the tutorial and web detail views, plus two ConstraintLayout guidelines and a barrier.
 * Two entries are included sub-layouts; for these, bind finds the included root view and wraps it
 * in that sub-layout's own binding class, so the fields expose nested bindings rather than plain
 * views. The first lookup that finds nothing stops binding and throws with the missing ID's name.
 */
package com.briterio.fullmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.mobileservices.map.mapview.view.MSMapView;

import com.briterio.base.view.TagsFlowLayout;
import com.briterio.fullmap.R;
import com.briterio.fullmap.view.CategoryFilterView;
import com.briterio.tutorial.view.TutorialView;
import com.briterio.webview.view.RichTextWebView;

public final class FullmapFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView bodyScrollView;

  /**
   * Layout helpers such as this barrier and the two guidelines are looked up and held like any
   * other view, so the layout must declare them with these IDs or bind throws.
   */
  @NonNull
  public final Barrier bottomMapBarrier;

  @NonNull
  public final ImageView btnAddPin;

  @NonNull
  public final ImageView btnLocateMe;

  @NonNull
  public final FrameLayout categoriesOverlay;

  @NonNull
  public final CategoryFilterView filterCategoriesView;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop;

  /**
   * Holds the included layout's binding rather than the included view; the included root is
   * reached through that binding.
   */
  @NonNull
  public final FullmapFragmentIncludePoiviewBinding includePoiview;

  @NonNull
  public final FullmapFragmentIncludeUserpoiviewBinding includeUserPoiView;

  @NonNull
  public final MSMapView mapFragment;

  @NonNull
  public final ImageView poiBtnMore;

  @NonNull
  public final FrameLayout poiContainer;

  @NonNull
  public final LinearLayout poiContentContainer;

  @NonNull
  public final TagsFlowLayout tagsFlowLayout;

  @NonNull
  public final TutorialView tutorialView;

  @NonNull
  public final RichTextWebView webviewDetail;

  /**
   * Private, so only bind creates instances, after every view and nested binding has been obtained
   * non-null.
   */
  private FullmapFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView bodyScrollView, @NonNull Barrier bottomMapBarrier,
      @NonNull ImageView btnAddPin, @NonNull ImageView btnLocateMe,
      @NonNull FrameLayout categoriesOverlay, @NonNull CategoryFilterView filterCategoriesView,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineTop,
      @NonNull FullmapFragmentIncludePoiviewBinding includePoiview,
      @NonNull FullmapFragmentIncludeUserpoiviewBinding includeUserPoiView,
      @NonNull MSMapView mapFragment, @NonNull ImageView poiBtnMore,
      @NonNull FrameLayout poiContainer, @NonNull LinearLayout poiContentContainer,
      @NonNull TagsFlowLayout tagsFlowLayout, @NonNull TutorialView tutorialView,
      @NonNull RichTextWebView webviewDetail) {
    this.rootView = rootView;
    this.bodyScrollView = bodyScrollView;
    this.bottomMapBarrier = bottomMapBarrier;
    this.btnAddPin = btnAddPin;
    this.btnLocateMe = btnLocateMe;
    this.categoriesOverlay = categoriesOverlay;
    this.filterCategoriesView = filterCategoriesView;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop = guidelineTop;
    this.includePoiview = includePoiview;
    this.includeUserPoiView = includeUserPoiView;
    this.mapFragment = mapFragment;
    this.poiBtnMore = poiBtnMore;
    this.poiContainer = poiContainer;
    this.poiContentContainer = poiContentContainer;
    this.tagsFlowLayout = tagsFlowLayout;
    this.tutorialView = tutorialView;
    this.webviewDetail = webviewDetail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullmapFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullmapFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attach as false so the inflated root is returned while parent still supplies layout
    // params. It is added by hand only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fullmap_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullmapFragmentBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that, after a break, it holds the ID of the lookup that
    // failed.
    int id;
    // Lookups run top to bottom, each setting id before searching the views under rootView.
    // Example: if btnAddPin is absent, the break leaves id = R.id.btnAddPin, so no later lookup
    // runs and the message names that resource.
    missingId: {
      id = R.id.bodyScrollView;
      ScrollView bodyScrollView = ViewBindings.findChildViewById(rootView, id);
      if (bodyScrollView == null) {
        break missingId;
      }

      id = R.id.bottomMapBarrier;
      Barrier bottomMapBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomMapBarrier == null) {
        break missingId;
      }

      id = R.id.btnAddPin;
      ImageView btnAddPin = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPin == null) {
        break missingId;
      }

      id = R.id.btnLocateMe;
      ImageView btnLocateMe = ViewBindings.findChildViewById(rootView, id);
      if (btnLocateMe == null) {
        break missingId;
      }

      id = R.id.categoriesOverlay;
      FrameLayout categoriesOverlay = ViewBindings.findChildViewById(rootView, id);
      if (categoriesOverlay == null) {
        break missingId;
      }

      id = R.id.filterCategoriesView;
      CategoryFilterView filterCategoriesView = ViewBindings.findChildViewById(rootView, id);
      if (filterCategoriesView == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      // This ID marks the root of an included layout. The plain view must be found first, because
      // the nested binding below needs it as input.
      id = R.id.include_poiview;
      View includePoiview = ViewBindings.findChildViewById(rootView, id);
      if (includePoiview == null) {
        break missingId;
      }
      // The nested bind runs here, before the views further down are checked. If a later lookup
      // fails, this binding is discarded along with the thrown exception.
      FullmapFragmentIncludePoiviewBinding binding_includePoiview = FullmapFragmentIncludePoiviewBinding.bind(includePoiview);

      id = R.id.includeUserPoiView;
      View includeUserPoiView = ViewBindings.findChildViewById(rootView, id);
      if (includeUserPoiView == null) {
        break missingId;
      }
      // The same nested binding step for the second include; its binding, not includeUserPoiView,
      // is what goes to the constructor.
      FullmapFragmentIncludeUserpoiviewBinding binding_includeUserPoiView = FullmapFragmentIncludeUserpoiviewBinding.bind(includeUserPoiView);

      id = R.id.map_fragment;
      MSMapView mapFragment = ViewBindings.findChildViewById(rootView, id);
      if (mapFragment == null) {
        break missingId;
      }

      id = R.id.poi_btn_more;
      ImageView poiBtnMore = ViewBindings.findChildViewById(rootView, id);
      if (poiBtnMore == null) {
        break missingId;
      }

      id = R.id.poi_container;
      FrameLayout poiContainer = ViewBindings.findChildViewById(rootView, id);
      if (poiContainer == null) {
        break missingId;
      }

      id = R.id.poi_content_container;
      LinearLayout poiContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (poiContentContainer == null) {
        break missingId;
      }

      id = R.id.tagsFlowLayout;
      TagsFlowLayout tagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsFlowLayout == null) {
        break missingId;
      }

      id = R.id.tutorialView;
      TutorialView tutorialView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialView == null) {
        break missingId;
      }

      id = R.id.webviewDetail;
      RichTextWebView webviewDetail = ViewBindings.findChildViewById(rootView, id);
      if (webviewDetail == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type fails with
      // ClassCastException.
      return new FullmapFragmentBinding((ConstraintLayout) rootView, bodyScrollView,
          bottomMapBarrier, btnAddPin, btnLocateMe, categoriesOverlay, filterCategoriesView,
          guidelineBottom, guidelineTop, binding_includePoiview, binding_includeUserPoiView,
          mapFragment, poiBtnMore, poiContainer, poiContentContainer, tagsFlowLayout, tutorialView,
          webviewDetail);
    }
    // Reached only through a break. Resolves the failing ID to its resource name and throws
    // NullPointerException, so bind never returns a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
