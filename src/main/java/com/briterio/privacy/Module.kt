/*
 * Supplies the privacy module's intake and settings entries. One privacy intake step is returned
 * while the stored seen flag is false or the consent manager still asks for its consent intake;
 * otherwise the interface default applies. The settings entry is an inflated policy row whose
 * clicks go to a policy listener.
 */
package com.briterio.privacy

import android.content.Context
import android.view.LayoutInflater
import co.selrania.android.ui.util.onClick
import com.briterio.base.IModule
import com.briterio.consent.ConsentManager
import com.briterio.intake.IntakeStep
import com.briterio.privacy.view.PrivacyIntakeFragment
import com.briterio.settings.SettingsItem

class Module : IModule {

    companion object {
        const val PREF_SEEN_INTAKE = "Intake.Seen"
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        val modulePrefs = getModuleSharedPrefs(context)
        val hasSeenIntake = modulePrefs.getBoolean(PREF_SEEN_INTAKE, false)

        // Either condition is enough, so a user who has already accepted still sees the step again
        // whenever consent must be asked.
        if (!hasSeenIntake || ConsentManager.getInstance(context).shouldShowConsentIntake()) {
            return listOf(
                IntakeStep(
                    100,
                    initialAppOpen = true,
                    isFragmentInDialog = false,
                    fragmentClass = PrivacyIntakeFragment::class.java
                )
            )
        }

        return super.getIntakeSteps(context)
    }

    override fun getSettingItems(context: Context): List<SettingsItem> {
        val privacyLayoutView =
            LayoutInflater.from(context).inflate(R.layout.privacy_li_settings_policy, null, false)
        privacyLayoutView.onClick(PolicySettingClickListener(context))

        val title = context.getString(R.string.settings_section_privacy_title)

        return listOf(SettingsItem(500, title, privacyLayoutView))
    }
}
