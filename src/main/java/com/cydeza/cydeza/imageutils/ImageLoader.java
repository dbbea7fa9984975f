package com.cydeza.cydeza.imageutils;

import android.content.Context;
import android.widget.ImageView;

import com.cydeza.cydeza.CydeZaApplication;

/**
 * Shows a web image in a view through the application's Picasso helper, which downloads and
 * caches it.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /**
     * A null or blank url leaves the view's current image.
     */
    public void DisplayImage(String url, ImageView imageView) {
        CydeZaApplication.loadImageWithPicasso(url, imageView);
    }
}
