/*
 * Shows ProfileIntakeFragment as a standalone screen, which the profile provider opens for an
 * "account" deep link.
 */
package com.briterio.identityproviders.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.identityProvider.profile.R

class ProfileIntakeActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_intake_activity)

        val frag = ProfileIntakeFragment().apply { userVisibleHint = true }
        // savedInstanceState is not checked, so a recreated activity replaces any restored
        // fragment with a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, frag)
            .commit()
    }
}
