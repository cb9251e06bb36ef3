/*
 * Binds the views of the emergency-button fragment layout to typed final fields so callers skip
 * repeated id lookups. Either inflate overload inflates the layout without attaching it, adds it
 * to the parent when asked, then hands the root to bind. bind resolves each child by id and builds
 * the holder, whose fields are therefore all non-null. The root view must be a NestedScrollView,
 * because bind casts it and getRoot returns that same view. A child missing from the layout stops
 * binding with a NullPointerException that names the resource.
 */
package com.briterio.emergencybutton.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.emergencybutton.R;

public final class EmergencybuttonFragmentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView btnEmergency;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final View loaderBackground;

  @NonNull
  public final Group loaderGroup;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final TextView textCode;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final View toolbarLayout;

  /**
   * Private, so bind is the only caller, and it passes only views it has already found.
   */
  private EmergencybuttonFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView btnEmergency, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ProgressBar loader,
      @NonNull View loaderBackground, @NonNull Group loaderGroup, @NonNull TextView textBody,
      @NonNull TextView textCode, @NonNull TextView textSubtitle, @NonNull TextView textTitle,
      @NonNull View toolbarLayout) {
    this.rootView = rootView;
    this.btnEmergency = btnEmergency;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.loader = loader;
    this.loaderBackground = loaderBackground;
    this.loaderGroup = loaderGroup;
    this.textBody = textBody;
    this.textCode = textCode;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmergencybuttonFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmergencybuttonFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so a given parent only supplies layout params
    // here; attaching happens separately below. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.emergencybutton_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The returned binding refers to the same root, whether or not it was added to the parent.
    return bind(root);
  }

  @NonNull
  public static EmergencybuttonFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks out of this labeled block past the return, leaving id set to the
    // view that was not found.
    missingId: {
      id = R.id.btnEmergency;
      ImageView btnEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btnEmergency == null) {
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

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loaderBackground;
      View loaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (loaderBackground == null) {
        break missingId;
      }

      id = R.id.loaderGroup;
      Group loaderGroup = ViewBindings.findChildViewById(rootView, id);
      if (loaderGroup == null) {
        break missingId;
      }

      id = R.id.textBody;
      TextView textBody = ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = R.id.textCode;
      TextView textCode = ViewBindings.findChildViewById(rootView, id);
      if (textCode == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Reached only when all eleven children were found; the cast requires the layout root to be
      // a NestedScrollView.
      return new EmergencybuttonFragmentBinding((NestedScrollView) rootView, btnEmergency,
          guidelineEnd, guidelineStart, loader, loaderBackground, loaderGroup, textBody, textCode,
          textSubtitle, textTitle, toolbarLayout);
    }
    // getResourceName gives the full package:type/entry form, which makes the message name the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
