/*
 * Database entity for one dynamic map's display options. It is stored through MapRepository and
 * filled by ApiMap.asDynamicMap. latLongBounds combines the four corner fields into a LatLngBounds
 * for the map.
 */
package com.briterio.fullmap.model.repository

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * The stored options of one dynamic map.
 */
@Entity(repositoryClass = MapRepository::class)
class DynamicMap : BaseEntity {

	/**
	 * String primary key. ApiMap ids arrive as integers and are stored as their decimal text.
	 */
	@Column @PrimaryKey @JvmField
	var id: String? = null

	@Column
	var published: Boolean = false

	/**
	 * "default", "satellite", "hybrid" or "none".
	 */
	@Column
	var mapType: String? = null

	@Column
	var backgroundColor: String? = null

	@Column
	var limitToBounds: Boolean? = null

	@Column
	var minZoomLevel: Int? = null

	@Column
	var maxZoomLevel: Int? = null

	@Column
	var showUserLocation: Boolean? = null

	@Column
	var isTiltEnabled: Boolean? = null

	@Column
	var isRotationEnabled: Boolean? = null

	@Column
	var boundingBoxTopLeftLatitude: Double? = null

	@Column
	var boundingBoxTopLeftLongitude: Double? = null

	@Column
	var boundingBoxBottomRightLatitude: Double? = null

	@Column
	var boundingBoxBottomRightLongitude: Double? = null

	/**
	 * The bounding box, or null while one of its corners is missing.
	 */
	val latLongBounds: LatLngBounds?
		get() {
			val top = boundingBoxTopLeftLatitude ?: return null
			val left = boundingBoxTopLeftLongitude ?: return null
			val bottom = boundingBoxBottomRightLatitude ?: return null
			val right = boundingBoxBottomRightLongitude ?: return null
			// Reorders the top-left and bottom-right corners into the south-west and north-east
			// corners that LatLngBounds expects. For example, top 52.1, left 4.2, bottom 52.0,
			// right 4.4 gives (52.0, 4.2) and (52.1, 4.4). LatLngBounds rejects a box whose south
			// latitude is above its north one.
			return LatLngBounds(LatLng(bottom, left), LatLng(top, right))
		}

	/**
	 * Kotlin's toString on a nullable value gives the text "null" while id is unset.
	 */
	override fun getId(): String = id.toString()
}
