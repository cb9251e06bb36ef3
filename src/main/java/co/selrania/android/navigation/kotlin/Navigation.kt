/*
 * Starts an activity by class, building an explicit intent from this context that the caller's
 * lambda configures before launch.
 */
package co.selrania.android.navigation.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass

/**
 * Starts the given activity; configure fills in the intent (extras, flags) first.
 */
fun Context.startActivity(activity: KClass<out Activity>, configure: Intent.() -> Unit = {}) {
    startActivity(Intent(this, activity.java).apply(configure))
}
