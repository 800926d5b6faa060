/*
 * Holds constants for requests and preferences, plus one mutable static, contactInfo, which the
 * app-config reply fills in at run time; a ContactInfo never changes once built.
 */
package com.valmevex.app.util;

/**
 * The app's fixed settings, and the contact values that the server's app config gives.
 */
public class AppConfig {

    /**
     * Boolean.getBoolean is true only when the system property valmevex.debug equals "true",
     * ignoring case, and it is read once when the class loads.
     */
    public static final boolean DEBUG = Boolean.getBoolean("valmevex.debug");

    /** The distribution channel sent with every request and sign. */
    public static final String CHANNEL = "official";

    public static final String clientId = "android";

    public static final String API_KEY = "valmevex-store";

    /** The preferences file of flags and page markers. */
    public static final String PREFS_NAME = "mos_prefs";

    /** Set from the server's app config; null until it arrives. */
    public static ContactInfo contactInfo;

    /**
     * All three fields are final and set only in the constructor, so new contact values mean
     * assigning a new ContactInfo to contactInfo.
     */
    public static class ContactInfo {
        private final String netAddress;
        private final String weixin;
        private final String phone;

        public ContactInfo(String netAddress, String weixin, String phone) {
            this.netAddress = netAddress;
            this.weixin = weixin;
            this.phone = phone;
        }

        public String getNetAddress() {
            return netAddress;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getPhone() {
            return phone;
        }
    }
}
