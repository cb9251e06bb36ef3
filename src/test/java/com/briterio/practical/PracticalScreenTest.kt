/*
 * Syncs the practical pages before each test, then opens them by link and checks what each page
 * type shows. Collections list their children. News and articles render their body in a WebView.
 * Link pages and bodiless credits open no screen. Taps are checked through app.opened, and
 * external pages through the activity the app starts.
 */
package com.briterio.practical

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.openScreen
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.webview.view.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class PracticalScreenTest {

    @get:Rule
    val api = StandInApi()

    @Before
    fun sync() = DataProviders.from(api.app).get(PracticalDataProvider::class.java).sync()

    /**
     * Returns null when the link opens no screen, which the last test relies on.
     */
    private fun open(link: String) = api.app.openScreen("com.briterio.practical", link)

    private fun AppCompatActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Only the rows the list has attached are returned, in order.
     */
    private fun AppCompatActivity.rows() = requireViewById<RecyclerView>(R.id.listview).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun infoListsTheRootPagesAndACollectionOpensItsChildren() {
        val root = open("briterioexample://practical")!!
        assertEquals(listOf("Opening hours", "Getting there", "Line-up complete", "Camping"),
            root.rows().map { it.requireViewById<TextView>(R.id.txtTitle).text.toString() })

        // The fourth root row, Camping, records its link instead of opening it, so the test opens
        // that link itself.
        root.rows()[3].performClick()
        val link = api.app.opened.single().toString()
        assertEquals("briterioexample://practical/5", link)
        val camping = open(link)!!
        assertEquals("Camping", camping.text(R.id.txtToolbarTitle))
        assertEquals(listOf("Camping rules", "Festival website", "Credits"),
            camping.rows().map { it.requireViewById<TextView>(R.id.txtTitle).text.toString() })
    }

    @Test
    fun aNewsPageShowsItsDetailAndMoreInfoRunsItsLink() {
        val news = open("briterioexample://practical/4")!!

        assertEquals("News", news.text(R.id.txtToolbarTitle))
        assertEquals("Line-up complete", news.text(R.id.txtTitle))
        // The subtitle is the publication date followed by "- by" and the author.
        assertEquals("1 June 2024 - by Festival team", news.text(R.id.txtSubtitle))
        // The body is read from the HTML handed to the WebView, not from rendered text.
        assertTrue(body(news).contains("<p>The last names are in.</p>"))
        // The tag view's id comes from the base module's R, not from practical's.
        assertEquals("News", news.text(com.briterio.base.R.id.txtTag))
        // without an image the picture is left out and the title shows in the page
        assertEquals(View.GONE, news.requireViewById<View>(R.id.detailImg).visibility)
        // The title group takes the place of the missing picture.
        assertEquals(View.VISIBLE, news.requireViewById<View>(R.id.titleGroup).visibility)

        // More info records the page's internal link, the line-up.
        news.requireViewById<View>(R.id.btnMoreInfo).performClick()
        assertEquals("briterioexample://lineup", api.app.opened.single().toString())
    }

    @Test
    fun anArticleShowsItsBodyInTheAppsStyle() {
        val article = open("briterioexample://practical/6")!!

        assertEquals("Camping rules", article.text(R.id.txtToolbarTitle))
        // An article hides the news-only group of date and author.
        assertEquals(View.GONE, article.requireViewById<View>(R.id.newsGroup).visibility)
        // An article's body is wrapped with the app's own CSS before it is loaded.
        assertTrue(body(article).contains("<style type=\"text/css\">body {"))
        assertTrue(body(article).contains("Quiet hours are from 02:00 to 08:00."))
    }

    @Test
    fun linkPagesCreditsWithoutBodyAndLinksWithoutANumericIdOpenNoScreen() {
        // Page 7 is a link page: no screen opens, and instead the app starts WebviewActivity with
        // the page's URL.
        assertNull(open("briterioexample://practical/7"))
        val web = shadowOf(api.app).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.org/festival", web.dataString)

        // Page 8, the credits without a body, opens nothing at all, so no activity is started
        // either.
        assertNull(open("briterioexample://practical/8"))
        assertNull(shadowOf(api.app).nextStartedActivity)

        // A non-numeric id such as "parking" opens no screen.
        assertNull(open("briterioexample://practical/parking"))
    }

    /**
     * Robolectric's WebView shadow keeps the data of the last loadDataWithBaseURL call.
     */
    private fun body(screen: AppCompatActivity) =
        shadowOf(screen.requireViewById<WebView>(R.id.detailBody)).lastLoadDataWithBaseURL.data
}
