/*
 * Holds one map as the API returns it; the same class is parsed from stored JSON by
 * MapOptionsPreferences. asDynamicMap copies the display options into a new DynamicMap entity for
 * the database.
 */
package com.briterio.fullmap.model.pojo

import com.briterio.fullmap.model.repository.DynamicMap
import com.briterio.pois.model.database.entity.Category

/**
 * A dynamic map as the API sends it: its options and its POI categories.
 */
class ApiMap {
	/**
	 * An integer here but a string key in DynamicMap: asDynamicMap turns 12 into "12" and keeps
	 * null as null.
	 */
	var id: Int? = null
	var published: Boolean = false
	var mapType: String? = null
	var backgroundColor: String? = null
	var limitToBounds: Boolean? = null
	var minZoomLevel: Int? = null
	var maxZoomLevel: Int? = null
	var showUserLocation: Boolean? = null
	var isTiltEnabled: Boolean? = null
	var isRotationEnabled: Boolean? = null
	var boundingBoxTopLeftLatitude: Double? = null
	var boundingBoxTopLeftLongitude: Double? = null
	var boundingBoxBottomRightLatitude: Double? = null
	var boundingBoxBottomRightLongitude: Double? = null
	/**
	 * categories, modifiedAt and deletedAt are not copied by asDynamicMap, so they exist only on
	 * this object.
	 */
	var categories: List<Category>? = null
	var modifiedAt: String? = null
	var deletedAt: String? = null

	fun asDynamicMap(): DynamicMap = DynamicMap().also {
		it.id = id?.toString()
		it.published = published
		it.mapType = mapType
		it.backgroundColor = backgroundColor
		it.limitToBounds = limitToBounds
		it.minZoomLevel = minZoomLevel
		it.maxZoomLevel = maxZoomLevel
		it.showUserLocation = showUserLocation
		it.isTiltEnabled = isTiltEnabled
		it.isRotationEnabled = isRotationEnabled
		it.boundingBoxTopLeftLatitude = boundingBoxTopLeftLatitude
		it.boundingBoxTopLeftLongitude = boundingBoxTopLeftLongitude
		it.boundingBoxBottomRightLatitude = boundingBoxBottomRightLatitude
		it.boundingBoxBottomRightLongitude = boundingBoxBottomRightLongitude
	}
}
