/*
 * Binds each CollectionItem into RowAdapter's shared row with its picture, name and description,
 * leaving the row's button hidden.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevex.app.model.CollectionItem;

import java.util.List;

/**
 * Collections (topics) with their picture and description.
 */
public class CollectionAdapter extends RowAdapter {

    public CollectionAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    void bind(Object item, ImageView image, TextView name, TextView info, Button button) {
        // Every item must be a CollectionItem; any other type fails this cast.
        CollectionItem collection = (CollectionItem) item;
        showImage(collection.getImageUrl(), image);
        name.setText(collection.getName());
        info.setText(collection.getDescription());
    }
}
