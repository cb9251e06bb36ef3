/*
 * Small helpers shared across screens: comparing bundles, flattening and copying lists, reading
 * the navigation-bar inset, a main-thread completion callback and a bounce animation on selection.
 */
package com.briterio.base.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Whether both bundles hold the same keys with equal values, nested bundles compared the same way.
 */
fun Bundle.equalBundles(other: Bundle): Boolean {
    // Equal sizes plus one containment check are enough to prove that both key sets are the same.
    if (size() != other.size() || !keySet().containsAll(other.keySet())) return false

    return keySet().all { key ->
        @Suppress("DEPRECATION")
        val value = get(key)
        @Suppress("DEPRECATION")
        val otherValue = other.get(key)
        // Values that are not bundles use equals, so arrays are compared by identity rather than
        // by content.
        if (value is Bundle && otherValue is Bundle) value.equalBundles(otherValue) else value == otherValue
    }
}

fun <T> flattenList(lists: List<List<T>>): List<T> = lists.flatten()

/**
 * The bottom inset of the navigation bar.
 */
fun WindowInsetsCompat.getNavBottomCompat(): Int = getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

/**
 * Gets its own Java name because it would otherwise have the same JVM signature as the extension
 * above.
 */
@JvmName("navBottomCompatOf")
fun getNavBottomCompat(insets: WindowInsetsCompat): Int = insets.getNavBottomCompat()

/**
 * Runs block on the main thread once the job has completed.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Job.invokeOnMainAfterCompletion(block: () -> Unit) {
    invokeOnCompletion {
        // The completion handler runs on whichever thread finishes the job, so block is posted to
        // the main dispatcher. It runs after normal completion, failure or cancellation alike, and
        // it is tied to no lifecycle.
        GlobalScope.launch(Dispatchers.Main) { block() }
    }
}

/**
 * A short bounce of the view when it becomes selected; back to normal size otherwise.
 */
fun runSelectedScaleAnimation(view: View, selected: Boolean) {
    // Deselecting snaps the view back to full size with no animation.
    if (!selected) {
        view.scaleX = 1f
        view.scaleY = 1f
        return
    }

    AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
            ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f)
        )
        // Both axes scale from 1 to 1.3 and back to 1 within 300 ms.
        duration = 300
        start()
    }
}

/**
 * A plain list holding the items of a lazily loaded list.
 */
fun <T> List<T>.unpackLazyList(): List<T> = ArrayList(this)
