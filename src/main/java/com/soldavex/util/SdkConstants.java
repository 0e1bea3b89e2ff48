package com.soldavex.util;

public class SdkConstants {
    /** Broadcast actions the game's IGReceiver hears; the IGSession travels under "soldavex.user". */
    public static final String LOGIN_ACTION = "com.soldavex.LOGIN";
    public static final String LOGOUT_ACTION = "com.soldavex.LOGOUT";

    public static final String LANG_EN = "en";
    public static final String LANG_VI = "vi";
    public static final String DEFAULT_LANGUAGE = LANG_EN;

    /** Manifest meta-data naming the SDK's backend. */
    public static final String SERVER_URL_KEY = "com.soldavex.SERVER_URL";
    public static final String PREFS_NAME = "soldavex";
}
