package com.valmevex.app.util;

/**
 * Keys of saved preferences.
 */
public class PrefKeys {
    /** The version name that the guide pages were last shown for. */
    public static final String LAST_VERSION = "last_version";
}
