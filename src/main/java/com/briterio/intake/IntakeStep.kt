package com.briterio.intake

import androidx.fragment.app.Fragment

/**
 * A page of the intake: shown in priority order, on the first app open or later, as a page or in a
 * dialog.
 */
data class IntakeStep(
    val priority: Int,
    val initialAppOpen: Boolean,
    val isFragmentInDialog: Boolean,
    val fragmentClass: Class<out Fragment>
)
