/*
 * Supplies the Spotify player through MusicPlayerFactoryInterface: each getMusicPlayer call
 * creates a new SpotifyMusicPlayerImpl, and the analytics prefix and display title are fixed
 * strings; the Context argument is never used.
 */
package com.briterio.spotify;

import android.content.Context;

import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface {

    @Override
    public MusicPlayer getMusicPlayer(Context context) {
        return new SpotifyMusicPlayerImpl();
    }

    @Override
    public String getAnalyticsPrefix(Context context) {
        return "spotify";
    }

    @Override
    public String getTitle(Context context) {
        return "Spotify";
    }

}
