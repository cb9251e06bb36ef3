/*
 * View binding for one transaction row. The layout's root is a WalletTransactionView, and it holds
 * an icon and four text views for title, subtitle, date and balance. bind checks the five children
 * in field order and throws naming the first one missing. CashlessDetailFragment inflates the same
 * layout directly and casts its root before calling bind on it, so the root type matters on both
 * paths.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.wallet.R;
import com.briterio.wallet.view.detail.WalletTransactionView;

/**
 * Holds direct references to the views of R.layout.cashless_wallet_li_transaction.
 */
public final class CashlessWalletLiTransactionBinding implements ViewBinding {
  @NonNull
  private final WalletTransactionView rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView txtBalance;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  private CashlessWalletLiTransactionBinding(@NonNull WalletTransactionView rootView, @NonNull ImageView imgIcon, @NonNull TextView txtBalance, @NonNull TextView txtDate, @NonNull TextView txtSubtitle, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.txtBalance = txtBalance;
    this.txtDate = txtDate;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public WalletTransactionView getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessWalletLiTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessWalletLiTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so layout params still come from the parent, and added only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.cashless_wallet_li_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessWalletLiTransactionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run as imgIcon, txtBalance, txtDate, txtSubtitle, txtTitle. For example, if txtDate
    // is absent, id equals R.id.txtDate when the block breaks, so the error names it and the
    // remaining views are skipped.
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txtBalance;
      TextView txtBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtBalance == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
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

      // The cast requires the row's root to be a WalletTransactionView; any other root throws
      // ClassCastException.
      return new CashlessWalletLiTransactionBinding((WalletTransactionView) rootView, imgIcon, txtBalance, txtDate, txtSubtitle, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
