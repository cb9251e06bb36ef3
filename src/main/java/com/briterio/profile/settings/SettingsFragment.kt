/*
 * Builds a settings screen from identity providers and enabled modules, and rebuilds it on view
 * creation and again on each resume. A profile header shows the first provider flagged as the
 * profile. Toggle rows for providers flagged for settings are merged with module items, sorted by
 * order and grouped into titled sections. A receiver registered in onResume and unregistered in
 * onPause refreshes those toggle rows whenever a provider status broadcast arrives. An insets
 * listener pads the toolbar top and the version text bottom.
 */
package com.briterio.profile.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.updatePadding

import co.selrania.android.ui.util.onClick

import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.analytics.Analytics
import com.briterio.base.util.flattenList
import com.briterio.base.view.CoreFragment
import com.briterio.identityprovider.IdentityProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.profile.R
import com.briterio.profile.databinding.ProfileViewSettingsBinding
import com.briterio.settings.SettingsItem

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener

class SettingsFragment : CoreFragment(R.layout.profile_view_settings) {
  private val toolbar: Toolbar?
    get() = view?.findViewById(R.id.toolbar)
  private val toolbarTitle: TextView?
    get() = view?.findViewById(R.id.txt_toolbar_title)
  private lateinit var binding: ProfileViewSettingsBinding

  // Refreshes the identity provider toggles when a provider's status changes
  private val updateReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // The receiver is only registered between onResume and onPause, while the view exists, so
      // requireView is reached only with a live view.
      requireView().findViewById<LinearLayout>(R.id.settings_container)?.let { settingsContainer ->
        settingsContainer.children.mapNotNull { it as? IdentityProviderToggleLayout }.forEach {
          it.refreshState()
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    Analytics.getAnalytics().trackSettingsView()

    binding = ProfileViewSettingsBinding.bind(view)
    
    // A "nav_title" argument overrides the default settings title.
    toolbarTitle?.text = arguments?.getString("nav_title") ?: getString(R.string.settings_title)
    
    updateSettingsItems(view)
  
    requireView().findViewById<TextView>(R.id.txtVersionInfo).text = getString(R.string.app_build_info)

    // Turned off so the system does not pad the toolbar itself; the insets listener below applies
    // the top padding instead.
    toolbar?.fitsSystemWindows = false
  
    Insetter.setOnApplyInsetsListener(view, OnApplyInsetsListener { _, insets, _ ->
      toolbar?.updatePadding(top = insets.systemWindowInsetTop)
      requireView().findViewById<TextView>(R.id.txtVersionInfo).updatePadding(bottom = insets.systemWindowInsetBottom)
    })
  }

  private fun updateSettingsItems(view: View) {
    // Cleared first because this runs on every resume; without it each resume would append another
    // full copy of the sections.
    requireView().findViewById<LinearLayout>(R.id.settings_container).removeAllViews()

    val identityProviders = IdentityProviderManager.getInstance().identityProviders

    // A null here makes configureProfileSection hide the header.
    val profileProvider = identityProviders.firstOrNull { it.showInSettingsAsProfile }
    configureProfileSection(profileProvider)

    // Every provider row gets order 100 and the social section title. Sorting by name here
    // survives the later sortedBy, which is stable, so rows with equal order keep alphabetical
    // order.
    val socialSettings = identityProviders.filter { it.showInSettings }.sortedBy { it.name }.map { ip ->
      val view = LayoutInflater.from(view.context).inflate(
          R.layout.profile_li_identity_toggle,
          requireView().findViewById<LinearLayout>(R.id.settings_container),
          false
      ) as IdentityProviderToggleLayout
      view.configure(ip)

      SettingsItem(100, getString(R.string.settings_section_social_title), view)
    }

    // Only modules that are both enabled and present contribute. Modules without an IModule
    // feature, and modules whose item list is null, are dropped.
    val coreApp = CoreApp.from(view.context)
    val moduleSettings = Modules.ENABLED_MODULES
        .filter { coreApp.hasModule(it) }
        .map { coreApp.getModuleFeature(it, IModule::class.java) }
        .map { module ->
          module?.getSettingItems(view.context)
        }
        .filterNotNull()

    val allSettings = flattenList(moduleSettings)
        .plus(socialSettings)
        .sortedBy { it.order }

    // groupBy keeps first-appearance order, so sections follow their lowest-order item. For
    // example, items with orders 10 in "A", 50 in "A" and 100 in social give section "A" with two
    // items, then the social section.
    val settingsBySection = allSettings.groupBy { it.section }

    settingsBySection.forEach { (title, items) ->
      val sectionView = LayoutInflater.from(view.context).inflate(
          R.layout.profile_view_settings_section,
          requireView().findViewById<LinearLayout>(R.id.settings_container),
          false
      )

      sectionView.findViewById<TextView>(R.id.txtSectionTitle).text = title
      items.map { it.view }.forEach { itemView ->
        sectionView
            .findViewById<ViewGroup>(R.id.section_item_container)
            .addView(itemView)
      }

      requireView().findViewById<LinearLayout>(R.id.settings_container).addView(sectionView)
    }
  }

  private fun configureProfileSection(profileIdentityProvider: IdentityProvider?) {
    // With no profile provider the header is hidden and nothing else in it is set.
    binding.profileContainer.profileContainer.visibility = if (profileIdentityProvider == null) {
      View.GONE
    } else {
      View.VISIBLE
    }

    if (profileIdentityProvider == null) {
      return
    }

    val ctx = binding.root.context
    val identity = profileIdentityProvider.identity
    // The "known" title needs only a first name. The {first_name}, {last_name} and {email} tokens
    // are replaced, and any null part becomes empty.
    if (!identity?.firstName.isNullOrEmpty()) {
      binding.profileContainer.txtTitle.text = ctx.getString(R.string.settings_profile_title_known)
          .replace("{first_name}", identity?.firstName ?: "")
          .replace("{last_name}", identity?.lastName ?: "")
          .replace("{email}", identity?.email ?: "")
    } else {
      binding.profileContainer.txtTitle.text = ctx.getString(R.string.settings_profile_title_unknown)
    }

    // The known button and description need both a first name and an email; with only a name, the
    // title is known but these stay unknown.
    if (!identity?.firstName.isNullOrEmpty() && !identity?.email.isNullOrEmpty()) {
      binding.profileContainer.btnEditTitle.text = ctx.getString(R.string.settings_profile_btn_edit_known)
      binding.profileContainer.txtDescription.text = ctx.getString(R.string.settings_profile_description_known)
          .replace("{first_name}", identity?.firstName ?: "")
          .replace("{last_name}", identity?.lastName ?: "")
          .replace("{email}", identity?.email ?: "")

    } else {
      binding.profileContainer.btnEditTitle.text = ctx.getString(R.string.settings_profile_btn_edit_unknown)
      binding.profileContainer.txtDescription.text = ctx.getString(R.string.settings_profile_description_unknown)
    }

    // Opens the app route whose path is "account".
    binding.profileContainer.btnEdit.onClick {
      val app = CoreApp.from(it.context)
      app.open(it.context, app.uriBuilder.setPath("account").build())
    }
  }

  override fun onResume() {
    super.onResume()
    // Listens for the "IdentityProvider.Status.Change" action while the screen is resumed.
    activity?.registerReceiver(updateReceiver, IntentFilter("IdentityProvider.Status.Change"))

    view?.let {
      updateSettingsItems(it)
    }

    // Toggle rows were just rebuilt, and each is refreshed again so its state is current when the
    // screen returns.
    requireView().findViewById<LinearLayout>(R.id.settings_container).children
        .mapNotNull { it as? IdentityProviderToggleLayout }
        .forEach {
          it.refreshState()
        }
  }
  
  override fun onPause() {
    super.onPause()
    // Paired with the registration in onResume, so the receiver never fires while the screen is
    // paused.
    activity?.unregisterReceiver(updateReceiver)
  }
}
