/*
 * Binds the mini-player layout, rooted in a MiniPlayerView, to its play/pause button, thumbnail,
 * progress bar and two text fields. inflate builds the layout and passes the root to bind. bind
 * checks all five ids in order and builds the binding only when every one is found; otherwise it
 * throws NullPointerException with the first missing resource name.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.view.MiniPlayerView;

/**
 * getRoot returns the MiniPlayerView under its own type, so callers need no cast.
 */
public final class PlayerMiniplayerViewBinding implements ViewBinding {
  @NonNull
  private final MiniPlayerView rootView;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final ProgressBar progressTrack;

  @NonNull
  public final TextView txtTrackArtist;

  @NonNull
  public final TextView txtTrackTitle;

  private PlayerMiniplayerViewBinding(@NonNull MiniPlayerView rootView,
      @NonNull ImageView btnPlayPause,
      @NonNull ImageView imgThumbnail,
      @NonNull ProgressBar progressTrack,
      @NonNull TextView txtTrackArtist,
      @NonNull TextView txtTrackTitle) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.imgThumbnail = imgThumbnail;
    this.progressTrack = progressTrack;
    this.txtTrackArtist = txtTrackArtist;
    this.txtTrackTitle = txtTrackTitle;
  }

  @Override
  @NonNull
  public MiniPlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerMiniplayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerMiniplayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater; attachToParent true adds it below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.player_miniplayer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerMiniplayerViewBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each lookup, so a break leaves it naming the missing view; if
    // imgThumbnail and progressTrack were both absent, the message names imgThumbnail.
    missingId: {
      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.imgThumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.progressTrack;
      // A view with this id that is not a ProgressBar fails here with ClassCastException rather
      // than taking the null path.
      ProgressBar progressTrack = ViewBindings.findChildViewById(rootView, id);
      if (progressTrack == null) {
        break missingId;
      }

      id = R.id.txtTrackArtist;
      TextView txtTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackArtist == null) {
        break missingId;
      }

      id = R.id.txtTrackTitle;
      TextView txtTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a MiniPlayerView.
      return new PlayerMiniplayerViewBinding((MiniPlayerView) rootView, btnPlayPause, imgThumbnail, progressTrack, txtTrackArtist, txtTrackTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
