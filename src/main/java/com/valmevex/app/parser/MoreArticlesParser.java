/*
 * Passes the data array to ArticleParser.readArticles, the same reader SearchResultParser uses for
 * the articles on the first page.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A further page of the articles a search found: a List of ArticleInfo.
 */
public class MoreArticlesParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return ArticleParser.readArticles(json.optJSONArray("data"));
    }
}
