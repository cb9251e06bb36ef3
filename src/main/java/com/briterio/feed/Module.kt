/*
 * Maps feed URIs to fragments: the host feed opens the news feed, and the host cards opens the
 * detail of the card named by the first path segment. Anything else goes to the IModule default.
 */
package com.briterio.feed

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.feed.presentation.CardDetailFragment
import com.briterio.feed.presentation.FeedFragment

/**
 * Opens the news feed (`feed`) and a card's detail (`cards/<id>`).
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        when (uri.host) {
            "feed" -> return FeedFragment().apply {
                // A passed options Bundle is reused as the arguments and receives nav_title when
                // the URI carries it.
                arguments = (options ?: Bundle()).apply {
                    uri.getQueryParameter("nav_title")?.let { putString("nav_title", it) }
                }
            }
            "cards" -> uri.pathSegments.firstOrNull()?.let { return CardDetailFragment.newInstance(it) }
        }
        return super.open(context, uri, options)
    }
}
