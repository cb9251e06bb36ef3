/*
 * Both buttons first write the seen flag into the permissions module's shared preferences. Then
 * Allow opens the system permission dialog and Skip moves straight on. After the dialog, the page
 * advances in onRequestPermissionsResult, which reacts only to this fragment's own request code.
 */
package com.briterio.permissions.view

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.intake.IntakeFragment
import com.briterio.permissions.Module
import com.briterio.permissions.R

/**
 * Asks for the permission to post notifications (API 33 and later). The page is marked as seen as
 * soon as the user answers it, allow or skip, so it is not asked again.
 */
class NotificationIntakeFragment : IntakeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.permissions_notification_intake_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btnAllow).onClick {
            // The flag is stored before the dialog opens, so it is kept even if no result ever
            // comes back to this fragment.
            setIntakeSeen()
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        }

        view.findViewById<View>(R.id.btnSkip).onClick {
            setIntakeSeen()
            moveToNextPage()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted or not, the system has the answer: the intake moves on
        if (requestCode == REQUEST_CODE) moveToNextPage()
    }

    private fun setIntakeSeen() {
        // A fragment that is no longer attached has no context, and then nothing is stored.
        val context = context ?: return
        // Each step is null-safe, so if the module feature or its preferences cannot be found, the
        // flag is simply not written. apply updates memory at once and writes to disk in the
        // background.
        CoreApp.from(context).getModuleFeature("com.briterio.permissions", IModule::class.java)
            ?.getModuleSharedPrefs(context)?.edit()?.putBoolean(Module.PREF_SEEN_NOTIFICATION_INTAKE, true)?.apply()
    }

    companion object {
        private const val REQUEST_CODE = 254
    }
}
