/*
 * Builds the explore widget named FAVORITEPOISWIDGET and returns null for any other id.
 */
package com.briterio.explore

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.briterio.explore.view.FavoritePoisView

/**
 * Builds the explore widgets by name: the favourite POIs grouped by category. Unknown names return null.
 */
class WidgetFactory : com.briterio.base.WidgetFactory {

    /**
     * Needs no setup.
     */
    override fun init(context: Context) {}

    override fun build(context: Context, widgetId: String?, parentView: ViewGroup?, args: Bundle?): View? {
        if (widgetId != com.briterio.base.WidgetFactory.FAVORITEPOISWIDGET) return null
        // The view is added to parentView only when one is given, and it is returned either way.
        return FavoritePoisView(context).also { parentView?.addView(it) }
    }
}
