/*
 * Shows the emergency screen with a persistent four-digit verification code and a button that
 * starts the request flow. A press checks the fine-location permission, asks for it if needed, and
 * then always shows a confirmation dialog. Confirming calls EmergencyDataProvider.sendEmergency
 * while a loader is shown. The server's answer becomes a non-cancelable dialog whose option
 * buttons open the SMS app or the dialer, and any failure shows a generic error dialog. The code
 * is read from shared preferences once, in onViewCreated, and from then on it is read back from
 * its text view wherever it is needed.
 */
package com.briterio.emergencybutton.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.WidgetFactory
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.emergencybutton.R
import com.briterio.emergencybutton.databinding.EmergencybuttonFragmentBinding
import com.briterio.emergencybutton.dataprovider.EmergencyDataProvider
import com.briterio.emergencybutton.service.EmergencyResponseOption
import dev.chrisbanes.insetter.doOnApplyWindowInsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

class EmergencyButtonFragment : CoreFragment(R.layout.emergencybutton_fragment) {

    companion object {
        /**
         * Key in the emergency module's shared preferences under which the generated code is kept,
         * so the same code is shown on every visit.
         */
        const val PREF_VERIFICATION_CODE = "verification_code"
    }

    private lateinit var binding: EmergencybuttonFragmentBinding

    /**
     * The result callback shows the confirmation dialog whether or not permission was granted, so
     * a denial does not stop the emergency flow.
     */
    private val permissionRequestLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && context != null) {
            // After a grant, the crowdconnected feature is initialised only if the app includes
            // that module and getModuleFeature returns a non-null value.
            val app = CoreApp.from(requireContext())
            if (app.hasModule("com.briterio.crowdconnected")) {
                val crowdconnectedModule = app.getModuleFeature("com.briterio.crowdconnected", WidgetFactory::class.java)
                crowdconnectedModule?.init(requireContext())
            }
        }
        showConfirmationDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = EmergencybuttonFragmentBinding.bind(view)

        // Adds the top system inset to the toolbar's initial top padding; because it starts from
        // the initial padding rather than the current one, repeated inset passes do not stack.
        binding.toolbarLayout.doOnApplyWindowInsets { insetView, insets, initialState ->
            insetView.updatePadding(top = initialState.paddings.top + insets.systemWindowInsetTop)
        }

        val titleTextView = binding.toolbarLayout.findViewById<TextView>(R.id.txt_toolbar_title)
        // A nav_title argument replaces the default title; if the key is present but holds no
        // string, the title is set to null and appears empty.
        if (arguments?.containsKey("nav_title") == true) {
            titleTextView.text = requireArguments().getString("nav_title")
        } else {
            titleTextView.setText(R.string.emergency_title)
        }

        setVerificationCode()

        // The button and the subtitle both start the same flow.
        binding.btnEmergency.setOnClickListener {
            onEmergencyButtonPressed()
        }
        binding.textSubtitle.setOnClickListener {
            onEmergencyButtonPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        Analytics.getAnalytics().trackEmergencyButtonView()
    }

    private fun setVerificationCode() {
        // The !! throws if the emergency module's feature cannot be found.
        val emergencyModule = CoreApp.from(requireContext()).getModuleFeature("com.briterio.emergencybutton", IModule::class.java)!!
        val sharedPreferences = emergencyModule.getModuleSharedPrefs(requireContext())
        var code = sharedPreferences.getString(PREF_VERIFICATION_CODE, null)
        if (code == null) {
            // The upper bound is exclusive, so the code falls in 1000..9999 and always has four
            // digits; it is created once and stored with an asynchronous apply.
            code = Random.nextInt(1000, 10000).toString()
            sharedPreferences.edit().putString(PREF_VERIFICATION_CODE, code).apply()
        }
        binding.textCode.text = code.toString()
    }

    private fun onEmergencyButtonPressed() {
        Analytics.getAnalytics().trackEmergencyButtonSelected(binding.textCode.text.toString())
        // Only fine location is checked; without it, the launcher asks first and its callback
        // shows the dialog.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionRequestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            showConfirmationDialog()
        }
    }

    private fun showConfirmationDialog() {
        AlertDialog.Builder(
            requireContext(),
            R.style.Theme_AppCompat_Dialog
        )
            .setTitle(R.string.emergency_request_dialog_title)
            .setMessage(R.string.emergency_request_dialog_body)
            .setNegativeButton(R.string.emergency_request_dialog_btn_cancel, null)
            .setPositiveButton(R.string.emergency_request_dialog_btn_continue) { _, _ ->
                sendEmergencyRequest()
            }
            .show()
    }

    private fun sendEmergencyRequest() {
        val validationCode = binding.textCode.text.toString()
        val dateFormat = SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH)
        // The tracker id is the app UUID, a dash, and the time in yyyyMMddHHmm form, so two
        // presses within the same minute produce the same id.
        val trackerId = "${CoreApp.from(requireContext()).generatedUUID}-${dateFormat.format(Date())}"

        // The tracker id and code are passed to the crowdconnected module as alias data before the
        // request is sent, and only if that module is present.
        if (CoreApp.from(requireContext()).hasModule("com.briterio.crowdconnected")) {
            val ccModule = CoreApp.from(requireContext()).getModuleFeature("com.briterio.crowdconnected", IModule::class.java)
            ccModule?.handleData(requireContext(), "alias", mapOf("tracker_user_id" to trackerId, "Validation code" to validationCode))
        }

        // The loader stays up until the provider's callback hides it.
        binding.loaderGroup.isVisible = true
        DataProviders.from(requireContext()).get(EmergencyDataProvider::class.java).sendEmergency(validationCode, trackerId) { success, result ->
            if (context == null) return@sendEmergency
            binding.loaderGroup.isVisible = false
            val data = result?.data
            if (success && data != null) {
                // options is read by position: the first entry becomes the negative button and the
                // second the positive one; a missing entry leaves its button out.
                val btnNegative = data.options?.getOrNull(0)
                val btnPositive = data.options?.getOrNull(1)
                // Because the dialog is not cancelable, back presses and outside taps do not close
                // it; only its option buttons can.
                val dialogBuilder = AlertDialog.Builder(
                    requireContext(),
                    R.style.Theme_AppCompat_Dialog
                )
                    .setTitle(data.title)
                    .setMessage(data.body)
                    .setCancelable(false)
                if (btnNegative != null) {
                    dialogBuilder.setNegativeButton(btnNegative.text) { _, _ ->
                        onOptionClick(btnNegative)
                    }
                }
                if (btnPositive != null) {
                    dialogBuilder.setPositiveButton(btnPositive.text) { _, _ ->
                        onOptionClick(btnPositive)
                    }
                }
                dialogBuilder.show()
            } else {
                // Covers a transport failure, a non-2xx status, and a successful response without
                // data.
                AlertDialog.Builder(
                    requireContext(),
                    R.style.Theme_AppCompat_Dialog
                )
                    .setTitle(R.string.emergency_request_error_title)
                    .setMessage(R.string.emergency_request_error_body)
                    .setPositiveButton(R.string.general_alert_btn_ok, null)
                    .show()
            }
        }
    }

    private fun onOptionClick(option: EmergencyResponseOption) {
        // The type is compared as an exact string; any type other than "text" or "call" does
        // nothing.
        if (option.type == "text") {
            // Opens a messaging app addressed to the option's number with the body prefilled
            // through the sms_body extra; the user still has to send the message.
            val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${option.number}"))
            smsIntent.putExtra("sms_body", option.prefillText)
            startActivity(smsIntent)
            // binding is lateinit, so it is checked before its code is read; if it is not
            // initialised, "unknown" is tracked instead.
            if (::binding.isInitialized) {
                Analytics.getAnalytics().trackEmergencyButtonStartText(binding.textCode.text.toString())
            } else {
                Analytics.getAnalytics().trackEmergencyButtonStartText("unknown")
            }
        } else if (option.type == "call") {
            // ACTION_DIAL only fills in the dialer with the number, so no call-phone permission is
            // needed and the user places the call.
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:${option.number}")
            startActivity(callIntent)
            if (::binding.isInitialized) {
                Analytics.getAnalytics().trackEmergencyButtonStartCall(binding.textCode.text.toString())
            } else {
                Analytics.getAnalytics().trackEmergencyButtonStartCall("unknown")
            }
        }
    }
}
