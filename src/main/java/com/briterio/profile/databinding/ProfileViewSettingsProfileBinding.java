/*
 * Holds typed references to the profile block: its edit button, the button's label, the
 * description and the title. The root itself is exposed as profileContainer. bind looks the
 * children up by id in a fixed order and stops at the first one missing, throwing with its
 * resource name. The root needs no lookup, so it is never the id reported.
 * ProfileViewSettingsBinding calls this bind on the included view it finds under that same id.
 */
package com.briterio.profile.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briterio.profile.R;

/**
 * Binds profile_view_settings_profile, the profile block that profile_view_settings includes as
 * profileContainer: its title, description and edit button.
 */
public final class ProfileViewSettingsProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout btnEdit;

  @NonNull
  public final TextView btnEditTitle;

  /**
   * The same object as rootView, because the root view is the one carrying this id.
   */
  @NonNull
  public final LinearLayout profileContainer;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  private ProfileViewSettingsProfileBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout btnEdit, @NonNull TextView btnEditTitle,
      @NonNull LinearLayout profileContainer, @NonNull TextView txtDescription,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnEditTitle = btnEditTitle;
    this.profileContainer = profileContainer;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileViewSettingsProfileBinding bind(@NonNull View rootView) {
    // Tracks the id last searched for; if the block is left by break, that id becomes the subject
    // of the error.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing; for example, with
      // both btnEdit and txtTitle absent, btnEdit is named.
      id = R.id.btnEdit;
      FrameLayout btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnEditTitle;
      TextView btnEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTitle == null) {
        break missingId;
      }

      // The root itself carries the id profileContainer.
      LinearLayout profileContainer = (LinearLayout) rootView;

      id = R.id.txtDescription;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // rootView and profileContainer are the same LinearLayout, so getRoot and the field return
      // one view.
      return new ProfileViewSettingsProfileBinding((LinearLayout) rootView, btnEdit, btnEditTitle,
          profileContainer, txtDescription, txtTitle);
    }
    // Reached only through a break, with id set to the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
