/*
 * View binding for a layout whose root is itself the CashlessListView. No child is looked up. bind
 * wraps the given view, and rootView and cashlessListView are the same object.
 * CashlessFragmentBinding relies on this bind for its included list.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.briterio.wallet.R;
import com.briterio.wallet.view.CashlessListView;

/**
 * Holds direct references to the views of R.layout.cashless_view_list.
 */
public final class CashlessViewListBinding implements ViewBinding {
  @NonNull
  private final CashlessListView rootView;

  @NonNull
  public final CashlessListView cashlessListView;

  private CashlessViewListBinding(@NonNull CashlessListView rootView, @NonNull CashlessListView cashlessListView) {
    this.rootView = rootView;
    this.cashlessListView = cashlessListView;
  }

  @Override
  @NonNull
  public CashlessListView getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessViewListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessViewListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cashless_view_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessViewListBinding bind(@NonNull View rootView) {
    // With no id lookup to fail, the explicit check is what makes a null view throw, with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Both casts act on the same object, so any view other than a CashlessListView throws
    // ClassCastException here.
    return new CashlessViewListBinding((CashlessListView) rootView, (CashlessListView) rootView);
  }
}
