/*
 * An image button that shows and toggles whether one POI is bookmarked, backed by
 * FavoritesDataProvider. bind stores the POI id and reads the saved state into isSelected. A click
 * writes the opposite state to the provider and, when both a tracking id and a tracking name are
 * set, reports an add or a remove to Analytics. onClick does not set isSelected itself: the shown
 * state changes when loadBookmarkedState runs again, such as from the receiver that is subscribed
 * to the provider's POI changes while the button is attached to a window. The selection scale
 * animation is allowed only during that same attached period.
 */
package com.briterio.pois.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.runSelectedScaleAnimation
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.pois.model.database.entity.Poi

@Suppress("MemberVisibilityCanBePrivate")
class BookmarkPoiButton : AppCompatImageButton, IBindableView<Poi>, View.OnClickListener {

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context)
	}

	enum class Type(){
		List,
		Photo,
		TopBar
	}

	//----------------------------------------------------------------------------------------------
	// Private Properties
	//----------------------------------------------------------------------------------------------

	private lateinit var favoritesDataProvider: FavoritesDataProvider
	private var allowAnimation: Boolean = false
	private var poiId: Int = 0
	private var trackingId: String? = null
	private var trackingName: String? = null

	//----------------------------------------------------------------------------------------------
	// Init
	//----------------------------------------------------------------------------------------------

	private fun init(context: Context) {
		setOnClickListener(this)

		// Enforces a 48dp minimum touch target, whatever the size of the icon.
		minimumWidth =  ScreenUtils.dp2px(context, 48f).toInt()
		minimumHeight =  ScreenUtils.dp2px(context, 48f).toInt()

		background = null
		// In the layout editor preview the provider is never fetched. onAttachedToWindow and
		// onDetachedFromWindow skip it under the same check.
		if (!isInEditMode) {
			favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java) as FavoritesDataProvider
		}
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		// Every inflated button starts with the List icon. Callers can switch it afterwards with
		// setType.
		setType(Type.List)
	}

	fun bind(itemId: Int){
		poiId = itemId
		loadBookmarkedState()
	}

	fun setType(type: Type){
		when(type){
			Type.List -> {
				setImageResource(R.drawable.ico_bookmark_poi_list)
			}
			Type.Photo -> {
				setImageResource(R.drawable.ico_bookmark_poi_photo)
			}
			Type.TopBar -> {
				setImageResource(R.drawable.ico_bookmark_poi_topbar)
			}
		}
	}

	fun setTrackingInfo(itemId: String?, itemName: String?){
		trackingId = itemId
		trackingName = itemName
	}

	fun setBookmarked(bookmark: Boolean){
		favoritesDataProvider.setFavoritedPoi(poiId, bookmark)
	}

	private val mReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Refresh favorite button status
			loadBookmarkedState()
		}
	}

	override fun bind(model: Poi) {
		bind(model.id.toInt())
	}

	private fun loadBookmarkedState(){
		isSelected = favoritesDataProvider.isBookmarkedPoi(poiId)
	}

	override fun onClick(v: View) {
		// The new state is the opposite of the state currently shown.
		val bookmark = isSelected.not()
		setBookmarked(bookmark)
		trackingId?.run {
			trackingName?.run {
				if(bookmark){
					Analytics.getAnalytics().trackPoiBookmarkAdd(trackingName ?: "", trackingId ?: "")
				}
				else{
					Analytics.getAnalytics().trackPoiBookmarkRemove(trackingName ?: "", trackingId ?: "")
				}
			}
		}
	}

	override fun setSelected(selected: Boolean) {
		// Animates only while attached and only on a real change, so initial binds and repeated
		// equal states are not animated.
		if (allowAnimation && isSelected != selected) {
			runSelectedScaleAnimation(this, selected)
		}

		super.setSelected(selected)
	}

	//----------------------------------------------------------------------------------------------

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		if (!isInEditMode) {
			favoritesDataProvider.subscribeOnPois(mReceiver)
		}

		allowAnimation = true
	}

	override fun onDetachedFromWindow() {
		if (!isInEditMode) {
			// Releases the subscription made in onAttachedToWindow, so the receiver is registered
			// only while the button is on screen.
			favoritesDataProvider.unsubscribe(mReceiver)
		}

		super.onDetachedFromWindow()

		allowAnimation = false
	}
}
