/*
 * Shows a splash image for a fixed three seconds, then opens the next screen. The image is a
 * locally stored file for the current edition, if one exists, or a bundled default. While the
 * activity is started it listens for edition updates and retries the branded image until one has
 * loaded. When the timer ends it opens either the intake screen or the app's home activity,
 * passing on the launch intent's data and extras.
 */
package com.briterio.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.widget.AppCompatImageView
import co.selrania.android.application.util.ScreenUtils
import com.briterio.R
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.edition.model.database.entity.getSplashBgFile
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.view.IntakeActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SplashActivity : CoreActivity() {
    private var brandedSplashShown = false

    /**
     * Edition data can arrive after onCreate, so each update broadcast retries the load until a
     * branded image has succeeded once.
     */
    private val editionUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only load the branded splash if it hasn't been shown yet
            if (!brandedSplashShown) {
                loadBrandedSplashImage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash_activity)

        // Runs before onStart subscribes, so an edition that is already cached shows at once
        // without waiting for a broadcast.
        loadBrandedSplashImage()
    }

    override fun onStart() {
        super.onStart()
        dataProvider.subscribe(editionUpdateReceiver)
        // The timer restarts on each onStart, so returning to this screen waits a full three
        // seconds again.
        timer.start()
    }

    override fun onStop() {
        super.onStop()
        dataProvider.unsubscribe(editionUpdateReceiver)
        // Cancelling here stops navigation from firing while the activity is not visible.
        timer.cancel()
    }

    private fun loadBrandedSplashImage() {
        val dataProvider = DataProviders.from(this).get(EditionDataProvider::class.java)
        val edition = dataProvider.edition
        val parentEdition = dataProvider.parentEdition

        val widthPx = ScreenUtils.getWidthPx(this)
        // Asks for an image URL sized to the screen width and falls back to the parent edition's
        // splash image when the edition has none.
        var imageUrl = edition?.splash_image?.getUrl(widthPx)
        if (imageUrl == null) {
            imageUrl = parentEdition?.splash_image?.getUrl(widthPx)
        }

        // Without an edition there is no file, so the default drawable is shown.
        val bgFile = edition?.getSplashBgFile(this, imageUrl)

        val imgSplash = findViewById<AppCompatImageView>(R.id.imgSplash)

        // Only a file that already exists on disk is loaded; a missing file falls back to the
        // bundled background.
        if (bgFile != null && bgFile.exists()) {
            Picasso.get()
                    .load(bgFile)
                    .noFade()
                    .into(imgSplash, object : Callback {
                        override fun onSuccess() {
                            // Setting the flag stops later edition broadcasts from reloading the
                            // image.
                            brandedSplashShown = true
                            // Starts fully transparent and fades in over 400 ms.
                            imgSplash.alpha = 0f
                            imgSplash.animate().setDuration(400).alpha(1f).start()
                        }

                        override fun onError(e: Exception?) {

                        }
                    })
        } else {
            imgSplash.setImageResource(R.drawable.bg_splash)
        }
    }

    private val dataProvider: EditionDataProvider by lazy {
        DataProviders.from(this).get(EditionDataProvider::class.java)
    }

    /**
     * The tick interval equals the total time, so onTick does no work and onFinish runs once after
     * 3000 ms.
     */
    private val timer = object : CountDownTimer(3000, 3000) {
        override fun onTick(l: Long) {}
        override fun onFinish() {
            startNextActivity()
        }
    }

    private fun startNextActivity() {
        // Both branches forward the launch URI and extras and call finish, so Back does not return
        // to the splash.
        if (IntakeActivity.shouldShowIntake(this)) {
            val activity = Intent(this, IntakeActivity::class.java)
            activity.data = intent.data
            activity.putExtras(intent)
            startActivity(activity)
            finish()
        } else {
            // This local intent shadows the activity's intent property, so the launch intent has
            // to be read through getIntent().
            val intent = Intent(this, CoreApp.from(this).homeActivityClass)
            intent.putExtras(getIntent())
            intent.data = getIntent().data
            startActivity(intent)
            finish()
        }
    }

}
