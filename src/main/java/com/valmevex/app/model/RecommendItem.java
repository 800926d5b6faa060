/*
 * Holds one home-list row; ArticleParser.readRecommend copies the type and sets whichever of app
 * or banner the element has, leaving the other null.
 */
package com.valmevex.app.model;

/**
 * A row of the home list: type 1 an app, type 5 a banner slide.
 */
public class RecommendItem {

    private int type;
    private AppItem appItem;
    private BannerItem banner;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }

    public BannerItem getBanner() {
        return banner;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
    }
}
