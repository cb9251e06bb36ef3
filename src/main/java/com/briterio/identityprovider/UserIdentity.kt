package com.briterio.identityprovider

/**
 * The user as an identity provider knows them.
 */
data class UserIdentity(
    val identityProvider: String,
    val id: String?,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phoneNumber: String? = null,
    val emailMarketingOptIn: Boolean = false,
    val phoneMarketingOptIn: Boolean = false,
    val idToken: String? = null,
    val accessToken: String? = null
)
