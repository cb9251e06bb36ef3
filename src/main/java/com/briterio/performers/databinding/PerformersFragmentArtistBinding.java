/*
 * Gives typed access to the views of the performers_fragment_artist layout, whose root is a
 * FrameLayout. The child with ID view_artist is not stored as a View;
 * PerformersViewArtistBinding.bind wraps it into a nested binding. inflate creates the tree and
 * defers to bind. bind checks the sixteen children in a fixed order, throws with the resource name
 * of the first one missing, and otherwise passes everything to the private constructor, the only
 * way an instance is made.
 */
package com.briterio.performers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveScrollView;
import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.base.view.TagsFlowLayout;
import com.briterio.performers.R;
import com.briterio.performers.view.RelatedArtistsRecyclerView;
import com.briterio.webview.view.RichTextWebView;
import com.google.android.flexbox.FlexboxLayout;

public final class PerformersFragmentArtistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout artistPlayContainer;

  @NonNull
  public final LinearLayout bioContainer;

  @NonNull
  public final NoveScrollView container;

  @NonNull
  public final FrameLayout favoritesWidget;

  @NonNull
  public final FrameLayout headerBiography;

  @NonNull
  public final FrameLayout headerRelated;

  @NonNull
  public final FrameLayout headerSocials;

  @NonNull
  public final FrameLayout headerTimings;

  @NonNull
  public final LinearLayout performanceItemsContainer;

  @NonNull
  public final RelatedArtistsRecyclerView relatedArtistsRecyclerView;

  @NonNull
  public final FlexboxLayout socialContainer;

  @NonNull
  public final TagsFlowLayout tagsFlowLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NoveTextView txtToolbarTitle;

  /**
   * Holds the nested binding built from the view_artist child, not that view itself.
   */
  @NonNull
  public final PerformersViewArtistBinding viewArtist;

  @NonNull
  public final RichTextWebView webViewBiography;

  /**
   * Private; bind is the only caller, so every argument has been found before an instance exists.
   */
  private PerformersFragmentArtistBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout artistPlayContainer, @NonNull LinearLayout bioContainer,
      @NonNull NoveScrollView container, @NonNull FrameLayout favoritesWidget,
      @NonNull FrameLayout headerBiography, @NonNull FrameLayout headerRelated,
      @NonNull FrameLayout headerSocials, @NonNull FrameLayout headerTimings,
      @NonNull LinearLayout performanceItemsContainer,
      @NonNull RelatedArtistsRecyclerView relatedArtistsRecyclerView,
      @NonNull FlexboxLayout socialContainer, @NonNull TagsFlowLayout tagsFlowLayout,
      @NonNull Toolbar toolbar, @NonNull NoveTextView txtToolbarTitle,
      @NonNull PerformersViewArtistBinding viewArtist, @NonNull RichTextWebView webViewBiography) {
    this.rootView = rootView;
    this.artistPlayContainer = artistPlayContainer;
    this.bioContainer = bioContainer;
    this.container = container;
    this.favoritesWidget = favoritesWidget;
    this.headerBiography = headerBiography;
    this.headerRelated = headerRelated;
    this.headerSocials = headerSocials;
    this.headerTimings = headerTimings;
    this.performanceItemsContainer = performanceItemsContainer;
    this.relatedArtistsRecyclerView = relatedArtistsRecyclerView;
    this.socialContainer = socialContainer;
    this.tagsFlowLayout = tagsFlowLayout;
    this.toolbar = toolbar;
    this.txtToolbarTitle = txtToolbarTitle;
    this.viewArtist = viewArtist;
    this.webViewBiography = webViewBiography;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformersFragmentArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformersFragmentArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root even when parent is given, so
    // bind sees the right view. parent then only supplies layout params, and attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.performers_fragment_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformersFragmentArtistBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Each step records its ID in id before searching, so a break reports the first missing child
    // in this order; with bio_container and toolbar both absent, only bio_container is named.
    missingId: {
      id = R.id.artistPlayContainer;
      // findChildViewById returns a generic type, so a child found under this ID but of another
      // class fails with ClassCastException at this assignment rather than through the
      // missing-view path.
      FrameLayout artistPlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (artistPlayContainer == null) {
        break missingId;
      }

      id = R.id.bio_container;
      LinearLayout bioContainer = ViewBindings.findChildViewById(rootView, id);
      if (bioContainer == null) {
        break missingId;
      }

      id = R.id.container;
      NoveScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.favorites_widget;
      FrameLayout favoritesWidget = ViewBindings.findChildViewById(rootView, id);
      if (favoritesWidget == null) {
        break missingId;
      }

      id = R.id.headerBiography;
      FrameLayout headerBiography = ViewBindings.findChildViewById(rootView, id);
      if (headerBiography == null) {
        break missingId;
      }

      id = R.id.headerRelated;
      FrameLayout headerRelated = ViewBindings.findChildViewById(rootView, id);
      if (headerRelated == null) {
        break missingId;
      }

      id = R.id.headerSocials;
      FrameLayout headerSocials = ViewBindings.findChildViewById(rootView, id);
      if (headerSocials == null) {
        break missingId;
      }

      id = R.id.headerTimings;
      FrameLayout headerTimings = ViewBindings.findChildViewById(rootView, id);
      if (headerTimings == null) {
        break missingId;
      }

      id = R.id.performanceItemsContainer;
      LinearLayout performanceItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (performanceItemsContainer == null) {
        break missingId;
      }

      id = R.id.relatedArtistsRecyclerView;
      RelatedArtistsRecyclerView relatedArtistsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (relatedArtistsRecyclerView == null) {
        break missingId;
      }

      id = R.id.social_container;
      FlexboxLayout socialContainer = ViewBindings.findChildViewById(rootView, id);
      if (socialContainer == null) {
        break missingId;
      }

      id = R.id.tagsFlowLayout;
      TagsFlowLayout tagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsFlowLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_toolbar_title;
      NoveTextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      id = R.id.view_artist;
      // Held as a plain View because it is only the root passed to the nested bind below.
      View viewArtist = ViewBindings.findChildViewById(rootView, id);
      if (viewArtist == null) {
        break missingId;
      }
      // The nested bind runs before webViewBiography is looked up. Any exception it throws
      // propagates unchanged instead of reaching the report below, so a fault inside the included
      // layout surfaces before a missing webViewBiography would.
      PerformersViewArtistBinding binding_viewArtist = PerformersViewArtistBinding.bind(viewArtist);

      id = R.id.webViewBiography;
      RichTextWebView webViewBiography = ViewBindings.findChildViewById(rootView, id);
      if (webViewBiography == null) {
        break missingId;
      }

      // The root is cast only after every child, including the nested binding, is in hand.
      return new PerformersFragmentArtistBinding((FrameLayout) rootView, artistPlayContainer,
          bioContainer, container, favoritesWidget, headerBiography, headerRelated, headerSocials,
          headerTimings, performanceItemsContainer, relatedArtistsRecyclerView, socialContainer,
          tagsFlowLayout, toolbar, txtToolbarTitle, binding_viewArtist, webViewBiography);
    }
    // Reached only by a break; getResourceName gives the package:id/name form of the failing ID
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
