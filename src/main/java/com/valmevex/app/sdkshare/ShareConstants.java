/*
 * Holds the ShareSDK name string for the moments platform.
 */
package com.valmevex.app.sdkshare;

/**
 * ShareSDK platform names.
 */
public class ShareConstants {
    public static final String MOMENTS_PLATFORM = "WechatMoments";
}
