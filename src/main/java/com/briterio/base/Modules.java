/*
 * Holds the module identifier strings, the full MODULES list, and static mutable lists of enabled
 * and disabled modules. initialize reads the host's services mode and, for any mode other than
 * GOOGLE_SERVICES, adds both entries of DISABLED_ON_NON_GMS to DISABLED_MODULES and removes their
 * identifiers from ENABLED_MODULES. Both moduleIsDisabled overloads read DISABLED_MODULES, so they
 * report nothing disabled until initialize has run. A second initialize call appends the same
 * entries again.
 */
package com.briterio.base;

import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.core.enums.MSHostMode;

import com.briterio.edition.model.database.entity.EditionMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Simple class containing info about the currently used modules
 */
public class Modules {
    public final static String CORE = "com.briterio.core";
    public final static String BASICMAP = "com.briterio.basicmap";
    public final static String CALENDAR = "com.briterio.calendar";
    public final static String EXPLORE = "com.briterio.explore";
    public final static String FEED = "com.briterio.feed";
    public static final String FULLMAP = "com.briterio.fullmap";
    public static final String LINEUP = "com.briterio.lineup";
    public static final String FB_CONNECT = "com.briterio.facebookconnect";
    public static final String PERFORMERS = "com.briterio.performers";
    public static final String PRACTICAL = "com.briterio.practical";
    public static final String PROFILE = "com.briterio.profile";
    public static final String SCHEDULE = "com.briterio.schedule";
    public static final String MUSICPLAYER = "com.briterio.musicplayer";
    public final static String SPOTIFY = "com.briterio.spotify";
    public final static String CROWDCONNECTED = "com.briterio.crowdconnected";
    public static final String FRIENDFINDER = "com.briterio.friendfinder";
    public static final String COGNITO_CONNECT = "com.briterio.cognitoconnect";
    public static final String TML_RADIO = "com.briterio.tmlradio";
    public static final String PRIVACY = "com.briterio.privacy";
    public static final String STAGES = "com.briterio.stages";
    public final static String PERMISSIONS = "com.briterio.permissions";
    public static final String SELECT_FAVORITES = "com.briterio.selectfavorites";
    public static final String SELECT_EDITION = "com.briterio.selectedition";
    public static final String TICKETMASTER = "com.briterio.ticketmaster";
    public final static String TICKET_SCANNER = "com.briterio.ticketscanner";
    public static final String SPONSORS = "com.briterio.sponsors";
    public static final String ALBUMS = "com.briterio.albums";
    public static final String GEO_REGIONS = "com.briterio.georegions";
    public static final String NOTIFICATION_CENTER = "com.briterio.notificationcenter";
    public static final String PERMUTIVE = "com.briterio.permutive";
    public static final String EMERGENCY_BUTTON = "com.briterio.emergencybutton";
    public static final String CASHLESS = "com.briterio.wallet";
    public static final String MOENGAGE = "com.briterio.moengage";
    public static final String TEALIUM = "com.briterio.tealium";
    public static final String PRIVACY_ONETRUST = "com.briterio.privacy.onetrust";

    /**
     * ENABLED_MODULES is built from a copy of this array when the class loads, so removals from
     * ENABLED_MODULES leave the array itself untouched.
     */
    public final static String[] MODULES = {
            CORE,
            BASICMAP,
            CALENDAR,
            EXPLORE,
            FEED,
            FULLMAP,
            LINEUP,
            FB_CONNECT,
            PERFORMERS,
            PRACTICAL,
            PROFILE,
            SCHEDULE,
            MUSICPLAYER,
            SPOTIFY,
            CROWDCONNECTED,
            FRIENDFINDER,
            COGNITO_CONNECT,
            TML_RADIO,
            PRIVACY,
            STAGES,
            PERMISSIONS,
            SELECT_FAVORITES,
            SELECT_EDITION,
            TICKET_SCANNER,
            SPONSORS,
            ALBUMS,
            GEO_REGIONS,
            EMERGENCY_BUTTON,
            NOTIFICATION_CENTER,
            PRIVACY_ONETRUST,
            MOENGAGE,
            CASHLESS,
            TICKETMASTER,
            STAGES
    };

    /**
     * Modules that are disabled on hosts without Google services
     */
    private final static DisabledModuleModel[] DISABLED_ON_NON_GMS = {
            new DisabledModuleModel(FRIENDFINDER, "friends"),
            new DisabledModuleModel(GEO_REGIONS, "regions")
    };

    /**
     * Empty until initialize runs; being public and mutable, other code can add to it as well.
     */
    public static ArrayList<DisabledModuleModel> DISABLED_MODULES = new ArrayList<>();
    public static ArrayList<String> ENABLED_MODULES = new ArrayList<String>(Arrays.asList(MODULES));

    public static void initialize(){
        // Every mode other than GOOGLE_SERVICES is treated as a host without these services.
        if (MSCore.getServicesHostMode() != MSHostMode.GOOGLE_SERVICES) {
            DISABLED_MODULES.addAll(Arrays.asList(DISABLED_ON_NON_GMS));
        }

        // Removes every identifier then in DISABLED_MODULES, including entries other code added
        // before this call.
        for (DisabledModuleModel mDisabledModule : DISABLED_MODULES) {
            ENABLED_MODULES.remove(mDisabledModule.identifier);
        }
    }

	/**
	 * Compares the argument with each disabled entry's identifier field, not its internalUrl;
	 * FRIENDFINDER gives true after initialize on a non-GOOGLE_SERVICES host, and null gives
	 * false.
	 */
	public static boolean moduleIsDisabled(String internalUrl){
        if (internalUrl == null) {
            return false;
        }

        for (DisabledModuleModel mDisabledModule : DISABLED_MODULES) {
            if (mDisabledModule.identifier.equals(internalUrl)) {
                return true;
            }
        }

        return false;
    }

    public static boolean moduleIsDisabled(EditionMenuItem mEditionMenuItem){
        // A menu item with no link or no internal URL is never treated as disabled.
        if (mEditionMenuItem.link == null || mEditionMenuItem.link.internal_url == null) {
            return false;
        }

        String[] mInternalUrlParts = mEditionMenuItem.link.internal_url.split("://");
        String mInternalUrl = mInternalUrlParts.length > 1 ? mInternalUrlParts[1] : "";
        for (DisabledModuleModel mDisabledModule : DISABLED_MODULES) {
            // Exact, case-sensitive equality, so "friends/list" or "Friends" do not match.
            if (mDisabledModule.internalUrl.equals(mInternalUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pairs a module identifier with the internal URL segment that
     * moduleIsDisabled(EditionMenuItem) compares against.
     */
    static class DisabledModuleModel {

        public final String identifier;
        public final String internalUrl;

        DisabledModuleModel(String identifier, String internalUrl) {
            this.identifier = identifier;
            this.internalUrl = internalUrl;
        }
    }
}
