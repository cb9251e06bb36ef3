package com.briterio.cards.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.HigherThanFilter
import co.selrania.android.orm.query.filter.LowerThanFilter
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.cards.model.api.ApiCard
import com.briterio.cards.model.api.CardsService
import com.briterio.cards.model.database.entity.Card
import com.briterio.cards.model.database.entity.CardSubItem
import com.briterio.cards.model.database.repository.CardRepository
import com.briterio.cards.model.database.repository.CardSubItemRepository
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import com.briterio.tags.repository.TagRepository

import java.util.ArrayList
import java.util.Calendar
import java.util.Vector

import retrofit2.Call

class CardDataProvider : DBDataProvider() {

    /**
     * Data repositories.
     */
    private val cardRepository get() = getRepository(Card::class.java) as CardRepository
    private val cardSubItemRepository get() = getRepository(CardSubItem::class.java) as CardSubItemRepository
    private val tagRepository get() = getRepository(Tag::class.java) as TagRepository
    private val tagLinkRepository get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

    /**
     * Card API data service
     */
    private var mDataService: CardsService? = null

    /**
     * Card creation factory
     */
    private var mCardFactory: CardFactory? = null

    /**
     * Whether the cards have been broadcast since the last sync started.
     */
    private var mPublished: Boolean = false

    /*
     * DataProvider overrides
     */

    override fun onCreate(context: Context) {
        super.onCreate(context)

        val api = Api.get(this.context)

        mDataService = api.create(CardsService::class.java)

        // Ensure that a repository is initialised.
        cardRepository
        // Each access calls getRepository and casts the result. Touching them here creates the
        // repositories before first use.
        cardSubItemRepository
    }

    fun loadConfig() {

        // The factory object to build Card model domain objects.
        mCardFactory = CardFactory()
    }

    fun findCard(id: String): Card? = cardRepository.findById(id)

    fun getAll(): MutableList<Card> {
        val orderByList: MutableList<OrderBy> = Vector()
        // Ordering is lowest priority number first, then the newest start date.
        orderByList.add(OrderBy.create("priority", Order.ASC))
        orderByList.add(OrderBy.create("start_date", Order.DESC))
        val now = ISO8601Date.now()
        return cardRepository.select().where(AndFilter(
                HigherThanFilter("end_date", now),
                LowerThanFilter("start_date", now)
        )).orderBy(* orderByList.toTypedArray()).all()
    }

    /**
     * Update the hidden flag when the card is dismissed by the user.
     */
    fun notifyDismissed(card: Card?) {

        // Mark as hidden and store the change
        if (card == null) return
        // The flag is set on the passed object before storing, so callers see it even if the
        // update throws.
        card.hiddenByUser = true
        try {
            cardRepository.update(card)
        } catch (e: Exception) {
        }
    }

    /**
     * Subscribe for changes.
     */
    fun subscribe(receiver: BroadcastReceiver) {
        // Register first, then resend. The repeated broadcast is then delivered to this new
        // receiver as well as the existing ones.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)

        // If we already have a ready collection and the new subscriber would miss it,
        // provide the caller with a reminder. The data is already in the repository.
        if (mPublished) {
            ServiceProvider.get(LoggingService::class.java).log("Card", "Already published, resending broadcast")
            // Broadcast an update notification as we already have some data
            val intent = Intent(ACTION)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    /**
     * Unsubscribe when the receiver is no longer active.
     */
    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun sync(update: Boolean) {

        // No data is ready anymore after we refresh.
        mPublished = false
        // Cleared at the start of every sync so that a subscriber arriving mid-sync does not get a
        // resend for data that is being replaced.
        ServiceProvider.get(LoggingService::class.java).log("Card", "mPublished = false")
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEditionId = Api.childEdition(context)
        syncServerCards(festival, edition, childEditionId, update)
    }

    /**
     * Fetch the published cards from the server and replace the local ones.
     */
    private fun syncServerCards(festival: String,
                                edition: String,
                                childEdition: String?,
                                update: Boolean) {

        // Retrieve the current list of cards
        val oldData = cardRepository.findAll()

        // Query for new cards
        object : PagedCall<ApiCard>() {
            val newData: MutableList<ApiCard> = ArrayList()

            override fun onCall(page: Int): Call<ApiResult<ApiCard>> {
                // Pages hold 25 cards. The first page passes a null page number and later pages
                // pass their index, so page 2 sends 2.
                return mDataService!!.getCards(festival,
                        edition,
                        childEdition,
                        Api.userSegmentToken(this@CardDataProvider.context),
                        25,
                        if (page == 1) null else page)
            }

            override fun onReceivedObject(apiCard: ApiCard, latestLocalChangeDate: Calendar?): Boolean {
                if (apiCard.published) {
                    newData.add(apiCard)
                    // Only published cards report their modification date, so unpublished cards do
                    // not affect the change date passed to later calls.
                    announceModificationDate(apiCard.modified_at)
                }
                // Returning false for every card, published or not, so each one is only collected
                // here. Storing them happens later in onCompleted or onFailure.
                return false
            }

            override fun onFailure(page: Int, error: Exception) {
                super.onFailure(page, error)
                ServiceProvider.get(CrashLoggingService::class.java).logException(error)
                // On a failed page, whatever earlier pages delivered is still stored and
                // broadcast, so subscribers get the partial list. If nothing arrived yet, local
                // data is left alone.
                if (newData.isNotEmpty()) updateCardslist(newData)
            }

            override fun onCompleted() {
                super.onCompleted()

                // Remove loose cards
                removeAllOldData(oldData, newData)

                // Set priorities
                var priority = 1
                // Priorities follow server order, starting at 1. With three received cards A, B,
                // C, they get 1, 2 and 3, and getAll sorts priority ascending.
                for (item in newData) item.priority = priority++
                updateCardslist(newData)
            }
        }.start(context, ApiCard::class.java, "cards")
    }

    /**
     * Remove outdated cards
     */
    fun removeAllOldData(oldData: MutableList<Card>, newData: MutableList<ApiCard>) {
        for (card in oldData) {
            var badCard = true
            for (apiCard in newData) {
                // Cards match on serverId, not the local id. A local card is kept only if its
                // serverId equals the id of some received published card.
                if (card.serverId == apiCard.id) {
                    badCard = false
                    break
                }
            }
            // Deletion uses the local id, because that is the repository key.
            if (badCard) cardRepository.deleteById(card.id)
        }
    }

    /**
     * Parse Retrofit
     * API cards to our
     * database card entries.
     */
    private fun parseApiCards(apiCards: List<ApiCard>): MutableList<Card>? {

        // Guard against early or invalid calls.
        if (mCardFactory == null) return null

        // Determine the current edition state.
        val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
        val edition = editionDataProvider.edition
        // With no edition loaded, the factory still gets a state, UNKNOWN, instead of null.
        val editionState = edition?.currentState ?: Edition.State.UNKNOWN

        // The processed list.
        val cardsList: MutableList<Card> = ArrayList()

        // The stored cards, read before they are removed, so a card the user dismissed stays hidden.
        val storedCards = cardRepository.findAll()

        // Remove all cards.
        cardRepository.deleteAll()

        // Remove all tag links
        tagLinkRepository.deleteAllTagLinks("card")

        // Remove all CardSub Items
        cardSubItemRepository.deleteAll()


        // All cards, tag links with type "card" and sub items were wiped above. Each pass rebuilds
        // one active card from scratch, and inactive cards are left out entirely.
        for (apiCard in apiCards) {

            // Only process cards that are marked as active.
            if (!apiCard.isActive()) continue

            // Check if this card already exists in the database.
            val existingCard = storedCards.find { it.serverId == apiCard.id }

            // Try to create the card entity. Can be null.
            val cardEntity = mCardFactory!!.from(context, editionState, apiCard, existingCard)

            // Mark as published
            cardEntity?.let{
                it.published = true
                cardRepository.addOrReplace(it)
            }

            // Store tags.
            cardEntity?.apiTags?.apply {
                for (apiTag in this) {

                    // Skip incomplete tags.
                    if (apiTag.slug == null) continue

                    // Save the tag entity.
                    val tagEntity = apiTag.asDbTag()
                    tagRepository.addOrReplace(tagEntity)

                    // Create a link between the card and the tag.
                    val tagLink = EntityTagLink()
                    // cardEntity is non-null here because apiTags was reached through a safe call
                    // on it.
                    tagLink.card_id = cardEntity.id
                    tagLink.itemType = "card"
                    tagLink.tag_id = tagEntity.id
                    // Link ids join tag id, item type and card id. Tag "t1" on card "c9" gives
                    // "t1-card-c9", so a repeat of the same tag on one card replaces the link
                    // instead of adding a second one.
                    tagLink.setLinkId("${tagLink.tag_id}-${tagLink.itemType}-${tagLink.card_id}")
                    tagLinkRepository.addOrReplace(tagLink)
                }
            }

            // Store CardSubItem.
            val cardSubItems = cardEntity?.apiItems?.map {it.asCardSubItem(cardEntity.id)}
                // Sub items are keyed to the stored card's id, so they belong to the entity just
                // written.
                cardSubItems?.forEach { cardSubItemRepository.addOrReplace(it)}

        }

        ServiceProvider.get(LoggingService::class.java).log("Card", "CardsList " + cardsList.size)
        return cardsList
    }

    /**
     * Publish the processed data.
     */
    private fun publish() {

        // Broadcast an update notification.
        val intent = Intent(ACTION)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // Set only after the broadcast is sent. Until then, subscribe sends no reminder.
        mPublished = true
        ServiceProvider.get(LoggingService::class.java).log("Card", "mPublished = true")
    }

    fun updateCardslist(newData: MutableList<ApiCard>) {
        parseApiCards(newData)
        publish()
    }

    fun deleteAll() {
        cardRepository.deleteAll()
        tagLinkRepository.deleteAllTagLinks("card")
    }

    companion object {

        /**
         * The class name keeps the action distinct from other local broadcasts. The filter matches
         * on this action only.
         */
        val ACTION: String = CardDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }

}
