/*
 * Carries share data through several setter and getter aliases onto a few fields. site and
 * siteName share one field; the title URL, site URL and plain URL getters all return targetUrl;
 * and summary, comment and share text all write summary. Call prepare before sharing so that text
 * falls back to summary.
 */
package com.valmevex.app.sdkshare;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * What IwSharer shares: title, text, picture, the link (target url) and the site it comes from.
 */
public class ShareContent {

    /**
     * The WeChat name comes from the SDK's Wechat class, while the QQ and Weibo names are
     * literals.
     */
    public static final String PLATFORM_WEIXIN = Wechat.NAME;
    public static final String PLATFORM_QQ = "QQ";
    public static final String PLATFORM_WEIBO = "SinaWeibo";

    private String title;
    private String text;
    private String imageUrl;
    private String site;
    private String targetUrl;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteName(String siteName) {
        this.site = siteName;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitleUrl() {
        return targetUrl;
    }

    public String getSiteUrl() {
        return targetUrl;
    }

    public String getUrl() {
        return targetUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setComment(String comment) {
        this.summary = comment;
    }

    public void setShareText(String shareText) {
        this.summary = shareText;
    }

    /** Gives a share without text the summary as its text. */
    public void prepare() {
        // Only a null text is replaced; an empty string is kept. Once prepare has filled text, a
        // later setSummary does not change it.
        if (text == null) {
            text = summary;
        }
    }

    @Override
    public String toString() {
        return title + ": " + text + " " + targetUrl;
    }
}
