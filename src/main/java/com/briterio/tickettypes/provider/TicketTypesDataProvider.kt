/*
 * Keeps the local TicketType table in step with the remote ticket types of the configured festival
 * edition. onCreate must run first, since it builds the Retrofit service that sync hands to a
 * PagedCall. Each received ticket type is copied into or removed from the database repository, and
 * a local broadcast with ACTION is sent when paging completes. getTicketType and deleteAll read
 * and clear the same repository.
 */
package com.briterio.tickettypes.provider

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.orm.query.filter.EqualsFilter
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.tickettypes.api.TicketTypesService
import com.briterio.tickettypes.entity.TicketType
import com.briterio.tickettypes.entity.TicketTypeRepository
import java.util.Calendar
import retrofit2.Call

class TicketTypesDataProvider : DataProvider() {

    private lateinit var ticketTypesService: TicketTypesService

    override fun onCreate(context: Context) {
        super.onCreate(context)

        ticketTypesService = Api.get(this.context).create(TicketTypesService::class.java)
    }

    /**
     * Looked up from DatabaseStorage on each access and cast; the cast throws if the registered
     * repository is not a TicketTypeRepository.
     */
    private val ticketTypesRepository: TicketTypeRepository
        get() = DatabaseStorage.get(context).getRepository<TicketType>(TicketType::class.java) as TicketTypeRepository

    fun sync() {
        val festivalId: String = Api.festival(context)
        val editionId: String = Api.edition(context)
        val childIdentifier = Api.childEdition(context)

        object : PagedCall<TicketType>() {
            override fun onCall(page: Int): Call<ApiResult<TicketType>> {
                // If page is 1 then we pass null so that the page parameter is removed from the call.
                val p = if (page == 1) null else page
                return ticketTypesService.getTicketTypes(festivalId, editionId, childIdentifier, 50, p)
            }

            override fun onReceivedObject(obj: TicketType, latestLocalChangeDate: Calendar?): Boolean {
                // Copies the two colours out of the nested styling, leaving them null when the
                // object has no styling.
                obj.list_title_color = obj.getStyling()?.list_title_color
                obj.list_value_color = obj.getStyling()?.list_value_color

                // A non-empty deleted_at marks a removal: the row is deleted by id and the
                // deletion date is announced instead of the modification date.
                if (!TextUtils.isEmpty(obj.getDeleted_at())) {
                    announceModificationDate(obj.getDeleted_at())
                    ticketTypesRepository.deleteById(obj.getId())
                } else {
                    announceModificationDate(obj.getModified_at())
                    ticketTypesRepository.addOrUpdate(obj)
                }

                // Compare the object's modified_at/deleted_at date with the latest local change date.
                return isDateBeforeModifiedDate(if (TextUtils.isEmpty(obj.getDeleted_at())) obj.getModified_at() else obj.getDeleted_at(), latestLocalChangeDate)

            }

            // Calls the base completion first, then broadcasts ACTION through
            // LocalBroadcastManager so registered local receivers learn the sync finished.
            override fun onCompleted() {
                super.onCompleted()
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }.start(context, TicketType::class.java, "tickettype")

    }

    fun getTicketType(identifier: String): TicketType? {
        // Null when no ticket type has this identifier.
        return ticketTypesRepository.select()
            .where(EqualsFilter("identifier", identifier))
            .first()
    }

    fun deleteAll(){
        ticketTypesRepository.deleteAll()
    }

    companion object {
        /**
         * The class's fully qualified name, used as the broadcast action.
         */
        val ACTION: String = TicketTypesDataProvider::class.java.name
    }
}
