/*
 * When the image loader finishes an avatar, the bitmap is written straight into ManageFragment's
 * avatar field; on failure or cancel the base class does nothing, so the field keeps its previous
 * value.
 */
package com.valmevex.app.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Keeps the loaded avatar, so the user center can be handed it.
 */
public class AvatarLoadListener extends SimpleImageLoadingListener {
    private final ManageFragment fragment;

    public AvatarLoadListener(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        fragment.avatar = loadedImage;
    }
}
