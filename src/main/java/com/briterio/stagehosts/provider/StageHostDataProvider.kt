/*
 * Keeps a local database table of stage hosts in step with a paged API and tells listeners when a
 * sync ends. onCreate builds the Retrofit service and checks the repository, so it must run before
 * sync or any query. sync pages through hosts for the current festival, edition and child edition.
 * It stores published, undeleted items, removes the rest, and then sends ACTION through the local
 * broadcast manager. subscribe and unsubscribe attach receivers to that broadcast, while
 * getStageHosts and find read the stored rows.
 */
package com.briterio.stagehosts.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.HigherThanFilter
import co.selrania.android.orm.query.filter.LowerThanFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.stagehosts.api.StageHostService
import com.briterio.stagehosts.entity.StageHost
import com.briterio.stagehosts.repository.StageHostRepository

import java.util.Calendar

import retrofit2.Call

class StageHostDataProvider : DBDataProvider() {

    /**
     * Null until onCreate runs; sync dereferences it with !!, so calling sync earlier throws.
     */
    internal var mDataService: StageHostService? = null

    override fun onCreate(context :Context)
    {
        super.onCreate(context)
        mDataService = Api.get(this.context).create(StageHostService::class.java)
        // Fetching the repository here makes a failing StageHostRepository cast surface at
        // creation rather than during sync.
        getStageHostRepository()
    }

    internal fun getStageHostRepository(): StageHostRepository {
        return getRepository(StageHost::class.java) as StageHostRepository
    }

    fun sync() {
        val context = context
        val festivalId = Api.festival(context!!)
        val editionId = Api.edition(context!!)
        val childEditionId = Api.childEdition(context!!)

        val sync = object : PagedCall<StageHost>() {
            override fun onCall(page: Int): Call<ApiResult<StageHost>> {
                // Requests 100 items per page, passing null as the page argument for page 1 and
                // the page number otherwise.
                return mDataService!!.getStageHostData(festivalId, editionId, childEditionId, 100, if (page == 1) null else page)
            }

            override fun onReceivedObject(obj: StageHost, latestLocalChangeDate: Calendar?): Boolean {
                // An item is kept only when deleted_at is null or empty and published is true. For
                // example, a published item with a deleted_at value is removed by id.
                if (obj.deleted_at.isNullOrEmpty() && obj.published) {
                    announceModificationDate(obj.modified_at)
                    getStageHostRepository()!!.addOrUpdate(obj)

                } else {
                    // An unpublished item with a null deleted_at is deleted without announcing any
                    // date.
                    if (obj.deleted_at != null) {
                        announceModificationDate(obj.deleted_at!!)
                    }
                    getStageHostRepository()!!.deleteById(obj.id)

                }

                // Compares deleted_at, when non-empty, or otherwise modified_at against the latest
                // local change date, and returns that result to PagedCall.
                return isDateBeforeModifiedDate(if (TextUtils.isEmpty(obj.deleted_at)) obj.modified_at else obj.deleted_at!!, latestLocalChangeDate)
            }

            override fun onFailure(page: Int, error: Exception) {
                super.onFailure(page, error)
                // Runs after the base failure handling, so each page error is also sent to crash
                // logging.
                ServiceProvider.get(CrashLoggingService::class.java)!!.logException(error)
            }

            override fun onCompleted() {
                super.onCompleted()

                // The broadcast carries no extras, so receivers must query the provider again to
                // see the changes.
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            }
        }

        sync.start(context, StageHost::class.java, "stagehost")
    }

    /**
     * Returns hosts whose startTime is below endDate and whose endTime is above startDate, which
     * are the hosts overlapping the window. For example, a 12:00–14:00 window includes a
     * 13:00–15:00 host but excludes a 15:00–16:00 host.
     */
    fun getStageHosts(startDate: String, endDate: String): List<StageHost> {
        return getStageHostRepository()!!.select()
                .where(AndFilter(
                        LowerThanFilter("startTime", endDate),
                        HigherThanFilter("endTime", startDate)))
                .all()
    }

    fun find(id: String): StageHost? {
        return getStageHostRepository()!!.findById(id)
    }

    fun subscribe(receiver: BroadcastReceiver) {
        // Uses the local broadcast manager, so the receiver only gets this app's ACTION
        // broadcasts. Pass the same receiver instance to unsubscribe.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }

    fun deleteAll() {
        getStageHostRepository()!!.deleteAll()
    }

    companion object {

        /**
         * The action string is this class's fully qualified name, which ties INTENT_FILTER to the
         * broadcast sent after sync.
         */
        val ACTION = StageHostDataProvider::class.java.name
        val INTENT_FILTER = IntentFilter(ACTION)
    }
}
