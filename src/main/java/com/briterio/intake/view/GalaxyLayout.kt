/*
 * Places every child of an inner full-size container on a circle around the centre, then spins
 * that container so the children orbit together. When pulsing was set beforehand, it also adds an
 * endless scale pulse from 1 to 1.1. addAsteroid centres each child, so its translation is
 * measured from the middle. start() must run after layout and again after any new asteroid; it
 * replaces every running animation, and onDetachedFromWindow cancels them.
 */
package com.briterio.intake.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Asteroids (small images) on a ring that turns around the view's centre once started; while
 * pulsing, the ring also grows and shrinks.
 */
class GalaxyLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Rotation and scale apply to this container, not to each asteroid, so all of them move as
     * one; it fills the layout, so its default pivot is the layout's centre.
     */
    val childContainer: ViewGroup = FrameLayout(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private var pulsing = false
    private val animators = mutableListOf<Animator>()

    fun addAsteroid(view: ImageView) {
        if (view.layoutParams == null) {
            view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        (view.layoutParams as? LayoutParams)?.gravity = Gravity.CENTER
        childContainer.addView(view)
    }

    fun setPulsing(pulsing: Boolean) {
        // Read only by start(), so a change takes effect at the next start().
        this.pulsing = pulsing
    }

    /**
     * Call once the view is laid out: the ring's radius is a third of the smaller side.
     */
    fun start() {
        val count = childContainer.childCount
        // A width or height of 0, as before layout, gives radius 0 and stacks every asteroid at
        // the centre.
        val radius = min(width, height) / 3f
        for (i in 0 until count) {
            // Children are spaced evenly from angle 0 at the right: with 4 of them and radius 200,
            // the translations are (200,0), (0,200), (-200,0), (0,-200), and positive Y is
            // downward on screen.
            val angle = 2 * PI * i / count
            childContainer.getChildAt(i).apply {
                translationX = (radius * cos(angle)).toFloat()
                translationY = (radius * sin(angle)).toFloat()
            }
        }

        // Cancelling before clearing stops the endless animators of an earlier start() from
        // running on beside the new ones.
        animators.forEach { it.cancel() }
        animators.clear()
        animators += ObjectAnimator.ofFloat(childContainer, View.ROTATION, 0f, 360f).apply {
            // 30 s per turn is 12 degrees per second; linear timing keeps the speed even across
            // the restart of each turn.
            duration = 30_000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
        if (pulsing) animators += ObjectAnimator.ofPropertyValuesHolder(
            childContainer,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f)
        ).apply {
            // REVERSE follows each 1 s grow with a 1 s shrink, so one full cycle takes 2 s.
            duration = 1_000
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        animators.forEach { it.start() }
    }

    override fun onDetachedFromWindow() {
        // The list is kept, so a later start() cancels these again before clearing.
        animators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }
}
