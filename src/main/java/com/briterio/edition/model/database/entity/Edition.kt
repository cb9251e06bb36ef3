/*
 * Holds one edition as decoded from the API, with its child editions. From the start and end
 * strings it works out where now falls and which children are still running. Both reads use the
 * clock at each call and share parse, so an unreadable date never throws. The extensions below
 * name cached image files per edition and URL.
 */
package com.briterio.edition.model.database.entity

import android.content.Context
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.orm.type.ImageSet
import java.io.File
import java.util.Calendar

/**
 * An edition of the festival as the API returns it, with its child editions.
 */
data class Edition(
    @JvmField var route_identifier: String? = null,
    var name: String? = null,
    var year: String? = null,
    var start_date: String? = null,
    var end_date: String? = null,
    var time_zone: String? = null,
    var partner_uri: String? = null,
    @JvmField var static_map_bg_color: String? = null,
    var static_map_image: ImageSet? = null,
    var playlist_uri: String? = null,
    var links: EditionLinks? = null,
    var dates: List<EditionDate>? = null,
    var edition_alias: String? = null,
    var children: List<Edition>? = null,
    var is_default_child: Boolean? = null,
    var splash_image: ImageSet? = null,
    var feed_background_image: ImageSet? = null,
    var feed_hero_image: ImageSet? = null,
    var sns_topic_arn: String? = null,
    var enabled_menu_items: List<EditionMenuItem>? = null,
    var more_header_image: ImageSet? = null,
    var more_header_link: ItemLink? = null,
    var has_segments: Boolean? = null,
    var has_profiles: Boolean? = null,
    var allowAddingTickets: Boolean? = null,
    var syncTicketsForLinkedAccount: Boolean? = null,
    var indoor_location_enabled: Boolean? = null
) {

    enum class State { UNKNOWN, BEFORE, DURING, AFTER }

    /**
     * Where now falls against the start and end date; UNKNOWN when either is missing or unreadable.
     */
    val currentState: State
        get() {
            val start = parse(start_date) ?: return State.UNKNOWN
            val end = parse(end_date) ?: return State.UNKNOWN
            // Read on every access, so the state moves from BEFORE to DURING to AFTER as time
            // passes, without reloading the edition.
            val now = Calendar.getInstance()

            return when {
                now.before(start) -> State.BEFORE
                now.after(end) -> State.AFTER
                else -> State.DURING
            }
        }

    /**
     * The children that have not ended yet; a child without a readable end date counts as active.
     */
    fun getActiveChildren(context: Context): List<Edition> {
        val now = Calendar.getInstance()
        // A child is dropped only when its end parses and lies strictly before now. An unreadable
        // end makes the expression null, and null != true keeps the child, as does an end equal to
        // now.
        return children.orEmpty().filter { child -> parse(child.end_date)?.before(now) != true }
    }

    private fun parse(date: String?): Calendar? = try {
        date?.let { ISO8601Date.ISO8601.toCalendar(it) }
    } catch (e: Exception) {
        null
    }
}

/**
 * Cached image files of an edition: one file per route identifier and image URL, or null without URL.
 */
fun Edition.getSplashBgFile(context: Context, url: String?): File? = imageFile(context, "splash", url)

fun Edition.getFeedBgFile(context: Context, url: String?): File? = imageFile(context, "feed_bg", url)

fun Edition.getFeedHeroFile(context: Context, url: String?): File? = imageFile(context, "feed_hero", url)

private fun Edition.imageFile(context: Context, kind: String, url: String?): File? {
    url ?: return null
    // externalCacheDir is null when shared storage is unavailable; the app's internal cache is
    // used then.
    val dir = context.externalCacheDir ?: context.cacheDir
    // The name joins kind, route identifier and the URL's hash in hex. A hash of 255 with kind
    // splash and route r gives splash_r_ff. A negative hash prints as eight hex digits, because
    // toHexString is unsigned. The same URL always maps to the same file.
    return File(dir, "${kind}_${route_identifier}_${Integer.toHexString(url.hashCode())}")
}

/**
 * The flag is nullable, and == true makes a missing value count as disabled.
 */
fun Edition.isIndoorLocationEnabled(context: Context): Boolean = indoor_location_enabled == true
