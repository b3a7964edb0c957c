/*
 * Covers screen translation from the settings switch to the translated picture, plus the picture
 * view's pan and pinch handling. The first two tests run init with the server's open_translation
 * set and open SettingsDialog. One picks the jp row and taps the bubble, so a screenshot goes to
 * the translate endpoint and is shown in CommonDialog. The other finds the switch hidden, and a
 * silent server gives an error toast. The last two build GamePictureImageView alone in a plain
 * activity and read its image matrix before and after hand-built touch sequences.
 */
package com.u2.sdk.fytapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.InputDevice;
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
import org.robolectric.Robolectric;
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

    /**
     * TestHost.game is called each time, but the first activity is kept for both tests.
     * open_translation is put in the init data before init so the settings dialog sees it.
     */
    private static SettingsDialog initAndOpenSettings(int translation) throws Exception {
        Activity fresh = TestHost.game("101", "1001");
        game = game == null ? fresh : game;
        TestHost.server().initData.put("open_translation", translation);
        SdkAdapter.getInstance().init(game);
        // Any result ends the wait, since only the end of init is needed here.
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
        // Switch on, then choose the jp row; that choice is the lang sent below.
        settings.findViewById(R.id.llFyJP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The bubble is added as the last child of the game's decor view.
        View bubble = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(bubble instanceof QyFanyiFloatView);

        // where it first stands: right edge, three quarters down, 42 dp square
        float half = 21 * game.getResources().getDisplayMetrics().density;
        // half is half the 42 dp side in pixels, so x and y are the bubble's center. At density 1,
        // half is 21 px, giving the right edge minus 21 and three quarters down plus 21.
        float x = bubble.getWidth() - half, y = bubble.getHeight() * 3 / 4 + half;
        // A down and an up 50 ms apart at one spot make a tap.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Main-looper time is advanced 200 ms so delayed work from the tap can run before the
        // dialog is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        JsonObject sent = FeatureApi.translations.get(0);
        assertEquals("jp", sent.get("lang").getAsString());
        // The request carries the device id from QyDevice2 under android_id.
        assertEquals(QyDevice2.getDeviceId(), sent.get("android_id").getAsString());
        Dialog result = ShadowDialog.getLatestDialog();
        // The dialog content holds a frame whose first child is the picture and whose second is
        // the close control.
        ViewGroup frame = (ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((GamePictureImageView) frame.getChildAt(0)).getDrawable()).getBitmap();
        // The screenshot has the decor's full width and height.
        assertEquals(decor.getWidth(), shown.getWidth());
        assertEquals(decor.getHeight(), shown.getHeight());
        frame.getChildAt(1).performClick();
        assertFalse(result.isShowing());

        // Tapping the switch again turns translation off and hides the bubble.
        settings.findViewById(R.id.ivFanyi).performClick();
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void noTranslationFromTheServerHidesTheSwitchAndAFailedRequestIsToasted() throws Exception {
        SettingsDialog settings = initAndOpenSettings(0);
        // With open_translation 0 the translate row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.llFyBox).getVisibility());

        U2Server server = TestHost.server();
        // With the server silent, the translation must end in the network-error toast. silent is
        // reset in finally for later tests.
        server.silent = true;
        try {
            new QyGameScreenShotEntry().startTranslate(game);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TestHost.waitFor(() -> "网络错误:翻译失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.silent = false;
        }
        // No translation request was recorded on the server.
        assertTrue(FeatureApi.translations.isEmpty());
    }

    /** A translated picture filling a window, as CommonDialog shows it, once laid out. */
    private static GamePictureImageView picture(int width, int height) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GamePictureImageView picture = new GamePictureImageView(host);
        picture.setImageBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        host.setContentView(picture);
        // 100 ms of main-looper time lets layout fit the bitmap to the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return picture;
    }

    /**
     * Reads one of the nine image-matrix values, indexed by the Matrix.M* constants.
     */
    private static float matrix(View picture, int value) {
        float[] values = new float[9];
        ((GamePictureImageView) picture).getImageMatrix().getValues(values);
        return values[value];
    }

    /** Two fingers on one line through (160, 200), their gap going through the given widths. */
    private static void pinch(View picture, float... gaps) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down alone at the left end of the first gap.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160 - gaps[0] / 2, 200, 0));
        for (int t = 0; t < gaps.length; t++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                // The fingers sit symmetric about x 160: a gap of 300 puts them at 10 and 310.
                at[i].x = 160 + (i == 0 ? -gaps[t] : gaps[t]) / 2;
                at[i].y = 200;
                at[i].pressure = 1;
                at[i].size = 1;
            }
            // The first step adds pointer index 1 with POINTER_DOWN, shifted into the action;
            // later steps move both fingers.
            int action = t == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Steps are 10 ms apart, each with two pointers from a touchscreen source.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 10 * (t + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    @Test
    public void aPanOfTheTranslatedPictureOutlastsTheNextLayout() {
        // A 2000 by 1000 bitmap.
        GamePictureImageView picture = picture(2000, 1000); // fitted wider than the window
        float fitted = matrix(picture, Matrix.MTRANS_X);
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 130, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 130, 100, 0));
        // A 30 px drag to the right moves the x translation by 30.
        assertEquals(fitted + 30, matrix(picture, Matrix.MTRANS_X), 0.01f);

        // A new layout must keep the pan rather than refit the picture.
        picture.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(fitted + 30, matrix(picture, Matrix.MTRANS_X), 0.01f);
    }

    @Test
    public void pinchingInShrinksALargeTranslatedPicture() {
        GamePictureImageView picture = picture(2000, 1000); // fitted at a scale below 0.5
        float fitted = matrix(picture, Matrix.MSCALE_X);
        assertTrue(fitted < 0.5f);
        // A gap shrinking from 300 to 250 to 200 is a pinch in, and the scale must drop below the
        // fitted one.
        pinch(picture, 300, 250, 200);
        assertTrue(matrix(picture, Matrix.MSCALE_X) < fitted);
    }
}
