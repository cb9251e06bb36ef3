/*
 * Binds an Instagram Card into its inflated card view and makes its parts tappable. onBind stores
 * the card, writes a relative timestamp and builds the body text: the handle comes first, then
 * padding, then the card text with every hashtag styled and tappable. It then shows the overview
 * image with either a video-play action or a post link. Taps on the handle, hashtags or post image
 * go through openInstagram, while a tap anywhere else on the card is tracked and passed to the
 * inherited openUri with the card that onBind stored.
 */
package com.briterio.feed.viewholder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.text.SpannableStringBuilder
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.edition.model.database.entity.EditionLinks
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardInstagramBinding
import com.squareup.picasso.Picasso

import java.util.Calendar
import java.util.regex.Pattern

/**
 * Specific view holder for displaying an Instagram [Card].
 */
class InstagramCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    /**
     * View binding for the card layout, created once per holder and reused on every onBind.
     */
    private var binding = FeedCardInstagramBinding.bind(itemView)

    init {
        // Set the click listener
        itemView.setOnClickListener(this)
        // Keep the foreground border as tall as the card
        itemView.afterLayout { binding.foregroundBorder.setHeight(height) }
    }

    /**
     * The card must be stored first, because onClick reads this field later to open it.
     */
    override fun onBind(card: Card) {
        // Set the card this view holder is representing.
        this.card = card

        // Keep a reference to the context
        val context = itemView.context

        // Load the timestamp
        setTimestamp(card)

        // Resolve the Instagram handle from the edition links, falling back to the app name
        val edition = DataProviders.from(context).get(EditionDataProvider::class.java).edition
        val editionLinks: EditionLinks? = edition?.links;
        // The !! cannot fail: the first branch runs only for non-empty, and so non-null, values,
        // and getString returns a non-null string.
        val instagramUser = when {
            (editionLinks != null && !TextUtils.isEmpty(editionLinks.instagram_user)) -> editionLinks.instagram_user
            else -> context.getString(R.string.applicationName)
        }!!

        // A missing body becomes empty text, so the matcher and builder below still run and simply
        // find no hashtags.
        val body = card.body ?: ""

        // Conctruct full instagram card body
        val bodyBuilder = SpannableStringBuilder(context, instagramUser)
        // The span covers the whole handle, which at this point is the builder's entire text.
        bodyBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val uri = Uri.parse("https://instagram.com/${instagramUser}")
                openInstagram(uri, context)
            }

            // Left empty so the span does not repaint the text with the default link color and
            // underline, which keeps the styling from applyStyle.
            override fun updateDrawState(ds: TextPaint) {}
        }, 0, instagramUser.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // This must run before the padding is appended: all-caps can only apply while the range
        // 0..length still covers the whole builder.
        applyStyle(context, bodyBuilder, R.style.cards_instagram_handle, 0, instagramUser.length)
        bodyBuilder.appendPaddingDp(8)


        // Find the hashtags in the body

        val pattern = Pattern.compile("#([A-Za-z0-9_-]+)")
        val matcher = pattern.matcher(body)

        // A separate builder is used so that matcher offsets index straight into it, with no shift
        // for the handle and padding in front.
        val newBodyBuilder = SpannableStringBuilder(context, body)

        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            val raw = matcher.group()
            val hashtag = raw.substring(1)

            applyStyle(context, newBodyBuilder, R.style.cards_instagram_tags, start, end)
            // The underline is added here because this span's updateDrawState also draws nothing.
            newBodyBuilder.underline(start, end)

            newBodyBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val uri = Uri.parse("https://instagram.com/explore/tags/${hashtag}")
                    openInstagram(uri, context)
                }

                override fun updateDrawState(ds: TextPaint) {}
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The styled hashtags and their click spans are appended after the handle and padding.
        bodyBuilder.append(newBodyBuilder)

        // Without a LinkMovementMethod, touches never reach the ClickableSpans.
        binding.txtBody.movementMethod = LinkMovementMethod()
        binding.txtBody.text = bodyBuilder.build()


        // Set the image if there is one
        val imageUrl = card.card_overview_image?.getUrl(ScreenUtils.getWidthPx(context))

        // The image is requested at the screen width in pixels. When no URL is available, the
        // image view is hidden instead.
        if (imageUrl != null) {
            binding.imgImageBody.setAspectRatio(card.instagram_aspectratio)
            binding.imgImageBody.visibility = View.VISIBLE
            Picasso.get().load(imageUrl).into(binding.imgImageBody)

            // Only a card whose type is exactly "video" and that has a video URI gets the play
            // overlay. Any other card opens its post by instagram_code.
            if (TextUtils.equals("video", card.instagram_type) && !TextUtils.isEmpty(card.instagram_video_uri)) {

                binding.imgBtnPlay.visibility = View.VISIBLE

                binding.imgImageBody.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Setting a video MIME type lets the system pick any installed video player.
                    intent.setDataAndType(Uri.parse(card.instagram_video_uri), "video/*");
                    it.context.startActivity(intent)
                }
            } else {
                binding.imgBtnPlay.visibility = View.GONE
                binding.imgImageBody.setOnClickListener {
                    val uri = Uri.parse("https://instagram.com/p/${card.instagram_code}")
                    openInstagram(uri, context)
                }

            }
        } else {
            binding.imgImageBody.visibility = View.GONE
        }


    }


    /**
     * This first tries the Instagram app package. If no activity in that package handles the URI,
     * it starts the same VIEW intent with no package set, so any app that handles the link can
     * open it.
     */
    private fun openInstagram(uri: Uri, context: Context) {
        val likeIng = Intent(Intent.ACTION_VIEW, uri)
        likeIng.setPackage("com.instagram.android")
        try {
            context.startActivity(likeIng)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Applies the text size, color, all caps and typeface of the given style to the range.
     */
    private fun applyStyle(context: Context, body: SpannableStringBuilder, style: Int, start: Int, end: Int) {
        // If the style does not set a size or color, the defaults are 12dp and white.
        val typeface = StyleUtil.getStringFromStyle(context, style, R.attr.typeface)
        val textSize = StyleUtil.getDimenFromStyle(context, style, android.R.attr.textSize, ScreenUtils.dp2px(context, 12f).toInt())
        val textColor = StyleUtil.getColorFromStyle(context, style, android.R.attr.textColor, Color.WHITE)
        // All-caps counts as on only when StyleUtil returns -1. The default of 0 leaves it off.
        val textAllCaps = StyleUtil.getIntFromStyle(context, style, android.R.attr.textAllCaps, 0) == -1

        body.textSize(0, textSize.toInt(), start, end)
        body.color(textColor, start, end);

        if (textAllCaps) {
            // All caps only supports full body
            if (start == 0 && (end == -1 || end == body.build().length)) {
                body.toUpperCase()
            }
        }

        if (typeface != null) {
            body.setTypeface(typeface, start, end)
        }
    }


    /**
     * The largest unit with a non-zero whole count wins. For example, 90 minutes gives 0 days,
     * then 1 hour, so the text is "1" plus the hour suffix. A missing or unparsable start date
     * throws, and txtTime stays as it was.
     */
    private fun setTimestamp(card: Card) {

        try {

            val startDate = card.start_date!!

            val instant = ISO8601Date.ISO8601.toCalendar(startDate)

            val now = Calendar.getInstance()

            val diffMillis = (now.timeInMillis - instant.timeInMillis)

            // 86,400,000 fits in an Int. Because diffMillis is a Long, the division is done in
            // Long.
            val dayInMillis = 24 * 60 * 60 * 1000

            val diffDays: Long = (diffMillis / dayInMillis)
            if (diffDays > 0) {
                binding.txtTime.text = "${diffDays}${itemView.context.getString(R.string.general_units_time_d)}"
                return
            }

            val hourInMillis = 60 * 60 * 1000

            val diffHours: Long = (diffMillis / hourInMillis)
            if (diffHours > 0) {
                binding.txtTime.text = "${diffHours}${itemView.context.getString(R.string.general_units_time_h)}"
                return
            }

            val minInMillis = 60 * 1000

            val diffMinutes: Long = (diffMillis / minInMillis)
            if (diffMinutes > 0) {
                binding.txtTime.text = "${diffMinutes}${itemView.context.getString(R.string.general_units_time_m)}"
                return
            }

            var diffSeconds = (diffMillis / 1000)
            // A start date in the future gives a negative difference, which skips every unit above
            // and is shown as 0 seconds.
            if (diffSeconds < 0) {
                diffSeconds = 0
            }
            binding.txtTime.text = "${diffSeconds}${itemView.context.getString(R.string.general_units_time_s)}"

        } catch (ignored: Exception) {
        }

    }

    override fun onClick(v: View) {
        trackOnClick()
        // Copying the mutable property into a local value lets the null check smart-cast it.
        val card = card
        if (card != null) {
            openUri(v.context, card)
        }
    }

    /**
     * Instagram URIs are never offered for opening in a webview.
     */
    override fun supportsOpeningInWebview(uri: String?): Boolean = false

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): InstagramCardViewHolder {
            // Inflating with attachToRoot set to false takes layout params from the parent but
            // leaves the parent's adapter to attach the view.
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.feed_card_instagram, parent, false)
            return InstagramCardViewHolder(view)
        }
    }
}
