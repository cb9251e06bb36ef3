/*
 * Provides an image button that toggles a performance's bookmark in FavoritesDataProvider and
 * mirrors the stored state through its selected flag. Binding sets the performance id, and
 * optionally the Performance used for analytics. A click only writes the inverted state to the
 * provider and logs analytics. The selected flag is changed only by loadBookmarkedState, called on
 * bind, on attach and on each broadcast to the receiver, which is subscribed only while the view
 * is attached. Animations are allowed only between attach and detach.
 */
package com.briterio.performers.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.widget.NoveImageButton
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.runSelectedScaleAnimation
import com.briterio.performers.R
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.provider.FavoritesDataProvider

open class BookmarkPerformanceButton : NoveImageButton, IBindableView<Performance>, View.OnClickListener {

  enum class Type { List, Photo, TopBar }

  /**
   * True only while attached, so state loaded during bind or before attach switches without the
   * scale animation.
   */
  private var allowAnimation = false
  private lateinit var favoritesDataProvider: FavoritesDataProvider
  /**
   * Set only by bind(Performance) and read only for the artist in analytics. Stays null when only
   * an id is bound.
   */
  private var performance: Performance? = null
  /**
   * -1 until bound, so clicks before binding read and write the bookmark for id -1.
   */
  private var performanceId = -1
  private var trackingAction: String? = null

  /**
   * Re-reads the stored state on each broadcast from the provider's performance subscription.
   */
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      loadBookmarkedState()
    }
  }

  constructor(context: Context) : super(context) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(context)
  }

  private fun init(context: Context) {
    favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)
    setOnClickListener(this)
    // Enforces a 48dp minimum size in each dimension, converted to pixels for the current screen.
    minimumWidth = ScreenUtils.dp2px(context, 48f).toInt()
    minimumHeight = ScreenUtils.dp2px(context, 48f).toInt()
    background = null
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    // Views inflated from XML default to the List icon; views built in code get no icon until
    // setType is called.
    setType(Type.List)
  }

  override fun bind(model: Performance) {
    performance = model
    bind(model.id)
  }

  /**
   * Leaves the performance field unchanged, so analytics use whatever Performance was last bound.
   */
  fun bind(performanceId: Int) {
    this.performanceId = performanceId

    loadBookmarkedState()
  }

  fun setType(type: Type) = when(type) {
    Type.List -> setImageResource(R.drawable.ico_bookmark_performance_list)
    Type.Photo -> setImageResource(R.drawable.ico_bookmark_performance_photo)
    Type.TopBar -> setImageResource(R.drawable.ico_bookmark_performance_topbar)
  }

  fun setTrackingInfo(trackingAction: String?) {
    this.trackingAction = trackingAction
  }

  fun setBookmarked(isBookmarked: Boolean) {
    favoritesDataProvider.setBookmarkedPerformance(performanceId, isBookmarked)
  }

  override fun setSelected(selected: Boolean) {
    // Animates only when attached and the value actually changes. Rebinding to the same state
    // therefore does not replay the animation.
    if(allowAnimation && isSelected != selected) {
      runSelectedScaleAnimation(this, selected)
    }
    super.setSelected(selected)
  }

  private fun loadBookmarkedState() {
    isSelected = favoritesDataProvider.isBookmarkedPerformance(performanceId)
  }

  override fun onClick(v: View) {
    // Computes the new state as the inverse of the current flag; the flag itself is updated later
    // through the provider broadcast path.
    val isSelected = isSelected.not()
    setBookmarked(isSelected)


    // Missing artist, artist name or id are sent to analytics as empty strings.
    val artist = performance?.artist?.get()
    if(isSelected) {
      Analytics.getAnalytics().trackPerformanceBookmarkAdd(trackingAction ?: "",
          this.performanceId.toString(), artist?.name ?: "", artist?.getId() ?: "")
    } else {
      Analytics.getAnalytics().trackPerformanceBookmarkRemove(trackingAction ?: "",
          this.performanceId.toString(), artist?.name ?: "", artist?.getId() ?: "")
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    favoritesDataProvider.subscribeOnPerformances(receiver)
    // Reloads on attach, because changes made while detached produced no broadcast for this view.
    loadBookmarkedState()

    allowAnimation = true
  }

  override fun onDetachedFromWindow() {
    // Unsubscribes before detaching so no broadcast reaches a detached view; animations are
    // disabled again afterwards.
    favoritesDataProvider.unsubscribe(receiver)
    super.onDetachedFromWindow()

    allowAnimation = false
  }
}
