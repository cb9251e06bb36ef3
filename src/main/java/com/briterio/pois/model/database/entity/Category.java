/*
 * This is a database entity stored through its @Column fields, with CategoryRepository as its
 * repository. Poi and UserPoi reach it through their category ids. The boxed Boolean, Float and
 * Integer columns can hold null. The primitive columns cannot, and default to false, zero or, for
 * showMarker, true.
 */
package com.briterio.pois.model.database.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.pois.model.database.repository.CategoryRepository;

/**
 * A POI category of a dynamic map, synced with the map's options. Its type is "poi", "user"
 * (pins the user may add) or "friend".
 */
@Entity(repositoryClass = CategoryRepository.class)
public class Category implements BaseEntity {

	@Column @PrimaryKey
	public int id;

	@Column
	public int fixed_id;

	@Column
	public String name;

	@Column
	public String type;

	@Column
	public String mapId;

	@Column
	public boolean showInList;

	@Column
	public boolean canAdd;

	@Column
	public int priority;

	@Column
	public String color;

	@Column
	public String strokeColor;

	@Column
	public boolean showMarker = true;

	@Column
	public Boolean showPolygon;

	@Column
	public Boolean clickable;

	@Column
	public Boolean canMove;

	@Column
	public Boolean canDelete;

	@Column
	public Float minZoomLevel;

	@Column
	public Float maxZoomLevel;

	@Column
	public float zIndex;

	@Column
	public Boolean border;

	@Column
	public Integer arrangementNumber;

	@Column
	public ImageSet mapMarkerImage;

	@Column
	public ImageSet listBackgroundImage;

	@Column
	public ImageSet listIconImage;

	@Column
	public ImageSet mapOverlayImage;

	public String deletedAt;

	@Override
	public String getId() {
		// The key is an int but BaseEntity wants a string, so id 12 is returned as "12".
		return String.valueOf(id);
	}

	public float getZIndex() {
		return zIndex;
	}

	public Boolean getBorder() {
		return border;
	}
}
