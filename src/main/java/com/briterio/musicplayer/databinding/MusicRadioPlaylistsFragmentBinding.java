/*
 * Binds the radio playlists layout, a LinearLayout root containing a PlaylistListView; listview is
 * the only child looked up, so its absence is the only missing-view error bind can report.
 */
package com.briterio.musicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.view.radio.PlaylistListView;

public final class MusicRadioPlaylistsFragmentBinding implements ViewBinding {
  /**
   * Backs getRoot(); bind stores the same LinearLayout here and in the public rootView field.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final PlaylistListView listview;

  /**
   * Public alias of the root, the identical object that getRoot() returns.
   */
  @NonNull
  public final LinearLayout rootView;

  private MusicRadioPlaylistsFragmentBinding(@NonNull LinearLayout rootView_,
      @NonNull PlaylistListView listview, @NonNull LinearLayout rootView) {
    this.rootView_ = rootView_;
    this.listview = listview;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static MusicRadioPlaylistsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicRadioPlaylistsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.music_radio_playlists_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicRadioPlaylistsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.listview;
      PlaylistListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      // The cast happens only after listview was found, so a wrong root type throws
      // ClassCastException rather than the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new MusicRadioPlaylistsFragmentBinding(rootLayout, listview, rootLayout);
    }
    // Reached only when listview is missing, so the message always names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
