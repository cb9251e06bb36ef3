/*
 * Stores a sponsor as an ORM entity handled by SponsorsRepository and filled from JSON by Gson.
 * Before each insert or update, the tags read from the JSON "tags" field are flattened into the
 * single stored filterableTags column.
 */
package com.briterio.sponsors.model.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.edition.model.database.entity.ApiTag;
import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.edition.model.database.entity.Tags;
import com.briterio.sponsors.model.repository.SponsorsRepository;
import com.briterio.tags.entity.EntityTagLink;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity(repositoryClass = SponsorsRepository.class)
public class Sponsors implements BaseEntity {
	public static final int ORPHAN = -1;

	@Column @PrimaryKey
	public int id;

	@Column
	public String title;

	@Column
	public ItemLink link;

	@Column
	public ImageSet image;

	@Column
	public int priority;

	public boolean published = true;
	public String deleted_at;
	public String modified_at = "";

	/**
	 * Space-separated slugs of the API tags.
	 */
	@Column
	public String filterableTags;

	@SerializedName("tags")
	public Tags apiTags;

	/**
	 * Being transient keeps Gson from reading or writing this list; the ORM relates it through
	 * sponsor_id.
	 */
	@OneToMany(mappedBy = "sponsor_id")
	public transient List<EntityTagLink> tagLinks;

	@Override
	public String getId() {
		// An id of 42 becomes "42" to meet BaseEntity's string id.
		return String.valueOf(id);
	}

	@PrePersist
	@PreUpdate
	public void onPrePersist() {
		// A null apiTags leaves filterableTags untouched, while an empty list clears it to an
		// empty string; tags rock and pop give " rock pop", with a leading space.
		if (apiTags != null) {
			filterableTags = "";
			if (!apiTags.isEmpty()) {
				for(ApiTag t : apiTags) {
					filterableTags += " " + t.slug;
				}
			}
		}
	}
}
