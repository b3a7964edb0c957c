/*
 * An ImageView that clips itself to a rounded rectangle and hands URL loading to Util.loadImage.
 */
package com.u2.sdk.view;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.u2.sdk.util.Util;

/**
 * ImageView with rounded corners that loads its picture from a URL.
 */
public class U2XImage extends ImageView {
    private int cornerRadius;

    public U2XImage(Context context) {
        super(context);
    }

    public void setCornerRadius(int radius) {
        // The provider reads this field and the view's current size each time the outline is
        // computed, so the rounded rectangle follows layout changes.
        cornerRadius = radius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // Without clipping the outline only shapes the shadow. With it, the image itself takes the
        // rounded shape; the radius is in pixels.
        setClipToOutline(true);
    }

    public void setImageFromUrl(String url) {
        Util.loadImage(url, this, 0);
    }
}
