/*
 * Lists the barcode formats a ticket code can take, plus CUSTOM.
 */
package com.briterio.ticket

enum class TicketType {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    CUSTOM;

    companion object {
        // Unknown values fall back to CODE_39
        fun from(value: String?): TicketType {
            // Names must match exactly, so "qr_code" or null also gives CODE_39.
            return TicketType.values()
                .firstOrNull { it.name == value } ?: TicketType.CODE_39
        }
    }
}
