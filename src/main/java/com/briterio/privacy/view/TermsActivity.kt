/*
 * Shows the privacy_terms_activity layout, with an up arrow in the action bar.
 */
package com.briterio.privacy.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.privacy.R

/**
 * Shows the privacy statement that the privacy intake and the settings link to.
 */
class TermsActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_terms_activity)
        // Called after setContentView so the layout's views exist when it runs.
        injectViews()
        // Some themes have no action bar, so the call is skipped on null.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
