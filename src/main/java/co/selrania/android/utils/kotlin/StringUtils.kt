/*
 * Gives the string itself, or the fallback when null or empty.
 */
package co.selrania.android.utils.kotlin

fun String?.ifNonEmptyOr(altValue: String) = if (this.isNullOrEmpty()) altValue else this!!
