package com.briterio.musicplayer.view;

import com.briterio.base.model.model.MusicTrack;

/**
 * A view of the player's state, driven by the player service.
 */
public interface MusicPlayerControls
{
	void bind(MusicTrack track);

	void setDuration(int seconds);

	void setProgress(int position);

	void showPlaying(boolean isPlaying);

	void setEventsListener(EventsListener listener);

	/**
	 * What the controls ask of the player.
	 */
	interface EventsListener
	{
	}
}
