/*
 * Reads the data array of a collection-list answer into CollectionItems. readCollections is shared
 * with SpecialListParser, so both answers give the same list.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.CollectionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the collection (topic) list: a List of CollectionItem.
 */
public class CollectionParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // optJSONArray yields null when data is missing or is not an array, and readCollections
        // then returns an empty list instead of throwing.
        return readCollections(json.optJSONArray("data"));
    }

    static List<CollectionItem> readCollections(JSONArray array) {
        List<CollectionItem> items = new ArrayList<CollectionItem>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                CollectionItem item = new CollectionItem();
                // A missing id reads as 0 through optInt.
                item.setId(json.optInt("id"));
                item.setName(text(json, "name"));
                item.setImageUrl(text(json, "imageUrl"));
                item.setDescription(text(json, "description"));
                items.add(item);
            }
        }
        return items;
    }
}
