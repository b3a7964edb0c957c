/*
 * Runs the whole SDK start-up inside one Robolectric test. It starts the local U2Server, points
 * the SDK's base address at it and seeds AppConfig with channel values, then creates GameActivity,
 * which begins init and login. The main looper is pumped until a dialog appears or 20 seconds
 * pass. The game window, plus any showing dialog over a dimmed layer, is then rendered into a
 * 1280x720 PNG. The order matters: the property and the server must be in place before the
 * Activity makes the SDK send anything.
 */
package com.u2.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import server.U2Server;

/**
 * The start: the server stand-in on 127.0.0.1 (port from -Du2.port, default 8765), the SDK pointed
 * at it through u2sdk.base, and the example game run under Robolectric. Prints the notifier results
 * and writes the screen then showing to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the device has shared storage
        // Integer.getInteger returns the default when u2.port is unset or is not a valid integer.
        int port = Integer.getInteger("u2.port", U2Server.DEFAULT_PORT);
        // Set before anything reads U2Constants: its addresses are fixed when the class loads.
        System.setProperty("u2sdk.base", "http://127.0.0.1:" + port);
        U2Server server = U2Server.start(port);
        System.out.println("[start] server stand-in at " + server.baseUrl());
        AppConfig config = AppConfig.getInstance();
        config.setConfigValue("channel_appid", "1001");
        config.setConfigValue("channel_gameid", "101");
        config.setConfigValue("channel_debug", "0");
        config.setChannelType(57);

        // setup() drives create, start and resume, so GameActivity.onCreate has already started
        // SDK init when this returns.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The deadline is 20 s from now; the loop ends as soon as any dialog is shown, or at the
        // deadline with none.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            // Idling runs work queued on the main thread, such as posted callbacks; the sleep
            // gives pool threads doing network calls time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop flushes anything posted between the last check and now, so
        // the dialog lookup sees settled state.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog means the deadline passed with no dialog, so the plain game screen is
        // reported.
        System.out.println("[start] showing: " + (dialog == null ? "the game" : dialog.getClass().getSimpleName()));
        screenshot(game, dialog, "target/start.png");
        server.stop();
    }

    static void screenshot(Activity activity, Dialog dialog, String file) throws Exception {
        // The canvas is fixed at 1280x720 landscape; draw caps larger views to this size through
        // AT_MOST specs.
        int w = 1280, h = 720;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, w, h);
        if (dialog != null && dialog.isShowing()) {
            // Alpha 0x80 is 128/255, about 50% black laid over the game before the dialog is drawn
            // on top.
            canvas.drawARGB(0x80, 0, 0, 0);
            draw(dialog.getWindow().getDecorView(), canvas, w, h);
        }
        // try-with-resources closes the stream; the target directory must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen written to " + file);
    }

    private static void draw(View root, Canvas canvas, int w, int h) {
        // AT_MOST lets a view take its own size up to the canvas, so a dialog can measure smaller
        // than the screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // save/restore keeps this translation from carrying into the next draw on the same canvas.
        canvas.save();
        // Centres the view: for example, a 600x400 dialog on 1280x720 is shifted by (340, 160).
        canvas.translate((w - root.getMeasuredWidth()) / 2f, (h - root.getMeasuredHeight()) / 2f);
        root.draw(canvas);
        canvas.restore();
    }
}
