/*
 * Describes a music track that the ORM stores through its repository and that screens also pass
 * around as a Serializable. Equality and hashing rest on the stream uri, the title and the
 * playlist id, never on the generated row id, so a stored track matches an unsaved or deserialized
 * copy of itself. fromStreamMusicPlaylist builds an unsaved track from a playlist, and isComplete
 * then judges that track by its uri, title and artist.
 */
package com.briterio.base.model.model;

import android.content.Context;
import android.text.TextUtils;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.playlist.model.repository.MusicTrackRepository;

import java.io.Serializable;
import java.util.Objects;

/**
 * A track of a playlist or of an artist, as the API sends it, with what the player needs to show it.
 */
@Entity(repositoryClass = MusicTrackRepository.class)
public class MusicTrack implements BaseEntity, Serializable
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
		// TextUtils.isEmpty treats null and "" as empty but not blank text, so a title of " "
		// still passes.
		return !TextUtils.isEmpty(track_uri) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(artist_name);
	}

	/**
	 * The same track of the same playlist; copies that went through an Intent are equal too.
	 */
	@Override
	public boolean equals(Object other)
	{
		// The instanceof test also rejects null, and it lets an instance of a subclass compare
		// equal.
		if (!(other instanceof MusicTrack)) { return false; }
		MusicTrack track = (MusicTrack) other;
		return Objects.equals(track_uri, track.track_uri) && Objects.equals(title, track.title)
				&& Objects.equals(playlistId, track.playlistId);
	}

	@Override
	public int hashCode()
	{
		// Hashes exactly the three fields that equals compares, so equal tracks share a hash in
		// sets and maps.
		return Objects.hash(track_uri, title, playlistId);
	}

	/**
	 * A stream playlist plays as one live track: the playlist's title and image over the stream of
	 * its first track.
	 */
	public static MusicTrack fromStreamMusicPlaylist(Context context, MusicPlaylist playlist)
	{
		MusicTrack track = new MusicTrack();
		track.title = playlist.getTitle();
		track.artist_name = playlist.getSubtitle();
		track.streaming_service = playlist.getStreamingService();
		track.playlistId = playlist.getId();
		track.playlistName = playlist.getTitle();
		if (playlist.getImage() != null) { track.image_url = playlist.getImage().getUrl(context, 0); }
		// With a null or empty track list the uri stays null and isComplete returns false;
		// duration is never set and stays 0.
		if (playlist.getTracks() != null && !playlist.getTracks().isEmpty()) { track.track_uri = playlist.getTracks().get(0).track_uri; }
		return track;
	}
}
