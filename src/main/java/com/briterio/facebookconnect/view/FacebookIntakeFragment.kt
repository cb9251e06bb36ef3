/*
 * Shows the intake page with login and skip buttons. Taps go to the events listener, and the page
 * records in the module's shared preferences that the intake was seen. The companion object holds
 * a single presenter that is attached on resume and given null on pause. The presenter sets itself
 * as the listener when it attaches, so taps before that reach no listener but still mark the
 * intake as seen.
 */
package com.briterio.facebookconnect.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.util.StyleUtil
import com.briterio.facebookconnect.R
import com.briterio.facebookconnect.presenter.IntroPresenter
import com.briterio.intake.IntakeFragment

class FacebookIntakeFragment : IntakeFragment() {

    private var listener: ILoginActivity.EventsListener? = null

    companion object {
        /**
         * Shared by every instance of the fragment, so its login flags outlive a recreated
         * fragment.
         */
        private val mPresenter = IntroPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fbconnect_intake_fragment, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces only the top padding with the status bar height and keeps the other three
        // values.
        requireView().findViewById<LinearLayout>(R.id.container).setPadding(requireView().findViewById<LinearLayout>(R.id.container).paddingLeft, StyleUtil.getStatusBarPadding(view.context), requireView().findViewById<LinearLayout>(R.id.container).paddingRight,  requireView().findViewById<LinearLayout>(R.id.container).paddingBottom)

        requireView().findViewById<FrameLayout>(R.id.btnLogin).onClick {
            listener?.onLogin()
            // The seen flag is written after the listener runs, for both login and skip.
            setIntakeSeen()
        }

        requireView().findViewById<LinearLayout>(R.id.btnSkip).onClick {
            listener?.onSkip()
            setIntakeSeen()
        }

        Analytics.getAnalytics().trackAccountLoginView()
    }

    private fun setIntakeSeen() {
        // Without an attached context nothing is written, so the intake is not marked as seen.
        val context = context ?: return

        // If the module or its preferences come back null, the safe calls skip the write silently.
        val module = CoreApp.from(context).getModuleFeature("com.briterio.facebookconnect", IModule::class.java)
        val sp = module?.getModuleSharedPrefs(context)
        sp?.edit()?.putBoolean("Intake.Seen", true)?.apply()
    }

    override fun onResume() {
        super.onResume()
        mPresenter.attachView(this)
    }

    override fun onPause() {
        mPresenter.attachView(null)
        super.onPause()
    }

    fun setEventsListener(listener: ILoginActivity.EventsListener?){
        this.listener = listener
    }
}
