/*
 * Gives typed access to the views of the performers_view_favorite_artist layout, whose root is
 * itself an ArtistView. bind casts that root first, then finds six required children by ID in a
 * fixed order and throws with the resource name of the first one absent. inflate creates the tree
 * and defers to bind.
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

public final class PerformersViewFavoriteArtistBinding implements ViewBinding {
  @NonNull
  private final ArtistView rootView;

  /**
   * Refers to the same object as rootView; the root is exposed under this name rather than found
   * by ID.
   */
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

  private PerformersViewFavoriteArtistBinding(@NonNull ArtistView rootView,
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
  public static PerformersViewFavoriteArtistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformersViewFavoriteArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.performers_view_favorite_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformersViewFavoriteArtistBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another class throws ClassCastException
      // here, not the missing-view exception. No ID is recorded for it because it is never
      // searched for.
      ArtistView artistview = (ArtistView) rootView;

      // From here each ID is stored before its search, so a break names the first missing child,
      // such as btn_favorite when the button is absent.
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

      // The second cast repeats the first on the same view, so rootView and artistview end up
      // identical.
      return new PerformersViewFavoriteArtistBinding((ArtistView) rootView, artistview, btnFavorite,
          imgArtist, txtInfo, txtSeparator, txtStage, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
