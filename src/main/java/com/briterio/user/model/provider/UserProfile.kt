/*
 * Data holder sent as the request body of postUserProfile. The nested classes only group fields
 * and hold no logic. Of the top-level values, only identity may be null.
 */
package com.briterio.user.model.provider

/**
 * What the app tells the API about its user: installation, permissions, push address, favourites
 * and the signed-in identity.
 */
data class UserProfile(
    val id: String,
    val festival: String,
    val edition: String,
    val childEdition: String,
    val installation: Installation,
    val permission: Permission,
    val notification: Notification,
    val favourites: Favourites,
    val identity: Identity?
) {
    /**
     * version may be null while versionCode may not, so only the code is sure to have a value in
     * the body.
     */
    data class Installation(
        val platform: String,
        val language: String,
        val timeZone: String,
        val osVersion: String,
        val version: String?,
        val versionCode: String
    )

    data class Permission(
        val notification: Boolean,
        val foregroundLocation: Boolean,
        val backgroundLocation: Boolean,
        val camera: Boolean,
        val bluetooth: Boolean
    )

    /**
     * Both values are nullable, so a profile can be built and sent before any push token exists.
     */
    data class Notification(val pushToken: String?, val snsService: String?)

    /**
     * Each list holds integer ids and none may be null, so a user with no favourites is sent as
     * empty lists.
     */
    data class Favourites(
        val favouritePerformers: List<Int>,
        val bookmarkedPerformances: List<Int>,
        val bookmarkedPois: List<Int>,
        val boughtExperiences: List<Int>
    )

    /**
     * Every field is nullable, so an identity with only some values filled in can still be sent.
     */
    data class Identity(
        val sub: String?,
        val identity_provider: String?,
        val firstname: String?,
        val lastname: String?,
        val email: String?,
        val phone: String?,
        val email_optin: Boolean?,
        val phone_optin: Boolean?
    )
}
