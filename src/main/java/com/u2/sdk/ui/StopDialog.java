package com.u2.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.util.MResource;

/**
 * Anti-addiction stop: the play time is used up, the only way on is to quit the game.
 */
public class StopDialog extends Dialog {
    private final Context context;

    public StopDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(context, "layout", "stop_dialog"));
        // The only button, and it ends the process.
        findViewById(MResource.getIdByName(context, "id", "btn_sure")).setOnClickListener(v -> {
            // same exit as SignOutDialog's sign_out_gameout
            U2SDKCore.getInstance(context).recycle();
            // recycle must run before this. System.exit never returns, so nothing after it runs.
            System.exit(0);
        });
    }
}
