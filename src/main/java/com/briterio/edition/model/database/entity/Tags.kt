package com.briterio.edition.model.database.entity

/**
 * The API's tag list of an item.
 */
class Tags : ArrayList<ApiTag>()
