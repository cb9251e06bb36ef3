/*
 * Besides its @Column fields, the entity holds fields used only in memory and in JSON.
 * coordinatesList holds the parsed points, and deserializeCoordinates rebuilds it from
 * serializedCoordinates, the stored JSON text. The category relation resolves lazily through
 * category_id. tagLinks, mapped through poi_id, feeds getLinkedTags.
 */
package com.briterio.pois.model.database.entity;

import android.content.Context;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.edition.model.database.entity.Tags;
import com.briterio.pois.model.database.repository.PoiRepository;
import com.briterio.tags.entity.EntityTagLink;
import com.briterio.tags.entity.EntityTagLinksKt;
import com.briterio.tags.entity.Tag;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * A point of interest on a dynamic map, synced from the API's pois.
 */
@Entity(repositoryClass = PoiRepository.class)
public class Poi implements BaseEntity {

	@Column @PrimaryKey
	public String id;

	@Column
	public String name;

	@Column
	public String map_id;

	@Column
	public String category_id;

	/**
	 * transient keeps Gson from reading or writing this relation, which the ORM maps through
	 * category_id instead.
	 */
	@ManyToOne(mappedBy = "category_id")
	public transient LazyEntity<Category> category;

	@Column
	public boolean published = true;

	@Column
	public String body;

	@Column
	public String near;

	@Column
	public Tag capacity;

	@Column
	public ImageSet list_icon_image;

	@Column
	public ImageSet list_background_image;

	@Column
	public ImageSet map_marker_image;

	@Column
	public ImageSet map_overlay_image;

	/**
	 * The API's coordinates: one point for a marker, more for a polygon. Stored as serializedCoordinates.
	 */
	@SerializedName("coordinates")
	public List<LatLng> coordinatesList;

	@Column
	public String serializedCoordinates;

	public Object arMarker;

	@Column
	public String serializedArMarker;

	@SerializedName("tags")
	public Tags apiTags;

	@OneToMany(mappedBy = "poi_id")
	public transient List<EntityTagLink> tagLinks;

	public String deleted_at;
	public String modified_at;

	@Override
	public String getId() {
		return id;
	}

	public List<Tag> getLinkedTags() {
		// This converts the tag links mapped through poi_id. Because tagLinks is transient, Gson
		// never fills it.
		return EntityTagLinksKt.asTagList(tagLinks);
	}

	public void deserializeCoordinates(Gson gson) {
		// A null stored string leaves coordinatesList as it is, so a list that came from the API
		// is not cleared.
		if (serializedCoordinates != null)
			coordinatesList = gson.fromJson(serializedCoordinates, new TypeToken<List<LatLng>>() {}.getType());
	}

	/**
	 * Where the downloaded "marker" or "overlay" image of this POI is kept.
	 */
	public File getCacheFile(Context context, String type) {
		// The type and id name the file. Type "marker" with id "42" gives poi_marker_42.png in the
		// cache directory, one file per POI and image kind.
		return new File(context.getCacheDir(), "poi_" + type + "_" + id + ".png");
	}
}
