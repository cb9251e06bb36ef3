// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// ticketscanner_activity_scan (kotlinx.android.synthetic); Kotlin 2 no longer runs that plugin. Only the views its callers use.
package kotlinx.android.synthetic.main.ticketscanner_activity_scan

import android.app.Activity
import android.widget.ProgressBar
import com.briterio.R
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * Uncached view lookups; throw if absent, unlike the plugin.
 */
val Activity.barcodeScanner: DecoratedBarcodeView get() = requireViewById<DecoratedBarcodeView>(R.id.barcodeScanner)
val Activity.loader: ProgressBar get() = requireViewById<ProgressBar>(R.id.loader)
