/*
 * Reports crashes: init makes this the process-wide default handler and remembers the one it
 * replaces. On a crash it logs the tagged stack trace, tries to upload it through the shared pool
 * for at most three seconds, then passes the crash to that earlier handler. init must run first,
 * because it supplies the context the upload uses.
 */
package com.u2.sdk.util;

import android.content.Context;

import com.u2.sdk.net.U2HttpApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 崩溃收集: uploads the stack trace of an uncaught exception, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private String mTag = "";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String tag) {
        mContext = context;
        mTag = tag == null ? "" : tag;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would record this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // With tag "game:" on thread "main" the message starts "game:thread: main", then a
            // newline and the trace.
            String msg = mTag + "thread: " + t.getName() + "\n" + sw;
            Logger.msg(msg);
            // the process is going down: give the upload a short while only
            Future<?> f = ThreadPoolManager.getInstance().getService()
                    .submit(() -> U2HttpApi.getInstance(mContext).sendError(msg));
            // A timeout or a failed upload ends up in the catch and is ignored, so the earlier
            // handler still runs.
            f.get(3, TimeUnit.SECONDS);
        } catch (Throwable ignored) {
        }
        // This is null if no handler was installed before init, and then the crash ends here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
