/*
 * Holds typed references to the root and fifteen views of layout card_detail_fragment, so callers
 * use fields instead of findViewById. inflate creates the layout and passes it to bind. bind looks
 * the views up in a fixed order and builds the object only when all are found; otherwise it
 * throws, naming the first missing id.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import co.selrania.android.ui.widget.NoveScrollView;
import com.briterio.base.view.TagsFlowLayout;
import com.briterio.webview.view.RichTextWebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

/**
 * Binds layout card_detail_fragment.
 */
public final class CardDetailFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as the ViewBinding interface asks.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every view field is final and non-null, because the constructor is private and bind calls it
   * only after all lookups succeeded.
   */
  @NonNull
  public final NoveScrollView container;

  @NonNull
  public final ImageView detailImg;

  @NonNull
  public final LinearLayout titleGroup;

  @NonNull
  public final ImageView titleImg;

  @NonNull
  public final TextView txtHeaderTitle;

  @NonNull
  public final TextView txtHeaderSubtitle;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final RichTextWebView detailBody;

  @NonNull
  public final TagsFlowLayout tagsFlowLayout;

  @NonNull
  public final LinearLayout moreInfoGroup;

  @NonNull
  public final View moreInfoSeparator;

  @NonNull
  public final TextView btnMoreInfo;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtToolbarTitle;

  private CardDetailFragmentBinding(@NonNull FrameLayout rootView, @NonNull NoveScrollView container, @NonNull ImageView detailImg, @NonNull LinearLayout titleGroup, @NonNull ImageView titleImg, @NonNull TextView txtHeaderTitle, @NonNull TextView txtHeaderSubtitle, @NonNull TextView txtTitle, @NonNull TextView txtSubtitle, @NonNull RichTextWebView detailBody, @NonNull TagsFlowLayout tagsFlowLayout, @NonNull LinearLayout moreInfoGroup, @NonNull View moreInfoSeparator, @NonNull TextView btnMoreInfo, @NonNull Toolbar toolbar, @NonNull TextView txtToolbarTitle) {
    this.rootView = rootView;
    this.container = container;
    this.detailImg = detailImg;
    this.titleGroup = titleGroup;
    this.titleImg = titleImg;
    this.txtHeaderTitle = txtHeaderTitle;
    this.txtHeaderSubtitle = txtHeaderSubtitle;
    this.txtTitle = txtTitle;
    this.txtSubtitle = txtSubtitle;
    this.detailBody = detailBody;
    this.tagsFlowLayout = tagsFlowLayout;
    this.moreInfoGroup = moreInfoGroup;
    this.moreInfoSeparator = moreInfoSeparator;
    this.btnMoreInfo = btnMoreInfo;
    this.toolbar = toolbar;
    this.txtToolbarTitle = txtToolbarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from XML get no layout params to resolve into.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the root's layout params resolve for that
    // parent, while adding is left to the next step.
    View root = inflater.inflate(R.layout.card_detail_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDetailFragmentBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path. The only normal
    // exit is the return of the full binding.
    missingId: {
      id = R.id.container;
      // findChildViewById searches below rootView, so each of these views must be a descendant,
      // not the root itself.
      NoveScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.detailImg;
      ImageView detailImg = ViewBindings.findChildViewById(rootView, id);
      if (detailImg == null) {
        break missingId;
      }

      id = R.id.titleGroup;
      LinearLayout titleGroup = ViewBindings.findChildViewById(rootView, id);
      if (titleGroup == null) {
        break missingId;
      }

      id = R.id.titleImg;
      ImageView titleImg = ViewBindings.findChildViewById(rootView, id);
      if (titleImg == null) {
        break missingId;
      }

      id = R.id.txtHeaderTitle;
      TextView txtHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderTitle == null) {
        break missingId;
      }

      id = R.id.txtHeaderSubtitle;
      TextView txtHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtSubtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      id = R.id.detailBody;
      RichTextWebView detailBody = ViewBindings.findChildViewById(rootView, id);
      if (detailBody == null) {
        break missingId;
      }

      id = R.id.tagsFlowLayout;
      TagsFlowLayout tagsFlowLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsFlowLayout == null) {
        break missingId;
      }

      id = R.id.moreInfoGroup;
      LinearLayout moreInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoGroup == null) {
        break missingId;
      }

      id = R.id.moreInfoSeparator;
      View moreInfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoSeparator == null) {
        break missingId;
      }

      id = R.id.btnMoreInfo;
      TextView btnMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnMoreInfo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtToolbarTitle;
      TextView txtToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtToolbarTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, the type getRoot returns.
      return new CardDetailFragmentBinding((FrameLayout) rootView, container, detailImg, titleGroup, titleImg, txtHeaderTitle, txtHeaderSubtitle, txtTitle, txtSubtitle, detailBody, tagsFlowLayout, moreInfoGroup, moreInfoSeparator, btnMoreInfo, toolbar, txtToolbarTitle);
    }
    // getResourceName turns the numeric id into its package:type/name text. A missing toolbar
    // gives a name ending in id/toolbar, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception means the layout and this binding disagree about which views exist.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
