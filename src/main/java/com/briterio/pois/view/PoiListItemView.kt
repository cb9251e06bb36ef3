/*
 * The two constructors cover creation in code and from XML, and the image size is the only
 * behaviour changed from AbstractPoiView.
 */
package com.briterio.pois.view

import android.content.Context
import android.util.AttributeSet

/**
 * The POI row of the explore lists and the map's POI panel: images are decoded at the width of
 * their container, or of the screen before it is laid out.
 */
class PoiListItemView : AbstractPoiView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * A null container also falls back, so a container 0 pixels wide on a 1080-pixel screen gives
     * 1080.
     */
    override fun getImageSizePx(): Int = imgContainer?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels
}
