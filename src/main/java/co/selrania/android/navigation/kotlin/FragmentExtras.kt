/*
 * Reads and writes a value in a fragment's arguments bundle, keyed by the Kotlin property's name,
 * so the delegated property goes straight to the arguments.
 */
package co.selrania.android.navigation.kotlin

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps a value in the fragment's arguments, under the property name.
 */
class FragmentExtras<T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.arguments?.get(property.name) as T

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // On the first write an empty bundle is created and attached, so later reads and writes
        // share it.
        val arguments = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        // putAll merges, so other argument keys stay.
        arguments.putAll(bundleOf(property.name to value))
    }
}
