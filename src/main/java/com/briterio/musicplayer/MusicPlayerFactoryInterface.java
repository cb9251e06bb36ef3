/*
 * Declares what each streaming service's factory supplies: a player for a context, plus a prefix
 * string and a title, both read through the context.
 */
package com.briterio.musicplayer;

import android.content.Context;

import com.briterio.musicplayer.player.core.MusicPlayer;

/**
 * Makes the player of one streaming service: "com.briterio.<service>.MusicPlayerFactory", or
 * MusicPlayerStreamFactory for plain streams.
 */
public interface MusicPlayerFactoryInterface
{
	MusicPlayer getMusicPlayer(Context context);

	String getAnalyticsPrefix(Context context);

	String getTitle(Context context);
}
