package com.quicksdk.apiadapter.u2game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.utility.AppConfig;
import com.u2.sdk.core.U2SDKDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The host's init goes through the adapter to U2SDKDelegate, which refuses bad ids before any request. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdapterInitTest {

    @Test
    public void initWithGameIdZeroIsRefusedByTheInitNotifier() {
        List<String> results = new ArrayList<>();
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(String msg, String trace) {
                results.add("failed:" + msg);
            }
        });
        AppConfig.getInstance().setConfigValue("channel_appid", "9");
        AppConfig.getInstance().setConfigValue("channel_gameid", "0");
        AppConfig.getInstance().setConfigValue("channel_debug", "0");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        SdkAdapter.getInstance().init(game);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failed:初始化参数 gameID 异常."), results);
        assertFalse(U2SDKDelegate.get().hasInitSuccess);
    }
}
