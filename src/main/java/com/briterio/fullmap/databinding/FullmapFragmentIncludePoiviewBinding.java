/*
 * Binds the POI panel layout. inflate builds the view tree and passes its root to bind. bind looks
 * up each required child by id and stores them, with the root, in one immutable holder. A caller
 * that already has the inflated tree, for example from an include, calls bind directly. bind stops
 * at the first child it cannot find and throws an exception naming that id, so a binding never
 * exists with a view missing.
 */
package com.briterio.fullmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.fullmap.R;
import com.briterio.pois.view.BookmarkPoiButton;
import com.briterio.pois.view.PoiListItemView;

/**
 * Holds references to the map's POI panel (fullmap_fragment_include_poiview).
 */
public final class FullmapFragmentIncludePoiviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button bg;

  @NonNull
  public final BookmarkPoiButton btnFavorite;

  @NonNull
  public final PoiListItemView poiView;

  private FullmapFragmentIncludePoiviewBinding(@NonNull FrameLayout rootView, @NonNull Button bg,
      @NonNull BookmarkPoiButton btnFavorite, @NonNull PoiListItemView poiView) {
    this.rootView = rootView;
    this.bg = bg;
    this.btnFavorite = btnFavorite;
    this.poiView = poiView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullmapFragmentIncludePoiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false still gives the root the parent's layout
    // params. Attaching is then done by hand, and only when asked.
    View root = inflater.inflate(R.layout.fullmap_fragment_include_poiview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullmapFragmentIncludePoiviewBinding bind(@NonNull View rootView) {
    // id always holds the id looked up last, so when a lookup fails it names the missing view for
    // the message below.
    int id;
    missingId: {
      id = R.id.bg;
      Button bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.btn_favorite;
      BookmarkPoiButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.poiView;
      PoiListItemView poiView = ViewBindings.findChildViewById(rootView, id);
      if (poiView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FullmapFragmentIncludePoiviewBinding((FrameLayout) rootView, bg, btnFavorite, poiView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
