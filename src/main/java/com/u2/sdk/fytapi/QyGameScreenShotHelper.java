/*
 * Captures the activity's current window. doScreenShot draws the decor view into a bitmap, writes
 * it as a PNG to a fixed file in the cache dir, and reports either the file or an error message to
 * the callback given at construction. All of this runs on the calling thread.
 */
package com.u2.sdk.fytapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: draws the activity's window into a PNG in the app cache dir.
 */
public class QyGameScreenShotHelper {
    private final Activity mActivity;
    private final QyScreenShotCallback mCallback;

    public QyGameScreenShotHelper(Activity activity, QyScreenShotCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void doScreenShot() {
        View decor = mActivity.getWindow().getDecorView();
        // A decor view that has not been laid out yet has zero size, and createBitmap would throw
        // on it, so the method fails early.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            mCallback.onFailure("截图失败");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file name is fixed, so each shot overwrites the one before.
        File file = new File(mActivity.getCacheDir(), "u2_screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            mCallback.onFailure("截图失败:" + e.getMessage());
            return;
        } finally {
            // The bitmap is recycled on both the success and the failure path; only the file is
            // passed on.
            bitmap.recycle();
        }
        mCallback.onSuccess(file);
    }
}
