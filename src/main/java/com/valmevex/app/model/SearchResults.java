/*
 * Keeps two raw lists that are created once and never replaced, so callers append pages through
 * the getters. The totals are set on their own and can be larger than what is loaded, e.g. 20 apps
 * loaded of appTotal 57.
 */
package com.valmevex.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a search found: the apps and articles loaded so far and how many there are in all.
 */
public class SearchResults {

    private final List apps = new ArrayList();
    private final List articles = new ArrayList();
    private int appTotal;
    private int articleTotal;

    public List getApps() {
        return apps;
    }

    public List getArticles() {
        return articles;
    }

    public int getAppTotal() {
        return appTotal;
    }

    public void setAppTotal(int appTotal) {
        this.appTotal = appTotal;
    }

    public int getArticleTotal() {
        return articleTotal;
    }

    public void setArticleTotal(int articleTotal) {
        this.articleTotal = articleTotal;
    }

    /**
     * Empties the same list objects, so references taken from the getters stay valid and see the
     * cleared state.
     */
    public void clear() {
        apps.clear();
        articles.clear();
        appTotal = 0;
        articleTotal = 0;
    }
}
