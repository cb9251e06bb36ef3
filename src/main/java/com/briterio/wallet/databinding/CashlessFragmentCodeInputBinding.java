/*
 * View binding for the code entry layout, which has one text field and a title above it. inflate
 * creates the tree and passes it to bind. bind resolves the EditText and then the title by id. If
 * either is missing, bind throws naming the first missing id, so no binding with a null field can
 * be built. getRoot returns the LinearLayout that holds both.
 */
package com.briterio.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.wallet.R;

/**
 * Holds direct references to the views of R.layout.cashless_fragment_code_input.
 */
public final class CashlessFragmentCodeInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editInput;

  @NonNull
  public final TextView txtTitle;

  private CashlessFragmentCodeInputBinding(@NonNull LinearLayout rootView, @NonNull EditText editInput, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.editInput = editInput;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashlessFragmentCodeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashlessFragmentCodeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent still supplies layout params, and added to it only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cashless_fragment_code_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashlessFragmentCodeInputBinding bind(@NonNull View rootView) {
    int id;
    // editInput is looked up first. If it is missing, the error names R.id.editInput even when
    // txtTitle is missing too.
    missingId: {
      id = R.id.editInput;
      EditText editInput = ViewBindings.findChildViewById(rootView, id);
      if (editInput == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast requires the root of the code entry layout to be a LinearLayout.
      return new CashlessFragmentCodeInputBinding((LinearLayout) rootView, editInput, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
