package com.briterio.tags.entity

/**
 * The tags of these links, skipping links whose tag is not stored; empty for a null list.
 */
fun List<EntityTagLink>?.asTagList(): List<Tag> = this?.mapNotNull { it.tag?.get() } ?: emptyList()
