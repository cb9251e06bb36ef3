/*
 * A NoveTextView that shows an artist-recommendation detail line, filled from string resources
 * depending on whether an artist name is given.
 */
package com.briterio.spotify.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import co.selrania.android.ui.widget.NoveTextView;

import com.briterio.spotify.R;

public class SpotifyRecommendationDetailView extends NoveTextView {

    public SpotifyRecommendationDetailView(Context context) {
        super(context);
    }

    public SpotifyRecommendationDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpotifyRecommendationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuggestionArtistName(String artistName) {
        if (!TextUtils.isEmpty(artistName)) {
            // Puts the name in place of the {artist_name} placeholder, so "Muse" replaces every
            // occurrence in the resource text; null or empty names take the Spotify fallback
            // string instead.
            setText(getContext().getString(R.string.news_card_artistrecommendation_detail_suggestion).replace("{artist_name}", artistName));
        } else {
            setText(getContext().getString(R.string.news_card_artistrecommendation_detail_suggestion_spotify));
        }

    }
}
