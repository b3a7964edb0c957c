/*
 * Loading spinner built with the U2LoadingDialog style; a touch outside does not close it, though
 * the back key still can.
 */
package com.u2.sdk.ui;

import android.app.Dialog;
import android.content.Context;

import com.u2.sdk.util.MResource;

/**
 * 加载中对话框 of the pay page.
 */
public class U2LoadingDialog extends Dialog {
    public U2LoadingDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "U2LoadingDialog"));
        setContentView(MResource.getIdByName(context, "layout", "u2_dialog_loading"));
        setCanceledOnTouchOutside(false);
    }
}
