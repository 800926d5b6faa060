package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's WeChat friends platform (see cn.sharesdk.framework.ShareSDK): its name.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
