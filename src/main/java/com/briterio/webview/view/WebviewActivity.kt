/*
 * Hosts a single WebviewFragment for the URL in the launching intent, passed as the
 * "WebviewFragment.URL" argument. The fragment decides which URLs may open here.
 */
package com.briterio.webview.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.briterio.base.R

class WebviewActivity : AppCompatActivity() {
    companion object {
        fun supportsOpeningInWebview(uri: String): Boolean =
            WebviewFragment.supportsOpeningInWebview(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = intent.data
        // Without a data URI there is nothing to show, so the activity closes before any layout is
        // set.
        if (data == null) {
            finish()
            return
        }

        setContentView(R.layout.webview_activity)
        val fragment = WebviewFragment()
        val bundle = Bundle()
        bundle.putString(
            "WebviewFragment.URL",
            data.toString()
        )
        fragment.setArguments(bundle)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
    }
}
