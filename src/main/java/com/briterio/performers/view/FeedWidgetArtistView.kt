package com.briterio.performers.view

import android.content.Context
import android.util.AttributeSet

/**
 * Root of performers_view_feedwidget_artist: an [ArtistView] for a favourite's performance on a feed card,
 * whose now and next tags the layout holds.
 */
class FeedWidgetArtistView(context: Context, attrs: AttributeSet?) : ArtistView(context, attrs)
