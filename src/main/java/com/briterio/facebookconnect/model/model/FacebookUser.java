/*
 * Plain holder for a user's Facebook id, token and basic profile fields.
 */
package com.briterio.facebookconnect.model.model;

public class FacebookUser {

    public String facebookUid;
    public String facebookToken;
    public String firstname;
    public String lastname;
    public String email;
    public String gender;
}
