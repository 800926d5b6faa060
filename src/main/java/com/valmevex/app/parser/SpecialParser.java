/*
 * Builds a Specials from the data object. The banner fields are read as nullable strings, and the
 * items go to AppListParser.readItems, the reader the search pages also use.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.Specials;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a collection (topic): Specials, its banner and the page's AppItems.
 */
public class SpecialParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing data object throws JSONException rather than giving an empty Specials.
        JSONObject data = json.getJSONObject("data");
        Specials special = new Specials();
        special.bannerTitle = text(data, "bannerTitle");
        special.bannerImage = text(data, "bannerImage");
        special.bannerUri = text(data, "bannerUri");
        special.items = AppListParser.readItems(data.optJSONArray("items"));
        return special;
    }
}
