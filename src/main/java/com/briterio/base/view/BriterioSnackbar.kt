/*
 * Shows stock messages in a Snackbar.
 */
package com.briterio.base.view

import android.view.View
import com.briterio.base.R
import com.google.android.material.snackbar.Snackbar

object BriterioSnackbar {

    /**
     * Tells that there is no internet connection.
     */
    @JvmStatic
    fun showInternetSnackBar(anchor: View) {
        // Snackbar.make walks up from anchor to a suitable parent, so any view that is on screen
        // can serve as the anchor.
        Snackbar.make(anchor, R.string.general_no_internet, Snackbar.LENGTH_LONG).show()
    }
}
