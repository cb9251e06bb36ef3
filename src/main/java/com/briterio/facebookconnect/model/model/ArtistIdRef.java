/*
 * Wraps an integer id, built empty, from an int, or by parsing a decimal string.
 */
package com.briterio.facebookconnect.model.model;

public class ArtistIdRef {

    public int id;

    public ArtistIdRef() {
    }

    public ArtistIdRef(int id) {
        this.id = id;
    }

    public ArtistIdRef(String id) {
        // Throws NumberFormatException if the string is not a base-10 integer.
        this.id = Integer.parseInt(id, 10);
    }
}
