/*
 * Inflates feed_chatbot_dialog and binds its FrameLayout root, the WebView and the close button
 * image. inflate produces the view tree and bind finds the two children by id. bind throws if
 * either child is absent, so a returned binding always has both.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

/**
 * Binds layout feed_chatbot_dialog.
 */
public final class FeedChatbotDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ImageView btnClose;

  /**
   * Called from bind only, after both views were found.
   */
  private FeedChatbotDialogBinding(@NonNull FrameLayout rootView, @NonNull WebView webView, @NonNull ImageView btnClose) {
    this.rootView = rootView;
    this.webView = webView;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedChatbotDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedChatbotDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params; adding to it is done separately below.
    View root = inflater.inflate(R.layout.feed_chatbot_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedChatbotDialogBinding bind(@NonNull View rootView) {
    int id;
    // webView is searched first. If it is absent, id still holds R.id.webView at the break and
    // btnClose is not searched.
    missingId: {
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The cast requires the dialog layout's root to be a FrameLayout.
      return new FeedChatbotDialogBinding((FrameLayout) rootView, webView, btnClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
