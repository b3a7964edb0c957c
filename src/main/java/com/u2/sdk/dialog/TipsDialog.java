/*
 * Two-button confirmation dialog. A type of 1 loads tips_dialog and any other value loads
 * tips_dialog_float. The sure button calls the given TipsLinener.sure() and then dismisses. The
 * cancel button only dismisses.
 */
package com.u2.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.u2.sdk.sideview.WindowHomePage;
import com.u2.sdk.util.MResource;

public class TipsDialog extends AlertDialog {

    private final WindowHomePage.TipsLinener tipsLinener;
    private TextView cancle;
    private TextView sure;

    /**
     * The constructor always overwrites this default.
     */
    private int type = 1;

    public TipsDialog(Context context, WindowHomePage.TipsLinener tipsLinener, int type) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.tipsLinener = tipsLinener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", 1 == type ? "tips_dialog" : "tips_dialog_float"));
        View lin = findViewById(MResource.getIdByName(getContext(), "id", "lin"));
        // Clips lin's children to the outline of its background, such as rounded corners.
        lin.setClipToOutline(true);
        initview();
    }


    private void initview() {

        cancle = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "cancle"));
        sure = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss. A null listener would throw
                // NullPointerException here.
                tipsLinener.sure();
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

}
