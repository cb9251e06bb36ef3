package com.briterio.intake

import androidx.fragment.app.Fragment
import com.briterio.intake.view.IntakeActivity

/**
 * A page of the intake. Inside IntakeActivity it moves the intake on; shown anywhere else it has no
 * next page.
 */
open class IntakeFragment : Fragment() {

    /**
     * True when the intake has a page after this one.
     */
    fun hasNextPage(): Boolean = (activity as? IntakeActivity)?.hasNextPage() == true

    /**
     * Shows the next page of the intake, or ends the intake after its last page. False when there
     * was no next page to show.
     */
    fun moveToNextPage(): Boolean = (activity as? IntakeActivity)?.moveToNextPage() == true
}
