/*
 * Declares Retrofit calls to the /api/token endpoint. Both are form-url-encoded POSTs and return
 * the parsed OAuthResponse inside a Retrofit Response, so callers can check the HTTP status before
 * reading the body. The first call trades an authorization code and its PKCE code verifier for
 * tokens. The second call trades a refresh token for new tokens.
 */
package com.briterio.spotify.authentication.service

import com.google.gson.annotations.SerializedName

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Interface for Spotify Oauth2
 */
interface ISpotifyAuthService {

    /**
     * grantType defaults to "authorization_code", so callers only pass the code, redirect URI,
     * client id and verifier. Under OAuth, the redirect URI must match the one used when the code
     * was issued.
     */
    @FormUrlEncoded
    @POST("/api/token")
    suspend fun requestAccessToken(@Field("code") code: String,
                                   @Field("redirect_uri") redirectUri: String,
                                   @Field("client_id") clientId: String,
                                   @Field("code_verifier") codeVerifier: String,
                                   @Field("grant_type") grantType: String = "authorization_code"): Response<OAuthResponse>

    /**
     * No client secret is sent here, only the refresh token and client id. Every OAuthResponse
     * field is nullable, so callers must handle missing keys such as refresh_token.
     */
    @FormUrlEncoded
    @POST("/api/token")
    suspend fun refreshAccessToken(@Field("refresh_token") refreshToken: String,
                                   @Field("client_id") clientId: String,
                                   @Field("grant_type") grantType: String = "refresh_token"): Response<OAuthResponse>

    /**
     * Holds response data
     */
    data class OAuthResponse(@SerializedName("access_token")
                             val accessToken: String?,
                             @SerializedName("token_type")
                             val tokenType: String?,
                             @SerializedName("refresh_token")
                             val refreshToken: String?,
                             @SerializedName("scope")
                             val scope: String?,
                             @SerializedName("expires_in")
                             val expiresIn: Int?)
}
