/*
 * Follows a first login after init into the privacy dialog and clicks every link in its details
 * text. Each link must start FloatWebActivity, whose web view loads the url it was given. The four
 * urls must come in text order: user agreement, privacy policy, children's protection, then the
 * third-party list. Closing the dialog must start the login screen next.
 */
package com.u2.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.quicksdk.apiadapter.u2game.SdkAdapter;
import com.quicksdk.apiadapter.u2game.UserAdapter;
import com.u2.sdk.TestHost;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The privacy dialog before the first login: its links open the agreement pages; agreeing opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void linksOpenThePagesAndAgreeingOpensLogin() throws Exception {
        Activity game = TestHost.game("101", "1001");
        SdkAdapter.getInstance().init(game);
        TestHost.waitFor(() -> TestHost.results.contains("init success"));
        UserAdapter.getInstance().login(game);
        // login shows the dialog through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);

        TextView details = dialog.findViewById(MResource.getIdByName(game, "id", "detailes"));
        Spanned text = (Spanned) details.getText();
        List<String> urls = new ArrayList<>();
        // The links are ClickableSpans in the details text, found by scanning the whole text.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Spans get no taps in a test, so onClick is called on each in turn. Each call should
            // start one activity, which is taken next.
            link.onClick(details);
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
            urls.add(page.getStringExtra("url"));
            // Setting the page up runs its creation, after which its web view must have loaded the
            // same url.
            WebView web = Robolectric.buildActivity(FloatWebActivity.class, page).setup().get()
                    .findViewById(MResource.getIdByName(game, "id", "u2Webview"));
            assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        }
        assertEquals(List.of(U2Constants.URL_USER_AGREMENT, U2Constants.URL_PRIVACY_POLICY,
                U2Constants.URL_CHILDREN_PROTECTION, U2Constants.URL_THIRD_PARTY_LIST), urls);

        // The close button is the agree action here: it dismisses the dialog and starts the login
        // screen.
        dialog.findViewById(MResource.getIdByName(game, "id", "close")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
