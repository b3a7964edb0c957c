/*
 * Shows a username-and-password registration panel with a password visibility toggle, an agreement
 * checkbox and links to the agreement pages. Submission first enforces a per-day registration cap
 * kept in the FastKV store "register" under the key "register_yyyyMMdd", then validates the fields
 * and runs RegisterAsyTask. On success the task raises that day's count, saves a screenshot of the
 * window through shotScreen, and passes the server-issued credentials to the LoginLinener. isLoad
 * is set just before the task starts and cleared when it finishes, so only one request is in
 * flight at a time.
 */
package com.u2.sdk.view;

import static com.u2.sdk.util.MResource.getIdByName;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import third.fastkv.FastKV;
import third.toast.U2Toast;

public class LoginQuickRegister{

    private final View ContainerView;
    private final EditText et_password;
    private final EditText et_username;
    /**
     * Starts false, so the first tap on the eye icon switches the field to visible text.
     */
    private boolean is_pwdshow;
    private final Activity activity;
    private final ImageView iv_pwdishow;
    private final LoginActivity.LoginLinener loginLinener;
    private final TextView tv_agree;
    private final ImageView iv_agree;
    private boolean isAgree;
    /**
     * Set true just before RegisterAsyTask starts and cleared in its onPostExecute; while true,
     * extra submit taps return early.
     */
    private boolean isLoad;

    public LoginQuickRegister(Activity activity, LoginActivity.LoginLinener loginLinener){
        this.activity = activity;
        this.loginLinener = loginLinener;
        ContainerView = activity.getLayoutInflater().inflate(getIdByName(activity,"layout","login_quick_register"), null);

        iv_pwdishow = ContainerView.findViewById(getIdByName(activity,"id","iv_pwdishow"));
        // The listener uses et_password, which is assigned a few lines below; this works because
        // clicks can only arrive after the constructor has returned.
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_pwdshow){
                    is_pwdshow = false;
                    iv_pwdishow.setImageResource(getIdByName(activity,"drawable","u2_eye_close"));//隐藏密码
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = et_password.getText();
                    // Puts the caret after the last character so typing continues at the end after
                    // the input type changes.
                    Selection.setSelection(etable, etable.length());
                }else{
                    iv_pwdishow.setImageResource(getIdByName(activity,"drawable","u2_eye_open"));//显示密码
                    is_pwdshow = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        et_password = ContainerView.findViewById(getIdByName(activity,"id","et_password"));
        et_username = ContainerView.findViewById(getIdByName(activity,"id","et_username"));
        TextView sumbit = ContainerView.findViewById(getIdByName(activity,"id","sumbit"));
        sumbit.setOnClickListener(v->{
            // Daily cap: with registerLimit 3, a stored count of 3 for today's key refuses the tap
            // and a count of 2 lets it through. Any exception here is printed and ignored, so a
            // storage failure does not block registration.
            try {
                // The pattern is all digits, so the key looks like "register_" followed by eight
                // digits for the current day, and the count resets naturally when the date
                // changes.
                SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                String date = sdf.format(new java.util.Date());
                FastKV kv = new FastKV.Builder(activity, "register").build();
                int i = kv.getInt("register_"+date, 0);
                if (i >= U2SDKService.registerLimit){
                    new U2Toast().show("您今天注册账号数量已经达到上限了");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs only after the cap check has passed, before the field checks.
            Util.blockDoubleClick(v);
            if(!isAgree){
                new U2Toast().showLong("请先同意用户隐私协议");
                return;
            }
            if(et_password.getText().toString().isEmpty()){
                new U2Toast().showLong("请输入密码");
                return;
            }
            if(et_username.getText().toString().isEmpty()){
                new U2Toast().showLong("请输入用户名");
                return;
            }
            // The flag is tested and then set on the same tap, so a second tap made before the
            // result arrives is dropped.
            if (isLoad){
                return;
            }
            isLoad = true;
            new U2Task<>(new RegisterAsyTask()).execute();

        });

        iv_agree = ContainerView.findViewById(getIdByName(activity,"id","iv_agree"));
        iv_agree.setOnClickListener(v->{
            if(isAgree){
                isAgree = false;
                iv_agree.setImageResource(getIdByName(activity,"drawable","u2_corner_square"));
            }else{
                isAgree = true;
                iv_agree.setImageResource(getIdByName(activity,"drawable","u2_crossout"));
            }
        });
        tv_agree = ContainerView.findViewById(getIdByName(activity,"id","tv_agree"));
        tv_agree.setOnClickListener(v->{
            if(isAgree){
                isAgree = false;
                iv_agree.setImageResource(getIdByName(activity,"drawable","u2_corner_square"));
            }else{
                isAgree = true;
                iv_agree.setImageResource(getIdByName(activity,"drawable","u2_crossout"));
            }
        });
        TextView tv_user_aggrement = ContainerView.findViewById(getIdByName(activity,"id","tv_user_aggrement"));
        tv_user_aggrement.setOnClickListener(v->{
            Intent intent = new Intent(activity, FloatWebActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", U2Constants.URL_USER_AGREMENT);
            activity.startActivity(intent);
        });

        TextView tv_user_aggrement1 = ContainerView.findViewById(getIdByName(activity,"id","tv_user_aggrement1"));
        tv_user_aggrement1.setOnClickListener(v->{
            Intent intent = new Intent(activity, FloatWebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", U2Constants.URL_PRIVACY_POLICY);
            activity.startActivity(intent);
        });
    }

    /**
     * Fills both fields with the values given by the caller, replacing whatever was typed.
     */
    public void setUsername(String username,String password){
        et_username.setText(username);
        et_password.setText(password);
    }

    public View getView(){
        return ContainerView;
    }

    /**
     *@描述:截取当前窗口，以PNG格式保存到外部存储的截图目录下，并通知相册扫描
     */
    public void shotScreen(Activity activity) {
        // The folder sits directly under the external storage root; mkdir creates only that last
        // level.
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "U2game账号注册截图";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The counter lives in the separate "quicklogin" store and is committed before the image
        // is written, so the number advances even if the write fails; the third call names its
        // file <package>注册截图3.jpg.
        FastKV kv = new FastKV.Builder(activity, "quicklogin").build();
        int i = kv.getInt("saveImage", 0);
        i++;
        kv.putInt("saveImage",i);
        kv.commit();
        String fileName = activity.getPackageName() + "注册截图"+i+".jpg";
        File file = new File(appDir, fileName);
        //1.存储..获取一个视图的截屏,先通过View的布局获取一个View视图
        View view = activity.getWindow().getDecorView();
        //1.1 设置缓存
        view.setDrawingCacheEnabled(true);
        // The drawing cache of the decor view holds the whole window as it currently looks, which
        // is what gets saved.
        view.buildDrawingCache();
        //1.2获取Bitmap
        Bitmap bitmap = view.getDrawingCache();
            //写图片
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                // The stream is flushed and closed before the scan broadcast; the toast appears
                // only when compress reports success, and any exception is printed without a
                // toast.
                boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();
                fos.close();
                Uri uri = Uri.fromFile(file);
                // Asks the media scanner to index the new file so it shows up in the gallery.
                activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                if(isSuccess){
                    new U2Toast().showLong("账号截屏成功,图片保存在相册中");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * Worker for one registration request: it reads the current username and password fields and
     * calls register, and its result handler updates state and the UI.
     */
    private class RegisterAsyTask implements U2TaskCore<ResultCode>{
        @Override
        public ResultCode doInBackground() {
            return U2HttpApi.getInstance(activity).register(et_username.getText().toString(),et_password.getText().toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // Cleared first so that every path below, including errors, re-enables submission.
            isLoad = false;
            try {
                // An exception while closing a dialog is printed and does not stop the handling of
                // the result.
                DialogUtil.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                if(1 == result.code){
                    // Raises today's count by one, for example from 2 to 3, so with a limit of 3
                    // the next submit tap is refused; a storage error here is printed and the rest
                    // of the success path still runs.
                    try {
                        SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
                        String date = sdf.format(new java.util.Date());
                        FastKV kv = new FastKV.Builder(activity, "register").build();
                        int i = kv.getInt("register_"+date, 0);
                        kv.putInt("register_"+date,i + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The screenshot is taken before control is handed to the listener for login
                    // with the server-returned credentials.
                    shotScreen(activity);
                    loginLinener.sumbitLogin(result.username,result.password);
                }
                else{
                    // Shows the server's message in error style, or "参数错误" when msg is null.
                    new U2Toast().switchToastStyleToError(result.msg !=null ? result.msg : "参数错误");
                }
            }else {
                // A null result is reported as a generic server error.
                String msg = "服务器内部错误，请您联系客服";
                new U2Toast().showLong(msg);
            }
        }
    }
}
