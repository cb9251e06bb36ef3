package com.briterio.notificationcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.notificationcenter.view.PushNotificationListItem;

import com.briterio.notificationcenter.R;

/**
 * Holds direct references to the views of R.layout.notificationcenter_li_notification. Instances
     come only from inflate or
 * bind, so every field is non-null once built.
 */
public final class NotificationcenterLiNotificationBinding implements ViewBinding {
  @NonNull
  private final PushNotificationListItem rootView;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final View imgUnreadIndicator;

  @NonNull
  public final TextView txtBody;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtTitle;

  private NotificationcenterLiNotificationBinding(@NonNull PushNotificationListItem rootView,
      @NonNull ImageView imgNotification, @NonNull View imgUnreadIndicator, @NonNull TextView
      txtBody, @NonNull TextView txtDate, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgNotification = imgNotification;
    this.imgUnreadIndicator = imgUnreadIndicator;
    this.txtBody = txtBody;
    this.txtDate = txtDate;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public PushNotificationListItem getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationcenterLiNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationcenterLiNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notificationcenter_li_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationcenterLiNotificationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.imgNotification;
      ImageView imgNotification = ViewBindings.findChildViewById(rootView, id);
      if (imgNotification == null) {
        break missingId;
      }

      id = R.id.imgUnreadIndicator;
      View imgUnreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imgUnreadIndicator == null) {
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

      return new NotificationcenterLiNotificationBinding((PushNotificationListItem) rootView,
          imgNotification, imgUnreadIndicator, txtBody, txtDate, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
