/*
 * Keeps the local stage table in step with the server and serves stage lists for schedule screens.
 * sync pages through the stage service: live, published stages are stored with a cleaned colour
 * and rebuilt tag links, and any other stage is removed with its links. When PagedCall reports
 * completion, a local broadcast on ACTION goes to every receiver registered through subscribe. The
 * read methods query StageRepository cursors, and some results go through sort, which applies the
 * user's saved stage order and hides excluded stages. onCreate must run before sync, because it
 * creates the service that sync uses.
 */
package com.briterio.performers.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.edition.model.database.entity.asDbTag
import com.briterio.performers.model.api.StageService
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.database.repository.StageRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.repository.EntityTagLinkRepository
import java.util.Calendar
import java.util.Vector
import retrofit2.Call

class StageDataProvider : DBDataProvider() {

  companion object {
    /**
     * Serves both as the broadcast action sent after a sync and as the filter that subscribe
     * registers for.
     */
    val ACTION = StageDataProvider::class.java.name
    val INTENT_FILTER = IntentFilter(ACTION)
  }

  private var mStageService: StageService? = null

  private val tagRepo: BaseRepository<Tag>
    get() = getRepository(Tag::class.java)

  private val tagLinkRepo: EntityTagLinkRepository
    get() = getRepository(EntityTagLink::class.java) as EntityTagLinkRepository

  private val stageRepository: StageRepository
    get() = getRepository(Stage::class.java) as StageRepository

  override fun onCreate(context: Context) {
    super.onCreate(context)

    // Stays null until onCreate runs, so sync fails with a null pointer if it is called first.
    mStageService = Api.get(this.context).create(StageService::class.java)

    // Init useful repositories
    stageRepository
    getRepository(Performance::class.java)
    getRepository(Artist::class.java)
  }

  /**
   * includeHidden set to true keeps stages the user excluded, and the result is still ordered by
   * their saved order.
   */
  fun findAllWithPerformanceForDay(dayId: Int, tagsFilter : String?, filterMode : String?, includeHidden: Boolean): List<Stage> {
    return sort(stageRepository.getObjectListFromCursor(stageRepository.cursorFindAllWithPerformanceForDay(dayId, tagsFilter, filterMode)), includeHidden)
  }

  /**
   * Copies the cursor rows into a list and sorts with the default includeHidden of false, so
   * excluded stages are always dropped here.
   */
  private fun sort(stagesCursorCollection: CursorCollection<Stage>) : List<Stage> {
    val stages = Vector<Stage>(stagesCursorCollection.size)
    for (stage in stagesCursorCollection)
      stages.add(stage)
    return sort(stages)
  }

  private fun sort(stages: List<Stage>, includeHidden: Boolean = false) : List<Stage> {
    val orderedStageIds = UserPreferences.getOrderedScheduleStages(context)
    val excludedStageIds = UserPreferences.getExcludedScheduleStages(context)

    //Filter out any stages that are not visible
    val stagesToSort = if (includeHidden) stages else stages.filter { stage ->
      !excludedStageIds.contains(stage.getId())
    }

    // Stages missing from the saved order get index -1 and come first. sortedBy is stable, so ties
    // keep their cursor order. With saved order [B, A] and stages [A, C, B], the indexes are A=1,
    // C=-1 and B=0, giving C, B, A.
    return stagesToSort.sortedBy { stage ->
      orderedStageIds.indexOf(stage.getId())
    }
  }

  fun find(id: String): Stage? {
    return stageRepository.findById(id)
  }

  fun getStagesForDay(dateId: Int, tagsFilter : String?, filterMode : String?): List<Stage> {
    val cursor = stageRepository.cursorFindForDay(dateId, tagsFilter, filterMode)
    return sort(CursorCollection<Stage>(stageRepository, cursor))
  }

  fun getFavoriteStagesForDay(dateId: Int, favorites: Set<String>, tagsFilter : String?, filterMode : String?): List<Stage> {
    val cursor = stageRepository.cursorFindFavoritesForDay(dateId, favorites, tagsFilter, filterMode)
    return sort(CursorCollection<Stage>(stageRepository, cursor))
  }

  /**
   * Returns rows in cursor order, without the user's ordering or exclusions.
   */
  fun getAllStagesForDay(dateId: Int, tagsFilter : String?, filterMode : String?): List<Stage> {
    return stageRepository.getObjectListFromCursor(stageRepository.cursorFindAllForDay(dateId, tagsFilter, filterMode))
  }

  fun getAllStages(tagsFilter : String?, filterMode : String?): List<Stage> {
    return stageRepository.getObjectListFromCursor(stageRepository.cursorFindAll(tagsFilter, filterMode))
  }

  /**
   * Pass the same receiver to unsubscribe to stop delivery.
   */
  fun subscribe(receiver: BroadcastReceiver) {
    val manager = LocalBroadcastManager.getInstance(context)
    manager.registerReceiver(receiver, INTENT_FILTER)
  }

  fun unsubscribe(receiver: BroadcastReceiver) {
    val manager = LocalBroadcastManager.getInstance(context)
    manager.unregisterReceiver(receiver)
  }

  fun sync() {
    val festival: String = Api.festival(context)
    val edition: String = Api.edition(context)
    val editionChild = Api.childEdition(context)


    object : PagedCall<Stage>() {
      override fun onCall(page: Int): Call<ApiResult<Stage>> {
        // The first page sends null for the page argument, and later pages send their number.
        return mStageService!!.getStages(festival, edition, editionChild, 100, if (page == 1) null else page)
      }

      override fun onReceivedObject(_parent: Stage, lastSync: Calendar?): Boolean {
        // A stage counts as live only when deleted_at is null or empty and published is true.
        if (_parent.deleted_at.isNullOrEmpty() && _parent.published) {
          announceModificationDate(_parent.modified_at)

          val parent = _parent

          if (!TextUtils.isEmpty(parent.color)) {
            // Trims leading and trailing characters at or below a space and adds a missing hash,
            // so " ff0000 " becomes "#ff0000".
            parent.color = parent.color!!.trim { it <= ' ' }
            if (!parent.color!!.startsWith("#")) {
              parent.color = "#" + parent.color
            }

            try {
              Color.parseColor(parent.color)
            } catch (exception: Exception) {
              // A colour that Color.parseColor rejects is stored as null rather than kept as
              // invalid text.
              parent.color = null
            }

          } else {
            parent.color = null
          }

          stageRepository.addOrUpdate(parent)

          // As for artists, the stage's links are rebuilt, so tags removed on the server disappear
          tagLinkRepo.deleteTagLinks("stage", parent.getId())
          parent.getApiTags()?.forEach { tag ->
            val dbTag = tag.asDbTag()
            tagRepo.addOrReplace(dbTag)

            val tagLink = EntityTagLink()
            tagLink.stage_id = parent.getId()
            tagLink.itemType = "stage"

            tagLink.tag_id = dbTag.id
            // Gives each tag and stage pair the same id, for example tag "7" on stage "12" gives
            // "7-stage-12".
            tagLink.linkId = tagLink.tag_id + "-" + tagLink.itemType + "-" + tagLink.stage_id

            tagLinkRepo.addOrReplace(tagLink)
          }
        } else {
          // An unpublished stage with a null deleted_at announces no date but is still removed.
          if (_parent.deleted_at != null) {
            announceModificationDate(_parent.deleted_at)
          }

          stageRepository.deleteById(_parent.id)
          tagLinkRepo.deleteTagLinks("stage", _parent.getId())
        }

        // Passes deleted_at when it is present, otherwise modified_at, together with lastSync, and
        // returns the result to PagedCall.
        return isDateBeforeModifiedDate(if (TextUtils.isEmpty(_parent.deleted_at)) _parent.modified_at else _parent.deleted_at, lastSync)
      }

      override fun onFailure(page: Int, error: Exception) {
        super.onFailure(page, error)
        // After the base handling, the error is also sent to the crash logging service.
        ServiceProvider.get(CrashLoggingService::class.java).logException(error)
      }

      override fun onCompleted() {
        super.onCompleted()
        val manager = LocalBroadcastManager.getInstance(context)
        val intent = Intent(ACTION)
        manager.sendBroadcast(intent)
      }

    }.start(context, Stage::class.java, "stages")
  }

  /**
   * The result is backed by the cursor and is not passed through sort.
   */
  fun searchStages(query: String): CursorCollection<Stage> {
    return CursorCollection<Stage>(stageRepository, stageRepository.cursorSearch(query))
  }

  fun findPerformancesForStage(stageId : String): List<Performance> {
    stageRepository.cursorFindPerformances(stageId)
    return listOf()
  }

  /**
   * Removes stage rows and every tag link of type "stage". Tag rows themselves are kept.
   */
  fun deleteAll() {
    stageRepository.deleteAll()
    tagLinkRepo.deleteAllTagLinks("stage")
  }
}
