/*
 * Plain holder for a Facebook access token and uid plus edition and festival identifiers.
 */
package com.briterio.facebookconnect.model.model;

public class LoginUser {

    public String facebook_access_token;
    public String facebook_uid;
    public String editionIdentifier;
    public String festivalIdentifier;
}
