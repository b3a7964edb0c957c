package com.u2.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框, one shown at a time.
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    /**
     * Dismisses any earlier dialog first, so only the newest one is referenced. Like any dialog,
     * it must be called on the main thread.
     */
    public static void showDialog(Context context, String msg) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
                // the window may already be gone with its activity
            }
            // Cleared even when dismiss threw, so the next call starts fresh.
            dialog = null;
        }
    }
}
