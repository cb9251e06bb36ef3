/*
 * View binding for the cashless list screen. Its layout includes the list layout under the id
 * cashlessListView. bind finds that included view and binds it again with CashlessViewListBinding.
 * The outer binding therefore exposes a nested binding instead of a bare view, and the list is
 * reached as cashlessListView.cashlessListView.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.wallet.R;

/**
 * Holds direct references to the views of R.layout.cashless_fragment.
 */
public final class CashlessFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CashlessViewListBinding cashlessListView;

  private CashlessFragmentBinding(@NonNull LinearLayout rootView, @NonNull CashlessViewListBinding cashlessListView) {
    this.rootView = rootView;
    this.cashlessListView = cashlessListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and attached afterwards only when asked, so a null parent
    // works only with attachToParent false.
    View root = inflater.inflate(R.layout.cashless_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cashlessListView;
      // The included view is found as a plain View. The nested bind then casts it to
      // CashlessListView, so the included root must be that type or binding throws
      // ClassCastException.
      View cashlessListView = ViewBindings.findChildViewById(rootView, id);
      if (cashlessListView == null) {
        break missingId;
      }
      CashlessViewListBinding binding_cashlessListView = CashlessViewListBinding.bind(cashlessListView);

      // The cast requires the layout's root to be a LinearLayout.
      return new CashlessFragmentBinding((LinearLayout) rootView, binding_cashlessListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
