/*
 * Drives the SDK's init on a Robolectric device and checks what its device checks leave behind.
 * The first test makes the device look like an emulator, with an Android id and one signing
 * certificate. It then follows login into the login screen and reads the values the
 * one-key-register request sends. The second test makes the device look like a phone, sets the
 * emulator flag true so the check must clear it, and raises the target SDK. It then checks the
 * permission request and the fallback device and signature ids. Both tests read static state only
 * after init has reported "init success".
 */
package com.u2.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.u2.sdk.R;
import com.u2.sdk.TestHost;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.QyDevice2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Emulator (U2XEmulator, EmulatorCheckUtil), permission (U2Permission) and device (QyDevice2) checks at init. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DeviceChecksJobTest {

    /**
     * Starts init on the given activity and blocks until the test host's results hold "init
     * success", so the checks run at init have had their chance to set static state.
     */
    private static void init(Activity game) throws Exception {
        SdkAdapter.getInstance().init(game);
        TestHost.waitFor(() -> TestHost.results.contains("init success"));
    }

    /**
     * Lowercase hex MD5 padded to 32 digits by %032x. Signum 1 keeps a digest whose first byte is
     * 0x80 or more from reading as negative. The padding keeps leading zero bytes: a digest
     * starting with byte 0x00 would otherwise lose its first two hex digits.
     */
    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void theChecksAtInitSetWhatTheLoginScreenSends() throws Exception {
        // The emulator's hardware name, which the check is expected to flag; the test waits on
        // U2SDKService.isEmulator below.
        ShadowBuild.setHardware("ranchu");
        Activity game = TestHost.game("101", "1001");
        // The Android id that must come back as e1 in the request.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Replaces the package's signatures with one three-byte certificate, whose MD5 is what e2
        // must hold.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        AtomicReference<JsonObject> sent = new AtomicReference<>();
        // Captures the body of the one-key-register call so it can be read after the login screen
        // sends it.
        TestHost.server().route(U2Constants.URL_USER_ONKEY2REGISTER, call -> {
            sent.set(call.in);
            return "{\"z\":0}";
        });
        init(game);
        // The flag may be set after init reports success, so it is polled rather than read at
        // once.
        TestHost.waitFor(() -> U2SDKService.isEmulator);
        assertTrue(U2Permission.isStoragePermissionGranted);

        // the login screen's one-key-register request carries the values
        UserAdapter.getInstance().login(game);
        // Runs queued main-thread work so the dialog that login opens is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing this dialog starts the login screen; its intent is taken next and set up so the
        // request goes out.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        TestHost.waitFor(() -> sent.get() != null);
        assertEquals("a1b2c3d4", sent.get().get("e1").getAsString());
        assertEquals(md5(new byte[]{1, 2, 3}), sent.get().get("e2").getAsString());
        // The test expects "1" here for the device flagged as an emulator above.
        assertEquals("1", sent.get().get("e3").getAsString());
    }

    @Test
    public void aPhoneWithoutIdsOrPermissionGetsTheFallbacks() throws Exception {
        // Hardware, tags, maker, brand and board of a real phone. The flag set true below must be
        // cleared by the check, and the wait on !isEmulator proves the check wrote it.
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setBoard("lahaina");
        U2SDKService.isEmulator = true;
        Activity game = TestHost.game("101", "1001");
        // an app that targets Android 10 asks for storage and phone state
        int target = game.getApplicationInfo().targetSdkVersion;
        // Raised to Android 10 for init only and restored in finally, so later tests see the
        // original target.
        game.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.Q;
        try {
            init(game);
        } finally {
            game.getApplicationInfo().targetSdkVersion = target;
        }
        TestHost.waitFor(() -> !U2SDKService.isEmulator);
        assertFalse(U2Permission.isStoragePermissionGranted);
        // Both permissions are asked for in one request, storage first.
        assertEquals(List.of("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"),
                List.of(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        // With no Android id set, the device id falls back to the MD5 of seven Build fields. They
        // are concatenated in this order and hashed as UTF-8.
        assertEquals(md5((Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
                + Build.PRODUCT + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)), QyDevice2.getDeviceId());
        // No signature is set up in this test, and the signature id is expected to stay empty.
        assertEquals("", QyDevice2.getSignatureId());
    }
}
