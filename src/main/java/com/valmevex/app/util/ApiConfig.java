/*
 * Derives three more endpoints from ApiUrls.HOST, so they follow the same valmevex.api property.
 * Its SPECIAL_URL path differs from ApiUrls.SPECIAL_URL, while CHECK_UPDATE_URL is the same string
 * as CHECK_VERSION_URL.
 */
package com.valmevex.app.util;

/**
 * Endpoints that screens of other versions name, on the same server as ApiUrls.
 */
public class ApiConfig {
    public static final String SPECIAL_URL = ApiUrls.HOST + "/api/specials/";
    public static final String SPECIAL_LIST_URL = ApiUrls.HOST + "/api/specials";
    public static final String CHECK_UPDATE_URL = ApiUrls.CHECK_VERSION_URL;
}
