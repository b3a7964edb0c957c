/*
 * Runs the first step of changing the bound phone: it shows the current number, requests an SMS
 * code for it and checks the code the user enters. getInstance builds a fresh instance like the
 * other panels. init wires the code button to GetIdentifyCodeTask and wires the submit text to
 * Sumbit behind an empty check. When the server accepts the code, Sumbit pushes WindowUnBindTwo
 * with the bean and the code. That panel's callback is passed on to the caller's hamePageMessage,
 * and then this panel pops itself.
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
import com.u2.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.floatwindow.WindowUnBindTwo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

@SuppressLint("InflateParams")
public class WindowUnBind implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private static WindowUnBind windowUnBind;
	private final TextView close;
	private final ImageView back;
	private final UinfoBean data;
	private final TextView phone;
	private EditText yzm_et;
	private TextView sumbit; // 提交
	private Button btn_get_identifycode;
	private final HamePageMessage hamePageMessage;

	public static LinearLayout getInstance(Context mContext,
                                           UinfoBean data, HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowUnBind = new WindowUnBind(mContext, data, hamePageMessage);
		} else {
			windowUnBind = null;
			containerView = null;
			windowUnBind = new WindowUnBind(mContext, data, hamePageMessage);
		}
		return containerView;
	}

	WindowUnBind(Context mContext, UinfoBean uinfoBean,
			HamePageMessage hamePageMessage) {
		this.mContext = mContext;
		this.hamePageMessage = hamePageMessage;
		this.data = uinfoBean;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				mContext, "layout", "window_unbind"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "close"));
		close.setOnClickListener(this);
		phone = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "phone"));
		// The full number getPhone2 is used both for display and for the verification requests
		// below.
		phone.setText("您的手机号 : " + uinfoBean.getPhone2());

		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		yzm_et = (EditText) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "yzm_et"));
		btn_get_identifycode = (Button) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "btn_get_identifycode"));
		btn_get_identifycode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a new request, and the countdown is started only after a
				// successful reply, so taps made before that reply each send a request.
				new U2Task<ResultCode>(new GetIdentifyCodeTask()).execute();
			}
		});
		sumbit = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "sumbit"));
		sumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check rejects only an empty string; whitespace-only input is sent as is.
				if (yzm_et.getText().toString().isEmpty()) {
					new U2Toast().showShort("请输入验证码");
					return;
				}
				Sumbit();
			}
		});
	}

	/**
	 * Sends the number from getPhone2 and the typed code in the background. A result field a of
	 * "1" pushes the second step. The message in b is toasted for every non-null result, success
	 * included, and a null result does nothing.
	 */
	private void Sumbit() {
		new U2Task<ABCResult>(new U2TaskCore<ABCResult>() {
			@Override
			public ABCResult doInBackground() {
				return U2HttpApi.getInstance(mContext).CheckChangeBind(
						data.getPhone2(), yzm_et.getText().toString());

			}

			@Override
			public void onPostExecute(ABCResult result) {
				if (result != null) {
					if ("1".equals(result.getA())) {
						// The code is read from the field again here, so the second step receives
						// whatever the field holds at callback time.
						WindowHomePage.addView(WindowUnBindTwo.getInstance(
								mContext, data, yzm_et.getText().toString(),
								new HamePageMessage() {
									@Override
									public void sendMessage(boolean success) {
										// Forwards true to the caller whatever value the second
										// step reports, then presses back so that
										// WindowHomePage.remove takes this panel off.
										hamePageMessage.sendMessage(true);
										back.performClick();
									}
								}));
					}
					new U2Toast().showShort(result.getB());
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View arg) {
		if (back.getId() == arg.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == arg.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
	}

	/**
	 * Asks the server to send a code to the bound number, with the number under "b", the app id
	 * under "z" and a fixed "1" under "c".
	 */
	private class GetIdentifyCodeTask implements U2TaskCore<ResultCode> {
		@Override
		public ResultCode doInBackground() {
			JSONObject params = new JSONObject();
			try {
				params.put("b", data.getPhone2());
				params.put("z", U2SDKService.appId);
				params.put("c", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return U2HttpApi.getInstance(mContext).getIdentifyCode(
					params.toString());
		}

		@Override
		public void onPostExecute(ResultCode result) {
			// A code of 1 starts CountDownTimerUtils on the button with 60000 ms in total and 1000
			// ms steps, which is 60 ticks. Any other code shows the server msg as an error toast,
			// or "参数错误" when msg is null.
			if (1 == result.code) {
				new CountDownTimerUtils(mContext, btn_get_identifycode, 60000,
						1000).start();
				new U2Toast().showShort("获取验证码成功,请查看手机!");
			} else {
				new U2Toast().switchToastStyleToError(result.msg != null ? result.msg
						: "参数错误");
			}
		}
	}
}
