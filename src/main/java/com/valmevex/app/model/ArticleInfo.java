/*
 * Holds one article as ArticleParser.readArticle reads it; list rows use only the summary fields,
 * while the detail also fills content, app and the two related lists. The related lists are
 * created empty with the object and are final, so the parser appends into them through their
 * getters and no setter replaces them. Related articles are themselves ArticleInfo, so the type
 * nests.
 */
package com.valmevex.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A strategy (type 1) or news (type 2) article; its detail adds the content, the app it is about
 * and related apps and articles.
 */
public class ArticleInfo {

    private int id;
    private int type;
    private String title;
    private String imageUrl;
    private String url;
    private String author;
    private String publishTime;
    private int views;
    private String content;
    /**
     * Null unless set; readArticle sets it only when the JSON has an app object.
     */
    private AppInfo app;
    /**
     * Returned as the live list, so what a caller adds is kept; it is never null, and an article
     * with no related apps leaves it empty.
     */
    private final List<AppInfo> relatedApps = new ArrayList<AppInfo>();
    private final List<ArticleInfo> relatedArticles = new ArrayList<ArticleInfo>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public List<AppInfo> getRelatedApps() {
        return relatedApps;
    }

    public List<ArticleInfo> getRelatedArticles() {
        return relatedArticles;
    }
}
