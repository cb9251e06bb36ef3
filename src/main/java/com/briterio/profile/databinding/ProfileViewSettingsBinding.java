/*
 * Holds the settings layout's root and the nested binding of its included profile block. bind
 * finds the child with id profileContainer and binds it through ProfileViewSettingsProfileBinding,
 * which checks that block's own views. A missing container is reported here by its resource name.
 * A missing inner view throws from the nested bind instead.
 */
package com.briterio.profile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.profile.R;

/**
 * Binds profile_view_settings, the settings screen: the included profile block.
 */
public final class ProfileViewSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProfileViewSettingsProfileBinding profileContainer;

  private ProfileViewSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ProfileViewSettingsProfileBinding profileContainer) {
    this.rootView = rootView;
    this.profileContainer = profileContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileViewSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.profileContainer;
      // Looked up as a plain View, because the nested bind, not this one, checks its type.
      View profileContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileContainer == null) {
        break missingId;
      }
      ProfileViewSettingsProfileBinding binding_profileContainer =
          ProfileViewSettingsProfileBinding.bind(profileContainer);

      // The root must be a LinearLayout for this cast to hold.
      return new ProfileViewSettingsBinding((LinearLayout) rootView, binding_profileContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
