/*
 * An interface only: implementations decide where string values are kept and how a null value is
 * handled.
 */
package com.briterio.core

/**
 * A key/value store of strings.
 */
interface Storage {
    fun store(key: String, value: String?)
    fun remove(key: String)
    fun contains(key: String): Boolean
    fun getString(key: String, defaultValue: Any?): String?
    fun clear()
}
