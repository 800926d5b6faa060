/*
 * Copies the data array into a list of strings, one per suggestion, in the server's order.
 */
package com.valmevex.app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions for what the user is typing (SearchActivity asks ApiUrls.SUGGEST_URL with this
 * parser): a List of String.
 */
public class SuggestionParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing data array throws JSONException; an empty one gives an empty list.
        JSONArray array = json.getJSONArray("data");
        List<String> suggestions = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            suggestions.add(array.getString(i));
        }
        return suggestions;
    }
}
