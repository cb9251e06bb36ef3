package com.briterio.performers.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.performers.R;
import com.briterio.performers.view.ArtistView;
import com.briterio.performers.view.FavoriteArtistButton;

/**
 * Binds performers_view_artist, the artist header that performers_fragment_artist includes as
 * view_artist: the artist view and its favourite button over it.
 */
public final class PerformersViewArtistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ArtistView artistview;

  @NonNull
  public final FavoriteArtistButton btnFavoriteArtist;

  private PerformersViewArtistBinding(@NonNull FrameLayout rootView, @NonNull ArtistView artistview,
      @NonNull FavoriteArtistButton btnFavoriteArtist) {
    this.rootView = rootView;
    this.artistview = artistview;
    this.btnFavoriteArtist = btnFavoriteArtist;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformersViewArtistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.artistview;
      ArtistView artistview = ViewBindings.findChildViewById(rootView, id);
      if (artistview == null) {
        break missingId;
      }

      id = R.id.btnFavoriteArtist;
      FavoriteArtistButton btnFavoriteArtist = ViewBindings.findChildViewById(rootView, id);
      if (btnFavoriteArtist == null) {
        break missingId;
      }

      return new PerformersViewArtistBinding((FrameLayout) rootView, artistview, btnFavoriteArtist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
