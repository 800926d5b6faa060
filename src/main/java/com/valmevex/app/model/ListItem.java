/*
 * One row type for every kind of search row: the type number decides which of the other fields
 * matter, so an app row uses app, article rows use article, and header and button rows use the
 * text fields.
 */
package com.valmevex.app.model;

/**
 * A row of the search results: 1 an app, 2 and 5 an article, 3 and 6 a "more" button, 4 a header.
 */
public class ListItem {

    private int type;
    private String title;
    /**
     * Null for rows that are not app rows; it holds an AppItem, not a bare AppInfo.
     */
    private AppItem app;
    private ArticleInfo article;
    private String buttonText;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AppItem getApp() {
        return app;
    }

    public void setApp(AppItem app) {
        this.app = app;
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public void setArticle(ArticleInfo article) {
        this.article = article;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
