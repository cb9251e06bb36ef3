/*
 * Holds typed references to the my event screen's views, each looked up once by id under the root.
 * bind checks emptyContainer, favorites and tutorialView in that order. It builds the holder only
 * when all three are found. The first one missing stops the search and is reported by its resource
 * name. getRoot returns the FrameLayout root that bind was given.
 */
package com.briterio.profile.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.profile.R;
import com.briterio.profile.view.MyBookmarksView;
import com.briterio.tutorial.view.TutorialView;

/**
 * Binds profile_fragment_myevent, the my event screen: the bookmarks list, its empty state and the
 * tutorial over them.
 */
public final class ProfileFragmentMyeventBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final MyBookmarksView favorites;

  @NonNull
  public final TutorialView tutorialView;

  private ProfileFragmentMyeventBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyContainer, @NonNull MyBookmarksView favorites,
      @NonNull TutorialView tutorialView) {
    this.rootView = rootView;
    this.emptyContainer = emptyContainer;
    this.favorites = favorites;
    this.tutorialView = tutorialView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileFragmentMyeventBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // A break leaves this labelled block early, skipping the constructor and falling through to
    // the exception below; only a full set of views returns.
    missingId: {
      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.favorites;
      MyBookmarksView favorites = ViewBindings.findChildViewById(rootView, id);
      if (favorites == null) {
        break missingId;
      }

      id = R.id.tutorialView;
      TutorialView tutorialView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ProfileFragmentMyeventBinding((FrameLayout) rootView, emptyContainer, favorites,
          tutorialView);
    }
    // getResourceName gives a name of the form package:id/entry, so the message names the exact
    // view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
