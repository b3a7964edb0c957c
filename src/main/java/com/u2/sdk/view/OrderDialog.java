/*
 * Shows a non-cancelable order dialog using the customDialog style and the u2_dialog_order layout.
 * Each of its two buttons reports to the OnClick callback and then dismisses the dialog.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.u2.sdk.util.MResource;

public class OrderDialog extends AlertDialog {
    private final  OnClick onClick;

    public OrderDialog(Context context, OnClick onClick) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.onClick = onClick;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout","u2_dialog_order"));
        // With cancel disabled, Back and outside taps do nothing, so the dialog closes only
        // through one of the two buttons.
        setCancelable(false);
        findViewById(MResource.getIdByName(getContext(),"id","tv_success")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog still dismisses.
                if(onClick!=null){
                    onClick.onSuccess();
                }
                OrderDialog.this.dismiss();
            }
        });
        findViewById(MResource.getIdByName(getContext(),"id","tv_fail")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClick!=null){
                    onClick.onFail();
                }
                OrderDialog.this.dismiss();
            }
        });
    }
    /**
     * Receives exactly one of these calls for each button tap, just before the dialog dismisses.
     */
    public interface OnClick{
        void onSuccess();
        void onFail();
    }
}
