/*
 * Maps the ticket TicketType enum to the API's lower-case type names and to ZXing barcode formats
 * of the same name.
 */
package com.briterio.ticketscanner.model

import com.briterio.ticket.TicketType
import com.google.zxing.BarcodeFormat

/**
 * The API names a code type by the lower-case name of its TicketType ("qr_code", "code_128").
 */
object TicketTypeConverter {
    /**
     * Linear scan over all values; an unknown or differently-cased name such as "QR_CODE" returns
     * null.
     */
    fun fromApiType(codeType: String): TicketType? = TicketType.values().firstOrNull { it.asApiType() == codeType }
}

/**
 * lowercase() is locale-invariant, so the names match whatever the device language.
 */
fun TicketType.asApiType(): String = name.lowercase()

/**
 * The barcode format of the same name; CUSTOM has none and throws.
 */
fun TicketType.asBarcodeFormat(): BarcodeFormat = BarcodeFormat.valueOf(name)
