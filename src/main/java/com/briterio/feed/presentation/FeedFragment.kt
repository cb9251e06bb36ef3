/*
 * Builds the news screen: the toolbar title, three action buttons and a vertical RecyclerView
 * whose adapter gets the provider's card list. refresh is the only path that loads cards. It runs
 * when the view is created, on every broadcast from the provider subscription and after each
 * swipe. The adapter is a fragment field and outlives the view, while the subscription lasts from
 * onViewCreated to onDestroyView.
 */
package com.briterio.feed.presentation

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.cards.model.database.entity.Card
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.feed.R
import com.briterio.feed.view.FeedActionButton
import com.briterio.feed.viewholder.*
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notification.repository.PushNotificationRepository

/**
 * The news feed: the edition's cards in the provider's order, each drawn by the holder of its
 * card type, less the ones the user swiped away. It follows the provider's updates.
 */
class FeedFragment : CoreFragment(R.layout.feed_fragment) {

    /**
     * Lazy because requireContext throws before the fragment is attached; the first use is in
     * onViewCreated.
     */
    private val cardDataProvider by lazy { DataProviders.from(requireContext()).get(CardDataProvider::class.java) }

    /**
     * Created with the fragment, not the view. A recreated view reuses the same adapter, with its
     * last card list, until refresh replaces it.
     */
    private val adapter = Adapter()

    /**
     * Whatever the intent carries, an update from the provider reloads the whole list.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the "nav_title" argument when present, otherwise the general news title.
        view.findViewById<TextView>(R.id.txt_toolbar_title).text =
            arguments?.getString("nav_title") ?: getString(R.string.general_menu_news_title)

        view.findViewById<FeedActionButton>(R.id.btn_search).configure(FeedActionButton.ACTION_SEARCH)
        view.findViewById<FeedActionButton>(R.id.btn_practical).configure(FeedActionButton.ACTION_PRACTICAL)
        // Unread: a notification came in after the centre was last opened
        val latestUnread = (DatabaseStorage.get(view.context).getRepository(PushNotification::class.java) as PushNotificationRepository)
            .getLatestUnreadNotificationTimestamp()
        // When the centre was never opened, the last-opened time counts as 0, so any unread
        // timestamp above 0 marks it unread. For example, latest 1500 against last opened 1200
        // gives the unread icon, while 1200 against 1200 does not.
        val unread = latestUnread != null && latestUnread > (DataProviders.from(view.context).get(PushNotificationDataProvider::class.java).getLastOpened() ?: 0L)
        view.findViewById<FeedActionButton>(R.id.btn_notifications).configure(
            if (unread) FeedActionButton.ACTION_NOTIFICATIONS_UNREAD else FeedActionButton.ACTION_NOTIFICATIONS_READ)

        val list = view.findViewById<RecyclerView>(R.id.recyclerview)
        list.layoutManager = LinearLayoutManager(view.context)
        list.adapter = adapter
        // A card swiped away stays hidden, across syncs too
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
            // Drag flags are 0, so no drag starts, and returning false leaves the order unchanged
            // anyway.
            override fun onMove(rv: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                // The cast holds because onCreateViewHolder creates only CardViewHolders. refresh
                // then reloads and drops cards with hiddenByUser set, so the row leaves through
                // that reload rather than through an adapter removal call.
                cardDataProvider.notifyDismissed((holder as CardViewHolder).card)
                refresh()
            }
        }).attachToRecyclerView(list)

        // Fills the list before subscribing, so cards show even if no update ever arrives.
        refresh()
        cardDataProvider.subscribe(receiver)
    }

    override fun onDestroyView() {
        // Ends the subscription begun in onViewCreated; each new view subscribes again.
        cardDataProvider.unsubscribe(receiver)
        super.onDestroyView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        // Cards keep the provider's order, and only those with hiddenByUser set are left out. An
        // empty result gives an empty list.
        adapter.cards = cardDataProvider.getAll().filter { !it.hiddenByUser }
        // The whole list is replaced at once with no diffing, so every visible row is rebound.
        adapter.notifyDataSetChanged()
    }

    class Adapter : RecyclerView.Adapter<CardViewHolder>() {

        var cards: List<Card> = emptyList()

        override fun getItemCount() = cards.size

        /**
         * A null card_type becomes 0, which matches no TYPE_ constant, so such cards fall to the
         * info holder. TYPE_INFO reaches that holder only through else as well.
         */
        override fun getItemViewType(position: Int) = (cards[position].card_type ?: 0L).toInt()

        /**
         * The holder of each card type; a type this app does not know shows as an info card.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder = when (viewType) {
            TYPE_WARNING -> WarningCardViewHolder.from(parent)
            TYPE_COUNTDOWN -> CountdownCardViewHolder.from(parent)
            TYPE_PROMO -> PromoCardViewHolder.from(parent)
            TYPE_NEWS -> NewsCardViewHolder.from(parent)
            TYPE_PRACTICAL -> PracticalCardViewHolder.from(parent)
            TYPE_CAROUSEL -> CarouselCardViewHolder.from(parent)
            TYPE_SOCIAL -> SocialCardViewHolder.from(parent)
            TYPE_GOODBYE -> GoodbyeCardViewHolder.from(parent)
            TYPE_INSTAGRAM -> InstagramCardViewHolder.from(parent)
            TYPE_LOGIN -> LoginCardViewHolder.from(parent)
            TYPE_PLAYLIST -> PlaylistCardViewHolder.from(parent)
            TYPE_FAVOURITES_REMINDER -> FavReminderCardViewHolder.from(parent)
            else -> InfoCardViewHolder.from(parent)
        }

        /**
         * A recycled holder is bound again with the card now at its position.
         */
        override fun onBindViewHolder(holder: CardViewHolder, position: Int) = holder.bind(cards[position])

        /**
         * start and stop come in pairs for each holder as it enters and leaves the window.
         */
        override fun onViewAttachedToWindow(holder: CardViewHolder) = holder.start()

        override fun onViewDetachedFromWindow(holder: CardViewHolder) = holder.stop()
    }

    companion object {
        // The API's card types
        const val TYPE_INFO = 1
        const val TYPE_WARNING = 2
        const val TYPE_COUNTDOWN = 3
        const val TYPE_PROMO = 4
        const val TYPE_NEWS = 5
        const val TYPE_PRACTICAL = 6
        const val TYPE_CAROUSEL = 7
        const val TYPE_SOCIAL = 8
        const val TYPE_GOODBYE = 9
        const val TYPE_INSTAGRAM = 10
        const val TYPE_LOGIN = 11
        const val TYPE_PLAYLIST = 12
        const val TYPE_FAVOURITES_REMINDER = 13
    }
}
