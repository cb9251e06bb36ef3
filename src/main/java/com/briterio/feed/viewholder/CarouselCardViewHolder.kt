/*
 * Binds a feed card that shows a header and a horizontally scrolling list of sub-items, and
 * remembers how far that list was scrolled. onBind sets up the header and sizes each item so that
 * a chosen number fit across the screen. It then builds the nested Adapter and attaches spacing
 * and snapping to the list. stop() records the snap helper's pixel offset in a map on the
 * companion object, which every holder shares. A later onBind of a card with the same key scrolls
 * back to that offset once the list has laid out.
 */
package com.briterio.feed.viewholder

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.util.setWidth
import co.selrania.android.ui.widget.SpaceItemDecoration
import com.briterio.base.util.ColorUtil
import com.briterio.base.util.unpackLazyList
import com.briterio.cards.model.database.entity.Card
import com.briterio.cards.model.database.entity.CardSubItem
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardCarouselBinding
import com.briterio.feed.databinding.FeedCardCarouselSubitemBinding
import com.briterio.feed.util.StartSnapHelper
import com.squareup.picasso.Picasso

class CarouselCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    companion object {
        @JvmStatic
        fun from(parent: ViewGroup): CarouselCardViewHolder {
            val rootView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.feed_card_carousel, parent, false)
            return CarouselCardViewHolder(rootView)
        }

        /**
         * Scroll offsets keyed by generateScrollOffsetCardId; entries are only added or replaced,
         * never removed.
         */
        private val storedScrollPositions = mutableMapOf<String, Int>()
    }

    private var binding = FeedCardCarouselBinding.bind(itemView)

    private val snapHelper = StartSnapHelper()

    override fun onBind(card: Card) {
        val context = binding.root.context
        this.card = card

        binding.headerTitle.text = card.title
        binding.headerTitle.visibility = if (card.title.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.headerTitleBg.visibility = if (card.title.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.btnHeaderLink.visibility = if (card.link != null) View.VISIBLE else View.GONE
        binding.btnHeaderLink.setOnClickListener(this)
        binding.headerTitle.setOnClickListener(this)
        val subItems = card.items?.unpackLazyList()
        // With no items the adapter is cleared and binding stops early, so spacing, snapping and
        // scroll restore are left as they were.
        if (subItems == null) {
            binding.listview.adapter = null
            return
        }

        // A missing count means 1, which also keeps the division above away from zero. An explicit
        // 0 is treated the same way.
        val itemsVisibleOnScreen = card.itemsVisibleOnScreen?.takeIf { it != 0 } ?: 1
        val marginPx = ScreenUtils.dp2px(context, 4f).toInt()
        // The extra right space is reserved only when the list holds more items than fit on
        // screen.
        val rightPadding = if (subItems.size > itemsVisibleOnScreen) marginPx*2 else 0
        // Screen width minus a 16dp margin, the list's own padding, the reserved right space and
        // the gaps between visible items, split evenly. At 1080 px wide, with 4dp as 10 px, 16dp
        // as 42 px, no list padding and 2 of 3 items visible: (1080 - 42 - 20 - 20) / 2 = 499 px.
        val itemWidth = ((ScreenUtils.getWidthPx(context) -
                ScreenUtils.dp2px(context, 16f).toInt() -
                (binding.listview.paddingStart + binding.listview.paddingEnd) -
                rightPadding -
                (itemsVisibleOnScreen - 1) * (marginPx*2))) / itemsVisibleOnScreen
        // Image height follows the item width. A ratio of 1.5 on a 499 px item gives 748.5, which
        // becomes 748 when applied, and a missing ratio makes the image square.
        val imageHeight = itemWidth * (card.itemHeightAspectRatio?:1f)

        // Text rows are shown for every item as soon as any one item has a non-null title or
        // subtitle.
        var showText = false
        for (item in subItems) {
            if (item.title != null || item.subtitle != null) {
                showText = true
                break
            }
        }

        val adapter = Adapter(subItems, itemWidth, imageHeight, showText,
                ColorUtil.tryParseColor(card.bg_color),
                ColorUtil.tryParseColor(card.font_color),
                ColorUtil.tryParseColor(card.body_color))

        // Holders are reused, so the spacing decoration is added only on the first bind; adding it
        // on every bind would stack the gaps.
        if (binding.listview.itemDecorationCount == 0)
            binding.listview.addItemDecoration(SpaceItemDecoration(marginPx))

        binding.listview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.listview.adapter = adapter

        snapHelper.setSnappingEnabled(card.snapItems)
        // The snap helper is attached only while the list has no fling listener, which keeps
        // repeated binds from attaching it again. Whether it snaps is still set from
        // card.snapItems on every bind.
        if (binding.listview.onFlingListener == null)
            snapHelper.attachToRecyclerView(binding.listview)

        val storedScrollPosition = storedScrollPositions[generateScrollOffsetCardId(card)]
        // The scroll waits until after layout because the list has no children to move before
        // then. The snap helper is also given the offset, so the value it later reports to stop()
        // starts from the restored position.
        if (storedScrollPosition is Int) {
            binding.listview.afterLayout {
                binding.listview.scrollBy(storedScrollPosition, 0)
            }
            snapHelper.setScrollPxOffset(storedScrollPosition)
        }
    }

    /**
     * Shared by the header link button and the title; the click is tracked even when the card has
     * no link.
     */
    override fun onClick(v: View) {
        trackOnClick()
        card?.link?.executeAction(itemView.context)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = FeedCardCarouselSubitemBinding.bind(view)
    }

    /**
     * A null color leaves the matching view's current color unchanged.
     */
    class Adapter(private val subItems: List<CardSubItem>,
                  private val itemWidth: Int,
                  private val itemImageHeight: Float,
                  private val showText: Boolean,
                  private val itemCardBgColor: Int?,
                  private val itemCardTitleColor: Int?,
                  private val itemCardSubtitleColor: Int?
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_card_carousel_subitem, parent, false))
        }

        override fun getItemCount(): Int = subItems.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = subItems[position]

            holder.binding.itemTitle.text = item.title
            holder.binding.itemSubtitle.text = item.subtitle
            holder.binding.itemTitle.visibility = if (showText) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The subtitle also needs non-empty text, whereas the title row stays visible even
            // when that item's title is empty.
            holder.binding.itemSubtitle.visibility = if (showText && !item.subtitle.isNullOrEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            holder.binding.root.setWidth(itemWidth)
            holder.binding.itemImage.setHeight(itemImageHeight.toInt())

            // With no image URL, any pending load for this recycled view is cancelled and the old
            // image is cleared, so a previous item's picture can neither remain nor arrive late.
            item.image?.getUrl(itemWidth)?.let {
                Picasso.get().load(it).fit().centerCrop().into(holder.binding.itemImage)
            } ?: run {
                Picasso.get().cancelRequest(holder.binding.itemImage)
                holder.binding.itemImage.setImageResource(0)
            }

            itemCardBgColor?.let { holder.binding.backgroundView.setBackgroundColor(it) }
            itemCardTitleColor?.let { holder.binding.itemTitle.setTextColor(it) }
            itemCardSubtitleColor?.let { holder.binding.itemSubtitle.setTextColor(it) }

            // If there is a background, add some horizontal padding to compensate
            val bg = holder.binding.backgroundView.background
            val bgColor = (bg as? ColorDrawable)?.color
            // A missing background, or a ColorDrawable with color 0, gives no padding. Any other
            // background gives 4dp on both sides of the title and subtitle.
            val horizontalPadding = if (bg != null && (bgColor==null || bgColor!=0)) ScreenUtils.dp2px(holder.binding.root.context, 4f).toInt() else 0

            holder.binding.itemTitle.setPadding(horizontalPadding, holder.binding.itemTitle.paddingTop, horizontalPadding, holder.binding.itemTitle.paddingBottom)
            holder.binding.itemSubtitle.setPadding(horizontalPadding, holder.binding.itemSubtitle.paddingTop, horizontalPadding, holder.binding.itemSubtitle.paddingBottom)

            holder.itemView.onClick {
                item.link?.executeAction(it.context)
            }
        }

    }

    // Key under which the scroll offset of a card is stored.
    private fun generateScrollOffsetCardId(card: Card): String {
        // Because the key includes modified_at, an updated card gets a new key and starts
        // unscrolled.
        return "${card.serverId}_${card.modified_at}"
    }

    override fun stop() {
        super.stop()
        // A holder that was never bound has no card and saves nothing.
        val card = card ?: return
        val scrollOffsetCardId = generateScrollOffsetCardId(card)
        storedScrollPositions[scrollOffsetCardId] = snapHelper.getScrollPxOffset()
    }
}
