/*
 * Opens the feed module's screens in AppCompatActivity hosts and checks what the RecyclerView
 * draws and which links the cards open. Before each test, the card provider loads its config, is
 * emptied and is synced again, because its database outlives a test. Every activity opened is kept
 * in screens and destroyed afterwards. open attaches the module's fragment and idles the looper so
 * the list is bound. rows creates and binds one holder per adapter position itself, so it also
 * sees cards that aren't laid out, while card searches only the laid-out children.
 */
package com.briterio.feed

import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.feed.viewholder.CardViewHolder
import com.briterio.feed.viewholder.CountdownCardViewHolder
import com.squareup.picasso.Picasso
import com.briterio.feed.presentation.FeedFragment
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.openScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The feed and card detail screens, opened through the feed module with the stand-in's cards.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class FeedTest {

    @get:Rule
    val api = StandInApi()

    private val cards get() = DataProviders.from(api.app).get(CardDataProvider::class.java)

    /**
     * Every activity built by open, destroyed in order after the test.
     */
    private val screens = mutableListOf<ActivityController<AppCompatActivity>>()

    @Before
    fun syncCards() {
        // as BriterioApp does
        try {
            // setSingletonInstance throws once a singleton exists, so later tests in the same
            // process keep the first one.
            Picasso.setSingletonInstance(Picasso.Builder(api.app).build())
        } catch (alreadySet: IllegalStateException) {
        }
        cards.loadConfig()
        // the database outlives a test
        cards.deleteAll()
        // Config first, then the emptied database is filled by sync(false).
        cards.sync(false)
    }

    @After
    fun closeScreens() = screens.forEach { it.destroy() }

    private fun open(link: String): View {
        // Added to screens before setup, so it is destroyed after the test even if setup or a
        // later step fails.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { screens += it }.setup().get()
        val fragment: CoreFragment = api.app.getModuleFeature("com.briterio.feed", IModule::class.java)!!
            .open(activity, Uri.parse(link), null)!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(getMainLooper()).idle()
        return fragment.requireView()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each card of the list as drawn: its holder's kind and its title. */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { position ->
        val adapter = list.adapter as RecyclerView.Adapter<CardViewHolder>
        // A fresh holder of the type the adapter reports for this position, independent of what
        // the RecyclerView has laid out.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        // The holder's class name without its CardViewHolder suffix names the kind, so
        // NewsCardViewHolder with title Line-up complete gives News: Line-up complete.
        holder.javaClass.simpleName.removeSuffix("CardViewHolder") + ": " + holder.card!!.title
    }

    private fun card(list: RecyclerView, title: String): View {
        // The looper is idled first so a pending scroll or rebind is laid out; first throws if no
        // laid-out child shows the title.
        shadowOf(getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }.first { title in texts(it) }
    }

    @Test
    fun theFeedListsTheCardsEachThroughItsTypesHolder() {
        val list = open("briterioexample://feed").findViewById<RecyclerView>(R.id.recyclerview)!!
        assertEquals(listOf(
            "Info: Welcome to Example Festival", "News: Line-up complete", "Warning: Hot weekend ahead",
            "Countdown: Until the gates close", "Promo: Festival merch", "Practical: Practical info",
            "Carousel: Stage highlights", "Social: Follow us", "Goodbye: See you next year",
            "FavReminder: Pick your favourites"), rows(list))
    }

    @Test
    fun aNewsCardOpensItsDetail() {
        val list = open("briterioexample://feed").findViewById<RecyclerView>(R.id.recyclerview)!!
        // android.R.id.content inside the card is the view that is clicked, and the click records
        // the link in app.opened.
        card(list, "Line-up complete").findViewById<View>(android.R.id.content)!!.performClick()
        assertEquals(Uri.parse("briterioexample://cards/2"), api.app.opened.last())

        // The recorded link is opened as a screen of its own, so its detail texts can be read.
        val detail = texts(open(api.app.opened.last().toString()))
        // The texts themselves are the failure message, so a miss shows what was drawn.
        assertTrue(detail.toString(), detail.containsAll(listOf("Line-up complete", "Rock", "See the line-up")))
        assertTrue(detail.toString(), detail.any { it.endsWith("by Festival team") })
    }

    @Test
    fun aPracticalCardOpensItsPage() {
        val list = open("briterioexample://feed").findViewById<RecyclerView>(R.id.recyclerview)!!
        // Brings the sixth card into the laid-out children, the only ones card can search.
        list.scrollToPosition(5)
        card(list, "Practical info").findViewById<View>(android.R.id.content)!!.performClick()
        assertEquals(Uri.parse("briterioexample://practical/2"), api.app.opened.last())
    }

    @Test
    fun aDismissedCardLeavesTheListAndStaysHiddenAfterTheNextSync() {
        val list = open("briterioexample://feed").findViewById<RecyclerView>(R.id.recyclerview)!!
        // Card 4 is dismissed and a full sync follows, which must not bring it back, so ten cards
        // become nine.
        cards.notifyDismissed(cards.findCard("4"))
        cards.sync(false)
        shadowOf(getMainLooper()).idle()
        assertEquals(9, list.adapter!!.itemCount)
        assertTrue(rows(list).none { it.endsWith("Hot weekend ahead") })
    }

    @Test
    fun theCountdownShowsTheTimeLeftUntilTheEndDateAndZerosAfterIt() {
        val list = open("briterioexample://feed").findViewById<RecyclerView>(R.id.recyclerview)!!
        val holder = list.adapter!!.createViewHolder(list, FeedFragment.TYPE_COUNTDOWN) as CountdownCardViewHolder
        // Two days, one hour and 61 seconds: (2·24+1)·3600+61 = 176461 s, shown as 2 d, 1 h, 1
        // min, 1 s.
        holder.tick(((2 * 24 + 1) * 3600 + 61) * 1000L)
        assertEquals(listOf("2", "1", "1", "1"), listOf(R.id.value_days, R.id.value_hours, R.id.value_minutes, R.id.value_seconds)
            .map { holder.itemView.findViewById<TextView>(it)!!.text.toString() })
        // A negative time left shows as all zeros, never as negative values.
        holder.tick(-5000)
        assertEquals(listOf("0", "0", "0", "0"), listOf(R.id.value_days, R.id.value_hours, R.id.value_minutes, R.id.value_seconds)
            .map { holder.itemView.findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun theNotificationsButtonShowsUnreadUntilTheCentreIsOpened() {
        DataProviders.from(api.app).get(PushNotificationDataProvider::class.java).sync()
        // Each call opens a new feed screen and reads the resource its notifications button was
        // drawn from.
        fun icon() = shadowOf(open("briterioexample://feed").requireViewById<ImageView>(R.id.btn_notifications).drawable).createdFromResId
        assertEquals(R.drawable.ico_notification_unread, icon())

        // Opening the notification centre marks the notifications read, which the next feed screen
        // shows.
        api.app.openScreen("com.briterio.notificationcenter", "briterioexample://notifications")
        assertEquals(R.drawable.ico_notification_read, icon())
    }
}
