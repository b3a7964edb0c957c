/*
 * Logs in, opens the home panel from the floating button and drives SettingsDialog to hide that
 * button. A confirm dialog guards the change: cancel leaves U2SDKService.isOpenFloat true, and
 * sure clears it and hides the float row. After the panel closes, the same button window is back
 * on top but gone. A second test checks that the translate switch shows the saved
 * QyFloatState.fyOPEN value as soon as the dialog is shown. Windows added by the SDK are read from
 * Robolectric's window manager shadow, with the newest last.
 */
package com.u2.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.u2.sdk.TestHost;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.fytapi.QyFloatState;
import com.u2.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** SettingsDialog from the home panel's "hide" entry: hiding the floating button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * Set at the start of each test, since find needs it for resource lookup.
     */
    private Activity game;

    /**
     * Every view added through the application's window manager, in the order it was added.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
    }

    private View find(View root, String id) {
        return root.findViewById(MResource.getIdByName(game, "id", id));
    }

    @Test
    public void hidesTheFloatingButton() throws Exception {
        game = TestHost.game("101", "1001");
        TestHost.login(game, "settings1", "pw1");
        // Lets the delayed float show run; the button is then the last window added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<View> before = windows();
        View button = before.get(before.size() - 1);
        find(button, "iv_float").performClick();
        // The panel is a new window; it has arrived once the top window is not one of those
        // present before.
        TestHost.waitFor(() -> !before.contains(windows().get(windows().size() - 1)));
        View panel = windows().get(windows().size() - 1);

        find(panel, "gone_float").performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsDialog);
        View screen = settings.getWindow().getDecorView();
        assertEquals(View.VISIBLE, find(screen, "llFloat").getVisibility());
        find(screen, "ivFloat").performClick();
        // The confirm dialog opens over settings; cancel is pressed first, and the second tap is
        // confirmed with sure.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "cancle").performClick();
        assertTrue(U2SDKService.isOpenFloat); // cancelled: nothing changes
        find(screen, "ivFloat").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sure").performClick();
        assertFalse(U2SDKService.isOpenFloat);
        // Confirming also hides the float row in settings.
        assertEquals(View.GONE, find(screen, "llFloat").getVisibility());
        find(screen, "back").performClick();
        assertFalse(settings.isShowing());

        find(panel, "close").performClick(); // the button comes back hidden
        // Closing the panel removes its window, leaving the same button view on top, now hidden.
        assertSame(button, windows().get(windows().size() - 1));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void theTranslateSwitchShowsItsSavedStateAtOnce() throws Exception {
        game = TestHost.game("101", "1001");
        // Set before the dialog is built, so the icon must reflect it from the first show without
        // a tap.
        QyFloatState.fyOPEN = true;
        SettingsDialog settings = new SettingsDialog(game);
        settings.show();
        ImageView translate = (ImageView) find(settings.getWindow().getDecorView(), "ivFanyi");
        // getCreatedFromResId tells which drawable resource the icon was set from.
        assertEquals(MResource.getIdByName(game, "drawable", "u2_float_open"),
                shadowOf(translate.getDrawable()).getCreatedFromResId());
    }
}
