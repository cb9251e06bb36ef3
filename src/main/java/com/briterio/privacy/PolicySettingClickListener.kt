/*
 * A function object, usable as a view click handler, that starts TermsActivity from the context it
 * was given.
 */
package com.briterio.privacy

import android.content.Context
import android.content.Intent
import android.view.View
import com.briterio.privacy.view.TermsActivity

/**
 * Opens the privacy policy from the privacy row of the settings.
 */
class PolicySettingClickListener(private val context: Context) : (View) -> Unit {

    override fun invoke(view: View) {
        // NEW_TASK lets the start succeed when the context is not an Activity, such as the
        // application context.
        context.startActivity(Intent(context, TermsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
