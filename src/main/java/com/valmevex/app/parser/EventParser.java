/*
 * Reads an event detail from the data object. readEvent, which maps one JSON event to EventInfo,
 * is also called for each element by EventListParser.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.EventInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event's detail: an EventInfo.
 */
public class EventParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return readEvent(json.getJSONObject("data"));
    }

    /**
     * Missing strings stay null through text, while a missing id becomes 0 and a missing ended
     * flag becomes false.
     */
    static EventInfo readEvent(JSONObject json) {
        EventInfo event = new EventInfo();
        event.setId(json.optInt("id"));
        event.setTitle(text(json, "title"));
        event.setImageUrl(text(json, "imageUrl"));
        event.setStartTime(text(json, "startTime"));
        event.setEndTime(text(json, "endTime"));
        event.setEnded(json.optBoolean("ended"));
        event.setTakeUrl(text(json, "takeUrl"));
        event.setContent(text(json, "content"));
        return event;
    }
}
