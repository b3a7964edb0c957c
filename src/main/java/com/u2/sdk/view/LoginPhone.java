/*
 * Shows a phone-number login panel built from layout resources looked up by name, and turns taps
 * into validated calls on the LoginLinener callback. The panel keeps one agreement flag, isAgree,
 * which both the icon and its label toggle and which the submit handler checks first. Requesting a
 * code runs getyzm on a U2Task: it sends the phone plus SDK and device identifiers to
 * getIdentifyCode, and on a result code of 1 starts a 60-second countdown on the code button. The
 * caller places getView() in its own layout.
 */
package com.u2.sdk.view;

import static com.u2.sdk.util.MResource.getIdByName;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class LoginPhone{

    /**
     * Inflated once in the constructor; every child view is found by resource name through
     * getIdByName, so the layout ids must match these strings exactly.
     */
    private final View ContainerView;
    private final Button btn_get_identifycode;
    private final EditText et_yzm;
    private final EditText et_phone;
    private final FragmentActivity activity;
    private final LoginActivity.LoginLinener loginLinener;
    private final TextView tv_agree;
    private final ImageView iv_agree;
    /**
     * Starts false and is flipped by both iv_agree and tv_agree; submission is refused while it is
     * false.
     */
    private boolean isAgree;
    /**
     * Read by the submit handler to ignore taps while a request is pending; register's result
     * handler resets it to false.
     */
    private boolean isLoad;

    public LoginPhone(FragmentActivity activity, LoginActivity.LoginLinener loginLinener){
        this.activity = activity;
        this.loginLinener = loginLinener;
        ContainerView = activity.getLayoutInflater().inflate(getIdByName(activity,"layout","login_phone"), null);
        btn_get_identifycode = ContainerView.findViewById(getIdByName(activity,"id","btn_get_identifycode"));
        et_yzm = ContainerView.findViewById(getIdByName(activity,"id","et_yzm"));
        et_phone = ContainerView.findViewById(getIdByName(activity,"id","et_phone"));
        TextView sumbit = ContainerView.findViewById(getIdByName(activity,"id","sumbit"));
        // Checks run in a fixed order (agreement, code, phone, pending flag) and the first failure
        // shows its toast and returns, so with both fields empty the user sees only the code
        // prompt.
        sumbit.setOnClickListener(v->{
            Util.blockDoubleClick(v);
            if(!isAgree){
                new U2Toast().showLong("请先同意用户隐私协议");
                return;
            }
            if(et_yzm.getText().toString().isEmpty()){
                new U2Toast().showLong("请输入手机的验证码");
                return;
            }
            if(et_phone.getText().toString().isEmpty()){
                new U2Toast().showLong("请填写手机号");
                return;
            }
            if (isLoad){
                return;
            }
            // Phone goes first and code second; the login itself is carried out by the listener's
            // owner.
            loginLinener.sumbitLogin(et_phone.getText().toString(),et_yzm.getText().toString());
        });

        iv_agree = ContainerView.findViewById(getIdByName(activity,"id","iv_agree"));
        // The icon and its label share the same toggle logic, showing u2_crossout when agreed and
        // u2_corner_square when not, so the two always stay in step with isAgree.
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
        // Opens FloatWebActivity with the title and url extras it reads; the privacy-policy link
        // below does the same with a different url.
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
        btn_get_identifycode.setOnClickListener(v->{
            // Only an empty phone is rejected here; any other format check is left to the server's
            // reply.
            if(et_phone.getText().toString().isEmpty()){
                new U2Toast().showLong("请输入手机号");
                return;
            }
            getyzm(et_phone.getText().toString());
        });
    }

    public View getView(){
        return ContainerView;
    }
    /**
     * Builds the request body on the worker side and posts it through getIdentifyCode; the result
     * handler either starts the button countdown or shows the server's message, falling back to
     * "参数错误" when msg is null.
     */
    private void getyzm(final String phone) {
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                JSONObject jsonStr = new JSONObject();
                // A JSONException is printed and swallowed, so the request still goes out with
                // whatever keys were put before the failure.
                try {
                    jsonStr = new JSONObject();
                    jsonStr.put("b", phone);
                    jsonStr.put("z",U2SDKService.appId);
                    jsonStr.put("c","6");
                    jsonStr.put("e1", QyDevice2.getDeviceId());
                    jsonStr.put("e2",QyDevice2.getSignatureId());
                    // The emulator flag is sent as the string "1" or "0", not as a boolean.
                    jsonStr.put("e3",U2SDKService.isEmulator?"1":"0");
                    jsonStr.put("e4", U2SDKService.agentId);//渠道号
                    jsonStr.put("e5", U2SDKService.gameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(activity).getIdentifyCode(jsonStr.toString());
            }
            @Override
            public void onPostExecute(ResultCode result) {
                if(1 == result.code){
                    // 60000 ms total with a 1000 ms step gives 60 one-second ticks on
                    // btn_get_identifycode.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(activity,btn_get_identifycode,60000,1000);
                    mCountDownTimerUtils.start();
                    new U2Toast().showLong("获取验证码成功,请查看手机!");
                }else{
                    new U2Toast().switchToastStyleToError(result.msg !=null ? result.msg : "参数错误");
                }
            }
        }).execute();
    }
    /**
     * Sends the phone under "z" and the code under "b" together with device data to
     * mobileRegister; agentId is sent under both "e4" and "f", and gameId under both "d" and "e5".
     */
    private void register(final String phone,final String identifycode) {
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                JSONObject jsonStr = new JSONObject();
                try {
                    jsonStr = new JSONObject();
                    jsonStr.put("z", phone);
                    jsonStr.put("b", identifycode);
                    jsonStr.put("c", U2SDKService.dm.device);
                    jsonStr.put("d", U2SDKService.gameId);
                    jsonStr.put("e", U2SDKService.dm.imeil);
                    jsonStr.put("e1", QyDevice2.getDeviceId());
                    jsonStr.put("e2",QyDevice2.getSignatureId());
                    jsonStr.put("e3",U2SDKService.isEmulator?"1":"0");
                    jsonStr.put("e4", U2SDKService.agentId);
                    jsonStr.put("e5", U2SDKService.gameId);
                    jsonStr.put("f", U2SDKService.agentId);
                    jsonStr.put("x", U2SDKService.appId);
                    jsonStr.put("h",U2SDKService.dm.deviceinfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(activity).mobileRegister(jsonStr.toString());
            }
            @Override
            public void onPostExecute(ResultCode result) {
                // Cleared before the result is inspected, so every outcome, including a null
                // result, lets the user submit again.
                isLoad = false;
                if (result != null) {
                    if(-7 == result.code){
                        new U2Toast().showLong("此手机号已经注册过!");
                    }
                    if(1 == result.code){
                        // Logs in with the username and password returned by the server, not with
                        // the phone and code that were entered.
                        loginLinener.sumbitLogin(result.username,result.password);
                    }
                    else{
                        new U2Toast().showLong(result.msg);
                    }
                }else {
                    // A null result from mobileRegister is reported as a generic server error.
                    String msg = "服务器内部错误，请您联系客服";
                    new U2Toast().showLong(msg);
                }
            }
        }).execute();
    }
}
