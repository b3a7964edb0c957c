/*
 * Shows a password-reset dialog added directly to the WindowManager. The user enters a phone
 * number, a verification code and a new password. One static instance tracks the current dialog,
 * along with a list of extra panels stacked over it through addView and popped through remove.
 * GoneView removes those panels and then the dialog itself. The code button requests a code and,
 * on success, starts a 60-second countdown on the button. Submit checks that all three fields are
 * filled, posts them, and closes the dialog when the server reports success.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.KefuUrlHelper;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class WindowForgetPassword implements View.OnClickListener {
    private final Context mContext;

    /**
     * Shared by every instance and replaced each time a dialog is built, so the static methods
     * always use the newest dialog's window manager and parameters.
     */
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;
    private static LinearLayout containerView;
    private static HamePageMessage hamePageMessage;
    /**
     * The dialog currently shown, or null once GoneView has run. The static methods dereference
     * it, so they need a live dialog.
     */
    public static WindowForgetPassword instance;
    private LayoutInflater inflater;
    private Button btn_get_identifycode;
    private TextView sumbit;
    private EditText et_phone, new_password, yzm;
    /**
     * Panels stacked over the dialog, in the order they were added; the last element is the
     * topmost panel.
     */
    private final List<LinearLayout> ViewData = new ArrayList<LinearLayout>();

    /**
     * initWindow must run first: it inflates and adds containerView, and initview looks up its
     * fields inside that view.
     */
    WindowForgetPassword(Context context) {
        mContext = context;
        initWindow();
        initview();
    }

    /**
     * Closes any earlier dialog first; the new constructor adds the new window.
     */
    public static WindowForgetPassword getInstance(Context context) {
        if (instance != null) {
            GoneView();
        }
        instance = new WindowForgetPassword(context);
        return instance;
    }

    /**
     * Removes the stacked panels in insertion order, then the dialog, then clears instance.
     * Calling it with no dialog open fails, because instance is null.
     */
    public static void GoneView() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Each added panel uses the same layout parameters as the dialog, so it appears at the same
     * size and centred.
     */
    public static void addView(LinearLayout view) {
        instance.ViewData.add(view);
        mWindowManager.addView(view, wmParams);
    }

    /**
     * Pops only the topmost panel. The list must be non-empty, or the index becomes -1.
     */
    public static void remove() {
        mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
        instance.ViewData.remove(instance.ViewData.size() - 1);
    }

    private void initWindow() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        /**
         * 设置type
         */

        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        /**
         * 设置想要展示的效果
         */

        wmParams.format = PixelFormat.RGBA_8888;
        /**
         * 设置Window flag
         */

        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.gravity = Gravity.CENTER;

        // Density converts the dp sizes to pixels. For example, at density 2.0 in landscape the
        // dialog is 1000 × 560 px; in portrait it is 640 × 800 px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (U2SDKService.appIsLandscape) {
            wmParams.width = (int) (500 * scale);
            wmParams.height = (int) (280 * scale);
        } else {
            wmParams.width = (int) (320 * scale);
            wmParams.height = (int) (400 * scale);
        }
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_forget_password")
                ,
                null);
        // The window is added during construction, so building an instance shows the dialog at
        // once.
        mWindowManager.addView(containerView, wmParams);
    }

    private void initview() {
        et_phone = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_phone"));
        new_password = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password"));
        yzm = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(this);
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        sumbit.setOnClickListener(this);
        containerView.findViewById(MResource.getIdByName(mContext, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap, or one on a dialog already replaced, finds this dialog gone.
                if (instance == WindowForgetPassword.this) {
                    GoneView();
                }
            }
        });
        containerView.findViewById(MResource.getIdByName(mContext, "id", "kefu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KefuUrlHelper.getInstance().jumpWebKefu(mContext);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (btn_get_identifycode.getId() == v.getId()) {
            // Requesting a code needs only a non-empty phone field.
            if (!"".equals(et_phone.getText().toString())) {
                new U2Task<>(new GetIdentifyCodeTask()).execute();
            } else {

                new U2Toast().showShort("请输入手机号");
            }

        }
        if (sumbit.getId() == v.getId()) {
            // The fields are checked in a fixed order (phone, then code, then password); the first
            // empty one shows a toast and stops the submit.
            if ("".equals(et_phone.getText().toString())) {

                new U2Toast().showShort("请输入手机号");
                return;
            }
            if ("".equals(yzm.getText().toString())) {

                new U2Toast().showShort("请输入验证码");
                return;
            }
            if ("".equals(new_password.getText().toString())) {

                new U2Toast().showShort("请输入密码");
                return;
            }
            sumbit();
        }
    }

    private void sumbit() {
        new U2Task<>(new U2TaskCore<ABCResult>() {
            @Override
            public ABCResult doInBackground() {
                // The field values are read when the background work runs, not when the button was
                // tapped.
                return U2HttpApi.getInstance(mContext).ForGetPassword(et_phone.getText().toString(), yzm.getText().toString(), new_password.getText().toString());
            }

            @Override
            public void onPostExecute(ABCResult result) {
                if (result != null) {
                    // "1" in a means success and closes the dialog, unless it was closed meanwhile.
                    // The server message in b is shown in both cases.
                    if ("1".equals(result.getA()) && instance == WindowForgetPassword.this) {
                        GoneView();
                    }
                    new U2Toast().showShort(result.getB());
                }


            }
        }).execute();
    }

    private class GetIdentifyCodeTask implements U2TaskCore<ResultCode> {

        /**
         * Builds the JSON body with the phone in "b", the app id in "z" and the code type in "c".
         */
        public ResultCode doInBackground() {
            JSONObject params = new JSONObject();
            try {
                // 手机号
                params.put("b", et_phone.getText().toString());
                params.put("z", U2SDKService.appId);
                // 验证码类型
                params.put("c", "5");
            } catch (JSONException e) {
                // If put fails, the partly built object is still sent.
                e.printStackTrace();
            }
            return U2HttpApi.getInstance(mContext).getIdentifyCode(params.toString());
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // A result code of 1 starts the countdown on the button, with 60000 ms in total and a
            // 1000 ms interval. Any other code shows the server's message, or a fallback when it
            // has none.
            if (1 == result.code) {
                new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
                new U2Toast().showShort("获取验证码成功,请查看手机!");
            } else {
                new U2Toast().switchToastStyleToError(result.msg != null ? result.msg : "参数错误");
            }
        }
    }
}
