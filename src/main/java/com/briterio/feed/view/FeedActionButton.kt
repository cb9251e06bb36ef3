/*
 * An image button that shows one of several feed actions and opens the matching screen when
 * tapped. configure stores the action string and setStyle stores the size flag; both redraw the
 * icon, so they can be called in either order and the latest values win. Taps go to onClick, which
 * dispatches on the same string. Search starts SearchActivity directly, while practical and
 * notifications go through the app's URI-based open. Search and practical also pass along the
 * button's center point.
 */
package com.briterio.feed.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.briterio.base.CoreApp
import com.briterio.feed.R
import com.briterio.search.view.SearchActivity

class FeedActionButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attributeSet, defStyleAttr), View.OnClickListener {

    companion object {
        const val ACTION_SEARCH = "search"
        const val ACTION_PRACTICAL = "practical"
        const val ACTION_NOTIFICATIONS_UNREAD = "notifications_unread"
        const val ACTION_NOTIFICATIONS_READ = "notifications_read"
        const val ACTION_NOTIFICATIONS = "notifications"
    }

    private var actionType: String? = null
    private var isBig: Boolean = false

    /**
     * The click listener is attached here, so it is set only once the button has been inflated
     * from a layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setOnClickListener(this)
    }

    fun configure(actionType: String) {
        this.actionType = actionType
        updateButton()
    }

    fun setStyle(isBig: Boolean) {
        this.isBig = isBig
        updateButton()
    }

    /**
     * Picks the drawable from the size flag and the action type. No action yet gives resource 0,
     * which clears the image, and any unrecognised string falls back to the practical icon.
     */
    private fun updateButton() {
        val icon = if (isBig) {
            when(actionType) {
                null -> 0
                ACTION_SEARCH -> R.drawable.ico_search_big
                ACTION_PRACTICAL -> R.drawable.ico_practical_big
                ACTION_NOTIFICATIONS_UNREAD -> R.drawable.ico_notification_unread_big
                ACTION_NOTIFICATIONS_READ -> R.drawable.ico_notification_read_big
                else -> R.drawable.ico_practical_big
            }
        } else {
            when(actionType) {
                null -> 0
                ACTION_SEARCH -> R.drawable.ico_search
                ACTION_PRACTICAL -> R.drawable.ico_practical
                ACTION_NOTIFICATIONS_UNREAD -> R.drawable.ico_notification_unread
                ACTION_NOTIFICATIONS_READ -> R.drawable.ico_notification_read
                else -> R.drawable.ico_practical
            }
        }

        setImageResource(icon)
    }

    /**
     * A null or unrecognised type does nothing on tap, and all three notification strings open the
     * same screen.
     */
    override fun onClick(v: View) {
        when(actionType) {
            ACTION_SEARCH -> openSearch(v)
            ACTION_PRACTICAL -> openPractical(v)
            ACTION_NOTIFICATIONS, ACTION_NOTIFICATIONS_READ, ACTION_NOTIFICATIONS_UNREAD -> openNotificationCenter(v)
        }
    }

    private fun openPractical(v: View) {
        val coreApp = CoreApp.from(v.context)
        val bundle = Bundle()
        var location = IntArray(2)
        v.getLocationInWindow(location)
        // cx and cy are the button's center in window coordinates: a 48 by 48 px button whose
        // corner sits at (100, 40) gives cx 124 and cy 64.
        bundle.putInt("cx", location[0] + v.width/2)
        bundle.putInt("cy", location[1] + v.height/2)

        // keep_current_menu_selection is sent as the string true, and the center bundle goes along
        // as the third argument to open.
        coreApp.open(v.context, coreApp.uriBuilder
                .setPath("practical")
                .setParam("keep_current_menu_selection", "true")
                .build(), bundle)
    }

    private fun openSearch(v: View) {
        val intent = Intent(v.context, SearchActivity::class.java)
        val bundle = Bundle()
        var location = IntArray(2)
        v.getLocationInWindow(location)
        bundle.putInt("cx", location[0] + v.width/2)
        bundle.putInt("cy", location[1] + v.height/2)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Takes the same route as practical, but with no position bundle.
     */
    private fun openNotificationCenter(v: View) {
        val coreApp = CoreApp.from(v.context)
        coreApp.open(v.context, coreApp.uriBuilder
                .setPath("notifications")
                .setParam("keep_current_menu_selection", "true")
                .build())
    }
}
