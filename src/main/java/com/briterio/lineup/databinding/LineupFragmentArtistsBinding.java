/*
 * Holds direct references to the views of the artists layout: a LinearLayout root, a Toolbar with
 * a LinearLayout and NoveTextView named for its content and title, an ArtistLineupView, and three
 * views named for an empty state. inflate creates the tree and hands its root to bind. bind
 * resolves seven child IDs in a fixed order and either returns a fully populated binding or
 * throws. Because the constructor is only reached after every null check and the fields are final,
 * each public field of an existing instance is non-null.
 */
package com.briterio.lineup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.lineup.R;
import com.briterio.lineup.artist.view.ArtistLineupView;

public final class LineupFragmentArtistsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyBody;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final ArtistLineupView exploreLineup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout toolbarContent;

  @NonNull
  public final NoveTextView txtToolbarTitle;

  private LineupFragmentArtistsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyBody, @NonNull LinearLayout emptyContainer,
      @NonNull TextView emptyTitle, @NonNull ArtistLineupView exploreLineup,
      @NonNull Toolbar toolbar, @NonNull LinearLayout toolbarContent,
      @NonNull NoveTextView txtToolbarTitle) {
    this.rootView = rootView;
    this.emptyBody = emptyBody;
    this.emptyContainer = emptyContainer;
    this.emptyTitle = emptyTitle;
    this.exploreLineup = exploreLineup;
    this.toolbar = toolbar;
    this.toolbarContent = toolbarContent;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineupFragmentArtistsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the inflated root gets no parent LayoutParams and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineupFragmentArtistsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below so that inflate always returns the inflated
    // root and not the parent; a true attachToParent with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.lineup_fragment_artists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineupFragmentArtistsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_body;
      TextView emptyBody = ViewBindings.findChildViewById(rootView, id);
      if (emptyBody == null) {
        break missingId;
      }

      id = R.id.empty_container;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.explore_lineup;
      ArtistLineupView exploreLineup = ViewBindings.findChildViewById(rootView, id);
      if (exploreLineup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarContent;
      LinearLayout toolbarContent = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContent == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_title;
      NoveTextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all seven lookups succeed, so a root that is not a
      // LinearLayout throws ClassCastException at this point.
      return new LineupFragmentArtistsBinding((LinearLayout) rootView, emptyBody, emptyContainer,
          emptyTitle, exploreLineup, toolbar, toolbarContent, txtToolbarTitle);
    }
    // Reached only through a break, with id still holding the ID whose lookup returned null;
    // getResourceName renders it readable for the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
