/*
 * Dialog for entering a new nickname for the account given as xiaohao. The clear icon is shown
 * only while the field holds text. The confirm button rejects input that is empty after trimming
 * with a toast. Otherwise sumbit runs ChangeNick through a U2Task and waits for the reply. Only a
 * non-null reply whose getA() is "1" passes the entered text to the sendMessage callback, shows a
 * success toast and closes the dialog. Any other reply leaves the dialog open with no message.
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

import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.sideview.WindowTrumpet;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

public class ChangeTrumpetName extends AlertDialog {

    private final WindowTrumpet.sendMessage sendMessage;
    private ImageView edit_close;
    private TextView btn_in;
    private EditText et_nick;
    private final String xiaohao;

    public ChangeTrumpetName(Context context, WindowTrumpet.sendMessage sendMessage,String xiaohao) {
        // The dialog style is looked up by resource name at runtime through MResource.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.sendMessage = sendMessage;
        this.xiaohao = xiaohao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout", "trumpet_name_dialog"));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Adds 30 px of horizontal padding around the window content. The attributes are then set
        // back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(layoutParams);
        edit_close = (ImageView) findViewById(MResource.getIdByName(getContext(),"id", "edit_close"));
        edit_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered before et_nick is assigned, but it can only fire
                // after onCreate has finished. Clearing the text triggers afterTextChanged, which
                // hides this icon.
                et_nick.setText("");
            }
        });

        et_nick = (EditText) findViewById(MResource.getIdByName(getContext(),"id", "et_nick"));
        et_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length includes whitespace, so a field holding only spaces still shows the
                // clear icon even though submitting it is rejected.
                if(et_nick.getText().toString().length()>0){
                    edit_close.setVisibility(View.VISIBLE);
                }else {
                    edit_close.setVisibility(View.GONE);
                }
            }
        });

        btn_in = (TextView) findViewById(MResource.getIdByName(getContext(),"id", "btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming here only validates the input. The text actually sent is untrimmed.
                if("".equals(et_nick.getText().toString().trim())){
                    U2Toast toast = new U2Toast();
                    toast.showShort("请输入昵称");
                    return;
                }else{
                    sumbit();
                }
            }
        });

        findViewById(MResource.getIdByName(getContext(),"id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    private void sumbit() {
        new U2Task<>(new U2TaskCore<ABCResult>() {
            @Override
            public ABCResult doInBackground() {
                // Sends the raw field text, so any leading or trailing spaces reach the server.
                return U2HttpApi.getInstance(getContext()).ChangeNick(et_nick.getText().toString(),xiaohao);
            }

            @Override
            public void onPostExecute(ABCResult bResult) {
                if(bResult!=null) {
                    if("1".equals(bResult.getA())){
                        // Reads the field again at this point, so the callback gets whatever the
                        // field holds when the reply arrives.
                        sendMessage.send(et_nick.getText().toString());
                       new U2Toast().showShort("修改成功");
                        dismiss();
                    }
                }
            }
        }).execute();
    }
    }
