/*
 * Every activity that extends this class uses a ViewPump delegate that wraps the default one.
 * After setContentView it calls injectViews, which makes the layout's toolbar the action bar.
 */
package com.briterio.base.view

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.ViewPumpAppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.briterio.base.R
import dev.b3nedikt.restring.Restring

/**
 * Base of the app's activities: inflates through ViewPump, so translated strings and fonts apply,
 * and uses the layout's toolbar as action bar.
 */
open class CoreActivity : AppCompatActivity() {

    private val appCompatDelegate: AppCompatDelegate by lazy {
        // super.getDelegate provides the default delegate to wrap, since getDelegate below returns
        // this one. lazy builds it once, so every caller gets the same delegate.
        ViewPumpAppCompatDelegate(super.getDelegate(), this) { Restring.wrapContext(it) }
    }

    var toolbar: Toolbar? = null
        /**
         * Only injectViews sets this, and it stays null when the layout has no view with that id.
         */
        private set

    override fun getDelegate(): AppCompatDelegate = appCompatDelegate

    /**
     * Finds the views of the content layout; call after setContentView.
     */
    fun injectViews() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let { setSupportActionBar(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes through the back dispatcher, so registered back callbacks run before the
            // activity finishes.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
