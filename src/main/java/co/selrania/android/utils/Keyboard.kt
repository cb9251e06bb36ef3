/*
 * Asks the input method manager to hide any soft keyboard attached to the view's window. The flags
 * of 0 add no extra conditions.
 */
package co.selrania.android.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard shown for the view's window.
 */
fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
