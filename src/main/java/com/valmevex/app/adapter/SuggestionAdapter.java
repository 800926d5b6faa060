/*
 * Shows search suggestions in the platform's one-line list item, where ArrayAdapter binds each
 * entry by its text.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The suggestions shown while typing a search: one line of text each.
 */
public class SuggestionAdapter extends ArrayAdapter {

    public SuggestionAdapter(Context context, List suggestions) {
        super(context, android.R.layout.simple_list_item_1, suggestions);
    }
}
