/*
 * Builds a phone-binding form from layout and id resources looked up by name, and sends every tap
 * through the single onClick, which tells widgets apart by id. Tapping the submit button runs the
 * fields through a fixed order of checks. The first failure shows a short toast and stops, and a
 * progress dialog opens only when every check passes. The eye icon flips the password field
 * between hidden and visible text, and the code button only checks that the phone field holds
 * exactly 11 characters.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.MResource;

import java.util.regex.Pattern;

import third.toast.U2Toast;

public class PhoneBindingView extends BaseView {
	/**
	 * Whether the password is shown as plain text; it starts false, so the first tap on the eye
	 * reveals it.
	 */
	private boolean is_pwdshow;
	private final EditText et_username;
	private final EditText et_pwd;
	private final EditText et_yzm;
	private final ImageView iv_pwdisshow;
	private final Button btn_game_in, btn_get_identifycode;
	/**
	 * Static, so each new instance replaces the activity that every instance uses for resource
	 * lookups, toasts and the dialog.
	 */
	public static Activity acontext;

	public PhoneBindingView(Activity context) {
		acontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(
				MResource.getIdByName(context, "layout", "u2_phonebinding"),
				null);
		et_username = (EditText) content_view.findViewById(MResource.getIdByName(
				context, "id", "et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(context,
				"id", "et_pwd"));
		et_yzm = (EditText) content_view.findViewById(MResource.getIdByName(context,
				"id", "et_yzm"));
		iv_pwdisshow = (ImageView) content_view.findViewById(MResource.getIdByName(
				context, "id", "iv_pwdishow"));
		btn_game_in = (Button) content_view.findViewById(MResource.getIdByName(
				context, "id", "btn_game_in"));
		btn_get_identifycode = (Button) content_view.findViewById(MResource
				.getIdByName(context, "id", "btn_get_identifycode"));
		// The view registers itself for all six widgets, and onClick later picks the branch by
		// comparing ids.
		et_username.setOnClickListener(this);
		et_yzm.setOnClickListener(this);
		et_pwd.setOnClickListener(this);
		iv_pwdisshow.setOnClickListener(this);
		btn_game_in.setOnClickListener(this);
		btn_get_identifycode.setOnClickListener(this);
	
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(acontext, "id", "btn_game_in")) {
			// Both values are trimmed, so surrounding spaces count neither toward emptiness nor
			// toward the 6 to 12 length limit.
			String username = et_username.getText().toString().trim();
			String password = et_pwd.getText().toString().trim();
			// Matches any one character in the CJK unified ideographs range, so a single Chinese
			// character anywhere rejects the value.
			Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
			// Checks run as phone empty, code empty, password empty, phone format, then password
			// format, and only the first failure is reported; for example, 'abc12345' (8
			// characters) passes the format check, while 'abc12' (5) fails it.
			if (TextUtils.isEmpty(username)) {
				new U2Toast().showShort("请输入手机号");
				return;
			} else if (TextUtils.isEmpty(et_yzm.getText().toString().trim())) {
				new U2Toast().showShort("请输入验证码");
				return;
			} else if (TextUtils.isEmpty(password)) {
				new U2Toast().showShort("请输入密码");
				return;
			} else if (6 > username.length() || 12 < username.length()
					|| true == pat.matcher(username).find()) {
				new U2Toast().showShort("账号只能由6到12位英文或数字组成");
				return;
			} else if (6 > password.length() || 12 < password.length()
					|| true == pat.matcher(password).find()) {
				new U2Toast().showShort("密码只能由6到12位英文或数字组成");
				return;
			}
			
			// Reached only when every check above passes.
			DialogUtil.showDialog(acontext, "正在绑定手机号...");
		
		}
		if (null != iv_pwdisshow && v.getId() == iv_pwdisshow.getId()) {
			if (true == is_pwdshow) {
				is_pwdshow = false;
				iv_pwdisshow
						.setImageResource(MResource.getIdByName(acontext, "drawable", "u2_eye_close"));

				// Returns to a masked text field, combining the text class with the password
				// variation as input types require.
				et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);

				// Puts the cursor after the last character, so typing continues at the end after
				// the input type change.
				Editable etable = et_pwd.getText();
				Selection.setSelection(etable, etable.length());
			} else {
				iv_pwdisshow
						.setImageResource(MResource.getIdByName(acontext, "drawable", "u2_eye_open"));
				is_pwdshow = true;
				et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = et_pwd.getText();
				Selection.setSelection(etable, etable.length());
			}
		}

		if (null != btn_get_identifycode && v.getId() == btn_get_identifycode.getId()) {
			// Counts raw characters without trimming or checking for digits, so a leading space
			// plus ten digits passes while a 12-digit number is rejected.
			if (null == et_username.getText() || 11 != et_username.getText().toString().length()) {
				new U2Toast().showShort("手机号码为空或者非11位数字号码");
			}
		}
	}

}
