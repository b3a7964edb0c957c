/*
 * Modal notice dialog. onCreateDialog builds a Dialog from the u2_announcement layout, puts into
 * u2_note_rl a WebView that renders the HTML from the content argument, and sends close-button
 * clicks to the listener. The fragment never dismisses itself, so closing the dialog is left to
 * doClose.
 */
package com.u2.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.u2.sdk.util.MResource;

/**
 * 公告: shows the HTML notice from argument "content"; the close button calls the listener,
 * which acknowledges the notice.
 */
public class NoticeBoardFragment extends DialogFragment {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doClose();
    }

    /**
     * Set this before the dialog shows. If it is unset, the close button does nothing, and since
     * the dialog cannot be cancelled, it stays up.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "customDialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(context, "layout", "u2_announcement"));
        // only the close button goes on with the login
        setCancelable(false);

        WebView webView = new WebView(context);
        // With no arguments or no content key, the page is empty rather than crashing.
        String content = getArguments() == null ? "" : getArguments().getString("content", "");
        // With a null base URL the page loads against about:blank, so relative links in the HTML
        // point nowhere.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        ViewGroup noteRl = dialog.findViewById(MResource.getIdByName(context, "id", "u2_note_rl"));
        noteRl.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.findViewById(MResource.getIdByName(context, "id", "u2_dialog_close")).setOnClickListener(v -> {
            if (clickListenerInterface != null) {
                clickListenerInterface.doClose();
            }
        });
        return dialog;
    }
}
