// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// ticketscanner_activity_detail (kotlinx.android.synthetic); Kotlin 2 no longer runs that plugin. Only the views its callers use.
package kotlinx.android.synthetic.main.ticketscanner_activity_detail

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.ui.widget.NoveViewPager
import com.briterio.R

/**
 * Uncached lookups that throw if missing, unlike the plugin's accessors.
 */
val Activity.container: LinearLayout get() = requireViewById<LinearLayout>(R.id.container)
val Activity.viewpager: NoveViewPager get() = requireViewById<NoveViewPager>(R.id.viewpager)
val Activity.btnDelete: View get() = requireViewById<View>(R.id.btnDelete)
