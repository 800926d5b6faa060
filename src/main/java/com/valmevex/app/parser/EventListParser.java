/*
 * Builds the event list by handing each element of the data array to EventParser.readEvent, so
 * list and detail answers fill EventInfo the same way.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.EventInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the event list: a List of EventInfo.
 */
public class EventListParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // getJSONArray throws when data is absent, unlike the optional reads used elsewhere.
        JSONArray array = json.getJSONArray("data");
        List<EventInfo> events = new ArrayList<EventInfo>();
        for (int i = 0; i < array.length(); i++) {
            events.add(EventParser.readEvent(array.getJSONObject(i)));
        }
        return events;
    }
}
