/*
 * Displays a caller-supplied string in a custom-styled dialog with a close icon that dismisses it.
 * The layout, style and view ids are looked up by name at runtime through MResource. When
 * copyToClipboard is set, onCreate also puts the same string on the clipboard as plain text and
 * shows a short toast, so the copy happens each time onCreate runs rather than on a tap.
 */
package com.u2.sdk.domain;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

import third.toast.U2Toast;

/**
 * Shows a text in a dialog with a close icon; with copyToClipboard, the same text is also copied to
 * the clipboard as soon as the dialog is created.
 */
public class TextDialog extends AlertDialog {
    /**
     * Despite its name, this is the body text shown in the text view and also the clipboard
     * payload.
     */
    private final String title;
    private final boolean copyToClipboard;

    private ImageView close;
    private TextView text;

    public TextDialog(Context context, String title, boolean copyToClipboard) {
        super(context, MResource.getIdByName(context, "style", "customDialog") );
        this.title = title;
        this.copyToClipboard = copyToClipboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before the findViewById calls below, otherwise they find no
        // views and the listener and setText calls fail.
        setContentView( MResource.getIdByName(getContext(), "layout", "text_dialog"));

        close = findViewById(MResource.getIdByName(getContext(), "id", "close") );
        text = findViewById(MResource.getIdByName(getContext(), "id", "text") );

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text.setText(title);
        // check copyToClipboard then start the clipboardManager
        if(copyToClipboard) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The label only describes the clip; the copied content is title.
            ClipData clipData = ClipData.newPlainText("simple text", title);
            clipboardManager.setPrimaryClip(clipData);
            new U2Toast().showShort("已复制文本");
        }
    }
}
