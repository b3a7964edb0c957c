/*
 * Builds the box authorization login view from the login_authorized layout and wires every click
 * in the constructor, so getView hands the host activity a ready view. An agree toggle, flipped
 * from either its icon or its label, gates the jump button, which then calls boxLogin. The two
 * agreement links open FloatWebActivity, and boxLogin either starts the companion app's
 * quick-login screen for a result or opens the invite page.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.Util;

import third.toast.U2Toast;

/**
 * 盒子授权登录界面
 *
 */
public class LoginAuthorized {
    private final Activity activity;
    private final View ContainerView;
    private final ImageView iv_agree;
    private final TextView tv_agree;
    private final TextView jump_box;
    private final TextView tv_user_aggrement;
    private final TextView tv_user_aggrement1;
    /**
     * Starts false, so until the user ticks the box the jump button only shows a toast.
     */
    private boolean isAgree ;


    public LoginAuthorized(final Activity ctx) {
        this.activity = ctx;
        ContainerView = activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout", "login_authorized"), null);
        jump_box = ContainerView.findViewById(MResource.getIdByName(activity, "id", "jump_box"));
        jump_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 500 ms debounce is applied before the agreement check, so a second tap
                // inside that window is ignored.
                Util.blockDoubleClick(v);
                if(!isAgree){
                    new U2Toast().showLong("请先同意用户隐私协议");
                    return;
                }
                boxLogin();
            }
        });
        iv_agree =ContainerView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
        // Icon and label flip the same flag and show the square for off and the crossout for on,
        // so the two stay in step.
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAgree)
                {
                    isAgree = false;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "u2_corner_square"));
                }
                else
                {
                    isAgree = true;
                    iv_agree.setImageResource( MResource.getIdByName(activity, "drawable", "u2_crossout"));
                }
            }
        });
        tv_agree =ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_agree"));
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAgree)
                {
                    isAgree = false;
                    iv_agree.setImageResource(MResource.getIdByName(activity, "drawable", "u2_corner_square"));
                }
                else
                {
                    isAgree = true;
                    iv_agree.setImageResource( MResource.getIdByName(activity, "drawable", "u2_crossout"));
                }
            }
        });

        tv_user_aggrement =ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
        tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is handed to FloatWebActivity as title and url extras.
                Intent intent = new Intent(activity,FloatWebActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url",U2Constants.URL_USER_AGREMENT);
                activity.startActivity(intent);
            }
        });

        tv_user_aggrement1 =ContainerView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement1"));
        tv_user_aggrement1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,FloatWebActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url",U2Constants.URL_PRIVACY_POLICY);
                activity.startActivity(intent);
            }
        });

    }
    /**
     * 获取主界面
     *
     * @return view
     */
    public View getView() {
        return this.ContainerView;
    }

    /**
     * 快速登录
     */
    public void boxLogin() {

        // Request code 9629 means the quick-login result arrives in the host activity's
        // onActivityResult under that code. An installed package that lacks the activity throws
        // ActivityNotFoundException and gets a toast asking for a newer version. Without the
        // package, the invite URL for U2SDKService.agentId opens as a VIEW intent.
        if (Util.isAppInstalled(activity, "com.u2g99.box")) {

            try {
                Intent intent = new Intent();
                intent.setClassName("com.u2g99.box", "com.u2g99.box.ui.activity.QuickLoginActivity");
                activity.startActivityForResult(intent, 9629);
            } catch (ActivityNotFoundException e) {
                Logger.msg(e.getLocalizedMessage());
                new U2Toast().showLong("请下载最新版本的盒子使用此功能");
            }

        } else {// 没有安装到手机上

            Intent localIntent = new Intent();
            localIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(U2Constants.URL_INVITE + U2SDKService.agentId);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setData(uri);
            activity.startActivity(localIntent);
        }


    }
}
