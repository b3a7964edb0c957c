/*
 * Collects a phone number, an SMS code and a password, checks them, and sends a binding request
 * for the signed-in user through U2HttpApi. Every click goes to onClick, which matches the view id
 * and then does one of four things: checks input and starts a task, toggles password visibility,
 * requests a code, or closes the screen. Both tasks read the shared userInfo, which onClick fills
 * just before starting them. They also read the static acontext, which onCreate sets.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.CountDownTimerUtils;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.regex.Pattern;

import org.json.JSONObject;

import third.toast.U2Toast;

public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username, et_pwd, et_yzm;
	private Button btn_game_in, btn_get_identifycode, btn_cancel;
	private ImageView iv_pwdisshow;
	private boolean is_pwdshow;

	/**
	 * Built in onCreate with only the username copied from the signed-in user. onClick writes
	 * phone, password and identifycode just before a task starts, and the tasks build their
	 * request JSON from this object.
	 */
	private U2UserInfo userInfo;

	/**
	 * Static, so it points at the most recent instance. The tasks and the id lookup in onClick use
	 * it rather than this.
	 */
	public static Activity acontext;// Activity上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "u2_phonebinding"));
		acontext = this;

		userInfo = new U2UserInfo();
		// Reads the static U2SDKService.userinfo, so if that is null this line throws
		// NullPointerException before any view is set up.
		userInfo.username = U2SDKService.userinfo.username;
		initView(acontext);
	}

	public void initView(Activity context) {
		acontext = context;

		et_username = findViewById(MResource.getIdByName(context,
				"id", "et_username"));
		et_pwd = findViewById(MResource.getIdByName(context, "id",
				"et_pwd"));
		et_yzm = findViewById(MResource.getIdByName(context, "id",
				"et_yzm"));
		iv_pwdisshow = findViewById(MResource.getIdByName(context,
				"id", "iv_pwdishow"));
		btn_game_in = findViewById(MResource.getIdByName(context,
				"id", "btn_game_in"));
		btn_get_identifycode = findViewById(MResource.getIdByName(
				context, "id", "btn_get_identifycode"));
		btn_cancel = findViewById(MResource.getIdByName(context, "id",
				"btn_cancel"));

		et_username.setOnClickListener(this);
		et_yzm.setOnClickListener(this);
		et_pwd.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_game_in.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The branches are separate ifs, not else-if, so each one compares the clicked id. A
		// return inside a branch skips the checks after it.
		if (v.getId() == MResource
				.getIdByName(acontext, "id", "btn_game_in")) {
			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
			String yzm = et_yzm.getText().toString().trim();

			// Checks run in a fixed order: empty phone, empty code, empty password, phone shape,
			// password shape. The first failure shows its toast and returns, so only one message
			// appears.
			if (TextUtils.isEmpty(username)) {
				new U2Toast().showLong("请输入手机号");
				return;
			}

			if (TextUtils.isEmpty(yzm)) {
				new U2Toast().showLong("请输入验证码");
				return;
			}

			if (TextUtils.isEmpty(password)) {
				new U2Toast().showLong("请输入密码");
				return;
			}

			// The phone number must be 11 digits, as the message says.
			if (11 != username.length() || !TextUtils.isDigitsOnly(username)) {
				new U2Toast().showLong("11位手机号");
				return;
			}

			// Accepts 6 to 12 characters with no character from the CJK ideograph range that pat
			// matches. For example, abc123 passes, while abc12 (5 characters) and a 13-character
			// string fail.
			if (6 > password.length() || 12 < password.length()
					|| pat.matcher(password).find()) {
				new U2Toast().showLong("密码只能由6到12位英文或数字组成");
				return;
			}

			userInfo.phone = username;
			userInfo.password = password;
			userInfo.identifycode = yzm;

			// The progress dialog opened here is closed only in VisitorBindingTask.onPostExecute.
			DialogUtil.showDialog(acontext, "正在绑定手机号...");
			new U2Task<>(new VisitorBindingTask()).execute();
		}

		// 进入密码显示或者隐藏
		if (iv_pwdisshow != null && v.getId() == iv_pwdisshow.getId()) {
			// 显示或者隐藏密码
			if (is_pwdshow) {
				// Each tap flips is_pwdshow, swaps the eye icon, and switches et_pwd between the
				// hidden and visible password input types.
				is_pwdshow = false;
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext,
						"drawable", "u2_eye_close"));
				// 隐藏密码;
				et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				// 设置EditText的光标位置 在末尾开始输入
				Editable etable = et_pwd.getText();
				// setInputType can reset the selection, which is why the cursor is placed again
				// after the type changes.
				Selection.setSelection(etable, etable.length());
			} else {
				iv_pwdisshow.setImageResource(MResource.getIdByName(acontext,
						"drawable", "u2_eye_open"));
				is_pwdshow = true;
				// 显示密码
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// 设置EditText的光标位置 在末尾开始输入
				Editable etable = et_pwd.getText();
				Selection.setSelection(etable, etable.length());
			}
		}

		// 获取验证码
		if (btn_get_identifycode != null
				&& v.getId() == btn_get_identifycode.getId()) {
			String username = et_username.getText().toString().trim();
			Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");

			if (TextUtils.isEmpty(username)) {
				new U2Toast().showLong("请输入手机号");
				return;
			}

			// Unlike the binding branch, this check tests length and the absence of CJK ideographs
			// rather than digits only.
			if (11 != username.length() || pat.matcher(username).find()) {
				new U2Toast().showLong("手机号只能由11位数字组成");
				return;
			}

			userInfo.phone = username;

			// Tests the raw, untrimmed text. A number with surrounding spaces passes the trimmed
			// checks above but lands in the else toast here.
			if (et_username.getText() != null
					&& 11 == et_username.getText().toString().length()) {
				new U2Task<>(new GetIdentifyCodeTask()).execute();
			} else {
				new U2Toast().showLong("手机号码为空或者非11位数字号码");
			}
		}

		if (btn_cancel != null && v.getId() == btn_cancel.getId()) {
			finish();
		}
	}

	/**
	 * 
	 * @注释：请求获取手机验证码
	 */
	private class GetIdentifyCodeTask implements U2TaskCore<ResultCode> {

		public ResultCode doInBackground() {

			// buildIdentifyJson reads userInfo, so it depends on onClick having stored phone
			// first.
			JSONObject json = userInfo.buildIdentifyJson();
			return U2HttpApi.getInstance(acontext)
					.getIdentifyCode(json.toString());
		}

		public void onPostExecute(ResultCode result) {

			// A code of 1 means success, and then CountDownTimerUtils starts on the code button
			// with 60000 ms in total and a 1000 ms interval. Any other code shows the server's
			// msg, or a parameter-error text when msg is null.
			if (1 == result.code) {
				new CountDownTimerUtils(acontext, btn_get_identifycode, 60000,
						1000).start();
				new U2Toast().showLong("获取验证码成功,请查看手机!");
			} else {
				new U2Toast().switchToastStyleToWarn(result.msg != null
						? result.msg : "参数错误");
			}
		}
	}

	/**
	 * 游客登录绑定
	 */
	private class VisitorBindingTask implements U2TaskCore<ResultCode> {

		public ResultCode doInBackground() {

			// Sends the phone, password and code that onClick stored, along with whatever
			// buildVisitorBindingJson adds using acontext.
			return U2HttpApi.getInstance(acontext).visitorLoginBinding(
					userInfo.buildVisitorBindingJson(acontext).toString());
		}

		public void onPostExecute(ResultCode result) {
			// The dismissal sits in a try, so an exception from it cannot block the toast or
			// finish(). The screen closes whether binding succeeded or failed.
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (1 == result.code) {
				new U2Toast().showLong("手机绑定成功!");
			} else {
				new U2Toast().switchToastStyleToWarn(result.msg != null
						? result.msg : "参数错误");
			}

			finish();
		}
	}

}
