/*
 * Defines one stored album entry, an image or a video, linked to its album through albumId. Only
 * the @Column fields are saved, the nested Video among them as a single column, while published
 * and deleted_at stay unsaved.
 */
package com.briterio.albums.model.entity;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.albums.model.repository.AlbumItemRepository;
import com.google.gson.annotations.SerializedName;

/**
 * An image or a video of an album.
 */
@Entity(repositoryClass = AlbumItemRepository.class)
public class AlbumItem implements BaseEntity
{
	@Column
	@PrimaryKey
	public String id;
	@Column
	public String title;
	@Column
	public String description;
	/**
	 * "image" or "video".
	 */
	@Column
	public String type;
	@Column
	@SerializedName("image")
	public ImageSet imageSet;
	@Column
	public Video video;
	/**
	 * The key that AlbumItemRepository.findByAlbum matches to gather an album's items.
	 */
	@Column
	public String albumId;

	public boolean published = true;
	public String deleted_at;

	@Override
	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getType()
	{
		return type;
	}

	public ImageSet getImageSet()
	{
		return imageSet;
	}

	public Video getVideo()
	{
		return video;
	}

	public boolean isVideoType()
	{
		// Exact, case-sensitive match; a null type or "Video" gives false.
		return "video".equals(type);
	}

	/**
	 * Where a video item plays: its host ("youtube", "vimeo", ...) and URL.
	 */
	public static class Video
	{
		public String type;
		public String url;

		public String getType()
		{
			return type;
		}

		public String getUrl()
		{
			return url;
		}
	}
}
