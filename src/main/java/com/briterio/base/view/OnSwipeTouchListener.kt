/*
 * Turns raw touch events on a view into calls to overridable swipe and single-tap hooks. onTouch
 * passes every event to a GestureDetector. Its inner listener claims each down event, reports a
 * tap when the finger lifts, and sorts flings by their dominant axis. Subclasses override only the
 * hooks they need. The up and down hooks return whether they handled the swipe; the left, right
 * and tap hooks return nothing.
 */
package com.briterio.base.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import kotlin.math.abs

/**
 * Touch listener that listens for swipe actions (left, right, up, down) as well as single tap.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    companion object {
        /**
         * Distance is compared in pixels and velocity in the detector's pixels per second; a fling
         * must exceed both.
         */
        private const val SWIPE_DISTANCE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

    private val gestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Whatever the detector reports becomes this listener's result for the touch event.
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSingleTap() { }
    open fun onSwipeRight() { }
    open fun onSwipeLeft() { }
    open fun onSwipeDown(): Boolean {
        return false
    }
    open fun onSwipeUp(): Boolean {
        return false
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // For single tap to work, some parent views do the onDown-event (onTouch) to listen on useless events.
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            this@OnSwipeTouchListener.onSingleTap()
            return super.onSingleTapUp(e)
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            val diffY = e2.y - e1.y
            val diffX = e2.x - e1.x
            // For example, dx=150, dy=40 and velocityX=500 call onSwipeRight and return true.
            // dx=80 fails the distance check and returns false. When |dx| equals |dy|, neither
            // branch matches.
            if (abs(diffX) > abs(diffY)) {
                if (abs(diffX) > SWIPE_DISTANCE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        this@OnSwipeTouchListener.onSwipeRight()
                    } else {
                        this@OnSwipeTouchListener.onSwipeLeft()
                    }
                    result = true
                }
            } else if (abs(diffX) < abs(diffY) && abs(diffY) > SWIPE_DISTANCE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // For vertical swipes the hook's return value becomes the fling result. For
                // example, dy=-200 with enough velocity returns whatever onSwipeUp returns.
                result = if (diffY > 0) {
                    this@OnSwipeTouchListener.onSwipeDown()
                } else {
                    this@OnSwipeTouchListener.onSwipeUp()
                }
            }
            return result
        }
    }
}
