/*
 * Test helpers that drive module screens under Robolectric with no device. openScreen passes a
 * link to a module's feature and shows the returned fragment in a fresh activity, and syncLineup
 * fills the edition, stage and artist providers. waitFor, shownTexts, listRows and scanCode let a
 * test wait on background work, read what is on screen and feed in a decoded QR code. Everything
 * runs on the main looper, which these helpers idle by hand so that posted work and fragment
 * transactions finish before a test asserts anything.
 */
package com.briterio

import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertTrue
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Opens a link as the app does for a module's screen: the module (created as at the app's start) turns
 * the link into its fragment, which is shown in an activity. Returns the activity, or null when the
 * module handled the link without a screen. Screens load their images with the Picasso that the app
 * sets up at its start.
 */
fun TestCoreApp.openScreen(module: String, link: String, host: Class<out AppCompatActivity> = AppCompatActivity::class.java): AppCompatActivity? {
    // Picasso accepts its singleton only once per process, so a later call throws
    // IllegalStateException. The catch swallows it and the first instance stays in use.
    try {
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
    } catch (alreadySet: IllegalStateException) {
    }
    val activity = Robolectric.buildActivity(host).setup().get()
    // The !! fails the test at once when the identifier names no module feature.
    val feature = getModuleFeature(module, IModule::class.java)!!
    // onCreate runs on every openScreen call, so a test that opens two screens of one module
    // creates that module twice.
    feature.onCreate(this)
    // A null fragment means the module handled the link itself, so no screen is shown and the
    // built activity is dropped.
    val fragment = feature.open(activity, Uri.parse(link), null) ?: return null
    // commitNow attaches the fragment synchronously in place of the activity's content view, so
    // its views exist on return. The idle that follows runs anything the fragment posted to the
    // main looper.
    activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    shadowOf(getMainLooper()).idle()
    return activity
}

/**
 * Syncs the edition, its stages and its artists with their performances from the stand-in, as the app's start does.
 */
fun TestCoreApp.syncLineup() {
    DataProviders.from(this).get(EditionDataProvider::class.java).sync()
    DataProviders.from(this).get(StageDataProvider::class.java).sync()
    DataProviders.from(this).get(ArtistDataProvider::class.java).sync()
}

/**
 * Runs the main looper while the app's network threads answer, until the condition holds (10 s at most).
 */
fun waitFor(condition: () -> Boolean) {
    // The deadline is wall-clock time. With a 50 ms pause per pass, the loop checks the condition
    // about 200 times before it gives up.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        shadowOf(getMainLooper()).idle()
    }
    // The condition is evaluated once more here, so the test fails only if it is still false after
    // the deadline.
    assertTrue(condition())
}

/**
 * The texts of the shown text views under the view.
 */
fun shownTexts(view: View): List<String> = when {
    // isShown is false when the view or any ancestor is not visible, so a hidden branch is skipped
    // whole.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited in order, so texts come out depth-first in layout-tree order. A
    // TextView subclass never reaches this branch, because the branch above catches it.
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The rows of the list with that id under the view, laid out as on a tall screen.
 */
fun listRows(view: View, id: Int): List<View> = view.findViewById<RecyclerView>(id)!!.let { list ->
    list.measure(0, 0); list.layout(0, 0, 1000, 3000)
    (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * The camera's decoder reading a QR code with that text in the barcode view.
 */
fun scanCode(view: BarcodeView, text: String) {
    // Reflection reads BarcodeView's private callback field. The cast throws when that field is
    // null, so the view must already hold a callback.
    val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
    // The result carries only the text and the QR format, with no raw bytes, result points or
    // source image.
    callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
}
