/*
 * Gives typed access to the views of the notificationcenter_fragment layout. Both inflate
 * overloads create the view tree and pass its root to bind. bind looks up each required child by
 * ID and throws naming the first one absent; otherwise it builds an instance through the private
 * constructor, so every field of a built instance is non-null.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.notificationcenter.R;

public final class NotificationcenterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group emptyGroup;

  @NonNull
  public final ImageView imgEmpty;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtEmptyDescription;

  @NonNull
  public final TextView txtEmptyTitle;

  /**
   * Private so that instances come only from bind, after each view has been found.
   */
  private NotificationcenterFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group emptyGroup, @NonNull ImageView imgEmpty, @NonNull RecyclerView recyclerview,
      @NonNull View toolbar, @NonNull TextView txtEmptyDescription,
      @NonNull TextView txtEmptyTitle) {
    this.rootView = rootView;
    this.emptyGroup = emptyGroup;
    this.imgEmpty = imgEmpty;
    this.recyclerview = recyclerview;
    this.toolbar = toolbar;
    this.txtEmptyDescription = txtEmptyDescription;
    this.txtEmptyTitle = txtEmptyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationcenterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationcenterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the layout's own root while parent still
    // supplies its layout params. Attaching is done by hand, and attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.notificationcenter_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationcenterFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Lookups stop at the first absent view, so if emptyGroup and toolbar were both missing only
    // emptyGroup would be reported. id is set before each search so the code after the block names
    // the failing one.
    missingId: {
      id = R.id.emptyGroup;
      Group emptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroup == null) {
        break missingId;
      }

      id = R.id.imgEmpty;
      ImageView imgEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imgEmpty == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtEmptyDescription;
      TextView txtEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyDescription == null) {
        break missingId;
      }

      id = R.id.txtEmptyTitle;
      TextView txtEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyTitle == null) {
        break missingId;
      }

      // The root is cast only after all six children are found; a root of another type throws
      // ClassCastException here.
      return new NotificationcenterFragmentBinding((ConstraintLayout) rootView, emptyGroup,
          imgEmpty, recyclerview, toolbar, txtEmptyDescription, txtEmptyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
