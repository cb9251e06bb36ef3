/*
 * Keeps the app's edition data in step with the server. sync fetches the configured edition, fills
 * each active child's missing fields from the parent and starts background downloads of splash,
 * feed and map images. It then stores the edition in EditionStore and broadcasts ACTION. Callers
 * read the result through edition and parentEdition, change the choice with selectEdition, and
 * hear about new data or maps by subscribing receivers through LocalBroadcastManager. onCreate
 * must run first, because the service and the lateinit store are only set there.
 */
package com.briterio.edition.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.AsyncTask
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.utils.StorageUtils

import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.api.EditionService
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.edition.model.database.entity.getFeedBgFile
import com.briterio.edition.model.database.entity.getFeedHeroFile
import com.briterio.edition.model.database.entity.getSplashBgFile

import java.io.File

class EditionDataProvider : DBDataProvider() {

    /**
     * Set in onCreate; sync dereferences it with !!, so a sync before onCreate ends in the catch
     * below and stores nothing.
     */
    private var mEditionService: EditionService? = null
    lateinit var mEditionStore: EditionStore
        private set

    override fun onCreate(context: Context) {
        super.onCreate(context)

        mEditionService = Api.get(this.context).create(EditionService::class.java)
        mEditionStore = EditionStore(context)
    }

    /**
     * Private preferences file named after this class; syncMap keeps the last downloaded map URL
     * for each route identifier here.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(javaClass.name, Context.MODE_PRIVATE)

    /**
     * The edition the user is on, which is either the parent or one of its children, resolved by
     * EditionStore from the stored selection id.
     */
    val edition: Edition?
        get() {
            return mEditionStore.selectedEdition
        }


    /**
     * The whole stored tree as last saved by sync, whichever child is selected.
     */
    val parentEdition: Edition?
        get() {
            return mEditionStore.editionData
        }

    /**
     * Reading shouldSelectEdition can itself write a selection for a single active child or a
     * default child, so this call may change the stored choice before answering.
     */
    fun hasSelectedEdition(): Boolean {
        return mEditionStore.editionData != null && !mEditionStore.shouldSelectEdition
    }

    /**
     * Saves the choice first, then points DatabaseStorage at the edition for the app's current
     * locale.
     */
    fun selectEdition(edition: Edition) {
        mEditionStore.setSelectedEdition(edition)
        DatabaseStorage.select(edition, CoreApp.from(context).currentLocale)
    }

    fun subscribeOnMap(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, MAP_INTENT_FILTER)
    }

    fun unsubscribeOnMap(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun subscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }


    /**
     * Any exception while fetching or walking the children ends the sync with nothing stored and
     * no broadcast; map failures are swallowed per edition so the rest still proceeds.
     */
    fun sync() {
        val festival = Api.festival(context)
        val editionIdentifier = Api.edition(context)

        var edition: Edition? = null
        try {
            edition =
               mEditionService!!.edition(festival, editionIdentifier, null, Api.userSegmentToken(context)).execute().body()
            // An empty response leaves the stored edition untouched.
            if (edition == null) return


            var children = edition.getActiveChildren(context)


            // Children with this route identifier are left out of the defaulting and downloads
            // below.
            children = children.filter { it.route_identifier != "maptest2017" }
            for (child in children.toMutableList()) {
                // Each child takes any field it leaves null from the parent, so a child only needs
                // to send what differs; a child with no time_zone, for example, takes the
                // parent's.
                if (child.name == null) child.name = edition.name
                if (child.year == null) child.year = edition.year
                if (child.start_date == null) child.start_date = edition.start_date
                if (child.end_date == null) child.end_date = edition.end_date
                if (child.time_zone == null) child.time_zone = edition.time_zone
                if (child.partner_uri == null) child.partner_uri = edition.partner_uri
                if (child.static_map_bg_color == null) child.static_map_bg_color =
                    edition.static_map_bg_color
                if (child.static_map_image == null) child.static_map_image =
                    edition.static_map_image
                if (child.playlist_uri == null) child.playlist_uri = edition.playlist_uri
                if (child.links == null) child.links = edition.links
                if (child.dates == null) child.dates = edition.dates
                if (child.edition_alias == null) child.edition_alias = edition.edition_alias
                if (child.route_identifier == null) child.route_identifier =
                    edition.route_identifier

                // Download splash and feed images of edition
                syncSplashAndFeedImages(child)
                // Wrapped on its own so one child's map failure doesn't skip the remaining
                // children.
                try {

                    // Download map image of edition.
                    syncMap(child)
                } catch (ignored: Exception) {
                }


            }

        } catch (ignored: Exception) {
            return
        }


        if (edition == null) return

        // Download splash and feed images of edition
        syncSplashAndFeedImages(edition)

        try {
            // Download map image of edition.
            syncMap(edition)
        } catch (ignored: Exception) {
        }


        // The lock lives in the companion and is shared by every instance, so concurrent syncs
        // can't interleave storing the data and the selection with the broadcast.
        synchronized(editionLock) {
            mEditionStore.editionData = edition

            // With no children the parent is the only choice, so it is selected right away;
            // otherwise the choice is left to EditionStore.shouldSelectEdition.
            if (edition!!.children == null || edition.children!!.isEmpty()) {
                selectEdition(edition)
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION))
        }
    }

    /**
     * Resolves each image URL for the device's pixel width, and its target file, on the calling
     * thread, then downloads on a new thread.
     */
    private fun syncSplashAndFeedImages(edition: Edition) {
        val screenWidth = ScreenUtils.getWidthPx(context)

        val splashScreenImgUrl = edition.splash_image?.getUrl(screenWidth)
        val feedBackgroundlImgUrl = edition.feed_background_image?.getUrl(screenWidth)
        val feedHeroImgUrl = edition.feed_hero_image?.getUrl(screenWidth)

        val splashScreenImg = edition.getSplashBgFile(context, splashScreenImgUrl)
        val defaultFeedBackgroundImg = edition.getFeedBgFile(context, feedBackgroundlImgUrl)
        val defaultFeedHeroImg = edition.getFeedHeroFile(context, feedHeroImgUrl)

        Thread {
            try {
                // The let yields false only when a URL exists and the file is missing or empty; a
                // null URL yields null, so nothing is fetched.
                if (splashScreenImgUrl?.let { splashScreenImg!!.exists() && splashScreenImg.length() != 0L } == false) {
                    StorageUtils.download(splashScreenImgUrl, splashScreenImg)

                }
                if (feedBackgroundlImgUrl?.let { defaultFeedBackgroundImg!!.exists() && defaultFeedBackgroundImg.length() != 0L } == false) {
                    StorageUtils.download(feedBackgroundlImgUrl, defaultFeedBackgroundImg)
                }
                if (feedHeroImgUrl?.let { defaultFeedHeroImg!!.exists() && defaultFeedHeroImg.length() != 0L } == false) {
                    StorageUtils.download(feedHeroImgUrl, defaultFeedHeroImg)
                }
            } catch (ignored: Exception) {
            }
        }.start()


    }


    private fun syncMap(edition: Edition) {

        // One cached PNG per route identifier, so the parent and each child keep separate map
        // files.
        val file = File(
            context.externalCacheDir!!.path + "/basic_map_" + edition.route_identifier + ".png"
        )
        val url: String

        // With no map image, the stale file is removed and MAP_ACTION still fires so listeners can
        // drop the map.
        if (edition.static_map_image == null || edition.static_map_image!!.isEmpty()) {
            file.delete()
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MAP_ACTION))
            return

        } else {
            url = edition.static_map_image!!.getUrl(ScreenUtils.getWidthPx(context))
        }

        // If url and filename didn't change, don't download it again
        val mapUrlKey = "basic_map_url_" + edition.route_identifier
        // Skips the download only when the file exists and the stored URL matches; a new screen
        // width or image gives a new URL and a fresh download.
        if (file.exists() && TextUtils.equals(prefs.getString(mapUrlKey, null), url)) return

        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                // The URL is recorded and listeners told only after a successful download, so a
                // failed one is tried again on the next sync.
                if (StorageUtils.download(url, file)) {
                    prefs.edit().putString(mapUrlKey, url).apply()
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MAP_ACTION))
                }
                return null
            }
        }.execute()
    }

    private val hasMapKey: String
        get() = HASMAP + "_" + edition?.route_identifier

    /**
     * Looks only in the selected edition's dates, comparing each id's string form with the given
     * id; a null id or no dates gives null.
     */
    fun findEditionDate(id: String?): EditionDate? {
        val s = mEditionStore.selectedEdition
        if (s != null && s.dates != null) {

            for (editionDate in s.dates!!) {
                if (editionDate.id.toString() == id) return editionDate
            }
        }
        return null
    }

    companion object {

        private val editionLock = Any()

        private val HASMAP = "hasmap"

        val ACTION = EditionDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)

        val MAP_ACTION = EditionDataProvider::class.java.name
        val MAP_INTENT_FILTER = IntentFilter(MAP_ACTION)
    }
}
