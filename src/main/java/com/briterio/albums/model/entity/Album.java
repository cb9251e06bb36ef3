/*
 * Defines the stored album entity, filled from API JSON and saved through its repository. Only
 * @Column fields are saved; published, deleted_at, apiTags and items come with the data but are
 * not columns. Before each insert or update, onPrePersist turns the API tags into the two
 * space-separated tag columns. Identity rests on id alone, so albums with equal ids collapse in
 * sets and maps whatever their other fields hold.
 */
package com.briterio.albums.model.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.albums.model.repository.AlbumRepository;
import com.briterio.edition.model.database.entity.ApiTag;
import com.briterio.edition.model.database.entity.Tags;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * A photo and video album, as the API sends it and as stored; its items are stored apart.
 */
@Entity(repositoryClass = AlbumRepository.class)
public class Album implements BaseEntity
{
	@Column
	@PrimaryKey
	public String id;
	@Column
	public String name;
	@Column
	public ImageSet image;
	/**
	 * "list" or "grid", see AlbumLayoutType.
	 */
	@Column
	public String ui_type;
	@Column
	public int priority;
	@Column
	public boolean showInAlbums = true;
	@Column
	public boolean show_in_search = true;
	@Column
	public String searchableTags;
	@Column
	public String filterableTags;
	@Column
	public int itemCount;

	public boolean published = true;
	public String deleted_at;

	/**
	 * The JSON key "tags" fills this field; it feeds onPrePersist and is not saved itself.
	 */
	@SerializedName("tags")
	public Tags apiTags;

	public List<AlbumItem> items;

	@Override
	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * As for artists: the tag columns are rebuilt from the API's tags, each term after a space.
	 */
	@PrePersist
	@PreUpdate
	public void onPrePersist()
	{
		// Without API tags, the stored tag columns are left as they are.
		if (apiTags == null)
			return;

		// Reset first, so an update rebuilds the columns instead of appending to the old terms.
		searchableTags = "";
		filterableTags = "";
		for (ApiTag tag : apiTags)
		{
			// Every tag's slug goes into filterableTags, but only searchable tags' names go into
			// searchableTags; tags A (searchable, slug a) and B (slug b) give " A" and " a b".
			if (tag.is_searchable)
				searchableTags += " " + tag.name;
			filterableTags += " " + tag.slug;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		// Two albums with the same id, or both with a null id, are equal.
		return o instanceof Album && Objects.equals(id, ((Album) o).id);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(id);
	}
}
