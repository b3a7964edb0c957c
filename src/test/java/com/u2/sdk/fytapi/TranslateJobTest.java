package com.u2.sdk.fytapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.dialog.SettingsDialog;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.util.QyDevice2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.FeatureApi;
import server.U2Server;

/** Screen translation: settings switch → QyFanyiFloatView → screenshot → translate request → the picture in CommonDialog. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {
    /** The SDK and the float keep the first Activity, so both tests use it. */
    private static Activity game;

    private static SettingsDialog initAndOpenSettings(int translation) throws Exception {
        Activity fresh = TestHost.game("101", "1001");
        game = game == null ? fresh : game;
        TestHost.server().initData.put("open_translation", translation);
        SdkAdapter.getInstance().init(game);
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        FloatViewImpl.getInstance(game);
        SettingsDialog settings = new SettingsDialog(game);
        settings.show();
        return settings;
    }

    @Test
    public void theSwitchShowsTheBubbleWhoseTapShowsTheTranslatedScreen() throws Exception {
        SettingsDialog settings = initAndOpenSettings(1);
        settings.findViewById(R.id.ivFanyi).performClick();
        settings.findViewById(R.id.llFyJP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View bubble = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(bubble instanceof QyFanyiFloatView);

        // where it first stands: right edge, three quarters down, 42 dp square
        float half = 21 * game.getResources().getDisplayMetrics().density;
        float x = bubble.getWidth() - half, y = bubble.getHeight() * 3 / 4 + half;
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        JsonObject sent = FeatureApi.translations.get(0);
        assertEquals("jp", sent.get("lang").getAsString());
        assertEquals(QyDevice2.getDeviceId(), sent.get("android_id").getAsString());
        Dialog result = ShadowDialog.getLatestDialog();
        ViewGroup frame = (ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((GamePictureImageView) frame.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(decor.getWidth(), shown.getWidth());
        assertEquals(decor.getHeight(), shown.getHeight());
        frame.getChildAt(1).performClick();
        assertFalse(result.isShowing());

        settings.findViewById(R.id.ivFanyi).performClick();
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void noTranslationFromTheServerHidesTheSwitchAndAFailedRequestIsToasted() throws Exception {
        SettingsDialog settings = initAndOpenSettings(0);
        assertEquals(View.GONE, settings.findViewById(R.id.llFyBox).getVisibility());

        U2Server server = TestHost.server();
        server.silent = true;
        try {
            new QyGameScreenShotEntry().startTranslate(game);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TestHost.waitFor(() -> "网络错误:翻译失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.silent = false;
        }
        assertTrue(FeatureApi.translations.isEmpty());
    }
}
