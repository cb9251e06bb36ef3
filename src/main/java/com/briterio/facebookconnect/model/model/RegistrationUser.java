/*
 * Plain holder for registration data: Facebook id and token, name, email, gender, and edition and
 * festival identifiers.
 */
package com.briterio.facebookconnect.model.model;

public class RegistrationUser {

    public String facebookUid;
    public String facebookToken;
    public String firstname;
    public String lastname;
    public String email;
    public String gender;
    public String editionIdentifier;
    public String festivalIdentifier;
}
