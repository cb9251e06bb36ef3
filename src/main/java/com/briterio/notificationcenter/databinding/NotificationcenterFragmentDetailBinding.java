/*
 * Gives typed access to the views of the notificationcenter_fragment_detail layout, including two
 * guidelines, two separators and a NoveTextView. inflate builds the view tree and hands its root
 * to bind. bind searches for the ten required children in a fixed order and either throws with the
 * resource name of the first one missing or passes all of them, with the root, to the private
 * constructor. A built instance therefore never holds a null field, and getRoot returns the same
 * ConstraintLayout bind was given.
 */
package com.briterio.notificationcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.notificationcenter.R;

public final class NotificationcenterFragmentDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NoveTextView btnOpenLink;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final View separatorContent;

  @NonNull
  public final View separatorTitle;

  @NonNull
  public final View toolbarLayout;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtTitle;

  /**
   * Only bind calls this, so each argument has already been checked for null.
   */
  private NotificationcenterFragmentDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull NoveTextView btnOpenLink, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView imgNotification,
      @NonNull View separatorContent, @NonNull View separatorTitle, @NonNull View toolbarLayout,
      @NonNull TextView txtBody, @NonNull TextView txtDate, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnOpenLink = btnOpenLink;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.imgNotification = imgNotification;
    this.separatorContent = separatorContent;
    this.separatorTitle = separatorTitle;
    this.toolbarLayout = toolbarLayout;
    this.txtBody = txtBody;
    this.txtDate = txtDate;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationcenterFragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationcenterFragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root, not parent.
    // parent, if given, only shapes the root's layout params, and it must be non-null when
    // attachToParent is true or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.notificationcenter_fragment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationcenterFragmentDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id pointing at the first
    // child not found, for example R.id.guidelineEnd when btnOpenLink exists but guidelineEnd does
    // not.
    missingId: {
      id = R.id.btnOpenLink;
      NoveTextView btnOpenLink = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenLink == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.imgNotification;
      ImageView imgNotification = ViewBindings.findChildViewById(rootView, id);
      if (imgNotification == null) {
        break missingId;
      }

      id = R.id.separatorContent;
      View separatorContent = ViewBindings.findChildViewById(rootView, id);
      if (separatorContent == null) {
        break missingId;
      }

      id = R.id.separatorTitle;
      View separatorTitle = ViewBindings.findChildViewById(rootView, id);
      if (separatorTitle == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.txtBody;
      TextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Casting last means a root that is not a ConstraintLayout fails with ClassCastException
      // only after all ten children exist.
      return new NotificationcenterFragmentDetailBinding((ConstraintLayout) rootView, btnOpenLink,
          guidelineEnd, guidelineStart, imgNotification, separatorContent, separatorTitle,
          toolbarLayout, txtBody, txtDate, txtTitle);
    }
    // getResourceName turns the numeric ID into a readable package:id/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
