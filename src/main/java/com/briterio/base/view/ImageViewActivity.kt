/*
 * Shows an image from a URL full screen with pinch zoom, tap-to-close and a share button. onCreate
 * reads the "URL" extra and loads it with Picasso. It closes with a transition when the URL is
 * empty or the load fails. After a successful load, a PhotoViewAttacher is attached for zoom and
 * taps, and both finish paths release it. Sharing writes the shown bitmap to a PNG in the external
 * cache and offers it to other apps through a FileProvider URI with read permission.
 */
package com.briterio.base.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding

import butterknife.ButterKnife

import com.briterio.base.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.Insetter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import uk.co.senab.photoview.PhotoViewAttacher
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener

/**
 * Activity to full screen a picasso image with zoom enabled.
 */
class ImageViewActivity : CoreActivity() {
    /**
     * Stays null until the image has loaded, which is why both finish paths check it before
     * cleanup.
     */
    private var mAttacher: PhotoViewAttacher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Request a (shared element) transition.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        // Window features must be requested before content is added, so this call comes after
        // requestFeature.
        setContentView(R.layout.imageview_activity)

        injectViews()

        val url = intent.extras!!.getString("URL")

        // An empty or missing URL closes the activity before anything is loaded.
        if (TextUtils.isEmpty(url)) {
            ActivityCompat.finishAfterTransition(this)
            return
        }

        val view = ButterKnife.findById<ImageView>(this, R.id.imageview)

        // Shared element transitions don't work without giving a transition name to an element.
        ViewCompat.setTransitionName(view, "imageview")

        Picasso.get().load(url).into(view, object : Callback {
            override fun onSuccess() {
                // Posting delays setup of the attacher to a later pass of the main thread, after
                // Picasso has set the drawable. update() then makes the attacher take the loaded
                // image into account.
                view.post(Runnable {
                    mAttacher = PhotoViewAttacher(view)
                    // A single tap anywhere on the image closes the activity with its exit
                    // transition.
                    mAttacher!!.setOnViewTapListener(OnViewTapListener { _, _, _ ->
                        ActivityCompat.finishAfterTransition(this@ImageViewActivity)
                    })

                    mAttacher!!.update()
                })
            }

            override fun onError(e: Exception?) {
                ActivityCompat.finishAfterTransition(this@ImageViewActivity)
            }
        })

        val btnShare = findViewById<View>(R.id.btn_share) as ImageView
        btnShare.setOnClickListener {
            if (view.drawable != null) {
                val bitmap = (view.drawable as BitmapDrawable).bitmap
                if (bitmap != null) {
                    val bmpUri = getLocalBitmapFile(bitmap)
                    // The authority is the package name plus ".provider", and FileProvider needs
                    // this to match a provider declared for the app.
                    val fileProviderAuthority = applicationContext.packageName + ".provider"
                    val uri = FileProvider.getUriForFile(this, fileProviderAuthority, bmpUri!!)

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the app that receives the share read the content URI without a storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    startActivity(Intent.createChooser(shareIntent, ""))
                }
            }
        }

        val layout = findViewById<View>(R.id.imageview_root) as LinearLayout
        // Pads the toolbar's top by the system window inset so it sits below the status bar.
        Insetter.setOnApplyInsetsListener(layout) { _, windowInsets, _ ->
            toolbar?.updatePadding(top = windowInsets.systemWindowInsetTop)
        }
    }

    // Returns the file where the bitmap is stored for sharing
    private fun getLocalBitmapFile(bmp: Bitmap): File? {
        // The file is assigned before writing. If an IOException occurs, the stack trace is
        // printed and this reference is still returned.
        var bmpUri: File? = null
        try {
            // Write the bitmap to a temporary file
            val file = File(externalCacheDir,
                    "share_image_" + System.currentTimeMillis() + ".png")
            bmpUri = file
            val out = FileOutputStream(file)
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    /**
     * The attacher is cleaned up before the transition finish, as it is in finish below.
     */
    override fun finishAfterTransition() {
        if (mAttacher != null) {
            mAttacher!!.cleanup()
        }
        super.finishAfterTransition()
    }

    override fun finish() {
        if (mAttacher != null) {
            mAttacher!!.cleanup()
        }
        super.finish()
    }
}
