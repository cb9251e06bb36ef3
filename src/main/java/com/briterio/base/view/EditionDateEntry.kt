package com.briterio.base.view

import com.briterio.edition.model.database.entity.EditionDate

/**
 * A day of the edition as the day selector shows it.
 */
data class EditionDateEntry(val date: EditionDate)
