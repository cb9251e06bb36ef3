/*
 * The whole pin lives in its @Column fields, stored through UserPoiRepository. The position is
 * kept as two plain doubles, and the category is linked through categoryId. Unlike in Poi, there
 * is no published flag and the category relation is not transient.
 */
package com.briterio.pois.model.database.entity;

import android.content.Context;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.pois.model.database.repository.UserPoiRepository;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;

/**
 * A pin the user dropped on a dynamic map; kept on the device only.
 */
@Entity(repositoryClass = UserPoiRepository.class)
public class UserPoi implements BaseEntity {

	@Column @PrimaryKey
	public String _id;

	@Column
	public String categoryId;

	@Column
	public String mapId;

	@Column
	public double locationLatitude;

	@Column
	public double locationLongitude;

	@Column
	public String name;

	@Column
	public String uniqueId;

	@Column
	public ImageSet markerImage;

	@Column
	public ImageSet backgroundImage;

	@Column
	public ImageSet listImage;

	@Column
	public ImageSet overlayImage;

	@ManyToOne(mappedBy = "categoryId")
	public LazyEntity<Category> category;

	@Override
	public String getId() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public LatLng getLocation() {
		// A new LatLng is built from the two stored doubles on every call, so changing the
		// location means setting both fields.
		return new LatLng(locationLatitude, locationLongitude);
	}

	/**
	 * Where the downloaded "marker" or "overlay" image of this pin is kept.
	 */
	public File getCacheFile(Context context, String type) {
		// The userpoi_ prefix keeps these files apart from Poi's. For id "42" this gives
		// userpoi_marker_42.png, where a POI would use poi_marker_42.png.
		return new File(context.getCacheDir(), "userpoi_" + type + "_" + _id + ".png");
	}
}
