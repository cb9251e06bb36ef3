/*
 * Binds the play image and title text of the tracklist button layout, which is merged into a given
 * parent. Since the layout has no root of its own, the parent becomes the binding's root, and bind
 * works on any view that holds both ids.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;

public final class MusicTracklistButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imgPlay;

  @NonNull
  public final TextView txtTitle;

  private MusicTracklistButtonBinding(@NonNull View rootView,
      @NonNull ImageView imgPlay,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgPlay = imgPlay;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicTracklistButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A <merge> layout: its views always go into the parent.
    if (parent == null) {
      // Checked despite @NonNull, since Java callers can still pass null.
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.music_tracklist_button, parent);
    // The parent, now holding the merged views, is what bind searches and what getRoot returns.
    return bind(parent);
  }

  @NonNull
  public static MusicTracklistButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgPlay;
      ImageView imgPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgPlay == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // No cast here, so the root may be any view type.
      return new MusicTracklistButtonBinding(rootView, imgPlay, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
