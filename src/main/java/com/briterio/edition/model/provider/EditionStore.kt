/*
 * Persists the server's edition tree as JSON in one Storage-backed preference and the chosen
 * edition's route identifier in another, then resolves that id back to the parent or one of its
 * children. shouldSelectEdition decides whether the user still has to choose, and may auto-select
 * and point DatabaseStorage at the choice as it goes.
 */
package com.briterio.edition.model.provider

import android.content.Context

import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.core.Key
import com.briterio.core.Prefs
import com.briterio.core.PrefsStorage
import com.briterio.core.Storage
import com.briterio.edition.model.database.entity.Edition

class EditionStore @JvmOverloads constructor(private val context: Context, storage: Storage = PrefsStorage(context)) {
    private val gson by lazy { Api.getGson() }

    private val rawEditionDataPrefs = Prefs(storage, Key.EDITION_DATA)

    var rawEditionData by rawEditionDataPrefs
        private set

    /**
     * Parsed from JSON on every read, so each access returns a new object; changes to it are kept
     * only by assigning it back.
     */
    var editionData: Edition?
        get() = rawEditionData?.let { gson.fromJson(it, Edition::class.java) }
        set(value) {
            // Dates of the parent and of every child are sorted by start_date before saving, so
            // readers get them in order.
            val edition = value?.copy(
                dates = value.dates?.sortedBy { it.start_date },
                children = value.children?.map {
                    it.copy(dates = it.dates?.sortedBy { date -> date.start_date })
                }
            )
            rawEditionData = gson.toJson(edition)
        }

    /**
     * Starts as "default", which selectedEdition treats as the parent.
     */
    private val selectedEditionIdPrefs = Prefs(storage, Key.SELECTED_EDITION, "default")

    var selectedEditionId by selectedEditionIdPrefs

    val selectedEdition: Edition?
        get() {
            val selectedId = selectedEditionId
            // Null, "default" or the parent's own route identifier all mean the parent; otherwise
            // the id is matched among the children, so "b" picks the child with route identifier
            // "b" and an unknown id gives null.
            if (selectedId == null || selectedId == editionData?.route_identifier.toString() || selectedId == "default") {
                return editionData
            }
            return editionData?.children?.firstOrNull { it.route_identifier.toString() == selectedId }
        }

    fun setSelectedEdition(value: Edition?) {
        selectedEditionId = value?.let { it.route_identifier.toString() }
    }

    val shouldSelectEdition: Boolean
    get() {
        // Returns true only when the user must choose: there are several active children, no
        // still-active child is already chosen and none is flagged is_default_child.
        val activeChildren = editionData?.getActiveChildren(context)
        if (activeChildren == null || activeChildren.isEmpty()) {
            return false
        }
        // There is only one
        if (activeChildren.size == 1) {
            // A lone active child is selected automatically.
            selectedEditionId = activeChildren.first().route_identifier
            DatabaseStorage.select(selectedEdition!!, CoreApp.from(context).currentLocale)
            return false
        }

        // We've already got a child selection and this selection is still active
        if (selectedEditionId != null && editionData?.route_identifier != selectedEditionId &&
                    activeChildren.any { it.route_identifier == selectedEdition?.route_identifier } ) {
            return false;
        }

        // Otherwise the first active child marked as default is taken.
        val default = activeChildren.firstOrNull { it.is_default_child == true }
        if (default != null) {
            selectedEditionId = default.route_identifier
            DatabaseStorage.select(selectedEdition!!, CoreApp.from(context).currentLocale)
            return false
        }

        return true
    }

}
