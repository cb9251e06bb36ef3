/*
 * Kotlin extensions for views: running code once after layout, click and size setters, margins,
 * finding the hosting activity, the parent and children, and reading styled attributes. Each
 * top-level twin carries a @JvmName, so Java code can call it as a static method of the file class
 * without clashing with the extension of the same JVM signature.
 */
package co.selrania.android.ui.util

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Runs block once, after the view's next layout pass.
 */
fun <T : View> T.afterLayout(block: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before running block, so block runs once even if more
            // layout passes follow.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

fun View.onClick(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

/**
 * Without the new name, this function and the extension above would both compile to a static
 * onClick(View, Function1) and clash.
 */
@JvmName("onClickOf")
fun onClick(view: View, block: (View) -> Unit) = view.onClick(block)

fun View.setHeight(px: Int) {
    // The view must already have layout params. Assigning them back, rather than only changing
    // them, makes the view request a new layout.
    layoutParams = layoutParams.apply { height = px }
}

@JvmName("setHeightOf")
fun setHeight(view: View, px: Int) = view.setHeight(px)

fun View.setWidth(px: Int) {
    layoutParams = layoutParams.apply { width = px }
}

/**
 * Sets the given margins; a null one is left as it is. The view must have margin layout params.
 */
fun View.setMargin(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        // Start and end are relative margins: start is the left side in left-to-right layouts and
        // the right side in right-to-left ones.
        start?.let { marginStart = it }
        top?.let { topMargin = it }
        end?.let { marginEnd = it }
        bottom?.let { bottomMargin = it }
    }
}

/**
 * The activity the view's context belongs to, looking through context wrappers; null if none.
 */
fun View.getActivity(): Activity? {
    var context = context
    // Unwraps wrappers such as a theme wrapper around an activity. An Activity is itself a
    // ContextWrapper, so it is tested inside the loop. A base context that is not a wrapper ends
    // the search with null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

@JvmName("getActivityOf")
fun getActivity(view: View): Activity? = view.getActivity()

val View.activity: Activity?
    @JvmName("activityOf") get() = getActivity()

fun View.getParentView(): ViewGroup? = parent as? ViewGroup

@JvmName("getParentViewOf")
fun getParentView(view: View): ViewGroup? = view.getParentView()

val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }

/**
 * Reads the view's styled attributes in block, then recycles them.
 */
fun View.useStyledAttributes(attrs: AttributeSet?, styleable: IntArray, block: TypedArray.() -> Unit) {
    // apply returns the TypedArray, so recycle runs after block. Values must be read inside block,
    // because the array is recycled afterwards.
    context.obtainStyledAttributes(attrs, styleable).apply(block).recycle()
}
