/*
 * Wraps one inflated countdown-card layout and holds typed references to thirteen views under its
 * root: a title, a background image, a border, two containers, and a label and value TextView for
 * each of days, hours, minutes and seconds. Callers get an instance from either inflate overload,
 * which inflates the layout and passes its root to bind, or they call bind directly on a root they
 * already have. bind resolves every view once, up front, so the public fields can be read later
 * without further lookups, and a missing view fails at bind time rather than on first use.
 */
package com.briterio.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.feed.R;

public final class FeedCardCountdownBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final View foregroundBorder;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final TextView labelDays;

  @NonNull
  public final TextView labelHours;

  @NonNull
  public final TextView labelMinutes;

  @NonNull
  public final TextView labelSeconds;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView valueDays;

  @NonNull
  public final TextView valueHours;

  @NonNull
  public final TextView valueMinutes;

  @NonNull
  public final TextView valueSeconds;

  private FeedCardCountdownBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull LinearLayout content, @NonNull View foregroundBorder, @NonNull ImageView imgBg,
      @NonNull TextView labelDays, @NonNull TextView labelHours, @NonNull TextView labelMinutes,
      @NonNull TextView labelSeconds, @NonNull TextView txtTitle, @NonNull TextView valueDays,
      @NonNull TextView valueHours, @NonNull TextView valueMinutes,
      @NonNull TextView valueSeconds) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.foregroundBorder = foregroundBorder;
    this.imgBg = imgBg;
    this.labelDays = labelDays;
    this.labelHours = labelHours;
    this.labelMinutes = labelMinutes;
    this.labelSeconds = labelSeconds;
    this.txtTitle = txtTitle;
    this.valueDays = valueDays;
    this.valueHours = valueHours;
    this.valueMinutes = valueMinutes;
    this.valueSeconds = valueSeconds;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedCardCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root receives no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedCardCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attach as false even when attachToParent is true, so inflate returns the layout's own
    // root rather than parent, while parent still supplies layout params. The view is then added
    // by hand, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.feed_card_countdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedCardCountdownBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the resource ID
    // whose lookup failed.
    int id;
    // Each step sets id first and then searches the views under rootView. The first null breaks
    // out, which skips the remaining lookups and the constructor. Example: if label_hours is
    // absent, the break happens with id = R.id.label_hours, and the error names that ID.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Uses the platform's android.R.id.content rather than this module's R, so the layout must
      // give the LinearLayout that framework ID.
      id = android.R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.foregroundBorder;
      View foregroundBorder = ViewBindings.findChildViewById(rootView, id);
      if (foregroundBorder == null) {
        break missingId;
      }

      id = R.id.img_bg;
      ImageView imgBg = ViewBindings.findChildViewById(rootView, id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.label_days;
      TextView labelDays = ViewBindings.findChildViewById(rootView, id);
      if (labelDays == null) {
        break missingId;
      }

      id = R.id.label_hours;
      TextView labelHours = ViewBindings.findChildViewById(rootView, id);
      if (labelHours == null) {
        break missingId;
      }

      id = R.id.label_minutes;
      TextView labelMinutes = ViewBindings.findChildViewById(rootView, id);
      if (labelMinutes == null) {
        break missingId;
      }

      id = R.id.label_seconds;
      TextView labelSeconds = ViewBindings.findChildViewById(rootView, id);
      if (labelSeconds == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.value_days;
      TextView valueDays = ViewBindings.findChildViewById(rootView, id);
      if (valueDays == null) {
        break missingId;
      }

      id = R.id.value_hours;
      TextView valueHours = ViewBindings.findChildViewById(rootView, id);
      if (valueHours == null) {
        break missingId;
      }

      id = R.id.value_minutes;
      TextView valueMinutes = ViewBindings.findChildViewById(rootView, id);
      if (valueMinutes == null) {
        break missingId;
      }

      id = R.id.value_seconds;
      TextView valueSeconds = ViewBindings.findChildViewById(rootView, id);
      if (valueSeconds == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; a root of any other type fails here
      // with ClassCastException.
      return new FeedCardCountdownBinding((FrameLayout) rootView, container, content,
          foregroundBorder, imgBg, labelDays, labelHours, labelMinutes, labelSeconds, txtTitle,
          valueDays, valueHours, valueMinutes, valueSeconds);
    }
    // Reached only through a break. Converts the numeric ID into its resource name for the
    // message, and throws NullPointerException instead of returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
