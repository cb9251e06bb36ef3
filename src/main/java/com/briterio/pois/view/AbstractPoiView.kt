/*
 * A base list row for a point of interest: after inflation it finds its child views by id, and
 * each bind(Poi) fills them from the POI and its category. The category is resolved first because
 * the container color, the body text color, the image fallbacks and the default icon all read
 * mCategory and mDefaultIconId. Images load through Picasso at the size each subclass returns from
 * getImageSizePx, trying the POI's own image, then the category's image, then for the icon a
 * drawable found by name. The capacity line joins the capacity tag with a distance shown only when
 * the attached map shows the user location, and tapping the background opens the POI on its map.
 */
package com.briterio.pois.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import co.selrania.android.media.graphics.ResourceUtils
import co.selrania.android.ui.util.getActivity

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.service.LocationService
import com.briterio.fullmap.model.repository.DynamicMap
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.squareup.picasso.Picasso

import java.util.Locale

@Suppress("unused")
abstract class AbstractPoiView : FrameLayout, PoiView, View.OnClickListener {

	constructor(context: Context) : super(context) {
		init(context, null)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context, attrs)
	}

	private fun init(context: Context, attrs: AttributeSet?) {

	}

	//----------------------------------------------------------------------------------------------

	private var mBtnFavorite: BookmarkPoiButton? = null

	/**
	 * Read only in bind: when it is null or its showUserLocation is not true, no distance is
	 * computed and the capacity line can show only the tag.
	 */
	var map: DynamicMap? = null

	var imgContainer: View? = null
	var imgPoi: ImageView? = null
	var imgPoiBg: ImageView? = null
	var bg: Button? = null
	var txtName: TextView? = null
	var txtBody: TextView? = null
	var txtCapacity: TextView? = null

	/**
	 * findViewById returns null for an id the subclass layout lacks, and every later use goes
	 * through a null check, so those parts of the row are skipped.
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()

		imgContainer = findViewById(R.id.img_container)
		imgPoi = findViewById(R.id.img_poi)
		imgPoiBg = findViewById(R.id.img_poi_bg)
		txtName = findViewById(R.id.txt_name)
		txtBody = findViewById(R.id.txt_body)
		txtCapacity = findViewById(R.id.txt_capacity)
		bg = findViewById(R.id.bg)
		mBtnFavorite = findViewById(R.id.btn_favorite)

		bg?.setOnClickListener(this)
		mBtnFavorite?.setType(BookmarkPoiButton.Type.List)
	}

	//----------------------------------------------------------------------------------------------
	// Private Properties
	//----------------------------------------------------------------------------------------------


	private var mPoi: Poi? = null
	/**
	 * Throws until bind has been called at least once.
	 */
	val model: Poi
		get() = mPoi!!
	private var mCategory: Category? = null
	private var mDefaultIconId: Int = 0

	//----------------------------------------------------------------------------------------------
	// Image size
	//----------------------------------------------------------------------------------------------

	/**
	 * Allows each POI view implementation to define the desirable image size
	 * @return The image dimension must the size to decode the image.
	 */
	protected abstract fun getImageSizePx() : Int

	/**
	 * Allows each POI view implementation to change the near color field
	 * @return True if need to apply coloriseNearbyText color
	 */
	protected open fun coloriseNearbyText(): Boolean {
		// Subclasses return false to keep the body text's own color instead of the category color.
		return true
	}

	//----------------------------------------------------------------------------------------------

	override fun setCategory(category: Category?) {
		mCategory = category
		// Builds the drawable name from fixed_id, so fixed_id 7 looks up "img_thumbs_poi_7_big".
		// The value is 0 when there is no category, and bind treats 0 as no icon.
		mDefaultIconId =if(mCategory != null) ResourceUtils.getDrawableId(context, "img_thumbs_poi_" + mCategory!!.fixed_id + "_big") else 0
	}

	override fun bind(model: Poi) {
		mPoi = model

		// Get the POI's category
		if (model.category != null) {
			// The POI's own category replaces the one of an earlier bind, so a recycled row never
			// keeps it. A category set from outside stays only for a POI without that relation.
			setCategory(model.category?.get())
		}

		mBtnFavorite?.let {
			it.bind(model)
			// The tracking id and name are set only when the fragment in the content container has
			// one of the three matched class names. Otherwise setTrackingInfo is not called during
			// this bind.
			val fragmentManager = (getActivity(this) as AppCompatActivity?)?.supportFragmentManager
			val frag = fragmentManager?.findFragmentById(com.briterio.base.R.id.content)

			if (frag != null) {
				val c = frag.javaClass.name

				if (c.contains("ExploreFragment")) {
					mBtnFavorite!!.setTrackingInfo(mPoi!!.id.toString(), mPoi!!.name)
				}

				if (c.contains("MapFragment")) {
					mBtnFavorite!!.setTrackingInfo(mPoi!!.id.toString(), mPoi!!.name)
				}

				if (c.contains("ProfileFragment")) {
					mBtnFavorite!!.setTrackingInfo(mPoi!!.id.toString(), mPoi!!.name)
				}
			}
		}

		// Color 0 is fully transparent. It is used when there is no category or its color is
		// empty, so a color from an earlier bind does not stay. A malformed color string makes
		// parseColor throw.
		imgContainer?.run {
			mCategory?.run {
				if(TextUtils.isEmpty(color)){
					imgContainer!!.setBackgroundColor(0)
				}
				else {
					imgContainer!!.setBackgroundColor(Color.parseColor(color))
				}
			}
				?: setBackgroundColor(0)
		}

		// Poi's list icon thumbnail (if no list_image is defined, we use the category's one)
		imgPoi?.run {
			// The POI's own icon is used only when it exists and its size is not 0. Otherwise the
			// category's icon is used, then the default drawable, and finally no image.
			if (model.list_icon_image != null && model.list_icon_image!!.size != 0) {
				Picasso.get().load(model.list_icon_image!!.getUrl(getImageSizePx())).into(imgPoi)
			} else if (mCategory?.listIconImage?.isEmpty() == false) {
				Picasso.get().load(mCategory!!.listIconImage!!.getUrl(getImageSizePx())).into(imgPoi)
			} else {
				if(mDefaultIconId == 0) imgPoi!!.setImageDrawable(null)
				else imgPoi!!.setImageResource(mDefaultIconId)
			}
		}

		// Poi's list image background (if no list_image_bg is defined, we use the category's one)
		imgPoiBg?.run {
			if (model.list_background_image != null && model.list_background_image!!.size != 0)
				Picasso.get().load(model.list_background_image!!.getUrl(getImageSizePx())).into(imgPoiBg)
			else if (mCategory?.listBackgroundImage?.isEmpty() == false) {
				Picasso.get().load(mCategory!!.listBackgroundImage!!.getUrl(getImageSizePx())).into(imgPoiBg)
			}
			else {
				// Clears any image left by an earlier bind when neither the POI nor its category
				// has a background.
				imgPoiBg?.setImageDrawable(null)
			}
		}

		txtName?.text = model.name ?: ""
		txtBody?.text = model.near
		// A null or empty near text hides the body view entirely.
		txtBody?.visibility = if(model.near.isNullOrEmpty().not()) View.VISIBLE else View.GONE

		if(coloriseNearbyText()){
			// Null and empty colors are skipped here; a malformed color string still makes
			// parseColor throw.
			mCategory?.color?.takeIf { it.isNotEmpty() }?.run {
				txtBody?.setTextColor(Color.parseColor(mCategory!!.color))
			}
		}

		val distanceText: String?
		if(map?.showUserLocation == true) {
			distanceText = LocationService.getFormattedDistanceTo(context, model.coordinatesList)
		}
		else {
			distanceText = null
		}

		val tag = model.capacity

		// Shown when there is a tag or a non-empty distance. With a tag named "Large" and a
		// distance "120 m", the text is "Large - 120 m". With only a distance, it is "120 m".
		txtCapacity?.visibility = if(tag != null || !distanceText.isNullOrEmpty()) View.VISIBLE else View.GONE

		txtCapacity?.let { v ->

			val txt = if(tag != null && distanceText != null)
				String.format(Locale.ENGLISH, "%s - %s", tag.name, distanceText)
			else (tag?.name ?: distanceText)

			v.text = txt

			if (tag != null) {
				// If tag.color is null or malformed, parseColor throws after the icon is already
				// set, so the icon stays untinted.
				try {
					val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ico_capacity)
					txtCapacity?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
					TextViewCompat.setCompoundDrawableTintList(txtCapacity!!, ColorStateList.valueOf(Color.parseColor(tag.color)));
				} catch (e: Exception) {
					// Silent fail.
				}
			} else {
				// Removes the capacity icon that an earlier bind with a tag may have left.
				txtCapacity?.setCompoundDrawables(null, null, null, null)
			}
		}
	}

	override fun onClick(v: View) {
		CoreApp.from(context).run {
			// Reads mPoi with !!, so a click before bind throws. With map_id 3 and id 42, the path
			// is "interactivemap/3/poi/42".
			val uri = uriBuilder.setPath("interactivemap/${mPoi!!.map_id}/poi/${mPoi!!.id}")
				.setParam("keep_current_menu_selection", "true")
				.build()

			open(context, uri, null)
		}
	}
}
