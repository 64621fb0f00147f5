package com.mivorio.dev623845.app735618;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a finished thumbnail load only while its view's tag still equals the load's key, so a
 * view rebound to another photo keeps that photo.
 */
public final class ImageViewThumbnailLoadCallback {

    private final ImageView imageView;
    private final String key;

    public ImageViewThumbnailLoadCallback(ImageView imageView, String key) {
        this.imageView = imageView;
        this.key = key;
    }

    public void onLoaded(BitmapDrawable drawable) {
        // A null or different tag fails equals, so the view is left alone; key must not be null.
        if (key.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
