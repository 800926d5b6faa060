/*
 * Binds two kinds of rows into RowAdapter's row: an AppInfo shows its icon and name, and any other
 * item is taken as an ArticleInfo with its picture, title and publish time.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.ArticleInfo;

import java.util.List;

/**
 * An article's related apps (icon and name) or related articles (picture, title and time).
 */
public class RelatedAdapter extends RowAdapter {

    public RelatedAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    void bind(Object item, ImageView image, TextView name, TextView info, Button button) {
        if (item instanceof AppInfo) {
            showImage(((AppInfo) item).getIconUrl(), image);
            name.setText(((AppInfo) item).getName());
        } else {
            // Anything that is not an AppInfo must be an ArticleInfo, or this cast fails.
            ArticleInfo article = (ArticleInfo) item;
            showImage(article.getImageUrl(), image);
            name.setText(article.getTitle());
            info.setText(article.getPublishTime());
        }
    }
}
