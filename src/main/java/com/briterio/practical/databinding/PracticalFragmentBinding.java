/*
 * inflate builds the practical_fragment layout and hands its root to bind. bind looks up each
 * required view by id and casts it to its field type. Only when all sixteen are found does the
 * private constructor store them in final fields. One view not found aborts the whole binding with
 * an exception, so a binding is never half filled. getRoot returns the same FrameLayout that bind
 * was given.
 */
package com.briterio.practical.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.base.view.TagsFlowLayout;
import com.briterio.practical.view.PracticalListView;
import com.briterio.tutorial.view.TutorialView;
import com.briterio.webview.view.RichTextWebView;

import com.briterio.practical.R;

/**
 * Holds direct references to the views of R.layout.practical_fragment. Instances come only from
     inflate or
 * bind, so every field is non-null once built.
 */
public final class PracticalFragmentBinding implements ViewBinding {
  /**
   * Unlike the child views, the root is private and reached through getRoot, which the ViewBinding
   * interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View btnMoreInfo;

  @NonNull
  public final ImageView detailImg;

  @NonNull
  public final RichTextWebView detailBody;

  @NonNull
  public final View detailView;

  @NonNull
  public final PracticalListView listview;

  @NonNull
  public final View moreInfoGroup;

  @NonNull
  public final View newsGroup;

  @NonNull
  public final TagsFlowLayout tagsFlowLayout;

  @NonNull
  public final View titleGroup;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TutorialView tutorialView;

  @NonNull
  public final TextView txtHeaderSubtitle;

  @NonNull
  public final TextView txtHeaderTitle;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtToolbarTitle;

  private PracticalFragmentBinding(@NonNull FrameLayout rootView, @NonNull View btnMoreInfo,
      @NonNull ImageView detailImg, @NonNull RichTextWebView detailBody, @NonNull View detailView,
      @NonNull PracticalListView listview, @NonNull View moreInfoGroup, @NonNull View newsGroup,
      @NonNull TagsFlowLayout tagsFlowLayout, @NonNull View titleGroup, @NonNull Toolbar toolbar,
      @NonNull TutorialView tutorialView, @NonNull TextView txtHeaderSubtitle, @NonNull TextView
      txtHeaderTitle, @NonNull TextView txtSubtitle, @NonNull TextView txtTitle, @NonNull TextView
      txtToolbarTitle) {
    // The constructor only assigns, because every check has already happened in bind, its sole
    // caller.
    this.rootView = rootView;
    this.btnMoreInfo = btnMoreInfo;
    this.detailImg = detailImg;
    this.detailBody = detailBody;
    this.detailView = detailView;
    this.listview = listview;
    this.moreInfoGroup = moreInfoGroup;
    this.newsGroup = newsGroup;
    this.tagsFlowLayout = tagsFlowLayout;
    this.titleGroup = titleGroup;
    this.toolbar = toolbar;
    this.tutorialView = tutorialView;
    this.txtHeaderSubtitle = txtHeaderSubtitle;
    this.txtHeaderTitle = txtHeaderTitle;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PracticalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without a parent's layout params and left unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PracticalFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false. LayoutInflater returns the parent instead
    // of the new view when asked to attach, and bind needs the layout's own root. Passing parent
    // still gives the root layout params generated for that parent.
    View root = inflater.inflate(R.layout.practical_fragment, parent, false);
    if (attachToParent) {
      // Adding by hand has the same result as attaching, while keeping root in hand.
      // attachToParent requires a non-null parent, since parent is dereferenced here.
      parent.addView(root);
    }
    // bind throws when the layout lacks a required view, so inflate fails the same way.
    return bind(root);
  }

  @NonNull
  public static PracticalFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id always holds the id of the lookup in progress, so after a break it names the first view
    // not found. Lookups run in field order, and that order decides which view is reported when
    // several are absent.
    missingId: {
      id = R.id.btnMoreInfo;
      // findChildViewById searches the children of rootView and their descendants, so the root
      // itself is never matched.
      View btnMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreInfo == null) {
        break missingId;
      }

      id = R.id.detailImg;
      // The result is cast to ImageView on assignment, so a view of another type under this id
      // throws ClassCastException rather than breaking out.
      ImageView detailImg = ViewBindings.findChildViewById(rootView, id);
      if (detailImg == null) {
        break missingId;
      }

      id = R.id.detailBody;
      RichTextWebView detailBody = ViewBindings.findChildViewById(rootView, id);
      if (detailBody == null) {
        break missingId;
      }

      id = R.id.detailView;
      View detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = R.id.listview;
      PracticalListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.moreInfoGroup;
      View moreInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoGroup == null) {
        break missingId;
      }

      id = R.id.newsGroup;
      View newsGroup = ViewBindings.findChildViewById(rootView, id);
      if (newsGroup == null) {
        break missingId;
      }

      id = R.id.tagsFlowLayout;
      TagsFlowLayout tagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsFlowLayout == null) {
        break missingId;
      }

      id = R.id.titleGroup;
      View titleGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tutorialView;
      TutorialView tutorialView = ViewBindings.findChildViewById(rootView, id);
      if (tutorialView == null) {
        break missingId;
      }

      id = R.id.txtHeaderSubtitle;
      TextView txtHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.txtHeaderTitle;
      TextView txtHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTitle == null) {
        break missingId;
      }

      id = R.id.txtSubtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtToolbarTitle;
      TextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // This cast needs the layout's root to be a FrameLayout, and any other root type throws
      // ClassCastException here.
      return new PracticalFragmentBinding((FrameLayout) rootView, btnMoreInfo, detailImg,
          detailBody, detailView, listview, moreInfoGroup, newsGroup, tagsFlowLayout, titleGroup,
          toolbar, tutorialView, txtHeaderSubtitle, txtHeaderTitle, txtSubtitle, txtTitle,
          txtToolbarTitle);
    }
    // getResourceName gives the full package:type/entry form, so an absent detailImg is reported
    // with a name ending in id/detailImg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
