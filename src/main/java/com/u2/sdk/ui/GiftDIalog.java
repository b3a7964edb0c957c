/*
 * Shows a gift's usage instructions in an AlertDialog, under the prefix "使用说明:", with a button
 * that dismisses it. The content view is inflated by name in onCreate, and init then binds the
 * text once. Callers set the text with settext and then call show.
 */
package com.u2.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

public class GiftDIalog extends AlertDialog implements View.OnClickListener {
    private View view;
    private TextView dialog_text;
    private TextView dialog_sure;
    private final Context context;
    private String instructions;

    public GiftDIalog(Context context){
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        LayoutInflater inflater=LayoutInflater.from(context);
        view=inflater.inflate(MResource.getIdByName(context,"layout","dialog_gift_get"),null);
        setContentView(view);
        init();
    }

    /**
     * Must be called before the first show(), because init reads instructions only once, from
     * onCreate; text set afterwards is not displayed, and a null value appears as "null" after the
     * prefix.
     */
    public void settext(String instructions){
        this.instructions=instructions;
    }

    public void init(){
        dialog_text=findViewById(MResource.getIdByName(context,"id","dialog_text"));
        dialog_sure=findViewById(MResource.getIdByName(context,"id","dialog_sure"));
        // The confirm button has its own listener; the class-level onClick is not attached to it.
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog_text.setText("使用说明:"+instructions);
    }

    @Override
    public void onClick(View view) {

    }
}
