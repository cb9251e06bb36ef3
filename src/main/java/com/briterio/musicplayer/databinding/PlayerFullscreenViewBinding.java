/*
 * Binds the full-screen player layout, rooted in a FullscreenPlayerView, to fourteen required
 * child views: four image buttons, album art, two backgrounds, a sponsor image, a seek bar and
 * five text fields. inflate builds the layout, optionally adds it to a parent and hands the root
 * to bind. bind looks each id up in a fixed order. It either returns a binding holding all
 * fourteen views or throws NullPointerException naming the first absent one, so no field is ever
 * null.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.view.FullscreenPlayerView;

/**
 * All fields are final and set only in the private constructor, which only bind calls, after every
 * lookup has succeeded.
 */
public final class PlayerFullscreenViewBinding implements ViewBinding {
  @NonNull
  private final FullscreenPlayerView rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView btnPrevious;

  @NonNull
  public final ImageView imgAlbumArt;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgBackgroundSponsor;

  @NonNull
  public final ImageView imgSponsor;

  @NonNull
  public final SeekBar seekTrackProgress;

  @NonNull
  public final TextView txtPlaylistTitle;

  @NonNull
  public final TextView txtTrackArtist;

  @NonNull
  public final TextView txtTrackDuration;

  @NonNull
  public final TextView txtTrackPosition;

  @NonNull
  public final TextView txtTrackTitle;

  /**
   * Parameters follow the order of the lookups in bind, which is also field order.
   */
  private PlayerFullscreenViewBinding(@NonNull FullscreenPlayerView rootView,
      @NonNull ImageView btnClose,
      @NonNull ImageView btnNext,
      @NonNull ImageView btnPlayPause,
      @NonNull ImageView btnPrevious,
      @NonNull ImageView imgAlbumArt,
      @NonNull ImageView imgBackground,
      @NonNull ImageView imgBackgroundSponsor,
      @NonNull ImageView imgSponsor,
      @NonNull SeekBar seekTrackProgress,
      @NonNull TextView txtPlaylistTitle,
      @NonNull TextView txtTrackArtist,
      @NonNull TextView txtTrackDuration,
      @NonNull TextView txtTrackPosition,
      @NonNull TextView txtTrackTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.imgAlbumArt = imgAlbumArt;
    this.imgBackground = imgBackground;
    this.imgBackgroundSponsor = imgBackgroundSponsor;
    this.imgSponsor = imgSponsor;
    this.seekTrackProgress = seekTrackProgress;
    this.txtPlaylistTitle = txtPlaylistTitle;
    this.txtTrackArtist = txtTrackArtist;
    this.txtTrackDuration = txtTrackDuration;
    this.txtTrackPosition = txtTrackPosition;
    this.txtTrackTitle = txtTrackTitle;
  }

  @Override
  @NonNull
  public FullscreenPlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFullscreenViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFullscreenViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; a true value adds the root below instead,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.player_fullscreen_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFullscreenViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code with id still set
    // to the view it sought; with btnNext and txtTrackTitle both absent, the message names
    // btnNext, the earlier lookup.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      ImageView btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.imgAlbumArt;
      ImageView imgAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (imgAlbumArt == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.imgBackgroundSponsor;
      ImageView imgBackgroundSponsor = ViewBindings.findChildViewById(rootView, id);
      if (imgBackgroundSponsor == null) {
        break missingId;
      }

      id = R.id.imgSponsor;
      ImageView imgSponsor = ViewBindings.findChildViewById(rootView, id);
      if (imgSponsor == null) {
        break missingId;
      }

      id = R.id.seekTrackProgress;
      // findChildViewById returns whatever type is asked for, so a view with this id that is not a
      // SeekBar fails here with ClassCastException rather than taking the null path.
      SeekBar seekTrackProgress = ViewBindings.findChildViewById(rootView, id);
      if (seekTrackProgress == null) {
        break missingId;
      }

      id = R.id.txtPlaylistTitle;
      TextView txtPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaylistTitle == null) {
        break missingId;
      }

      id = R.id.txtTrackArtist;
      TextView txtTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackArtist == null) {
        break missingId;
      }

      id = R.id.txtTrackDuration;
      TextView txtTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackDuration == null) {
        break missingId;
      }

      id = R.id.txtTrackPosition;
      TextView txtTrackPosition = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackPosition == null) {
        break missingId;
      }

      id = R.id.txtTrackTitle;
      TextView txtTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; a root that is not a
      // FullscreenPlayerView throws ClassCastException here.
      return new PlayerFullscreenViewBinding((FullscreenPlayerView) rootView, btnClose, btnNext, btnPlayPause, btnPrevious, imgAlbumArt, imgBackground, imgBackgroundSponsor, imgSponsor, seekTrackProgress, txtPlaylistTitle, txtTrackArtist, txtTrackDuration, txtTrackPosition, txtTrackTitle);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
