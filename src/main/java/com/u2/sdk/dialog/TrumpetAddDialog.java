/*
 * Shows a themed dialog for entering a text, with clear, confirm and cancel buttons, all looked up
 * by resource name through MResource at runtime. Confirm passes a non-blank entry to the
 * sendMessage callback given at construction and then closes; a blank entry only raises a short
 * toast. Cancel closes without calling back.
 */
package com.u2.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.sideview.WindowTrumpet;
import com.u2.sdk.util.MResource;

import third.toast.U2Toast;

/**
 * 喇叭消息发送
 */
public class TrumpetAddDialog extends AlertDialog {
    private final WindowTrumpet.sendMessage sendMessage;
    private EditText et_nick;//昵称
    private TextView btn_in;//确认
    private ImageView edit_close;//清空昵称按钮

    public TrumpetAddDialog(Context context, WindowTrumpet.sendMessage sendMessage) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.sendMessage=sendMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "trumpet_add_dialog"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Adds 30 pixels of padding on the left and right of the decor view; the window attributes
        // are read and written back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(params);


        edit_close = findViewById(MResource.getIdByName(getContext(),"id","edit_close"));
        // This listener uses et_nick, which is assigned below; that works because a click can only
        // arrive after onCreate has finished.
        edit_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_nick.setText("");
            }
        });

        et_nick=findViewById(MResource.getIdByName(getContext(),"id","et_nick"));//昵称
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows the clear button while any text, even spaces, is present and hides it when
                // the field is empty; its starting visibility comes from the layout, since this
                // runs only on edits.
                if(et_nick.getText().toString().length()>0){
                    edit_close.setVisibility(View.VISIBLE);
                }else {
                    edit_close.setVisibility(View.GONE);
                }
            }
        });
        btn_in=findViewById(MResource.getIdByName(getContext(),"id","btn_in"));//确认
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming applies only to this check: input made only of spaces is rejected,
                // while valid input is sent with its surrounding spaces kept.
                if("".equals(et_nick.getText().toString().trim())){
                    new U2Toast().showShort("请输入昵称");
                }else {
                    sendMessage.send(et_nick.getText().toString());
                    dismiss();
                }
            }
        });
        findViewById(MResource.getIdByName(getContext(),"id","btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
