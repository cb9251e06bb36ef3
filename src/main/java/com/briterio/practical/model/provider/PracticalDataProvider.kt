/*
 * Keeps the local Practical table and its tag links in step with the remote API, and answers
 * queries over that table. sync pages through the service 100 items at a time. Each received item
 * is either stored with its tag links rebuilt, or deleted along with them, and a local broadcast
 * with ACTION goes to subscribed receivers once paging completes. The read methods go to
 * PracticalRepository; getChildren and search wrap a cursor in a CursorCollection. onCreate must
 * run before sync, because it creates the service that sync uses.
 */
package com.briterio.practical.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.practical.model.entity.Practical
import com.briterio.practical.model.repository.PracticalRepository
import com.briterio.practical.model.rest.PracticalService
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository

import java.util.Calendar
import java.util.HashMap
import java.util.Vector

import retrofit2.Call

class PracticalDataProvider : DBDataProvider() {
	/**
	 * Created in onCreate; sync dereferences it with !!, so calling sync before onCreate throws a
	 * NullPointerException.
	 */
	private var mDataService: PracticalService? = null

	/**
	 * Each read calls getRepository again rather than keeping a reference.
	 */
	private val tagRepo: BaseRepository<Tag?>
		get() = getRepository(Tag::class.java)
	private val tagLinkRepo: EntityTagLinkRepository
		get() = getRepository(
			EntityTagLink::class.java) as EntityTagLinkRepository
	private val practicalRepository: PracticalRepository
		get() = getRepository(Practical::class.java) as PracticalRepository

	override fun onCreate(context: Context) {
		super.onCreate(context)

		mDataService = Api.get(this.context).create(PracticalService::class.java)
	}

	fun sync() {
		val festival = Api.festival(context)
		val edition = Api.edition(context)
		val childEdition = Api.childEdition(context)

		object : PagedCall<Practical>() {
			override fun onCall(page: Int): Call<ApiResult<Practical>> {
				// Page 1 sends null as the page argument and later pages send their number; each
				// page asks for 100 items.
				return mDataService!!.getPracticalData(festival, edition, childEdition, 100, if (page == 1) null else page)
			}

			override fun onReceivedObject(practical: Practical, latestLocalChangeDate: Calendar?): Boolean {
				// Only an item with empty deleted_at and published true is kept; any other item is
				// removed locally with its tag links.
				if (practical.deleted_at.isNullOrEmpty() && practical.published) {
					announceModificationDate(practical.modified_at)
					practicalRepository.addOrUpdate(practical)

					// Old links for this item are dropped first, so tags removed on the server do
					// not linger; each API tag is then stored and linked again.
					tagLinkRepo.deleteTagLinks("practical", practical.getId())

					val apiTags = practical.apiTags
					if (apiTags != null)
						for (apiTag in apiTags) {
							val tag = apiTag.asDbTag()
							tagRepo.addOrReplace(tag)

							val link = EntityTagLink()
							link.practical_id = practical.getId()
							link.itemType = "practical"
							link.tag_id = tag.getId()
							// Tag 7 on item 42 gives "7-practical-42", so syncing the same pair
							// again replaces the same row.
							link.linkId = link.tag_id + "-" + link.itemType + "-" + link.practical_id
							tagLinkRepo.addOrReplace(link)
						}
				} else {
					announceModificationDate(practical.deleted_at)
					practicalRepository.deleteById(practical.getId())
					tagLinkRepo.deleteTagLinks("practical", practical.getId())
				}

				// The item's newest date (deleted_at if set, else modified_at) is compared with
				// latestLocalChangeDate, and the result goes back to PagedCall.
				return isDateBeforeModifiedDate(if (TextUtils.isEmpty(practical.deleted_at)) practical.modified_at else practical.deleted_at, latestLocalChangeDate)
			}

			override fun onFailure(page: Int, error: Exception) {
				super.onFailure(page, error)

				// Besides the base handling, each failed page is also sent to crash logging.
				ServiceProvider.get(CrashLoggingService::class.java).logException(error)
			}

			override fun onCompleted() {
				super.onCompleted()

				// Receivers registered through subscribe get this through INTENT_FILTER.
				val intent = Intent(ACTION)
				LocalBroadcastManager.getInstance(this@PracticalDataProvider.context).sendBroadcast(intent)
			}

		}.start(context, Practical::class.java, "practicals")
	}

	val all: List<Practical?>
		get() {
			val practicals = practicalRepository.findAll()

			return practicals
		}

	fun find(id: String): Practical? {
		return practicalRepository.findById(id)
	}

	fun getChildren(id: Int): CursorCollection<Practical?> {
		// Parent id 3 matches rows whose parent_id is "3".
		val keyValues: MutableMap<String?, String?> = HashMap()
		keyValues["parent_id"] = id.toString()

		val orderBys = Vector<OrderBy>()
		// Children are sorted by priority ascending, and ties are ordered by title.
		orderBys.add(OrderBy.create("priority", Order.ASC))
		orderBys.add(OrderBy.create("title", Order.ASC))

		val cursor = practicalRepository.cursorFindBy(keyValues, orderBys)

		return CursorCollection(practicalRepository, cursor)
	}

	fun getDefault(): CursorCollection<Practical?> {
		val practical = practicalRepository
				.select()
				.where(EqualsFilter("is_default_info", "1"))
				.first() as Practical?

		return getChildren(practical?.id ?: -1)
	}

	fun subscribe(receiver: BroadcastReceiver) {
		// Pair each call with unsubscribe on the same receiver, because LocalBroadcastManager
		// keeps the registration until then.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
	}

	fun unsubscribe(receiver: BroadcastReceiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
	}

	fun search(query: String): CursorCollection<Practical?> {
		return CursorCollection(
			practicalRepository,
			practicalRepository.cursorSearch(query)
		)
	}

	fun deleteAll() {
		practicalRepository.deleteAll()
	}

	companion object {
		/**
		 * The action is the class's full name, so INTENT_FILTER matches only this provider's
		 * broadcast.
		 */
		val ACTION: String = PracticalDataProvider::class.java.name

		val INTENT_FILTER = IntentFilter(ACTION)
	}
}
