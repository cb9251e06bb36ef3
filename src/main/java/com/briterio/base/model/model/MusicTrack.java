package com.briterio.base.model.model;

/**
 * A track of an artist or a playlist. Only what Artist's track list needs so far.
 */
public class MusicTrack {
}
