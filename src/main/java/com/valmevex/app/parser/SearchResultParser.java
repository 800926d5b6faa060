/*
 * Fills one SearchResults from the data object, reusing the app and article readers that later
 * pages go through, plus the two totals.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.SearchResults;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first page of a search (SearchActivity asks ApiUrls.SEARCH_URL with this parser):
 * SearchResults, the apps (AppItem) and articles (ArticleInfo) found and how many of each there
 * are in all.
 */
public class SearchResultParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        SearchResults results = new SearchResults();
        // Results are added to the lists SearchResults already holds rather than replacing them; a
        // missing appTotal or articleTotal reads as 0.
        results.getApps().addAll(AppListParser.readItems(data.optJSONArray("apps")));
        results.getArticles().addAll(ArticleParser.readArticles(data.optJSONArray("articles")));
        results.setAppTotal(data.optInt("appTotal"));
        results.setArticleTotal(data.optInt("articleTotal"));
        return results;
    }
}
