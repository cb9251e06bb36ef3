package com.briterio

import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.appcompat.app.AppCompatActivity
import com.briterio.base.IModule
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Opens a link as the app does for a module's screen: the module (created as at the app's start) turns
 * the link into its fragment, which is shown in an activity. Returns the activity, or null when the
 * module handled the link without a screen. Screens load their images with the Picasso that the app
 * sets up at its start.
 */
fun TestCoreApp.openScreen(module: String, link: String): AppCompatActivity? {
    try {
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
    } catch (alreadySet: IllegalStateException) {
    }
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val feature = getModuleFeature(module, IModule::class.java)!!
    feature.onCreate(this)
    val fragment = feature.open(activity, Uri.parse(link), null) ?: return null
    activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
    shadowOf(getMainLooper()).idle()
    return activity
}
