package com.briterio.search.view

import android.os.Bundle
import com.briterio.base.R
import com.briterio.base.view.CoreActivity

/**
 * The search across the festival's content, opened from the search buttons of the screens with
 * the screen's search context.
 */
class SearchActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        injectViews()
    }
}
