/*
 * Image-loader callback that stores the finished avatar bitmap on the main activity. Only a
 * completed load touches the field, so a failed or cancelled load leaves the previous bitmap in
 * place.
 */
package com.valmevex.app.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Keeps the loaded avatar, so the user center can be handed it.
 */
public class AvatarLoadListener extends SimpleImageLoadingListener {
    private final MainFragmentActivity activity;

    public AvatarLoadListener(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.userLogo = loadedImage;
    }
}
