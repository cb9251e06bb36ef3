/*
 * Binds the profile intake form, whose root is a ScrollView. The one-argument inflate delegates to
 * the three-argument one, which inflates the layout and passes the root to bind. bind looks up the
 * buttons, the email error text and the three inputs in field order. It either returns an
 * immutable holder with all of them or throws an exception naming the first id it could not find.
 */
package com.briterio.identityProvider.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.identityProvider.profile.R;

/**
 * Binding for the profile_intake_fragment layout, whose root is a ScrollView.
 */
public final class ProfileIntakeFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout btnAccept;

  @NonNull
  public final LinearLayout btnPrivacyCheckbox;

  @NonNull
  public final FrameLayout btnSkip;

  @NonNull
  public final TextView errorEmailValidation;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputFirstName;

  @NonNull
  public final EditText inputLastName;

  private ProfileIntakeFragmentBinding(@NonNull ScrollView rootView, @NonNull FrameLayout btnAccept,
      @NonNull LinearLayout btnPrivacyCheckbox, @NonNull FrameLayout btnSkip,
      @NonNull TextView errorEmailValidation, @NonNull EditText inputEmail,
      @NonNull EditText inputFirstName, @NonNull EditText inputLastName) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnPrivacyCheckbox = btnPrivacyCheckbox;
    this.btnSkip = btnSkip;
    this.errorEmailValidation = errorEmailValidation;
    this.inputEmail = inputEmail;
    this.inputFirstName = inputFirstName;
    this.inputLastName = inputLastName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileIntakeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileIntakeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below through addView, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.profile_intake_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileIntakeFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the exception after the block can name the view that
    // was missing.
    int id;
    missingId: {
      // Lookups follow field order. If both btnAccept and inputEmail are missing, only btnAccept
      // is reported, because the first failure leaves the block.
      id = R.id.btnAccept;
      FrameLayout btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnPrivacyCheckbox;
      LinearLayout btnPrivacyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyCheckbox == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      FrameLayout btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.errorEmailValidation;
      TextView errorEmailValidation = ViewBindings.findChildViewById(rootView, id);
      if (errorEmailValidation == null) {
        break missingId;
      }

      id = R.id.inputEmail;
      EditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.inputFirstName;
      EditText inputFirstName = ViewBindings.findChildViewById(rootView, id);
      if (inputFirstName == null) {
        break missingId;
      }

      id = R.id.inputLastName;
      EditText inputLastName = ViewBindings.findChildViewById(rootView, id);
      if (inputLastName == null) {
        break missingId;
      }

      // The layout root must be a ScrollView; another root type fails this cast with
      // ClassCastException.
      return new ProfileIntakeFragmentBinding((ScrollView) rootView, btnAccept, btnPrivacyCheckbox,
          btnSkip, errorEmailValidation, inputEmail, inputFirstName, inputLastName);
    }
    // Turns the numeric id into its full resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
