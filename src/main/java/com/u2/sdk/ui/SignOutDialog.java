/*
 * An exit dialog with four click targets. Two of them open an external app when it is installed,
 * or otherwise open an invite URL built from U2SDKService.agentId. One shuts down the SDK and the
 * process, and one closes the dialog. onCreate inflates the layout and calls init to find and wire
 * the views, so onClick depends on init having run.
 */
package com.u2.sdk.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.Util;

import java.util.List;

/**
 * 退出小窗
 */
public class SignOutDialog extends AlertDialog implements View.OnClickListener {
    private TextView sign_out_gonglue, sign_out_gameout;
    private ImageView sign_out_cancle, sign_out_img;
    /**
     * The context passed to the constructor. It is used for resource lookups, inflation and
     * starting activities.
     */
    private final Context context;

    public SignOutDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "dialog_sign_out"), null);
        setContentView(view);
        init();

    }

    public void init() {
        sign_out_gonglue = findViewById(MResource.getIdByName(context, "id", "sign_out_gonglue"));
        sign_out_gameout = findViewById(MResource.getIdByName(context, "id", "sign_out_gameout"));
        sign_out_cancle = findViewById(MResource.getIdByName(context, "id", "sign_out_cancle"));
        sign_out_img = findViewById(MResource.getIdByName(context, "id", "sign_out_img"));
        sign_out_img.setOnClickListener(this);
        sign_out_cancle.setOnClickListener(this);
        sign_out_gameout.setOnClickListener(this);
        sign_out_gonglue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opens the installed app with an empty extras bundle. If the app is missing, it opens
        // URL_INVITE plus agentId in a viewer instead. FLAG_ACTIVITY_NEW_TASK is added because
        // context may not be an Activity.
        if (sign_out_img.getId() == v.getId()) {

            if (Util.isAppInstalled(context, "com.u2g99.box")) {
                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.u2g99.box");
                Bundle bundle = new Bundle();

                LaunchIntent.putExtras(bundle);

                context.startActivity(LaunchIntent);

            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(U2Constants.URL_INVITE + U2SDKService.agentId);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        if (sign_out_gonglue .getId() == v.getId()) {

            if (Util.isAppInstalled(context, "com.u2g99.box")) {
                // Before relaunching, each running process whose name equals the package is passed
                // to killProcess. The new launch then carries actionId 3, gid taken from
                // U2SDKService.gameId, and flag true.
                if (Util.isRunning(context, "com.u2g99.box")) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.processName.equals("com.u2g99.box")) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }

                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.u2g99.box");
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 3);
                bundle.putString("gid", U2SDKService.gameId);
                bundle.putBoolean("flag", true);

                LaunchIntent.putExtras(bundle);

                context.startActivity(LaunchIntent);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(U2Constants.URL_INVITE + U2SDKService.agentId);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        if (sign_out_gameout.getId() == v.getId()) {
            // recycle releases the SDK core first, because System.exit(0) ends the whole process
            // and nothing after it runs.
            U2SDKCore.getInstance(context).recycle();
            System.exit(0);
        }
        // Cancel only dismisses the dialog and leaves the game running.
        if (sign_out_cancle.getId() == v.getId()) {
            dismiss();
        }
    }
}
