/*
 * Receives the outcome of one screenshot: an error message or the saved PNG.
 */
package com.u2.sdk.fytapi;

import java.io.File;

/**
 * Result of QyGameScreenShotHelper.doScreenShot.
 */
public interface QyScreenShotCallback {
    void onFailure(String msg);

    void onSuccess(File file);
}
