/*
 * Checks when the GMT box is switched on and what it does. Init reads gmt_box from the server's
 * gameinfo and, in a cloud runtime, also yun_gmtbox_open. When the box is on, the settings dialog
 * shows its row, and the float window adds a box view whose tap opens a fixed list of features.
 * The dialog's switch then hides and shows that view.
 */
package com.u2.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.cydator.app.sdk.GMTBOX;
import com.cydator.sdk.common.base.inerface.GmtFeature;
import com.google.gson.JsonObject;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.SettingsDialog;
import com.u2.sdk.floatwindow.FloatViewImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** GMT box: API_INIT turns it on → initGMTBox → QyGmtBoxFloatView → GMTBOX.openBox; its switch in SettingsDialog. */
@RunWith(RobolectricTestRunner.class)
public class GmtBoxJobTest {
    /** The SDK and the float keep the first Activity, so both tests use it. */
    private static Activity game;

    private static SettingsDialog initAndOpenSettings(int gmtBox, int inCloud) throws Exception {
        // A new Activity is still made on each call, but init and the dialog use the first one
        // kept in game.
        Activity fresh = TestHost.game("101", "1001");
        game = game == null ? fresh : game;
        JsonObject info = new JsonObject();
        info.addProperty("gmt_box", gmtBox);
        // The next init reply carries these values, and gmt_box and yun_gmtbox_open are the two
        // switches under test.
        TestHost.server().initData.put("gameinfo", info);
        TestHost.server().initData.put("yun_gmtbox_open", inCloud);
        SdkAdapter.getInstance().init(game);
        // Waits for any callback result, so init has answered before the dialog reads the SDK
        // state.
        TestHost.waitFor(() -> !TestHost.results.isEmpty());
        SettingsDialog settings = new SettingsDialog(game);
        settings.show();
        return settings;
    }

    @Test
    public void theServerOpensTheBoxWhoseFloatOpensItsFeatures() throws Exception {
        SettingsDialog settings = initAndOpenSettings(1, 0);
        assertTrue(U2SDKService.isGmtBoxInit);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llGMT).getVisibility());
        FloatViewImpl.getInstance(game);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The box view is taken as the last child of the decor view, which
        // FloatViewImpl.getInstance is expected to have just added.
        View box = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(box instanceof QyGmtBoxFloatView);

        // where it first stands: left edge, a quarter down, 52 dp square
        float half = 26 * game.getResources().getDisplayMetrics().density;
        // getHeight is an int, so /4 truncates before half is added. With density 1, half is 26,
        // and a height of 400 gives y = 100 + 26 = 126.
        float y = box.getHeight() / 4 + half;
        // A down and an up 50 ms apart at the same point make a tap, and the features opened are
        // compared in this order.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, half, y, 0));
        assertEquals(List.of(GmtFeature.SPEED, GmtFeature.SIMULATE_CLICK, GmtFeature.PIP, GmtFeature.SCREEN_RECORD,
                GmtFeature.SIMULATE_CLICK_REMOTE_PLAN), GMTBOX.getOpenedFeatures());

        // Each click on ivGMT flips the box view between GONE and VISIBLE.
        settings.findViewById(R.id.ivGMT).performClick();
        assertEquals(View.GONE, box.getVisibility());
        settings.findViewById(R.id.ivGMT).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void theBoxStaysClosedWhenTheServerOrTheCloudSaysNo() throws Exception {
        // Reset first, because the other test may have left the flag true.
        U2SDKService.isGmtBoxInit = false;
        // gmt_box 0 keeps the box off even though yun_gmtbox_open is 1.
        SettingsDialog settings = initAndOpenSettings(0, 1);
        assertEquals(View.GONE, settings.findViewById(R.id.llGMT).getVisibility());

        // in a cloud runtime the box also needs yun_gmtbox_open
        VeMessageChannelClient.setCloudRuntime(true);
        try {
            // In the cloud runtime, gmt_box 1 alone leaves the box off, and adding yun_gmtbox_open
            // 1 turns it on.
            initAndOpenSettings(1, 0);
            assertTrue(U2SDKService.isVeGameEngine);
            assertFalse(U2SDKService.isGmtBoxInit);
            initAndOpenSettings(1, 1);
            assertTrue(U2SDKService.isGmtBoxInit);
        } finally {
            VeMessageChannelClient.setCloudRuntime(false);
            // Init sets isVeGameEngine in the cloud runtime, so it is reset along with the runtime
            // switch.
            U2SDKService.isVeGameEngine = false;
        }
    }
}
