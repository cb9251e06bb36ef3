/*
 * Builds Spotify-related UI from a widget name. "featuretoggle", "artistrecommendationwidget" and
 * "artistwidget" inflate layouts without attaching them to parentView, so the caller has to add
 * the returned view. "musicpopup" shows a dialog and returns null, and unknown names also give
 * null.
 */
package com.briterio.spotify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.briterio.base.CoreApp
import com.briterio.musicplayer.view.ArtistWidgetView
import com.briterio.spotify.view.SpotifyRecommendationDetailView

class WidgetFactory: com.briterio.base.WidgetFactory {

    /**
     * Nothing needs preparing, so init is empty.
     */
    override fun init(context: Context) {

    }

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {

        val layoutInflater = LayoutInflater.from(context)

        return when(widget) {

            "musicpopup" -> {

                // The dialog is shown right away. OK opens the app's settings path through
                // CoreApp's URI builder, and cancel only dismisses.
                AlertDialog.Builder(context, R.style.AppDialog)
                    .setTitle(R.string.authenticate_spotify_alert_notify_title)
                    .setMessage(R.string.authenticate_spotify_alert_notify_body)
                    .setPositiveButton(R.string.general_alert_btn_ok) { dialog, which ->

                        CoreApp.from(context).open(context, CoreApp.from(context).uriBuilder.setPath("settings").build())
                    }
                    .setNegativeButton(R.string.authenticate_spotify_alert_notify_btn_cancel, null)
                    .show()

                // The dialog is already on screen, so there is no view to hand back.
                null
            }
            "featuretoggle" -> layoutInflater.inflate(R.layout.spotify_btn_featuretoggle, parentView, false)

            "artistrecommendationwidget" -> (layoutInflater.inflate(R.layout.spotify_view_artistrecommendation_widget, parentView, false) as SpotifyRecommendationDetailView)
                    .apply {
                        // The artist name is null when params or its artistName key is missing.
                        setSuggestionArtistName(params?.getString("artistName"))
                    }

            "artistwidget" -> (layoutInflater.inflate(R.layout.spotify_view_artistwidget, parentView, false) as ArtistWidgetView)
                .apply {
                    // The whole Bundle, possibly null, is passed to the view to read itself.
                    setParams(params)
                }

            else -> null
        }
    }
}
