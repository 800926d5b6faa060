/*
 * Binds each IntegralTask into RowAdapter's row, with a format string filled with the task's id as
 * its name.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevex.app.model.IntegralTask;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * The earn-points tasks, named by their id.
 */
public class IntegralTaskAdapter extends RowAdapter {

    public IntegralTaskAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    void bind(Object item, ImageView image, TextView name, TextView info, Button button) {
        // A null url makes the loader show the default thumbnail, because the display options use
        // it for empty urls.
        showImage(null, image);
        name.setText(context.getString(R.string.integral_task_name, ((IntegralTask) item).getId()));
    }
}
