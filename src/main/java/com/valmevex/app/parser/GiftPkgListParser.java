/*
 * Maps each element of the data array through GiftPkgParser.readGift, so list pages and detail
 * answers share one GiftPkg mapping.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.GiftPkg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of gift packages (all, the user's own or a game's): a List of GiftPkg.
 */
public class GiftPkgListParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // A missing data array throws JSONException; an empty one gives an empty list.
        JSONArray array = json.getJSONArray("data");
        List<GiftPkg> gifts = new ArrayList<GiftPkg>();
        for (int i = 0; i < array.length(); i++) {
            gifts.add(GiftPkgParser.readGift(array.getJSONObject(i)));
        }
        return gifts;
    }
}
