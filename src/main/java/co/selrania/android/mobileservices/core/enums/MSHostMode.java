/*
 * Set by MSCore.init: GOOGLE_SERVICES when Play services are available, otherwise NONE.
 */
package co.selrania.android.mobileservices.core.enums;

/**
 * The mobile-services stack that the device offers.
 */
public enum MSHostMode {
    GOOGLE_SERVICES,
    NONE
}
