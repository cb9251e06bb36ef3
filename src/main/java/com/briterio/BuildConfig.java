package com.briterio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briterio.exampleapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.0";
  public static final java.util.List<String> AVAILABLE_MODULES = java.util.Arrays.asList("com.briterio.permissions","com.briterio.friendfinder","com.briterio.tmlradio","com.briterio.moengage","com.briterio.performers","com.briterio.georegions","com.briterio.tealium","com.briterio.schedule","com.briterio.musicplayer","com.briterio.notificationcenter","com.briterio.wallet","com.briterio.profile","com.briterio.sponsors","com.briterio.privacy.onetrust","com.briterio.facebookconnect","com.briterio.stages","com.briterio.core","com.briterio.practical","com.briterio.fullmap","com.briterio.cognitoconnect","com.briterio.feed","com.briterio.ticketmaster","com.briterio.emergencybutton","com.briterio.albums","com.briterio.calendar","com.briterio.selectedition","com.briterio.ticketscanner","com.briterio.crowdconnected","com.briterio.privacy","com.briterio.ticket_default","com.briterio.permutive","com.briterio.lineup","com.briterio.basicmap","com.briterio.spotify","com.briterio.explore","com.briterio.selectfavorites");
  public static final String[] DATA_CONNECTORS = new String[] {
      ""
  };
  public static final java.util.List<String> EXPLICIT_MODULES = java.util.Arrays.asList("com.briterio.core","com.briterio.lineup","com.briterio.calendar","com.briterio.feed","com.briterio.profile","com.briterio.performers","com.briterio.practical","com.briterio.schedule","com.briterio.privacy","com.briterio.sponsors","com.briterio.albums","com.briterio.permissions","com.briterio.notificationcenter","com.briterio.stages","com.briterio.emergencybutton","com.briterio.basicmap","com.briterio.fullmap","com.briterio.explore","com.briterio.ticketscanner",":identityproviders:SpotifyIdentityProvider",":identityproviders:ProfileIdentityProvider","com.briterio.musicplayer","com.briterio.spotify","com.briterio.facebookconnect","com.briterio.privacy.briterio","com.briterio.wallet");
  public static final String[] IDENTITY_PROVIDERS = new String[] {"SpotifyIdentityProvider","ProfileIdentityProvider"};
}
