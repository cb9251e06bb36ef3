/*
 * Hosts the intake screen by inflating its container layout and placing a new
 * FacebookIntakeFragment there each time onCreate runs.
 */
package com.briterio.facebookconnect.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.facebookconnect.R

class FacebookIntakeActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fbconnect_intake_activity)

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, FacebookIntakeFragment())
                .commit()
    }

}
