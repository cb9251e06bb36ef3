/*
 * Reads and writes a value in an activity's intent extras, keyed by the Kotlin property's name, so
 * the delegated property goes straight to the intent.
 */
package co.selrania.android.navigation.kotlin

import android.app.Activity
import androidx.core.os.bundleOf
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps a value in the activity's intent extras, under the property name.
 */
class ActivityExtras<T> {

    /**
     * A missing extras bundle or a missing key yields null, cast unchecked to T.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    operator fun getValue(thisRef: Activity, property: KProperty<*>): T =
        thisRef.intent.extras?.get(property.name) as T

    operator fun setValue(thisRef: Activity, property: KProperty<*>, value: T) {
        // putExtras merges into the existing extras, so other keys stay.
        thisRef.intent.putExtras(bundleOf(property.name to value))
    }
}
