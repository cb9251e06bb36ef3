/*
 * Binds the playlist list item layout, whose root is a MusicRadioPlaylistListItem, to its image,
 * artist text and title text. Both inflate paths build the layout and then call bind. bind looks
 * up the three views in turn and throws NullPointerException naming the first one not found.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.view.widgets.MusicRadioPlaylistListItem;

/**
 * Holds the root and the three child views found under it; all are set once in the constructor and
 * never change.
 */
public final class MusicRadioPlaylistLiItemBinding implements ViewBinding {
  @NonNull
  private final MusicRadioPlaylistListItem rootView;

  @NonNull
  public final ImageView imgPlaylist;

  @NonNull
  public final TextView txtArtist;

  @NonNull
  public final TextView txtPlaylistTitle;

  private MusicRadioPlaylistLiItemBinding(@NonNull MusicRadioPlaylistListItem rootView,
      @NonNull ImageView imgPlaylist,
      @NonNull TextView txtArtist,
      @NonNull TextView txtPlaylistTitle) {
    this.rootView = rootView;
    this.imgPlaylist = imgPlaylist;
    this.txtArtist = txtArtist;
    this.txtPlaylistTitle = txtPlaylistTitle;
  }

  @Override
  @NonNull
  public MusicRadioPlaylistListItem getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicRadioPlaylistLiItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicRadioPlaylistLiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; with attachToParent true the root is added below,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.music_radio_playlist_li_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicRadioPlaylistLiItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that, after a break, it names the view not found.
    missingId: {
      id = R.id.imgPlaylist;
      ImageView imgPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (imgPlaylist == null) {
        break missingId;
      }

      id = R.id.txtArtist;
      TextView txtArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtArtist == null) {
        break missingId;
      }

      id = R.id.txtPlaylistTitle;
      TextView txtPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaylistTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a MusicRadioPlaylistListItem.
      return new MusicRadioPlaylistLiItemBinding((MusicRadioPlaylistListItem) rootView, imgPlaylist, txtArtist, txtPlaylistTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
