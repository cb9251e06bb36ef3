/*
 * View binding for one wallet row. The layout's root is a WalletListItemView, and it holds a
 * background image and four text views for title, subtitle, balance and currency. bind checks all
 * five children in field order and throws naming the first one missing. CashlessAdapter inflates
 * the same layout directly and casts its root, so both paths rely on that root type. getRoot
 * returns the WalletListItemView itself, not a plain View.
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
import com.briterio.wallet.view.WalletListItemView;

/**
 * Holds direct references to the views of R.layout.cashless_li_wallet.
 */
public final class CashlessLiWalletBinding implements ViewBinding {
  @NonNull
  private final WalletListItemView rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final TextView txtBalance;

  @NonNull
  public final TextView txtCurrency;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  private CashlessLiWalletBinding(@NonNull WalletListItemView rootView, @NonNull ImageView imgBg, @NonNull TextView txtBalance, @NonNull TextView txtCurrency, @NonNull TextView txtSubtitle, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.txtBalance = txtBalance;
    this.txtCurrency = txtCurrency;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public WalletListItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessLiWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessLiWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.cashless_li_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessLiWalletBinding bind(@NonNull View rootView) {
    int id;
    // Five lookups, in the order imgBg, txtBalance, txtCurrency, txtSubtitle, txtTitle. For
    // example, with txtCurrency absent, id holds R.id.txtCurrency at the break, so the error names
    // it and the last two views are never searched.
    missingId: {
      id = R.id.imgBg;
      ImageView imgBg = ViewBindings.findChildViewById(rootView, id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.txtBalance;
      TextView txtBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtBalance == null) {
        break missingId;
      }

      id = R.id.txtCurrency;
      TextView txtCurrency = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrency == null) {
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

      // The cast requires the row's root to be a WalletListItemView; any other root throws
      // ClassCastException.
      return new CashlessLiWalletBinding((WalletListItemView) rootView, imgBg, txtBalance, txtCurrency, txtSubtitle, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
