/*
 * Delegates to CollectionParser.readCollections, so a missing or non-array data value gives an
 * empty list instead of an error.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the topic list: a List of CollectionItem.
 */
public class SpecialListParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return CollectionParser.readCollections(json.optJSONArray("data"));
    }
}
