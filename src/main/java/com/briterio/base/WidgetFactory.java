/*
 * Declares a factory that is set up with a Context through init and builds a View for a widget id,
 * parent and argument Bundle through build, alongside a set of widget id constants.
 */
package com.briterio.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface WidgetFactory {
    String CONTENT_VIEW = "content_view";
    String FEED_WIDGET = "feedwidget";
    String MINI_PLAYER_WIDGET = "miniplayer";
    String ARTIST_RECOMMENDATION_WIDGET = "artistrecommendationwidget";
    String ARTIST_MUSIC_WIDGET = "artistwidget";
    String FAVORITEPOISWIDGET = "favoritepois";
    String FRIENDFINDER_WIDGET = "friendfinder_widget";
    String MUSIC_POPUP = "musicpopup";
    String MAP_EXT_WIDGET = "map_extensions";
    String MUSIC_MORE_DIALOG = "musicmoredialog";
    String FEATURETOGGLE = "featuretoggle";
    String PROFILE_TICKETS_WIDGET = "profile_tickets_widget";

    void init(Context context);

    /**
     * How parentView and args are used is left to each implementation; the interface fixes only
     * the parameter and return types.
     */
    View build(final Context context, final String widgetId, final ViewGroup parentView, final Bundle args);
}
