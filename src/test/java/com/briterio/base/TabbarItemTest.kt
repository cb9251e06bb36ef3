/*
 * Covers TabbarItem: how edition menu items become tabs, how the overflow list is sorted, what
 * running a tab's link does, and that MainActivity's tab bar reaches the content as a bottom
 * window inset. The StandInApi rule and TestCoreApp supply the app. TestCoreApp.opened records the
 * internal links that were opened, while browser links show up as started activities on the
 * Robolectric shadow.
 */
package com.briterio.base

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.test.core.app.ApplicationProvider
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.base.tabs.TabbarItem
import com.briterio.base.tabs.more.TabbarItemComparator
import com.briterio.edition.model.database.entity.EditionMenuItem
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.provider.EditionDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class TabbarItemTest {

    @get:Rule
    val api = StandInApi()

    private val app: TestCoreApp = ApplicationProvider.getApplicationContext()

    /**
     * Builds a menu item whose icon name is "icon" plus its id and whose link is an internal link
     * to url; the fourth argument stays null.
     */
    private fun item(id: Int, title: String?, position: Int, url: String) =
        EditionMenuItem(id, title, "icon$id", null, position, ItemLink("internal_link", internal_url = url))

    @Test
    fun menuItemsBecomeTabsUnlessUntitledOrDisabled() {
        val tab = TabbarItem.fromEditionMenuItem(app, item(1, "News", 2, "briterioexample://feed"))!!
        assertEquals(TabbarItem(1, "News", "icon1", null, 2, ItemLink("internal_link", internal_url = "briterioexample://feed")), tab)

        assertNull(TabbarItem.fromEditionMenuItem(app, item(2, null, 1, "briterioexample://feed")))

        // Registering FRIENDFINDER as disabled under "friends" makes the item with the friends
        // link produce no tab. DISABLED_MODULES is shared static state, so the finally block
        // empties it for later tests.
        Modules.DISABLED_MODULES.add(Modules.DisabledModuleModel(Modules.FRIENDFINDER, "friends"))
        try {
            assertNull(TabbarItem.fromEditionMenuItem(app, item(3, "Friends", 3, "briterioexample://friends")))
        } finally {
            Modules.DISABLED_MODULES.clear()
        }
    }

    @Test
    fun moreItemsAreOrderedByPositionThenTitle() {
        val tabs = listOf(
            TabbarItem(1, "Wallet", null, null, 8, null),
            TabbarItem(2, "Albums", null, null, 6, null),
            TabbarItem(3, "Tickets", null, null, 6, null)
        )
        // Albums and Tickets share position 6, so they are ordered by title, and both come before
        // Wallet at 8: ids 2, 3, 1.
        assertEquals(listOf(2, 3, 1), tabs.sortedWith(TabbarItemComparator()).map { it.id })
    }

    @Test
    fun tabActionOpensItsLink() {
        TabbarItem(1, "Line-up", null, null, 1, ItemLink("internal_link", internal_url = "briterioexample://lineup"))
            .executeAction(app)
        assertEquals(listOf(Uri.parse("briterioexample://lineup")), app.opened)

        ItemLink("browser_link", url = "https://www.example.com/tickets").executeAction(app)
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://www.example.com/tickets"), browser.data)

        // An unknown link type has a null actionType, so running it opens nothing and the list of
        // opened links still holds one entry.
        ItemLink("unknown", internal_url = "briterioexample://feed").executeAction(app)
        assertNull(ItemLink("unknown").actionType)
        assertEquals(1, app.opened.size)
    }

    @Test
    fun theScreenUnderTheTabBarGetsItsHeightAsBottomInset() {
        // The edition is synced before MainActivity is set up, so the activity starts with edition
        // data in place.
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var bottom = -1
        val screen = View(main)
        // The listener records the bottom inset it receives and passes the insets on unchanged;
        // bottom stays -1 if no insets ever arrive.
        ViewCompat.setOnApplyWindowInsetsListener(screen) { _, insets -> insets.also { bottom = it.systemWindowInsetBottom } }
        main.findViewById<FrameLayout>(R.id.content)!!.addView(screen)
        screen.requestApplyInsets()
        // Idling the main looper lets the requested inset pass run before the check.
        shadowOf(getMainLooper()).idle()
        assertEquals(main.resources.getDimensionPixelSize(R.dimen.core_bottom_height), bottom)
    }
}
