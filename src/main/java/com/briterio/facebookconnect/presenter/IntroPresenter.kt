/*
 * Drives the intake page: it starts the Facebook login activity, records a login broadcast, and
 * after a skip or a login either moves the fragment to its next page or finishes the host
 * activity. The flags live in the presenter rather than the view, so a login that finishes while
 * the login activity covers the fragment is acted on when the fragment is attached again.
 */
package com.briterio.facebookconnect.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.presenter.Presenter
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.FacebookIntakeFragment
import com.briterio.facebookconnect.view.ILoginActivity
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity

class IntroPresenter : Presenter<FacebookIntakeFragment>(), ILoginActivity.EventsListener {

    private var hasLoginStarted = false
    private var hasLoggedIn = false
    private lateinit var userManager: UserManager

    /**
     * Only sets the flag; navigation waits for the next attach while the page is visible.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            hasLoggedIn = true
        }
    }

    override fun onViewAttached(view: FacebookIntakeFragment) {
        super.onViewAttached(view)
        view.setEventsListener(this)

        userManager = DataProviders.from(view).get(UserManager::class.java)
        userManager.subscribeOnLogin(mReceiver)

        // userVisibleHint stops a login from moving the pager while this page is not the one being
        // shown.
        if(hasLoggedIn && view.userVisibleHint) {
            notifyLoginState()
        }
    }

    override fun onViewDetached() {

        // Once login has started, the subscription is kept so the broadcast still reaches
        // mReceiver while the view is detached.
        if(!hasLoginStarted) {
            userManager.unsubscribeOnLogin(mReceiver)
        }

        super.onViewDetached()
    }

    private fun notifyLoginState() {
        // Posting defers the navigation to the view's message queue. If moveToNextPage returns
        // false, the host activity is finished instead.
        view?.view?.post {
            when {
                view?.moveToNextPage() == true -> {}
                else -> {
                    val activity = view?.activity
                    activity?.finish()
                }
            }
        }
    }

    override fun onLogin() {
        val viewInstance = view ?: return
        Analytics.getAnalytics().trackAccountLoginStart("facebook")
        hasLoginStarted = true
        viewInstance.startActivity(Intent(viewInstance.activity, FacebookLoginActivity::class.java))
    }

    override fun onSkip() {
        view ?: return
        Analytics.getAnalytics().trackAccountLoginViewClose()

        notifyLoginState()
    }
}
