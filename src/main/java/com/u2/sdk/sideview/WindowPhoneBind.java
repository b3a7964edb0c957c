/*
 * Runs the phone-binding form: the user enters a number, requests a verification code, then
 * submits the number together with the code. Each getInstance call inflates a fresh layout into
 * the static containerView. GetIdentifyCodeTask and sumbit each run a U2Task, making the HTTP call
 * in doInBackground and updating the UI in onPostExecute. On a successful bind, the UinfoBean
 * passed by the caller is updated with a masked and a full number, hamePageMessage is signalled,
 * and the window is removed from WindowHomePage.
 */
package com.u2.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.MainfragmentResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class WindowPhoneBind implements OnClickListener {
    private static WindowPhoneBind windowPhoneBind;
    private final LayoutInflater inflater;
    private final Context mContext;
    /**
     * The caller's bean, which is changed in place after a successful bind so the caller sees the
     * new mobile state without reloading.
     */
    private final MainfragmentResult.CBean.UinfoBean data;


    private EditText phone_et;
    private EditText yzm_et;


    private final TextView close;
    private final ImageView back;
    /**
     * Receives sendMessage(true) after a successful bind.
     */
    private final HamePageMessage hamePageMessage;
    private static LinearLayout containerView;
    private TextView username;
    private Button btn_get_identifycode;


    /**
     * getInstance takes data before hamePageMessage, while the constructor takes them in the
     * opposite order.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowPhoneBind = new WindowPhoneBind(context, hamePageMessage, data);
        } else {
            windowPhoneBind = null;
            containerView = null;
            windowPhoneBind = new WindowPhoneBind(context, hamePageMessage, data);
        }
        return containerView;
    }

    @SuppressLint("InflateParams")
    WindowPhoneBind(Context context, HamePageMessage hamePageMessage, MainfragmentResult.CBean.UinfoBean data) {
        mContext = context;
        this.data = data;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_phone_bind"), null);
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);

        init();
    }

    private void init() {
        phone_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        username = containerView.findViewById(MResource.getIdByName(mContext, "id", "username"));

        // Reads U2SDKService.userinfo.username, so the window expects a logged-in user.
        username.setText("当前用户名: " + U2SDKService.userinfo.username);
        btn_get_identifycode = (Button) containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before requesting a code; the number's format is left
                // to the server.
                if (!phone_et.getText().toString().isEmpty()) {
                    new U2Task<>(new GetIdentifyCodeTask()).execute();
                } else {
                    new U2Toast().showLong("请输入手机号");
                }
            }
        });
        // Submit requires both the phone and the code field to be non-empty, and names the first
        // missing one in a toast.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone_et.getText().toString().isEmpty()) {
                    new U2Toast().showLong("请输入手机号");
                    return;
                }
                if (yzm_et.getText().toString().isEmpty()) {
                    new U2Toast().showLong("请输入验证码");
                    return;
                }
                sumbit();
            }
        });


    }


    private void sumbit() {
        // The phone is captured now for the masking step, while the request itself reads both
        // fields again inside doInBackground.
        final String phone = phone_et.getText().toString();

        new U2Task<>(new U2TaskCore<ABCResult>() {
            @Override
            public ABCResult doInBackground() {
                return U2HttpApi.getInstance(mContext).BindPhone(phone_et.getText().toString(), yzm_et.getText().toString());
            }

            @Override
            public void onPostExecute(ABCResult result) {
                if (result != null) {

                    // In this response type the success code is the string "1".
                    if ("1".equals(result.getA())) {
                        new U2Toast().showLong("绑定成功");
                        data.setMobile("1");
                        StringBuilder sb = new StringBuilder(phone);
                        // Characters 3 to 6 are masked, so "13812345678" becomes "138****5678".
                        // The end index is clamped to the length, so "12345" becomes "123****".
                        data.setPhone(sb.replace(3, 7, "****").toString());
                        data.setPhone2(phone);
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    } else {
                        // Falls back to a generic message when the server returns no text in getB.
                        // A null result shows nothing at all.
                        String msg = "获取结果失败";
                        if (result.getB() != null) {
                            msg = result.getB();

                        }

                        new U2Toast().switchToastStyleToError(msg);
                    }
                }
            }
        }).execute();


    }

    @Override
    public void onClick(View v) {
        // Back removes this page from WindowHomePage, while close hides that host.
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    private class GetIdentifyCodeTask implements U2TaskCore<ResultCode> {

        @Override
        public ResultCode doInBackground() {
            // Builds the request body with the entered phone under "b", U2SDKService.appId under
            // "z" and a fixed "c" value.
            JSONObject params = new JSONObject();
            try {
                params.put("b", phone_et.getText().toString());
                params.put("z", U2SDKService.appId);
                params.put("c", "1");
            } catch (JSONException e) {

                // put with a non-null key and a String value does not throw here, so this catch is
                // not reached in practice.
                e.printStackTrace();
            }
            return U2HttpApi.getInstance(mContext).getIdentifyCode(params.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // On code 1, the button runs a 60000 ms countdown that ticks every 1000 ms via
            // CountDownTimerUtils, and a success toast is shown.
            if (1 == result.code) {
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                new U2Toast().showLong("获取验证码成功,请查看手机!");
            } else {
                // Uses the server's msg when one is present, and otherwise a generic
                // parameter-error text.
                String msg = "参数错误";
                if (result.msg != null) {
                    msg = result.msg;
                }
                new U2Toast().switchToastStyleToError(msg);
            }
        }
    }

}
