/*
 * Binds the playlist detail layout, whose root is a ConstraintLayout, exposing thirteen child
 * references. These are two FrameLayouts, two Barrier helpers, an ImageView, a PlaylistView, four
 * TextViews, a LinearLayout and two plain View references. inflate produces the tree and hands the
 * root to bind, which resolves the thirteen IDs in a fixed sequence. Any missing ID aborts the
 * whole binding with NullPointerException, so a returned instance never carries a null field.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.view.radio.PlaylistView;

public final class MusicPlaylistFragmentDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout btnAdd;

  @NonNull
  public final FrameLayout btnPlay;

  /**
   * A Barrier is a ConstraintLayout helper that positions other views rather than showing content;
   * it is still a required ID, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier btnPlayBottomBarrier;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final ImageView imgPlaylist;

  @NonNull
  public final Barrier infoContainerBarrier;

  @NonNull
  public final PlaylistView playlist;

  /**
   * Typed as plain View, so only View methods are reachable without a cast by the caller.
   */
  @NonNull
  public final View playlistBackgroundImage;

  @NonNull
  public final TextView textBtnPlay;

  /**
   * Bound as a plain View here, whereas the lineup bindings type their toolbar as Toolbar; Toolbar
   * methods need a cast.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtPlaylistDescription;

  @NonNull
  public final TextView txtPlaylistInfo;

  @NonNull
  public final TextView txtPlaylistTitle;

  private MusicPlaylistFragmentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout btnAdd, @NonNull FrameLayout btnPlay,
      @NonNull Barrier btnPlayBottomBarrier, @NonNull LinearLayout emptyContainer,
      @NonNull ImageView imgPlaylist, @NonNull Barrier infoContainerBarrier,
      @NonNull PlaylistView playlist, @NonNull View playlistBackgroundImage,
      @NonNull TextView textBtnPlay, @NonNull View toolbar,
      @NonNull TextView txtPlaylistDescription, @NonNull TextView txtPlaylistInfo,
      @NonNull TextView txtPlaylistTitle) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnPlay = btnPlay;
    this.btnPlayBottomBarrier = btnPlayBottomBarrier;
    this.emptyContainer = emptyContainer;
    this.imgPlaylist = imgPlaylist;
    this.infoContainerBarrier = infoContainerBarrier;
    this.playlist = playlist;
    this.playlistBackgroundImage = playlistBackgroundImage;
    this.textBtnPlay = textBtnPlay;
    this.toolbar = toolbar;
    this.txtPlaylistDescription = txtPlaylistDescription;
    this.txtPlaylistInfo = txtPlaylistInfo;
    this.txtPlaylistTitle = txtPlaylistTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicPlaylistFragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form leaves the root detached and without parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicPlaylistFragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the inflated ConstraintLayout;
    // attaching, when asked, happens through addView below.
    View root = inflater.inflate(R.layout.music_playlist_fragment_detail, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws at this call, so a parent must be supplied
      // whenever attaching is requested.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicPlaylistFragmentDetailBinding bind(@NonNull View rootView) {
    int id;
    // The thirteen lookups run from btn_add to txtPlaylistTitle, and each overwrites id before
    // searching. If btnPlay and everything before it resolve but btnPlayBottomBarrier does not,
    // the break leaves id at R.id.btnPlayBottomBarrier, and the remaining ten IDs are never
    // checked. Only that one name then appears in the exception.
    missingId: {
      id = R.id.btn_add;
      FrameLayout btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      FrameLayout btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPlayBottomBarrier;
      Barrier btnPlayBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayBottomBarrier == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.imgPlaylist;
      ImageView imgPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (imgPlaylist == null) {
        break missingId;
      }

      id = R.id.infoContainerBarrier;
      Barrier infoContainerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (infoContainerBarrier == null) {
        break missingId;
      }

      id = R.id.playlist;
      PlaylistView playlist = ViewBindings.findChildViewById(rootView, id);
      if (playlist == null) {
        break missingId;
      }

      id = R.id.playlistBackgroundImage;
      View playlistBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (playlistBackgroundImage == null) {
        break missingId;
      }

      id = R.id.textBtnPlay;
      TextView textBtnPlay = ViewBindings.findChildViewById(rootView, id);
      if (textBtnPlay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtPlaylistDescription;
      TextView txtPlaylistDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaylistDescription == null) {
        break missingId;
      }

      id = R.id.txtPlaylistInfo;
      TextView txtPlaylistInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaylistInfo == null) {
        break missingId;
      }

      id = R.id.txtPlaylistTitle;
      TextView txtPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaylistTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast is applied only after every lookup succeeds; a root of another
      // type throws ClassCastException here instead of the missing-view error.
      return new MusicPlaylistFragmentDetailBinding((ConstraintLayout) rootView, btnAdd, btnPlay,
          btnPlayBottomBarrier, emptyContainer, imgPlaylist, infoContainerBarrier, playlist,
          playlistBackgroundImage, textBtnPlay, toolbar, txtPlaylistDescription, txtPlaylistInfo,
          txtPlaylistTitle);
    }
    // id holds whichever lookup broke out, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
