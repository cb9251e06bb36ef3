/*
 * Holds one card as decoded from the cards API, in mutable fields whose names match the JSON keys,
 * except card_overview_image, which reads the card_image key. Fields keep their initializer values
 * when a key is absent, because Gson fills the object through the implicit no-argument
 * constructor. isActive decides whether the card is live now by parsing start_date and end_date
 * with one formatter shared in the companion and comparing them against the system clock.
 */
package com.briterio.cards.model.api

import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.database.entity.Tags
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("unused", "PropertyName")
class ApiCard : BaseEntity {
    /**
     * The numeric id as text, e.g. 42 becomes "42"; an unset id gives "0".
     */
    override fun getId(): String {
        return id.toString()
    }

    // region Properties

    @JvmField var id: Long = 0
    @JvmField var modified_at: String? = ""
    @JvmField var practical_id: Long = 0
    @JvmField var artist_id: Long = 0
    @JvmField var avatar: String? = null
    @JvmField var published: Boolean = true
    var styling: Styling? = null

    @JvmField var info_state = -1

    @JvmField var android_enabled: Boolean = true
    @JvmField var android_min_version: String? = null
    @JvmField var android_max_version: String? = null

    @JvmField var start_date: String? = null
    @JvmField var end_date: String? = null
    @JvmField var title: String? = null
    @JvmField var body: String? = null
    @JvmField var article_body: String? = null
    @JvmField var author: String? = null
    @JvmField var link: ItemLink? = null
    @JvmField var tag: String? = null
    @JvmField var tags: Tags? = null
    @JvmField var card_image_alignment: String? = null
    @SerializedName("card_image") @JvmField var card_overview_image: ImageSet? = null
    @JvmField var card_background_image: ImageSet? = null
    @JvmField var card_detail_image: ImageSet? = null
    var card_type: String? = null
    @JvmField var condition: String? = null
    @JvmField var styling_title_color: String? = null
    @JvmField var styling_body_color: String? = null
    @JvmField var styling_bg_color: String? = null
    @JvmField var action_tag: String? = null
    var deleted_at: String? = null
    var replace_artist: ArtistRef? = null
    var replace_artist_id: Int = 0
    @JvmField var instagram_id: Long = 0
    @JvmField var instagram_likes: Int = 0
    @JvmField var instagram_code: String? = null
    var instagram_dimensions: InstagramDimensions? = null
    @JvmField var instagram_type: String? = null
    @JvmField var instagram_aspectratio: Float = 0.toFloat()

    @JvmField var title_font_color: String? = null
    @JvmField var font_color: String? = null
    @JvmField var bg_color: String? = null
    @JvmField var social_link_name: String? = null
    /**
     * When the payload leaves them out, a card shows one visible item at a height ratio of 1 with
     * no snapping.
     */
    var items_visible: Int = 1
    var item_height_ratio: Float = 1f
    @JvmField var items_snap: Boolean = false
    var items: List<ApiCardSubItem>? = null
    @JvmField var instagram_video_uri: String? = null
    var news_feed_external_id: String? = null
    @JvmField var news_feed_external_url: String? = null
    @JvmField var priority: Int = 0

    /**
     * Every field is nullable with no default, since any key may be missing from a sub item.
     */
    data class ApiCardSubItem(
        val id: String?,
        val link: ItemLink?,
        val title: String?,
        val subtitle: String?,
        val image: ImageSet?,
        val modified_at: String?
    )
    // endregion

    // region Computed properties

    fun isActive(): Boolean {
        val gmtStartDate = this.start_date
        val gmtEndDate = this.end_date
        /**
         * The raw strings are logged before any check, so each call leaves a log line even for a
         * card missing a date.
         */
        ServiceProvider.get(LoggingService::class.java).log("Card", "start_date($gmtStartDate), end_date($gmtEndDate)");
        /**
         * A card missing either bound is never active.
         */
        if (gmtStartDate == null || gmtEndDate == null) {
            return false
        }
        val convertedStartDate: Date?
        val convertedEndDate: Date?
        try {
            // Both strings must match yyyy-MM-dd'T'HH:mm:ss followed by a numeric offset such as
            // +0000 for Z; any parse failure makes the card inactive.
            convertedStartDate = sDateFormat.parse(gmtStartDate)
            convertedEndDate = sDateFormat.parse(gmtEndDate)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log("Card", "Error parsing date: ${e.localizedMessage}");
            e.printStackTrace()
            return false
        }

        val currDate = System.currentTimeMillis()

        /**
         * Both bounds are exclusive: a card whose start equals the current millisecond is not yet
         * active, and one whose end equals it is no longer active.
         */
        return convertedStartDate != null && convertedEndDate != null && convertedStartDate.time < currDate && convertedEndDate.time > currDate
    }

    // endregion

    companion object {

        // region Statics

        private val sDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)

        // endregion
    }

    // region Sub types

    inner class Styling {
        /**
         * Each JSON key here equals its property name, so these annotations repeat the default
         * mapping.
         */
        @SerializedName("image_alignment") var image_alignment: String? = null;
        @SerializedName("body_color") var body_color: String? = null;
        @SerializedName("background_color") var background_color: String? = null;
        @SerializedName("title_color") var title_color: String? = null;
    }

    inner class ArtistRef {
        var id: Int = 0
    }


    inner class InstagramDimensions {
        var height: Int = 0
        var width: Int = 0
    }

    // endregion
}
