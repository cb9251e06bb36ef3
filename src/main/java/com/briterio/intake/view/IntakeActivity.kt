/*
 * Gathers intake steps from every enabled module's IModule feature and every identity provider,
 * sorts them by priority and shows the one at position. Each step's fragment goes into either the
 * full-screen container or the dialog container. moveToNextPage advances position and, past the
 * last step, hands over to the home activity. position survives recreation through the saved
 * state, while the step list is rebuilt in each onCreate.
 */
package com.briterio.intake.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.briterio.BuildConfig
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.view.CoreActivity
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.intake.IntakeStep

/**
 * Shows the intake steps of the enabled modules and identity providers one after another, lowest
 * priority first, as a page or in a dialog, then opens the home activity with the launch intent's
 * data and extras.
 */
class IntakeActivity : CoreActivity() {

    private var steps: List<IntakeStep> = emptyList()
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intake_activity)

        steps = getIntakeSteps(this)
        position = savedInstanceState?.getInt(STATE_POSITION) ?: 0

        // An empty step list, or a restored position at or past the end of a rebuilt list,
        // finishes at once instead of indexing out of range.
        if (position < steps.size) showStep(position) else finishIntake()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_POSITION, position)
    }

    fun hasNextPage(): Boolean = position + 1 < steps.size

    fun moveToNextPage(): Boolean {
        if (!hasNextPage()) {
            finishIntake()
            return false
        }
        // The new position is stored before the step is shown, so a state save right after keeps
        // the step now on screen.
        showStep(++position)
        return true
    }

    private fun showStep(index: Int) {
        val step = steps[index]
        val fragment = step.fragmentClass.newInstance()

        // A step in a dialog sits in a card over the dimmed intake; other steps fill the screen.
        findViewById<View>(R.id.dialogContainer).visibility = if (step.isFragmentInDialog) View.VISIBLE else View.GONE
        // Removes any fragment left in the other container, so a dialog step never sits over a
        // stale page step, and a page step never leaves a stale dialog behind.
        supportFragmentManager.findFragmentById(if (step.isFragmentInDialog) R.id.container else R.id.dialogContent)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        supportFragmentManager.beginTransaction()
            .replace(if (step.isFragmentInDialog) R.id.dialogContent else R.id.container, fragment)
            .commitNow()
        fragment.userVisibleHint = true
    }

    private fun finishIntake() {
        // Guards against a second call, such as moveToNextPage called twice on the last step,
        // which would otherwise start home twice.
        if (isFinishing) return

        val home = Intent(this, CoreApp.from(this).homeActivityClass)
        // Copies the launch intent's extras and data, so whatever the intake was opened with still
        // reaches home.
        home.putExtras(intent)
        home.data = intent.data
        startActivity(home)
        finish()
    }

    companion object {
        private const val STATE_POSITION = "IntakeActivity.Position"

        /**
         * True when any enabled module or identity provider has an intake step to show.
         */
        @JvmStatic
        fun shouldShowIntake(context: Context): Boolean = getIntakeSteps(context).isNotEmpty()

        private fun getIntakeSteps(context: Context): List<IntakeStep> {
            val coreApp = CoreApp.from(context)
            // Disabled modules, and modules without an IModule feature, add no steps.
            val moduleSteps = BuildConfig.AVAILABLE_MODULES
                .filterNot { Modules.moduleIsDisabled(it) }
                .mapNotNull { coreApp.getModuleFeature(it, IModule::class.java) }
                .flatMap { it.getIntakeSteps(context) }
            val providerSteps = IdentityProviderManager.getInstance().identityProviders
                .flatMap { it.getIntakeSteps(context) }

            // sortedBy is stable: steps of equal priority keep module order, followed by provider
            // order.
            return (moduleSteps + providerSteps).sortedBy { it.priority }
        }
    }
}
