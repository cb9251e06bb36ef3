/*
 * Binds one list-item layout whose root view is itself a PerformanceGridItemView holding a
 * bookmark button, an image and two text views. Callers either call inflate, which builds the tree
 * and then calls bind, or pass an already inflated root straight to bind. In both paths bind looks
 * up each child once, and the returned object only keeps those references.
 */
package com.briterio.lineup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.lineup.R;
import com.briterio.lineup.performance.view.PerformanceGridItemView;
import com.briterio.performers.view.BookmarkPerformanceButton;

public final class LineupDayPerformanceListitemBinding implements ViewBinding {
  @NonNull
  private final PerformanceGridItemView rootView;

  /**
   * Same object as the private root: bind passes the cast root in for both, so artistview and
   * getRoot() are interchangeable.
   */
  @NonNull
  public final PerformanceGridItemView artistview;

  @NonNull
  public final BookmarkPerformanceButton btnFavorite;

  @NonNull
  public final ImageView imgArtist;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtTitle;

  private LineupDayPerformanceListitemBinding(@NonNull PerformanceGridItemView rootView,
      @NonNull PerformanceGridItemView artistview, @NonNull BookmarkPerformanceButton btnFavorite,
      @NonNull ImageView imgArtist, @NonNull TextView txtInfo, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.artistview = artistview;
    this.btnFavorite = btnFavorite;
    this.imgArtist = imgArtist;
    this.txtInfo = txtInfo;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public PerformanceGridItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static LineupDayPerformanceListitemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes get no parent LayoutParams and the view is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineupDayPerformanceListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that a given parent still supplies layout parameters,
    // and attaching is done by hand below; a true attachToParent needs a non-null parent because
    // parent.addView is called on it.
    View root = inflater.inflate(R.layout.lineup_day_performance_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineupDayPerformanceListitemBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type fails with ClassCastException
    // rather than the missing-view error.
    PerformanceGridItemView artistview = (PerformanceGridItemView) rootView;

    int id;
    // Each step stores its ID in id before searching, and the first null result breaks out of the
    // labelled block with id still naming that view. For example, if btn_favorite is found but
    // img_artist is not, the error names img_artist and txt_info and txt_title are never looked
    // up.
    missingId: {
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

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new LineupDayPerformanceListitemBinding((PerformanceGridItemView) rootView,
          artistview, btnFavorite, imgArtist, txtInfo, txtTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
