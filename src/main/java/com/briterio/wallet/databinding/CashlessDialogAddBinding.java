/*
 * View binding for the add-wallet dialog layout, which has three buttons: enter a code, scan NFC
 * and scan QR. inflate creates the tree and always goes through bind. bind looks each button up by
 * id in a fixed order, and all three must be found before the binding object exists. Callers then
 * reach the buttons through the public fields and the LinearLayout through getRoot.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.wallet.R;

/**
 * Holds direct references to the views of R.layout.cashless_dialog_add.
 */
public final class CashlessDialogAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnInputCode;

  @NonNull
  public final TextView btnScanNfc;

  @NonNull
  public final TextView btnScanQr;

  private CashlessDialogAddBinding(@NonNull LinearLayout rootView, @NonNull TextView btnInputCode, @NonNull TextView btnScanNfc, @NonNull TextView btnScanQr) {
    this.rootView = rootView;
    this.btnInputCode = btnInputCode;
    this.btnScanNfc = btnScanNfc;
    this.btnScanQr = btnScanQr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessDialogAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessDialogAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent still supplies layout params, then adds the view
    // only on request. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.cashless_dialog_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessDialogAddBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first gap. For example, if btnScanNfc is absent,
    // id already equals R.id.btnScanNfc at the break, so the exception names that view and
    // btnScanQr is never searched.
    missingId: {
      id = R.id.btnInputCode;
      TextView btnInputCode = ViewBindings.findChildViewById(rootView, id);
      if (btnInputCode == null) {
        break missingId;
      }

      id = R.id.btnScanNfc;
      TextView btnScanNfc = ViewBindings.findChildViewById(rootView, id);
      if (btnScanNfc == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      TextView btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new CashlessDialogAddBinding((LinearLayout) rootView, btnInputCode, btnScanNfc, btnScanQr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
