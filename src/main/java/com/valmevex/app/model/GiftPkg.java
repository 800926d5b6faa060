/*
 * Holds one gift package as plain fields: the game it belongs to (appId and packageName), what it
 * offers and how to redeem it, its validity window as start and end strings, and the pick counts.
 * The exchange code is per-user state carried on the same object. Nothing here checks the window
 * or the counts.
 */
package com.valmevex.app.model;

/**
 * A gift package of a game, and the exchange code the current user got from it (empty when none).
 */
public class GiftPkg {

    private int id;
    private int appId;
    private String name;
    private String logo;
    private String packageName;
    private String content;
    private String method;
    private String intro;
    private String startTime;
    private String endTime;
    /**
     * Empty is the no-code value, but an unset object holds null, so test for both, as
     * TextUtils.isEmpty does.
     */
    private String exchangeCode;
    /**
     * With totalCount it gives the stock left, e.g. 30 picked of 100 leaves 70; nothing here keeps
     * picked at or below total.
     */
    private int pickedCount;
    private int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public int getPickedCount() {
        return pickedCount;
    }

    public void setPickedCount(int pickedCount) {
        this.pickedCount = pickedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
