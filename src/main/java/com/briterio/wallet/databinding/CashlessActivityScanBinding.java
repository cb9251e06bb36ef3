/*
 * View binding for the scan screen layout. inflate builds the view tree and hands it to bind,
 * which finds the barcode scanner child by id and keeps it beside the root, so callers use fields
 * instead of repeated lookups. If the child is missing, bind throws a NullPointerException that
 * names the resource, so a layout without that id fails as soon as it is bound.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.wallet.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Holds direct references to the views of R.layout.cashless_activity_scan.
 */
public final class CashlessActivityScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  private CashlessActivityScanBinding(@NonNull FrameLayout rootView, @NonNull DecoratedBarcodeView barcodeScanner) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so its layout params still come from
    // parent when one is given. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.cashless_activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessActivityScanBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out to the shared error path while id still holds the resource that
    // was not found.
    missingId: {
      id = R.id.barcodeScanner;
      DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root throws
      // ClassCastException.
      return new CashlessActivityScanBinding((FrameLayout) rootView, barcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
