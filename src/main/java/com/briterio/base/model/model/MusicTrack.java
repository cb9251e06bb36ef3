package com.briterio.base.model.model;

import android.text.TextUtils;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.playlist.model.repository.MusicTrackRepository;

/**
 * A track of a playlist or of an artist, as the API sends it, with what the player needs to show it.
 */
@Entity(repositoryClass = MusicTrackRepository.class)
public class MusicTrack implements BaseEntity
{
	@Column
	@PrimaryKey(generate = true)
	public int _id;

	@Column
	public String title;
	@Column
	public String artist_name;
	@Column
	public int duration;
	@Column
	public String streaming_service;
	@Column
	public String image_url;
	@Column
	public String track_uri;
	@Column
	public String artist_spotify_id;
	@Column
	public String artist_deezer_id;
	@Column
	public boolean published = true;

	@Column
	public String playlistId;
	@Column
	public String externalPlaylistId;
	@Column
	public String playlistName;
	@Column
	public String backgroundImage;
	@Column
	public String playerIcoImage;

	@Override
	public String getId()
	{
		return String.valueOf(_id);
	}

	/**
	 * Whether the track can be played and shown: it has a uri, a title and an artist.
	 */
	public boolean isComplete()
	{
		return !TextUtils.isEmpty(track_uri) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist_name);
	}
}
