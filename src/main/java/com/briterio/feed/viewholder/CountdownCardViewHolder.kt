/*
 * Binds a feed card with a title, a background image and a live countdown to the card's end date,
 * split into days, hours, minutes and seconds. The owner calls start() to read the end date and
 * launch a BriterioCountDownTimer, which calls back into tick() about once a second. The owner
 * calls stop() to cancel that timer and detach the holder. tick() compares each unit with cached
 * fields, so only changed TextViews and labels are rewritten, and start() resets that cache before
 * the first paint.
 */
package com.briterio.feed.viewholder

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

class CountdownCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    private val imgBg: ImageView = itemView.findViewById(R.id.img_bg)
    private val foregroundBorder: View = itemView.findViewById(R.id.foregroundBorder)
    private val container: ViewGroup = itemView.findViewById(R.id.container)

    // Views
    private val txtTitle: TextView = itemView.findViewById(R.id.txt_title)

    private val labelDays: TextView = itemView.findViewById(R.id.label_days)
    private val labelHours: TextView = itemView.findViewById(R.id.label_hours)
    private val labelMinutes: TextView = itemView.findViewById(R.id.label_minutes)
    private val labelSeconds: TextView = itemView.findViewById(R.id.label_seconds)
    private val valueDays: TextView = itemView.findViewById(R.id.value_days)
    private val valueHours: TextView = itemView.findViewById(R.id.value_hours)
    private val valueMinutes: TextView = itemView.findViewById(R.id.value_minutes)
    private val valueSeconds: TextView = itemView.findViewById(R.id.value_seconds)

    // Cache last values. Only update TextViews if values have changed.
    private var days = 0
    private var hours = 0
    private var minutes = 0
    private var seconds = 0

    /**
     * Null while no countdown runs; replaced by each start() and set back to null by stop().
     */
    private var countDownTimer: BriterioCountDownTimer? = null

    /**
     * End time in epoch milliseconds; it keeps the last successfully read value when the card has
     * no usable end date.
     */
    var countdownTime: Long = 0

    /**
     * Once the container is laid out, the background image and the foreground border take its
     * height, so they cover the whole card however tall the text makes it.
     */
    init {
        container.afterLayout {
            imgBg.setHeight(container.height)
            foregroundBorder.setHeight(container.height)
        }
    }

    override fun onBind(card: Card) {
        txtTitle.text = card.title
        // A null or empty title is hidden rather than left as blank space.
        txtTitle.visibility = if (card.title?.isNotEmpty() == true) View.VISIBLE else View.GONE

        // The image URL is chosen for the screen width in pixels; nothing is loaded when the card
        // has no image or no URL.
        val imageUrl = card.card_background_image?.getUrl(ScreenUtils.getWidthPx(container.context))
        if (imageUrl != null)
            Picasso.get().load(imageUrl).fit().centerCrop().into(imgBg)

        container.setOnClickListener(this)
    }

    override fun stop() {
        if (countDownTimer != null) {
            countDownTimer?.clear()
            countDownTimer = null
        }
    }

    public override fun start() {
        // Keeps the previous countdown time when the card or its end date is missing
        try {
            val card = card!!
            countdownTime = ISO8601Date.ISO8601.toCalendar(card.end_date!!).timeInMillis
        } catch (ignored: Exception) {
        }

        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }

        // -1 never equals a computed value, so the next tick rewrites every field and label,
        // including stale text left from an earlier card.
        seconds = -1
        minutes = -1
        hours = -1
        days = -1

        // The duration is the time left until countdownTime, with one tick per 1000 ms; it is
        // negative once the end date has passed, and tick() then clamps the display to zero.
        countDownTimer = BriterioCountDownTimer(this, countdownTime - System.currentTimeMillis(), 1000)
        // Paints all four fields as zero at once, until the timer's first onTick supplies the real
        // remaining time.
        tick(0)

        countDownTimer?.start()
    }

    fun tick(millisUntilFinished: Long) {
        val c = itemView.context

        // Whole seconds left, clamped at 0 so a past end date never shows negative numbers; for
        // example 90,061,000 ms gives 90,061 s, which the lines below split into 1 day, 1 hour, 1
        // minute and 1 second.
        var secondsTotal = Math.max(0, (millisUntilFinished / 1000).toInt())

        val s = secondsTotal % 60
        secondsTotal -= s
        val m = (secondsTotal / 60) % 60
        secondsTotal -= m * 60
        val h = (secondsTotal / 60 / 60) % 24
        secondsTotal -= h * 24
        val d = (secondsTotal / 60 / 60 / 24)

        if (s != seconds) {
            valueSeconds.text = s.toString()
            // Each unit picks a zero, one or other label string, so the wording can agree with the
            // number.
            labelSeconds.text = when (s) {
                0 -> c.getString(R.string.news_card_countdown_seconds_zero)
                1 -> c.getString(R.string.news_card_countdown_seconds_one)
                else -> c.getString(R.string.news_card_countdown_seconds_other)
            }
            seconds = s
        }

        if (m != minutes) {
            valueMinutes.text = m.toString()
            labelMinutes.text = when (m) {
                0 -> c.getString(R.string.news_card_countdown_minutes_zero)
                1 -> c.getString(R.string.news_card_countdown_minutes_one)
                else -> c.getString(R.string.news_card_countdown_minutes_other)
            }
            minutes = m
        }

        if (h != hours) {
            valueHours.text = h.toString()
            labelHours.text = when (h) {
                0 -> c.getString(R.string.news_card_countdown_hours_zero)
                1 -> c.getString(R.string.news_card_countdown_hours_one)
                else -> c.getString(R.string.news_card_countdown_hours_other)
            }
            hours = h
        }

        if (d != days) {
            valueDays.text = d.toString()
            labelDays.text = when (d) {
                0 -> c.getString(R.string.news_card_countdown_days_zero)
                1 -> c.getString(R.string.news_card_countdown_days_one)
                else -> c.getString(R.string.news_card_countdown_days_other)
            }
            days = d
        }
    }

    override fun onClick(v: View) {
        trackOnClick()

        card?.let { openUri(v.context, it) }
    }

    /**
     * The holder sits in a nullable field so clear() can detach it; after that, any tick still
     * delivered does nothing.
     */
    class BriterioCountDownTimer(private var holder: CountdownCardViewHolder?, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        fun clear() {
            cancel()
            holder = null
        }

        override fun onTick(millisUntilFinished: Long) {
            holder?.apply {
                tick(millisUntilFinished)
            }
        }

        /**
         * Finishing only detaches the holder, so the last painted values stay on screen.
         */
        override fun onFinish() {
            clear()
        }

    }

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): CountdownCardViewHolder {
            // Inflated against the parent for its layout params but not attached to it.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_countdown, parent, false)
            return CountdownCardViewHolder(itemView)
        }
    }

}
