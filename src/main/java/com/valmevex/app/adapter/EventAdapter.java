/*
 * Binds each EventInfo into RowAdapter's row: the picture, the title, and a time line formatted
 * from the start and end times.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevex.app.model.EventInfo;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * Events with their time and whether they have ended.
 */
public class EventAdapter extends RowAdapter {

    public EventAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    void bind(Object item, ImageView image, TextView name, TextView info, Button button) {
        EventInfo event = (EventInfo) item;
        showImage(event.getImageUrl(), image);
        name.setText(event.getTitle());
        String time = context.getString(R.string.event_time, event.getStartTime(), event.getEndTime());
        // An ended event gets the ended label after a space; otherwise the time line stands alone.
        info.setText(event.isEnded() ? time + " " + context.getString(R.string.event_ended) : time);
    }
}
