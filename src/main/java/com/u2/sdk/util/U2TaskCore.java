/*
 * Callback pair run by U2Task: background work, then main-thread result handling.
 */
package com.u2.sdk.util;

/**
 * 类的作用:任务回调
 */

public interface U2TaskCore<T> {
    T doInBackground ();

    void onPostExecute(T result);
}
