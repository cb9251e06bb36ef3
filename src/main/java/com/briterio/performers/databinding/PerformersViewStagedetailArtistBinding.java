/*
 * Wraps one inflated stage-detail artist item, whose root is an ArtistView, and exposes its child
 * views as typed fields. inflate always inflates detached, adds the root to the parent only when
 * asked, and then calls bind. bind checks the six child ids in order and throws for the first one
 * it cannot find.
 */
package com.briterio.performers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.performers.R;
import com.briterio.performers.view.ArtistView;
import com.briterio.performers.view.BookmarkPerformanceButton;

public final class PerformersViewStagedetailArtistBinding implements ViewBinding {
  @NonNull
  private final ArtistView rootView;

  @NonNull
  public final ArtistView artistview;

  @NonNull
  public final BookmarkPerformanceButton btnFavorite;

  @NonNull
  public final ImageView imgArtist;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtSeparator;

  @NonNull
  public final TextView txtStage;

  @NonNull
  public final TextView txtTitle;

  /**
   * artistview and rootView receive the same object, because bind passes the cast root for both.
   */
  private PerformersViewStagedetailArtistBinding(@NonNull ArtistView rootView,
      @NonNull ArtistView artistview, @NonNull BookmarkPerformanceButton btnFavorite,
      @NonNull ImageView imgArtist, @NonNull TextView txtInfo, @NonNull TextView txtSeparator,
      @NonNull TextView txtStage, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.artistview = artistview;
    this.btnFavorite = btnFavorite;
    this.imgArtist = imgArtist;
    this.txtInfo = txtInfo;
    this.txtSeparator = txtSeparator;
    this.txtStage = txtStage;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ArtistView getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformersViewStagedetailArtistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformersViewStagedetailArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since the root is added with addView
    // after inflation.
    View root = inflater.inflate(R.layout.performers_view_stagedetail_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformersViewStagedetailArtistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any child lookup. A root that is not an ArtistView throws
      // ClassCastException here, never the missing-id exception below.
      ArtistView artistview = (ArtistView) rootView;

      id = R.id.btn_favorite;
      BookmarkPerformanceButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.img_artist;
      ImageView imgArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgArtist == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txt_separator;
      TextView txtSeparator = ViewBindings.findChildViewById(rootView, id);
      if (txtSeparator == null) {
        break missingId;
      }

      id = R.id.txt_stage;
      TextView txtStage = ViewBindings.findChildViewById(rootView, id);
      if (txtStage == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView slot, so getRoot and artistview return the same
      // ArtistView instance.
      return new PerformersViewStagedetailArtistBinding((ArtistView) rootView, artistview,
          btnFavorite, imgArtist, txtInfo, txtSeparator, txtStage, txtTitle);
    }
    // id still holds the id whose lookup failed, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
