/*
 * Every endpoint is a string built once, when the class loads, from HOST plus the /api prefix.
 * Tasks hand these strings to ApiTask, appending an id or a query value where a constant ends with
 * "/" or "=". Nothing here encodes the appended values, so they go into the URL exactly as the
 * caller gives them.
 */
package com.valmevex.app.util;

/**
 * The API server's endpoints. The host comes from the system property valmevex.api
 * (default http://localhost:8080).
 */
public class ApiUrls {

    /** 0 develop, 1 test, 2 sandbox, any other value production. */
    public static final int ENVIRONMENT = 3;

    /**
     * Read once when the class initialises, so setting valmevex.api later has no effect; the value
     * should have no trailing slash, since every path below starts with one.
     */
    public static final String HOST = System.getProperty("valmevex.api", "http://localhost:8080");
    /**
     * Private prefix shared by every constant below; ApiConfig builds its paths from HOST instead.
     */
    private static final String API = HOST + "/api";

    public static final String RECOMMEND_URL = API + "/recommends";
    /**
     * Constants ending in "/" take an id appended: APP_DETAIL_URL + "42" gives HOST +
     * "/api/apps/42".
     */
    public static final String APP_DETAIL_URL = API + "/apps/";
    public static final String ARTICLE_URL = API + "/articles/";
    /**
     * The search and suggestion constants end in "keyword=", so the typed text is appended
     * directly as the query value.
     */
    public static final String SEARCH_URL = API + "/search?keyword=";
    public static final String SEARCH_APPS_URL = API + "/search/apps?keyword=";
    public static final String SEARCH_ARTICLES_URL = API + "/search/articles?keyword=";
    public static final String SUGGEST_URL = API + "/suggestions?keyword=";
    /**
     * Same name as ApiConfig.SPECIAL_URL but a different path, collections rather than specials.
     */
    public static final String SPECIAL_URL = API + "/collections/";
    public static final String COLLECTION_LIST_URL = API + "/collections";
    public static final String EVENT_LIST_URL = API + "/events";
    public static final String EVENT_DETAIL_URL = API + "/events/";
    public static final String GIFT_PACKAGE = API + "/gift-packages/";
    public static final String GIFT_PACKAGE_LIST = API + "/gift-packages/game/";
    public static final String GIFT_PACKAGE_URL = API + "/gift-games";
    public static final String giftApiUrl = API + "/gift-packages/pick/";
    public static final String GOODS = API + "/goods";
    public static final String GOODS_EXCHANGE = API + "/goods/exchange/";
    public static final String LOGIN = API + "/users/login";
    public static final String PHONE_LOGIN = API + "/users/phone-login";
    public static final String checkUserApiUrl = API + "/users/check";
    public static final String VERIFY_ACCOUNT = API + "/users/verify";
    public static final String RESET_PASSWORD = API + "/users/reset-password";
    public static final String UPDATE_PASSWORD_URL = API + "/users/password";
    public static final String BIND_PHONE = API + "/users/bind-phone";
    public static final String INVITE_FRIEND_URL = API + "/users/invite";
    public static final String DEVICE_REGISTER = API + "/devices";
    public static final String APP_CONFIG = API + "/app-config";
    public static final String SETTINGS = API + "/settings";
    public static final String INSTALL_REPORT = API + "/reports/install";
    public static final String UNINSTALL_REPORT = API + "/reports/uninstall";
    /**
     * ApiConfig.CHECK_UPDATE_URL refers to this same string.
     */
    public static final String CHECK_VERSION_URL = API + "/version";
    /** The QR code picture of the store's download page. */
    public static final String STORE_QRCODE_URL = API + "/images/qrcode-store.png";
    /** GET ?type=download|rating|new&start&limit: a page of the ranking. */
    public static final String RANKING_URL = API + "/rankings";
    /** GET: the categories. */
    public static final String CATEGORY_LIST_URL = API + "/categories";
    /** GET + category id + ?start&limit: a page of the category's games. */
    public static final String CATEGORY_APPS_URL = API + "/categories/apps/";
    /** GET + app id + ?start&limit: a page of the app's comments. */
    public static final String APP_COMMENTS_URL = API + "/apps/comments/";
    public static final String REGISTER = API + "/users/register";
    /** POST phone: the server sends (prints) a code for phone login or binding. */
    public static final String PHONE_CODE = API + "/users/phone-code";
    /**
     * TokenLoginTask sends here; GetUserByTokenTask requests USER_BY_TOKEN below.
     */
    public static final String TOKEN_LOGIN = API + "/users/token-login";
    public static final String USER_BY_TOKEN = API + "/users/me";
    /**
     * LoadMissionListTask reads the whole list here; COMPLETE_MISSION below takes a mission id
     * appended.
     */
    public static final String MISSION_LIST = API + "/missions";
    /** POST + mission id: completes the mission (1 is the daily sign-in). */
    public static final String COMPLETE_MISSION = API + "/missions/complete/";
    public static final String FEEDBACK = API + "/feedback";
    /** POST multipart, field "file": a log report. */
    public static final String LOG_UPLOAD = API + "/logs";
    /** POST the installed packages [{"pkg","vercode","app_name"}]: the newer versions. */
    public static final String UPDATE_CHECK = API + "/updates";
    /** GET + app id + ".apk": the APK file (Range requests resume). */
    public static final String APK_DOWNLOAD = API + "/apk/";
}
