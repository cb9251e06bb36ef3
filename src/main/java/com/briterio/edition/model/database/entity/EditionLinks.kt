/*
 * Holds the edition's external account links as the API sends them.
 */
package com.briterio.edition.model.database.entity

data class EditionLinks(
    var instagram_user: String? = null
)
