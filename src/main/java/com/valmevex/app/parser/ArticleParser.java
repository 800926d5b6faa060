/*
 * Reads articles and home rows from one response shape: a single ArticleInfo for an object,
 * otherwise a raw mixed list. readArticle uses AppParser.readApp for the article's app and related
 * apps, and calls itself through readArticles for related articles, so nesting is followed as deep
 * as the data goes. readArticles is static and package-visible.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.model.BannerItem;
import com.valmevex.app.model.RecommendItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An article's detail (data an object): an ArticleInfo with its app and related apps and
 * articles. A list (data an array): an element with an id of its own is an ArticleInfo; the
 * recommend list's elements carry none (only their app or banner has one) and are
 * RecommendItems.
 */
public class ArticleParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            return readArticle(data);
        }
        JSONArray array = json.optJSONArray("data");
        // A raw list because its elements can be ArticleInfo or RecommendItem; a missing data key
        // gives an empty list.
        List list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // has checks only that the key is on the element itself: {"id":3,"title":"A"}
                // becomes an ArticleInfo, while {"type":5,"banner":{"id":7}} becomes a
                // RecommendItem because its id sits inside banner.
                list.add(item.has("id") ? readArticle(item) : readRecommend(item));
            }
        }
        return list;
    }

    /**
     * Gives an empty list for a null array, so readArticle can pass a missing relatedArticles key
     * straight through.
     */
    static List<ArticleInfo> readArticles(JSONArray array) {
        List<ArticleInfo> articles = new ArrayList<ArticleInfo>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                articles.add(readArticle(array.optJSONObject(i)));
            }
        }
        return articles;
    }

    static ArticleInfo readArticle(JSONObject json) {
        ArticleInfo article = new ArticleInfo();
        article.setId(json.optInt("id"));
        article.setType(json.optInt("type"));
        article.setTitle(text(json, "title"));
        article.setImageUrl(text(json, "imageUrl"));
        article.setUrl(text(json, "url"));
        article.setAuthor(text(json, "author"));
        article.setPublishTime(text(json, "publishTime"));
        article.setViews(json.optInt("views"));
        article.setContent(text(json, "content"));
        JSONObject app = json.optJSONObject("app");
        if (app != null) {
            article.setApp(AppParser.readApp(app));
        }
        JSONArray apps = json.optJSONArray("relatedApps");
        if (apps != null) {
            for (int i = 0; i < apps.length(); i++) {
                article.getRelatedApps().add(AppParser.readApp(apps.optJSONObject(i)));
            }
        }
        // addAll appends into the final list rather than replacing it.
        article.getRelatedArticles().addAll(readArticles(json.optJSONArray("relatedArticles")));
        return article;
    }

    private static RecommendItem readRecommend(JSONObject json) {
        RecommendItem item = new RecommendItem();
        // The type is copied as given; app and banner are each set only when present, so the one
        // not used stays null.
        item.setType(json.optInt("type"));
        JSONObject app = json.optJSONObject("app");
        if (app != null) {
            item.setAppItem(new AppItem(AppParser.readApp(app)));
        }
        JSONObject banner = json.optJSONObject("banner");
        if (banner != null) {
            BannerItem slide = new BannerItem();
            slide.setId(banner.optInt("id"));
            slide.setTitle(text(banner, "title"));
            slide.setImageUrl(text(banner, "imageUrl"));
            slide.setUri(text(banner, "uri"));
            item.setBanner(slide);
        }
        return item;
    }
}
