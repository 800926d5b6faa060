/*
 * Reads either one gift package or a list of games, chosen by the shape of data. readGift is the
 * shared JSON-to-GiftPkg mapping that GiftPkgListParser also calls for each element, and games go
 * through AppParser.readApp.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.GiftPkg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift package's detail (data an object): a GiftPkg with the user's code. The games that have
 * gift packages (data an array): a List of AppInfo.
 */
public class GiftPkgParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // optJSONObject returns null when data is an array, so an object picks the detail branch
        // and anything else falls through to the array branch. A data value that is neither still
        // throws at getJSONArray.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            return readGift(data);
        }
        JSONArray array = json.getJSONArray("data");
        List<AppInfo> games = new ArrayList<AppInfo>();
        for (int i = 0; i < array.length(); i++) {
            games.add(AppParser.readApp(array.getJSONObject(i)));
        }
        return games;
    }

    static GiftPkg readGift(JSONObject json) {
        GiftPkg gift = new GiftPkg();
        gift.setId(json.optInt("id"));
        gift.setAppId(json.optInt("appId"));
        gift.setName(text(json, "name"));
        gift.setLogo(text(json, "logo"));
        gift.setPackageName(text(json, "packageName"));
        gift.setContent(text(json, "content"));
        gift.setMethod(text(json, "method"));
        gift.setIntro(text(json, "intro"));
        gift.setStartTime(text(json, "startTime"));
        gift.setEndTime(text(json, "endTime"));
        // The JSON key code holds the user's exchange code and is stored as exchangeCode.
        gift.setExchangeCode(text(json, "code"));
        gift.setPickedCount(json.optInt("pickedCount"));
        gift.setTotalCount(json.optInt("totalCount"));
        return gift;
    }
}
