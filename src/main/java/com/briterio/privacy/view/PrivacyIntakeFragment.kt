/*
 * Holds the intake page where the user must tick a checkbox before accepting the privacy terms.
 * Accepting may first open the consent intake, then moves on, tracks the acceptance and saves the
 * seen flag that the privacy module's intake check reads. Without the tick, a dialog points to the
 * terms screen. A flag set on the last page lets onResume close the page once consent is settled.
 */
package com.briterio.privacy.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import co.selrania.android.ui.text.SpannableStringBuilder
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.consent.ConsentManager
import com.briterio.intake.IntakeFragment
import com.briterio.privacy.Module
import com.briterio.privacy.R

/**
 * This intake requires a user to accept the privacy policy conditions.
 */
class PrivacyIntakeFragment : IntakeFragment() {

    /**
     * Set only when accepting opened the consent intake and no next page exists, so that onResume
     * can move on later.
     */
    private var allowAutoClose = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The checkbox state is kept in the view's selected flag, flipped on each tap and read
        // back by the accept handler.
        requireView().findViewById<LinearLayout>(R.id.btnPrivacyCheckbox).onClick {
            requireView().findViewById<LinearLayout>(R.id.btnPrivacyCheckbox).isSelected =
                !requireView().findViewById<LinearLayout>(R.id.btnPrivacyCheckbox).isSelected
        }

        requireView().findViewById<FrameLayout>(R.id.btnAccept).onClick {
            if (requireView().findViewById<LinearLayout>(R.id.btnPrivacyCheckbox).isSelected) {
                // Check if we have global consent, otherwise show intake
                val consentMgr = ConsentManager.getInstance(it.context)
                if (consentMgr.shouldShowConsentIntake()) {

                    consentMgr.showConsentIntake(it.context)

                    // The consent intake is shown, and the page advances at once only if another
                    // page follows.
                    if (hasNextPage()) {
                        moveToNextPage()
                    } else {
                        // In case the intake is shown as the last intake step we flag
                        // this in order to auto close in onResume.
                        allowAutoClose = true
                    }
                } else {
                    moveToNextPage()
                }

                // Tracked on every accept with the box ticked, whichever consent branch ran.
                Analytics.getAnalytics().trackAcceptTermsConditions()

                // Persist successful accept.
                CoreApp.from(it.context).getModuleFeature("com.briterio.privacy", IModule::class.java)?.let { module ->
                    module.getModuleSharedPrefs(it.context)?.edit(commit = false) {
                        // Saved only if the module lookup and its preferences are both non-null;
                        // otherwise the flag stays false and the intake step keeps being offered.
                        putBoolean(Module.PREF_SEEN_INTAKE, true)
                    }
                }

            } else {
                // The negative button opens the terms screen, while the positive button only
                // closes the dialog.
                AlertDialog.Builder(view.context, R.style.AppDialog)
                    .setTitle(R.string.privacy_alert_consent_title)
                    .setMessage(R.string.privacy_alert_consent_body)
                    .setNegativeButton(R.string.privacy_alert_consent_btn_read) { _, _ ->
                        startActivity(Intent(context, TermsActivity::class.java))
                    }
                    .setPositiveButton(R.string.privacy_alert_consent_btn_cancel, null)
                    .show()
            }
        }

        requireView().findViewById<NoveTextView>(R.id.btnPrivacy).text =
            SpannableStringBuilder(requireContext(), getString(R.string.accept_terms_link_privacy_statement))
                .underline()
                .build()

        requireView().findViewById<NoveTextView>(R.id.btnPrivacy).onClick {
            startActivity(Intent(context, TermsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        val consentMgr = ConsentManager.getInstance(requireContext())
        // Both checks are needed: the flag keeps ordinary resumes from advancing, and the consent
        // check waits until the consent intake no longer needs showing.
        if (allowAutoClose && !consentMgr.shouldShowConsentIntake()) {
            // Make sure this intake isn't hanging around after the user accepted the consent
            moveToNextPage()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A terms view is tracked only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            Analytics.getAnalytics().trackTermsConditionsView()
        }
    }
}
