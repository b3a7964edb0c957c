/*
 * Shows a dialog with an account name and password, and sends taps on its three buttons to a
 * caller-supplied ClickListenerInterface. The caller constructs it, registers a listener with
 * setClicklistener, then shows it. onCreate inflates the layout by name and wires the buttons. The
 * shared clickListener class matches the tapped view's id against each button id to choose doBind,
 * doConfirm or doCancel.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

public class LoginDialog extends AlertDialog {
    private final Context context;
    private final String count;
    private final String pwd;
    private ClickListenerInterface clickListenerInterface;
    /**
     * count and pwd are read only in onCreate, so the text shown stays fixed for the life of the
     * dialog.
     */
    protected LoginDialog(Context context,String count,String pwd) {
        super(context);
        this.context = context;
        this.count=count;
        this.pwd=pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LayoutInflater inflater = LayoutInflater.from(context);
        //获取自定义布局文件的视图
        View view = inflater.inflate(MResource.getIdByName(context,"layout","u2_register_dialog"), null);
        //自定义对话框的样式
        setContentView(view);
        //获取自定义布局文件中的控件
        TextView tv_count = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_count"));
        TextView tv_pwd = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_pwd"));
        Button dialog_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_nolonger"));
        Button dialog_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_ignore"));
        Button dialog_bind = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_bind"));

        //设置包括了账号信息
        tv_count.setText("账号："+count);
        tv_pwd.setText("密码："+pwd);
        // One listener class serves all three buttons and tells them apart by view id in onClick.
        dialog_btn.setOnClickListener(new clickListener());
        dialog_cancel.setOnClickListener(new clickListener());
        dialog_bind.setOnClickListener(new clickListener());
    }
    //点击操作
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each id is checked on its own, and a view that matches none of the three does
            // nothing. clickListenerInterface is called without a null check, so setClicklistener
            // must run before any button can be tapped.
            int id = v.getId();
            if(id==MResource.getIdByName(context, "id", "dialog_btn_bind")){
                clickListenerInterface.doBind();
            }
            if(id==MResource.getIdByName(context, "id", "dialog_btn_nolonger")){
                clickListenerInterface.doConfirm();

            }
            if(id==MResource.getIdByName(context, "id", "dialog_btn_ignore")){
                clickListenerInterface.doCancel();
            }
        }
    }
    /**
     * Returns true only when the context's configuration is landscape. Portrait and any other
     * orientation value leave flag false.
     */
    public  boolean isScreenChange() {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        boolean flag=false;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            flag=true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            flag=false;
        }
        return flag;
    }
    /**
     * 点击按钮的回调接口
     */
    public interface ClickListenerInterface {
        public void doConfirm();
        public void doBind();
        public void doCancel();
    }
    /**
     * Replaces any listener set earlier.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
