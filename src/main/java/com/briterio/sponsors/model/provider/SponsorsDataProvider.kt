/*
 * Downloads sponsors page by page for the current festival, edition and child edition, and stores
 * them with their tags and tag links in local repositories. Entries that are deleted or
 * unpublished are removed together with their tag links. When paging completes, a local broadcast
 * with ACTION is sent, and receivers added through subscribe with INTENT_FILTER get it. onCreate
 * must run before sync because it creates the service that every page request uses.
 */
package com.briterio.sponsors.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.sponsors.model.api.SponsorsService
import com.briterio.sponsors.model.entity.Sponsors
import com.briterio.sponsors.model.repository.SponsorsRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import java.util.Calendar
import retrofit2.Call
import co.selrania.android.orm.base.BaseRepository

class SponsorsDataProvider : DBDataProvider() {

    /**
     * Null until onCreate runs; onCall dereferences it with !!, so calling sync earlier throws.
     */
    internal var mDataService: SponsorsService? = null

    override fun onCreate(context: Context) {
        super.onCreate(context)
        mDataService = Api.get(this.context).create<SponsorsService>(SponsorsService::class.java)

        // Reads the repository getter once during creation and discards the result.
        sponsorsRepository
    }

    /**
     * The unchecked cast throws ClassCastException if the repository for Sponsors is not a
     * SponsorsRepository.
     */
    internal val sponsorsRepository: SponsorsRepository
        get() = getRepository(Sponsors::class.java) as SponsorsRepository

    internal val tagRepo: BaseRepository<Tag>
        get() = getRepository(Tag::class.java)

    internal val tagLinkRepo: EntityTagLinkRepository
        get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

    fun sync() {

        val context = this.context

        // Read once per sync and reused for every page request.
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)

        object : PagedCall<Sponsors>() {

            override fun onCall(page: Int): Call<ApiResult<Sponsors>> {
                // Requests 100 items per page; page 1 sends a null page parameter, and later pages
                // send their number, for example 2.
                return mDataService!!.getSponsorsData(festival, edition, childEdition, 100, if (page == 1) null else page)
            }

            override fun onReceivedObject(sponsor: Sponsors, latestLocalChangeDate: Calendar?): Boolean {
                // Kept only when deleted_at is null or empty and published is not explicitly
                // false, so a null published counts as published.
                if (sponsor.deleted_at.isNullOrEmpty() && sponsor.published != false) {
                    announceModificationDate(sponsor.modified_at)
                    sponsorsRepository.addOrUpdate(sponsor)

                    sponsor.apiTags?.let {
                        for (apiTag in it) {
                            val tag = apiTag.asDbTag()
                            tagRepo.addOrReplace(tag)
                            val link = EntityTagLink()
                            link.sponsor_id = sponsor.getId()
                            link.itemType = "sponsor"
                            link.tag_id = tag.id
                            // The link ID combines tag, type and sponsor, for example tag t1 and
                            // sponsor s9 give t1-sponsor-s9, so syncing the same pair again
                            // replaces the same link.
                            link.linkId = link.tag_id + "-" + link.itemType + "-" + link.sponsor_id
                            tagLinkRepo.addOrReplace(link)
                        }
                    }

                } else {
                    // An empty deleted_at is still announced here, but only null is skipped.
                    if (sponsor.deleted_at != null) {
                        announceModificationDate(sponsor.deleted_at)
                    }
                    sponsorsRepository.deleteById(sponsor.id)
                    tagLinkRepo.deleteTagLinks("sponsor", sponsor.getId())
                }
                // Compares the deletion date when it is non-empty, otherwise the modification
                // date, against the latest local change; the Boolean result goes back to
                // PagedCall.
                return isDateBeforeModifiedDate(if (TextUtils.isEmpty(sponsor.deleted_at)) sponsor.modified_at else sponsor.deleted_at, latestLocalChangeDate)
            }

            override fun onFailure(page: Int, error: Exception) {
                super.onFailure(page, error)
                // Runs after the base failure handling and sends the exception to the crash
                // logging service.
                ServiceProvider.get(CrashLoggingService::class.java).logException(error)
            }

            override fun onCompleted() {
                super.onCompleted()
                // Lets subscribed screens reload once paging is done.
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }.start(context, Sponsors::class.java, "sponsors")
    }

    fun getSponsors(tagsFilter: String?, filterMode: String?): List<Sponsors> = sponsorsRepository.getOrdered(tagsFilter, filterMode)

    fun find(id: String): Sponsors? =  sponsorsRepository.findById(id)

    fun subscribe(receiver: BroadcastReceiver) {
        // Receivers get only broadcasts whose action matches ACTION; each one needs a matching
        // unsubscribe.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    fun deleteAll() {
        sponsorsRepository.deleteAll()
        // Removes only links of type sponsor; the Tag rows themselves stay.
        tagLinkRepo.deleteAllTagLinks("sponsor")
    }

    companion object {

        /**
         * The fully qualified class name gives an action string that names this provider.
         */
        val ACTION = SponsorsDataProvider::class.java.name

        val INTENT_FILTER = IntentFilter(ACTION)
    }
}
