/*
 * Tests the albums module's screens against FestivalApiStandIn's data. The StandInApi rule starts
 * the server, the @Before sync loads albums into AlbumDataProvider, and each test opens a screen
 * through openScreen and reads its RecyclerView rows. Clicks are judged by what they leave behind:
 * either a uri recorded in TestCoreApp.opened or an intent caught by the activity's shadow. The
 * last test checks getLayoutType on bare Album objects without any screen.
 */
package com.briterio.albums

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.albums.model.AlbumLayoutType
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.getLayoutType
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.ImageViewActivity
import com.briterio.openScreen
import com.briterio.webview.view.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlbumsScreenTest {

    @get:Rule
    val api = StandInApi()

    @Before
    fun sync() = DataProviders.from(api.app).get(AlbumDataProvider::class.java).sync()

    /**
     * The !! fails the test if the module opens no screen for the link.
     */
    private fun open(link: String) = api.app.openScreen("com.briterio.albums", link)!!

    private fun AppCompatActivity.list() = requireViewById<RecyclerView>(R.id.listview)

    /**
     * Only attached children are listed, so an index past the laid-out rows throws.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun albumsShowInTwoColumnsWithTheirItemCounts() {
        val list = open("briterioexample://albums").list()

        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Friday in pictures: 2 items", "Backstage: 3 items"),
            list.rows().map { it.text(R.id.albumTitle) + ": " + it.text(R.id.albumDescription) })

        // The second row belongs to the second album, and its click goes through CoreApp.open.
        // There TestCoreApp records the uri, which ends in that album's id.
        list.rows()[1].performClick()
        assertEquals("briterioexample://albums/2", api.app.opened.single().toString())
    }

    @Test
    fun aLinkWithoutANumericAlbumIdOpensNoScreen() {
        // The last path segment is not numeric, so the module returns no fragment and openScreen
        // returns null.
        assertNull(api.app.openScreen("com.briterio.albums", "briterioexample://albums/friday"))
    }

    @Test
    fun anAlbumShowsItsItemsAsItsLayoutTypeSays() {
        val grid = open("briterioexample://albums/1")
        assertEquals("Friday in pictures", grid.requireViewById<TextView>(R.id.txt_toolbar_title).text.toString())
        // Album 1 lays its items out in three columns, unlike the two columns of the album list.
        assertEquals(3, (grid.list().layoutManager as GridLayoutManager).spanCount)
        // grid cells show the picture alone, a video with the small play icon
        val cells = grid.list().rows()
        assertEquals(View.GONE, cells[0].requireViewById<View>(R.id.infoContainer).visibility)
        assertEquals(View.VISIBLE, cells[1].requireViewById<View>(R.id.imgPlayIconSmall).visibility)

        val list = open("briterioexample://albums/2").list()
        // Album 2 uses the list layout, so its layout manager is not a grid.
        assertFalse(list.layoutManager is GridLayoutManager)
        // The adapter's count covers all three items, not only the rows attached.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Soundcheck", list.rows()[0].text(R.id.itemTitle))
        assertEquals(View.VISIBLE, list.rows()[0].requireViewById<View>(R.id.infoContainer).visibility)
    }

    @Test
    fun aPhotoOpensTheZoomableImageViewerAndAVideoTheWebView() {
        val album = open("briterioexample://albums/1")

        album.list().rows()[0].performClick()
        // nextStartedActivity removes the intent it returns, so the second click's intent is read
        // fresh below.
        val viewer = shadowOf(album).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, viewer.component!!.className)
        // The test checks only the file path, because the url's host and port change on every run.
        assertTrue(viewer.getStringExtra("URL")!!.endsWith("/files/photo_sunset.png"))
        val image = showImage(viewer)
        assertEquals(ImageView.ScaleType.MATRIX, image.scaleType)

        album.list().rows()[1].performClick()
        val video = shadowOf(album).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, video.component!!.className)
        // The video's link is handed to the web view as the intent's data.
        assertEquals("https://www.youtube.com/watch?v=example", video.dataString)
    }

    @Test
    fun onlyAListUiTypeLaysTheItemsOutAsAList() {
        assertEquals(AlbumLayoutType.List, Album().apply { ui_type = "list" }.getLayoutType())
        assertEquals(AlbumLayoutType.Grid, Album().apply { ui_type = "grid" }.getLayoutType())
        // An album with no ui_type falls back to Grid.
        assertEquals(AlbumLayoutType.Grid, Album().getLayoutType())
    }

    /** Starts the image viewer and waits until the picture has come from the stand-in. */
    private fun showImage(intent: Intent): ImageView {
        val activity = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        val image = activity.requireViewById<ImageView>(com.briterio.base.R.id.imageview)
        val deadline = System.currentTimeMillis() + 10_000
        // The loop ends when the scale type turns MATRIX, when the activity finishes, or after 10
        // s. Each pass advances the main looper's clock by 50 ms.
        while (image.scaleType != ImageView.ScaleType.MATRIX && !activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // A finishing viewer fails the test here, so the method never returns an image that did
        // not reach MATRIX.
        assertFalse(activity.isFinishing)
        return image
    }
}
