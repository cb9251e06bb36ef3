/*
 * Maps each screen event to a fixed event name and a set of named values. Every public method
 * passes its values to track, which builds a fresh Bundle, converts each value by its type and
 * hands it to the environment's logEvent, where the edition, language and any extras of the
 * environment are added. The nested enums fix the allowed values of some events, and they are sent
 * as their lowercase names. Parameter order differs between methods, so arguments must follow each
 * method's own names.
 */
package com.briterio.base.analytics

import android.os.Bundle

/**
 * The events the screens report. Each goes, with its values, to the trackers of the analytics
 * environment.
 */
class BriterioAnalytics(private val environment: AnalyticsEnvironment) {
    /**
     * Each constant is sent as its lowercase name, e.g. UNKNOWN_ERROR as "unknown_error".
     */
    enum class AccountLoginFailedLoginError { UNKNOWN_ERROR }
    enum class DynamicMapSwitchModeMode { MAP }
    enum class MenuMoreHeaderSelectedLinkType { NONE, LINK, BROWSER_LINK, EXTERNAL_APP, INTERNAL_LINK }
    enum class MusicplayerNextScreenName { PLAYLIST }
    enum class MusicplayerPreviousScreenName { PLAYLIST }
    enum class PermissionAcceptedPermissionType { LOCATION }
    enum class PermissionDeclinedPermissionType { LOCATION }
    enum class ScheduleOrientationChangedOrientation { PORTRAIT, LANDSCAPE }
    enum class ScreenName { POI_LIST_TAB }
    enum class TicketAddFailedError { UNKNOWN_ERROR }
    enum class WalletAddFailedError { UNKNOWN_ERROR }
    enum class TutorialViewScreenName { CALENDAR, FAVOURITES, LINEUP, MAP, POI_LIST, REORDER, SCHEDULE }

    /**
     * The pairs keep the order they are given in, and their keys are the names the trackers
     * receive.
     */
    private fun track(event: String, vararg values: Pair<String, Any?>) {
        val params = Bundle()
        for ((key, value) in values) {
            // Only Int goes as a number, widened to Long; any other number, Boolean or object goes
            // as its toString, so a Long 7 arrives as the text "7" while an Int 7 arrives as the
            // number 7.
            when (value) {
                // A null value leaves its key out entirely instead of sending an empty string.
                null -> {}
                is Int -> params.putLong(key, value.toLong())
                is Enum<*> -> params.putString(key, value.name.lowercase())
                else -> params.putString(key, value.toString())
            }
        }
        // The environment adds its own keys to this same Bundle before sending.
        environment.logEvent(event, params)
    }

    /**
     * This and the following events have no values of their own; the Bundle holds only what the
     * environment adds.
     */
    fun trackAcceptTermsConditions() = track("accept_terms_conditions")

    fun trackAccountLoginView() = track("account_login_view")

    fun trackAccountLoginViewClose() = track("account_login_view_close")

    fun trackAlbumsView() = track("albums_view")

    fun trackArtistsView() = track("artists_view")

    fun trackChatbotClose() = track("chatbot_close")

    fun trackEmergencyButtonView() = track("emergency_button_view")

    fun trackLocationPermissionView() = track("location_permission_view")

    fun trackMenuMoreView() = track("menu_more_view")

    fun trackNotificationsView() = track("notifications_view")

    fun trackPlaylistsView() = track("playlists_view")

    fun trackProfileFormFilledIn() = track("profile_form_filled_in")

    fun trackProfileFormView() = track("profile_form_view")

    fun trackScheduleEditStageSelect() = track("schedule_edit_stage_select")

    fun trackSettingsView() = track("settings_view")

    fun trackSponsorsView() = track("sponsors_view")

    fun trackStagesView() = track("stages_view")

    fun trackStaticMapView() = track("static_map_view")

    fun trackTermsConditionsView() = track("terms_conditions_view")

    fun trackTicketsView() = track("tickets_view")

    fun trackWalletsView() = track("wallets_view")

    /**
     * A null version leaves its key out; the battery level is sent as a Long, e.g. 85 as 85L.
     */
    fun trackAppLaunch(version: String?, batteryLevel: Int) = track("app_launch", "version" to version, "battery_level" to batteryLevel)

    /**
     * Sends the same values as app_launch; only the event name tells start, foreground and
     * background apart.
     */
    fun trackAppForeground(version: String?, batteryLevel: Int) = track("app_foreground", "version" to version, "battery_level" to batteryLevel)

    fun trackAppBackground(version: String?, batteryLevel: Int) = track("app_background", "version" to version, "battery_level" to batteryLevel)

    /**
     * A null old version is left out, so only new_version is sent.
     */
    fun trackAppVersionUpdated(newVersion: String?, oldVersion: String?) = track("app_version_updated", "new_version" to newVersion, "old_version" to oldVersion)

    /**
     * AppNotificationManager calls this with the push id as text and the type "push",
     * "region_enter" or "region_exit".
     */
    fun trackPushNotificationReceived(notificationId: String?, type: String?, title: String?, source: String?) = track("push_notification_received", "notification_id" to notificationId, "type" to type, "title" to title, "source" to source)

    /**
     * Main-menu selections; the more menu has its own event below with the same keys.
     */
    fun trackMenuItemSelected(menuItemId: String?, menuItemTitle: String?) = track("menu_item_selected", "menu_item_id" to menuItemId, "menu_item_title" to menuItemTitle)

    fun trackMenuMoreItemSelected(menuItemId: String?, menuItemTitle: String?) = track("menu_more_item_selected", "menu_item_id" to menuItemId, "menu_item_title" to menuItemTitle)

    /**
     * linkType goes in lowercase, e.g. BROWSER_LINK as "browser_link"; a null url is left out.
     */
    fun trackMenuMoreHeaderSelected(linkType: MenuMoreHeaderSelectedLinkType, url: String?) = track("menu_more_header_selected", "link_type" to linkType, "url" to url)

    /**
     * The login events share the provider key, so start, success and failure of one provider can
     * be matched.
     */
    fun trackAccountLoginStart(provider: String?) = track("account_login_start", "provider" to provider)

    fun trackAccountLoginSuccess(provider: String?) = track("account_login_success", "provider" to provider)

    /**
     * The only error that can be sent is "unknown_error".
     */
    fun trackAccountLoginFailed(provider: String?, loginError: AccountLoginFailedLoginError) = track("account_login_failed", "provider" to provider, "login_error" to loginError)

    /**
     * Name comes first, then id, here and in the detail and selection events below.
     */
    fun trackAlbumDetailView(albumName: String?, albumId: String?) = track("album_detail_view", "album_name" to albumName, "album_id" to albumId)

    fun trackArtistDetailView(artistName: String?, artistId: String?) = track("artist_detail_view", "artist_name" to artistName, "artist_id" to artistId)

    fun trackPerformanceSelected(performanceName: String?, performanceId: String?) = track("performance_selected", "performance_name" to performanceName, "performance_id" to performanceId)

    fun trackPlaylistDetailView(playlistName: String?, playlistId: String?) = track("playlist_detail_view", "playlist_name" to playlistName, "playlist_id" to playlistId)

    fun trackNotificationDetailView(notificationTitle: String?, notificationId: String?) = track("notification_detail_view", "notification_title" to notificationTitle, "notification_id" to notificationId)

    fun trackStageDetailView(stageName: String?, stageId: String?) = track("stage_detail_view", "stage_name" to stageName, "stage_id" to stageId)

    fun trackPoiSelected(poiName: String?, poiId: String?) = track("poi_selected", "poi_name" to poiName, "poi_id" to poiId)

    fun trackPoiBookmarkAdd(poiName: String?, poiId: String?) = track("poi_bookmark_add", "poi_name" to poiName, "poi_id" to poiId)

    fun trackPoiBookmarkRemove(poiName: String?, poiId: String?) = track("poi_bookmark_remove", "poi_name" to poiName, "poi_id" to poiId)

    fun trackSponsorSelected(sponsorName: String?, sponsorId: String?) = track("sponsor_selected", "sponsor_name" to sponsorName, "sponsor_id" to sponsorId)

    /**
     * Here the id comes before the title, the reverse of the name-and-id pairs above.
     */
    fun trackPracticalView(practicalId: String?, practicalTitle: String?) = track("practical_view", "practical_id" to practicalId, "practical_title" to practicalTitle)

    /**
     * Both the id and the identifier are sent as text.
     */
    fun trackTicketSelected(ticketId: String?, ticketIdentifier: String?) = track("ticket_selected", "ticket_id" to ticketId, "ticket_identifier" to ticketIdentifier)

    fun trackWalletSelected(walletId: String?, walletIdentifier: String?) = track("wallet_selected", "wallet_id" to walletId, "wallet_identifier" to walletIdentifier)

    /**
     * The user POI is sent by its name and its category id, not by an id of its own.
     */
    fun trackUserPoiDeleted(userPoiName: String?, categoryId: String?) = track("user_poi_deleted", "user_poi_name" to userPoiName, "category_id" to categoryId)

    fun trackUserPoiSelected(userPoiName: String?, categoryId: String?) = track("user_poi_selected", "user_poi_name" to userPoiName, "category_id" to categoryId)

    fun trackUserPoiShared(userPoiName: String?, categoryId: String?) = track("user_poi_shared", "user_poi_name" to userPoiName, "category_id" to categoryId)

    /**
     * Sends the code and the raw input as given.
     */
    fun trackTicketAddValidation(code: String?, input: String?) = track("ticket_add_validation", "code" to code, "input" to input)

    fun trackWalletAddValidation(code: String?, input: String?) = track("wallet_add_validation", "code" to code, "input" to input)

    fun trackArtistClickSocialLink(artistName: String?, artistId: String?, link: String?) = track("artist_click_social_link", "artist_name" to artistName, "artist_id" to artistId, "link" to link)

    fun trackCardSelected(cardId: String?, cardTitle: String?, cardType: String?) = track("card_selected", "card_id" to cardId, "card_title" to cardTitle, "card_type" to cardType)

    /**
     * The calendar, line-up and schedule events, both view and pick-day, all send the same three
     * day values.
     */
    fun trackCalendarView(dayId: String?, dayName: String?, date: String?) = track("calendar_view", "day_id" to dayId, "day_name" to dayName, "date" to date)

    fun trackCalendarPickDay(dayId: String?, dayName: String?, date: String?) = track("calendar_pick_day", "day_id" to dayId, "day_name" to dayName, "date" to date)

    fun trackLineupView(dayId: String?, dayName: String?, date: String?) = track("lineup_view", "day_id" to dayId, "day_name" to dayName, "date" to date)

    fun trackLineupPickDay(dayId: String?, dayName: String?, date: String?) = track("lineup_pick_day", "day_id" to dayId, "day_name" to dayName, "date" to date)

    fun trackScheduleView(dayId: String?, dayName: String?, date: String?) = track("schedule_view", "day_id" to dayId, "day_name" to dayName, "date" to date)

    fun trackSchedulePickDay(dayId: String?, dayName: String?, date: String?) = track("schedule_pick_day", "day_id" to dayId, "day_name" to dayName, "date" to date)

    /**
     * The email is sent as a plain string value along with the code and identifier.
     */
    fun trackTicketAddSuccess(code: String?, email: String?, identifier: String?) = track("ticket_add_success", "code" to code, "email" to email, "identifier" to identifier)

    fun trackWalletAddSuccess(code: String?, email: String?, identifier: String?) = track("wallet_add_success", "code" to code, "email" to email, "identifier" to identifier)

    /**
     * Both the performance and its artist are sent, each by name and id.
     */
    fun trackPerformanceBookmarkAdd(performanceName: String?, performanceId: String?, artistName: String?, artistId: String?) = track("performance_bookmark_add", "performance_name" to performanceName, "performance_id" to performanceId, "artist_name" to artistName, "artist_id" to artistId)

    fun trackPerformanceBookmarkRemove(performanceName: String?, performanceId: String?, artistName: String?, artistId: String?) = track("performance_bookmark_remove", "performance_name" to performanceName, "performance_id" to performanceId, "artist_name" to artistName, "artist_id" to artistId)

    /**
     * itemType is free text, unlike the enum-typed values below.
     */
    fun trackAlbumItemSelected(albumName: String?, albumId: String?, itemTitle: String?, itemId: String?, itemType: String?) = track("album_item_selected", "album_name" to albumName, "album_id" to albumId, "item_title" to itemTitle, "item_id" to itemId, "item_type" to itemType)

    /**
     * Sent in lowercase, e.g. POI_LIST becomes "poi_list".
     */
    fun trackTutorialView(screenName: TutorialViewScreenName) = track("tutorial_view", "screen_name" to screenName)

    /**
     * Both permission events can only send "location".
     */
    fun trackPermissionAccepted(permissionType: PermissionAcceptedPermissionType) = track("permission_accepted", "permission_type" to permissionType)

    fun trackPermissionDeclined(permissionType: PermissionDeclinedPermissionType) = track("permission_declined", "permission_type" to permissionType)

    /**
     * Only "map" can be sent.
     */
    fun trackDynamicMapSwitchMode(mode: DynamicMapSwitchModeMode) = track("dynamic_map_switch_mode", "mode" to mode)

    /**
     * Sends "portrait" or "landscape".
     */
    fun trackScheduleOrientationChanged(orientation: ScheduleOrientationChangedOrientation) = track("schedule_orientation_changed", "orientation" to orientation)

    /**
     * Sends "poi_list_tab" as the screen name with a free-form screen id.
     */
    fun trackScreen(screenName: ScreenName, screenId: String?) = track("screen", "screen_name" to screenName, "screen_id" to screenId)

    /**
     * The next and previous events can only name the screen "playlist".
     */
    fun trackMusicplayerNext(screenName: MusicplayerNextScreenName, artistName: String?, trackTitle: String?) = track("musicplayer_next", "screen_name" to screenName, "artist_name" to artistName, "track_title" to trackTitle)

    fun trackMusicplayerPrevious(screenName: MusicplayerPreviousScreenName, artistName: String?, trackTitle: String?) = track("musicplayer_previous", "screen_name" to screenName, "artist_name" to artistName, "track_title" to trackTitle)

    /**
     * The code goes with the only error these events allow, "unknown_error".
     */
    fun trackTicketAddFailed(code: String?, error: TicketAddFailedError) = track("ticket_add_failed", "code" to code, "error" to error)

    fun trackWalletAddFailed(code: String?, error: WalletAddFailedError) = track("wallet_add_failed", "code" to code, "error" to error)

    fun trackDynamicMapMapView(mapId: String?) = track("dynamic_map_map_view", "map_id" to mapId)

    /**
     * The selection, call and text events carry the same code, so they can be joined.
     */
    fun trackEmergencyButtonSelected(code: String?) = track("emergency_button_selected", "code" to code)

    fun trackEmergencyButtonStartCall(code: String?) = track("emergency_button_start_call", "code" to code)

    fun trackEmergencyButtonStartText(code: String?) = track("emergency_button_start_text", "code" to code)

    /**
     * regionId is untyped: an Int goes as a number, anything else as text.
     */
    fun trackRegionOnEnter(regionId: Any?, regionName: String?) = track("region_on_enter", "region_id" to regionId, "region_name" to regionName)

    fun trackRegionOnExit(regionId: Any?, regionName: String?) = track("region_on_exit", "region_id" to regionId, "region_name" to regionName)
}
