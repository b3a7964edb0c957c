package com.u2.sdk.fytapi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.u2.sdk.util.MResource;

/**
 * Dialog that shows a view built in code, at the given size and gravity.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View content, int width, int height, int gravity) {
        super(context, MResource.getIdByName(context, "style", "u2sdk_common_dialog"));
        // Must come before setContentView. Requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        Window window = getWindow();
        // width and height are pixels or the LayoutParams constants MATCH_PARENT and WRAP_CONTENT.
        window.setLayout(width, height);
        window.setGravity(gravity);
    }
}
