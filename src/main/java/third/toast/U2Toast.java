/*
 * Every message becomes a plain system toast: show and the error, success and warn variants use
 * the short duration, and showLong uses the long one. Posting to a Handler on the main looper lets
 * any thread call these methods.
 */
package third.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.u2.sdk.core.U2SDKService;

/**
 * SDK 提示: android.widget.Toast on the main looper with U2SDKService.context.
 * Does nothing before the SDK has a context.
 */
public class U2Toast {
    public U2Toast() {
    }

    public void show(String msg) {
        showShort(msg);
    }

    public void showShort(String msg) {
        post(msg, Toast.LENGTH_SHORT);
    }

    public void showLong(String msg) {
        post(msg, Toast.LENGTH_LONG);
    }

    public void switchToastStyleToError(String msg) {
        showShort(msg);
    }

    public void switchToastStyleToSuccess(String msg) {
        showShort(msg);
    }

    public void switchToastStyleToWarn(String msg) {
        showShort(msg);
    }

    private void post(String msg, int duration) {
        // The context is read on each call. While it is null the message is silently dropped.
        final Context context = U2SDKService.context;
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, duration).show());
    }
}
