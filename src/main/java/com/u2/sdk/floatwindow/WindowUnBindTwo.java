/*
 * Builds the second step of the phone-rebinding form as a LinearLayout for the WindowHomePage
 * panel. The user types a new phone number, requests a verification code for it, types the code
 * and submits. Submitting sends the old number, the new one, the code from the previous step and
 * the new code in the background. On success it writes the masked and full new number into the
 * shared user-info bean, notifies hamePageMessage and removes the panel. getInstance builds a
 * fresh form on every call, and static fields hold only the latest one.
 */
package com.u2.sdk.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
import com.u2.sdk.sideview.WindowHomePage;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class WindowUnBindTwo implements View.OnClickListener {
    private final Context mContext;
    private final HamePageMessage hamePageMessage;
    private final ImageView back;
    private final LayoutInflater inflater;
    private final TextView close;
    private EditText phone_et;
    private EditText yzm_et;
    private static LinearLayout containerView;
    private static WindowUnBindTwo windowUnBindTwo;
    private final MainfragmentResult.CBean.UinfoBean data;
    private final String yzm;
    private Button btn_get_identifycode;
    private TextView sumbit;

    /**
     * Both branches construct a new form; the constructor sets containerView, so the returned view
     * is always the newly inflated one and any previous form is dropped.
     */
    public static LinearLayout getInstance(Context context, MainfragmentResult.CBean.UinfoBean data, String yzm, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);
        } else {
            windowUnBindTwo = null;
            containerView = null;
            windowUnBindTwo = new WindowUnBindTwo(context, data, yzm, hamePageMessage);
        }
        return containerView;
    }

    /**
     * Views are looked up in containerView, so it must be inflated before close, back and init()
     * use it.
     */
    WindowUnBindTwo(Context context, MainfragmentResult.CBean.UinfoBean data, String yzm, HamePageMessage hamePageMessage) {
        this.mContext = context;
        this.hamePageMessage = hamePageMessage;
        this.data = data;
        this.yzm = yzm;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_unbindtwo"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);

        init();
    }

    private void init() {
        phone_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        yzm_et = (EditText) containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));

        btn_get_identifycode = (Button) containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(view -> {
            // Only an empty number is refused; any other text is sent as typed.
            if (!phone_et.getText().toString().isEmpty()) {
                new U2Task<ResultCode>(new GetIdentifyCodeTask()).execute();
            } else {
                new U2Toast().showShort("请输入手机号");
            }

        });
        // The number is checked before the code, so only the first missing field is reported.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit")).setOnClickListener(view -> {
            if (phone_et.getText().toString().isEmpty()) {
                new U2Toast().showShort("请输入手机号");
                return;
            }
            if (yzm_et.getText().toString().isEmpty()) {

                new U2Toast().showShort("请输入验证码");
                return;
            }
            sumbit();
        });
    }

    private void sumbit() {
        String phone = phone_et.getText().toString();
        String code = yzm_et.getText().toString();
        new U2Task<>(new U2TaskCore<ABCResult>() {

            @Override
            public ABCResult doInBackground() {
                // Sends the old phone number, the new one, the code passed in from the previous
                // step, and the code typed here, as they were when submit was tapped.
                return U2HttpApi.getInstance(mContext).SumbitChangePhone(data.getPhone2(), phone, yzm,
                        code);
            }

            @Override
            public void onPostExecute(ABCResult result) {

                if (result != null) {
                    // "1" in field a means success; the message in field b is toasted on success
                    // or failure, and a null result shows nothing.
                    if ("1".equals(result.getA())) {
                        StringBuilder sb = new StringBuilder(phone);
                        // Masks digits 3 to 6: "13812345678" becomes "138****5678";
                        // StringBuilder.replace throws if the number has fewer than 3 characters.
                        data.setPhone(sb.replace(3, 7, "****").toString());
                        // The full number goes in phone2, which is what a later change sends as
                        // the old number.
                        data.setPhone2(phone);
                        hamePageMessage.sendMessage(true);
                        WindowHomePage.remove();
                    }
                    new U2Toast().showShort(result.getB());
                }


            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        // Back removes the panel entirely, while close calls WindowHomePage.GoneViewshowFloat
        // instead.
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }

    }


    private class GetIdentifyCodeTask implements U2TaskCore<ResultCode> {

        @Override
        public ResultCode doInBackground() {

            // The number is read when the task runs; if a put fails, the partly filled object is
            // still sent.
            JSONObject params = new JSONObject();
            try {
                params.put("b", phone_et.getText().toString());
                params.put("z", U2SDKService.appId);
                params.put("c", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return U2HttpApi.getInstance(mContext).getIdentifyCode(params.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // On code 1 the button runs a 60-second countdown ticking every second.
            if (1 == result.code) {
                // 发送成功
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60 * 1000, 1000).start();

                new U2Toast().showShort("获取验证码成功,请查看手机!");

            } else {

                // Shows the server's message, or a fixed fallback when it is null.
                new U2Toast().switchToastStyleToError(result.msg != null ? result.msg : "参数错误");
            }

        }
    }
}
