/*
 * Turns global consent on each time this module is created, after the base creation runs.
 */
package com.briterio.privacy.briterio

import android.content.Context
import com.briterio.base.IModule
import com.briterio.consent.ConsentManager

class Module : IModule {
    override fun onCreate(context: Context) {
        super.onCreate(context)

        val consentMgr = ConsentManager.getInstance(context)
        consentMgr.updateGlobalConsent(true)
    }
}
