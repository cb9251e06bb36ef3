/*
 * Plain holders for the emergency answer: a dialog with title, body and a list of options.
 */
package com.briterio.emergencybutton.service

/**
 * The emergency API's answer: the dialog to show, its first option the negative button and its
 * second the positive one.
 */
class EmergencyResponse(val data: EmergencyResponseData? = null)

/**
 * Every field is nullable with a null default, so readers must expect any part to be missing,
 * including a short or empty options list.
 */
class EmergencyResponseData(
    val title: String? = null,
    val body: String? = null,
    val options: List<EmergencyResponseOption>? = null,
)

/**
 * A way to reach the emergency team: type "text" (an SMS with prefillText) or "call", to number.
 */
class EmergencyResponseOption(
    val text: String? = null,
    val type: String? = null,
    val number: String? = null,
    val prefillText: String? = null,
)
