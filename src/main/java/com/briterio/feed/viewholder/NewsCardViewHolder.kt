/*
 * Binds a news card into its inflated layout, showing a title, a body, a day-and-month date in the
 * app's locale, a read-more link and an overview image loaded with Picasso. `from` inflates the
 * layout and builds the holder, `init` wires the click handlers and sizes the border, and `onBind`
 * fills the views. `onBind` also stores the card in `mCard`, which the read-more listener and
 * `onClick` both read when clicked, so a bind must come before any click.
 */
package com.briterio.feed.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveImageView
import com.briterio.base.CoreApp
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener
{

    private val mDateFormat by lazy {
        val language = CoreApp.from(itemView.context).currentLocale
        val dateFormat = if (language.startsWith("de")) "dd. MMMM" else "dd MMMM"
        SimpleDateFormat(dateFormat, Locale(language))
    }

    companion object
    {
        @JvmStatic
        fun from(parent: ViewGroup): NewsCardViewHolder
        {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.feed_card_news, parent, false)
            return NewsCardViewHolder(v)
        }
    }

    var txtBody: TextView = itemView.findViewById(R.id.txt_body)
    var txtTitle: TextView = itemView.findViewById(R.id.txt_title)
    var txtDate: TextView = itemView.findViewById(R.id.txt_date)
    var imgImage: NoveImageView = itemView.findViewById(R.id.img_image)
    var btnReadMore: TextView = itemView.findViewById(R.id.txt_readmore)
    var readMoreSeparator: View = itemView.findViewById(R.id.readmore_separator)
    var container: ViewGroup = itemView.findViewById(android.R.id.content)

    private var mCard: Card? = null

    init
    {
        btnReadMore.setOnClickListener {
            trackOnClick()
            openUri(it.context, mCard!!, true)
        }

        container.setOnClickListener(this)

        //Adjust height of card background to be 1:1 with the parent card layout
        container.afterLayout {

            // Runs after layout because the container's height is still zero before it has been
            // measured.
            val border = itemView.findViewById<View>(R.id.foregroundBorder)
            border.setHeight(container.height)
        }

    }

    override fun onBind(card: Card)
    {

        mCard = card

        txtBody.text = card.body
        txtTitle.text = card.title
        setHasDetail(true)

        // A start date that fails to parse or format clears the field, so a recycled holder never
        // keeps the previous card's date.
        try
        {
            if (card.start_date != null)
            {
                val cal = ISO8601Date.ISO8601.toCalendar(card.start_date!!)
                val date = Date(cal.timeInMillis)
                txtDate.text = mDateFormat.format(date).lowercase()
            }
            else
            {
                txtDate.text = null
            }

        }
        catch (ignored: Exception)
        {
            txtDate.text = null
        }

        // A null or empty action tag falls back to the default read-more label.
        if (TextUtils.isEmpty(card.action_tag))
        {
            btnReadMore.setText(R.string.news_card_news_btn_readmore)
        }
        else
        {
            btnReadMore.text = card.action_tag
        }

        //Show the readmore button only if the link has an action type
        btnReadMore.visibility = if (card.link?.actionType != null) View.VISIBLE else View.GONE

        //Show the body text view only if we have text
        txtBody.visibility = if (card.body != null && card.body!!.isNotEmpty()) View.VISIBLE else View.GONE

        //Show the read more separator only if we have a link and a body text.
        //This separator is to separate the body text and the "READ MORE" text link.
        readMoreSeparator.visibility = if (card.link == null || txtBody.visibility != View.VISIBLE) View.GONE else View.VISIBLE

        var imgUrl: String? = null

        val img = card.card_overview_image

        if (img != null)
        {
            // The image variant is requested for the full screen width in pixels.
            imgUrl = img.getUrl(ScreenUtils.getWidthPx(itemView.context))
        }

        // `imgUrl` is still null here if the card has no overview image or `getUrl` gave no URL.
        if (imgUrl != null)
        {
            imgImage.visibility = View.VISIBLE

            // `fit` scales the image to the view's measured size and `centerCrop` fills it, while
            // the placeholder shows until the load finishes.
            Picasso
                .get()
                .load(imgUrl).fit().centerCrop()
                .placeholder(R.drawable.img_thumbs_artist_huge)
                .into(imgImage)
        }
        else
        {
            imgImage.setImageResource(R.drawable.img_thumbs_artist_huge)
        }

        // The listener reads `mCard` when clicked, so it opens the card most recently bound.
        btnReadMore.setOnClickListener {
            trackOnClick()
            openUri(
                it.context,
                mCard!!,
                true
            )
        }
    }

    override fun supportsOpeningInWebview(uri: String?) = true

    // Unlike the read-more button, this passes no third argument to `openUri`.
    override fun onClick(v: View)
    {
        trackOnClick()
        openUri(v.context, mCard!!)
    }
}
