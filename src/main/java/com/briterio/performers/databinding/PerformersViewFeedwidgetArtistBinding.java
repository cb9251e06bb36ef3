/*
 * Gives typed access to the views of the performers_view_feedwidget_artist layout, whose root is a
 * FeedWidgetArtistView. bind looks up nine required children by ID in a fixed order, throws with
 * the resource name of the first one missing, and otherwise hands them with the root to the
 * private constructor. Both inflate overloads build the tree and end in bind, so any built
 * instance has all fields set.
 */
package com.briterio.performers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.performers.R;
import com.briterio.performers.view.BookmarkPerformanceButton;
import com.briterio.performers.view.FeedWidgetArtistView;

public final class PerformersViewFeedwidgetArtistBinding implements ViewBinding {
  @NonNull
  private final FeedWidgetArtistView rootView;

  @NonNull
  public final BookmarkPerformanceButton btnBookmark;

  @NonNull
  public final FrameLayout cardsScheduleTagNext;

  @NonNull
  public final FrameLayout cardsScheduleTagNow;

  @NonNull
  public final ImageView imgArtist;

  @NonNull
  public final TextView txtDay;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtSeparator;

  @NonNull
  public final TextView txtStage;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private so that instances come only from bind after every child has been found.
   */
  private PerformersViewFeedwidgetArtistBinding(@NonNull FeedWidgetArtistView rootView,
      @NonNull BookmarkPerformanceButton btnBookmark, @NonNull FrameLayout cardsScheduleTagNext,
      @NonNull FrameLayout cardsScheduleTagNow, @NonNull ImageView imgArtist,
      @NonNull TextView txtDay, @NonNull TextView txtInfo, @NonNull TextView txtSeparator,
      @NonNull TextView txtStage, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnBookmark = btnBookmark;
    this.cardsScheduleTagNext = cardsScheduleTagNext;
    this.cardsScheduleTagNow = cardsScheduleTagNow;
    this.imgArtist = imgArtist;
    this.txtDay = txtDay;
    this.txtInfo = txtInfo;
    this.txtSeparator = txtSeparator;
    this.txtStage = txtStage;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public FeedWidgetArtistView getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformersViewFeedwidgetArtistBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformersViewFeedwidgetArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout root itself. parent, when
    // given, only shapes its layout params, and attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.performers_view_feedwidget_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerformersViewFeedwidgetArtistBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Each step assigns id before its search, so a break carries the first absent child out of the
    // block; with txt_day and txt_stage both missing, only txt_day is reported.
    missingId: {
      id = R.id.btn_bookmark;
      BookmarkPerformanceButton btnBookmark = ViewBindings.findChildViewById(rootView, id);
      if (btnBookmark == null) {
        break missingId;
      }

      id = R.id.cards_schedule_tag_next;
      FrameLayout cardsScheduleTagNext = ViewBindings.findChildViewById(rootView, id);
      if (cardsScheduleTagNext == null) {
        break missingId;
      }

      id = R.id.cards_schedule_tag_now;
      FrameLayout cardsScheduleTagNow = ViewBindings.findChildViewById(rootView, id);
      if (cardsScheduleTagNow == null) {
        break missingId;
      }

      id = R.id.img_artist;
      ImageView imgArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgArtist == null) {
        break missingId;
      }

      id = R.id.txt_day;
      TextView txtDay = ViewBindings.findChildViewById(rootView, id);
      if (txtDay == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txt_separator;
      TextView txtSeparator = ViewBindings.findChildViewById(rootView, id);
      if (txtSeparator == null) {
        break missingId;
      }

      id = R.id.txt_stage;
      TextView txtStage = ViewBindings.findChildViewById(rootView, id);
      if (txtStage == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Unlike the children, the root is not searched for; it is cast here, after all nine
      // lookups, and a root of another class throws ClassCastException.
      return new PerformersViewFeedwidgetArtistBinding((FeedWidgetArtistView) rootView, btnBookmark,
          cardsScheduleTagNext, cardsScheduleTagNow, imgArtist, txtDay, txtInfo, txtSeparator,
          txtStage, txtTitle);
    }
    // getResourceName converts the numeric ID into a package:id/name string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
