/*
 * Tutorial overlay. showTutorialIfNecessary checks a per-key flag in the "Tutorial" shared
 * preferences, stores it at once and shows page 0; the next button then steps through the pages
 * until showPage runs past the end and hides the view. pages and page hold the current tutorial
 * and are replaced when a new one starts.
 */
package com.briterio.tutorial.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.briterio.base.R

/**
 * Overlay that pages through a screen's tutorial (title and body per page) the first time that screen's
 * key is shown; afterwards it stays hidden for that key.
 */
class TutorialView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val txtTitle: TextView
    private val txtBody: TextView
    private val btnNext: TextView
    /**
     * android.util.Pair: first is the title, second the body.
     */
    private var pages: List<Pair<CharSequence, CharSequence>> = emptyList()
    private var page = 0

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.tutorial_view, this, true)
        txtTitle = findViewById(R.id.txtTutorialTitle)
        txtBody = findViewById(R.id.txtTutorialBody)
        btnNext = findViewById(R.id.btnTutorialNext)
        btnNext.setOnClickListener { showPage(page + 1) }
        // The overlay takes every touch, so the screen below waits until the tutorial is done.
        isClickable = true
    }

    /** Shows the pages when the tutorial of this key has never been shown; marks it shown. */
    fun showTutorialIfNecessary(key: String, vararg pages: Pair<CharSequence, CharSequence>) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Returns before marking when there are no pages, so an empty call does not use up the
        // key; a key already seen leaves visibility unchanged.
        if (pages.isEmpty() || prefs.getBoolean(key, false)) return
        // Marked before the pages appear, so the tutorial counts as seen even if the user leaves
        // partway through.
        prefs.edit().putBoolean(key, true).apply()
        this.pages = pages.toList()
        showPage(0)
    }

    /** Hides the tutorial, then calls the listener. */
    fun hideTutorial(listener: (() -> Unit)?) {
        visibility = View.GONE
        listener?.invoke()
    }

    private fun showPage(index: Int) {
        // Next on the last page asks for index pages.size, e.g. 3 with three pages, which lands
        // here and hides the view.
        if (index >= pages.size) {
            hideTutorial(null)
            return
        }
        page = index
        txtTitle.text = pages[index].first
        txtBody.text = pages[index].second
        // The done label appears only on the last page, e.g. index 2 of three.
        btnNext.setText(if (index == pages.size - 1) R.string.tutorial_done else R.string.tutorial_next)
        visibility = View.VISIBLE
    }

    companion object {
        private const val PREFS = "Tutorial"
    }
}
