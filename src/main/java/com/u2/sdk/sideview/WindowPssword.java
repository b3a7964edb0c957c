/*
 * Builds a password-change panel, checks its three input fields when submit is tapped, and sends
 * the old and new password through U2HttpApi in a U2Task. Each call to getInstance constructs a
 * new instance, and the constructor stores the freshly inflated view in the static containerView,
 * so each call replaces the panel handed out before. The submit control is made unclickable while
 * a request runs and clickable again when the reply arrives. Back and close pass control to
 * WindowHomePage, which removes the panel or hides the views.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

public class WindowPssword implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private final TextView close;
	private final ImageView back;
	private EditText old_password, new_password, new_password2;
	private TextView sumbit;
	private static WindowPssword windowPssword;
	private final Handler handler = new Handler();
	private LinearLayout sum_lin;

	/**
	 * Both branches end by constructing an instance; the constructor, not this method, assigns
	 * containerView, so the returned view is always the one just inflated.
	 */
	public static LinearLayout getInstance(Context mContext) {
		if (containerView == null) {
			windowPssword = new WindowPssword(mContext);
		} else {
			windowPssword = null;
			containerView = null;
			windowPssword = new WindowPssword(mContext);
		}
		return containerView;
	}

	/**
	 * containerView has to be inflated before any findViewById call and before init(), which reads
	 * it.
	 */
	WindowPssword(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_password"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		close.setOnClickListener(this);

		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				context, "id", "back"));
		back.setOnClickListener(this);
		init();

	}

	private void init() {
		old_password = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "old_password"));
		new_password = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "new_password"));
		new_password2 = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "new_password2"));
		sumbit = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "sumbit"));
		sumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty old, empty new, empty
				// repeat, then mismatch; e.g. new "abc" with repeat "abd" passes the three empty
				// checks and fails at the mismatch. Text is compared as typed, so a field holding
				// only a space is not empty.
				if ("".equals(old_password.getText().toString())) {
					new U2Toast().showShort("请输入旧密码");
				} else if ("".equals(new_password.getText().toString())) {
					new U2Toast().showShort("请输入新密码");
				} else if ("".equals(new_password2.getText().toString())) {
					new U2Toast().showShort("请再次输入新密码");
				} else if (!new_password.getText().toString()
						.equals(new_password2.getText().toString())) {
					new U2Toast().showShort("两次新密码输入不一致");
				} else {
					// Turning the control off before the task starts keeps a second tap from
					// sending a duplicate request; onPostExecute turns it back on.
					sumbit.setClickable(false);
					sumbit();
				}

			}
		});

	}

	private void sumbit() {
		new U2Task<ABCResult>(new U2TaskCore<ABCResult>() {

			@Override
			public ABCResult doInBackground() {

				// Field text is read when the task runs, not captured at the moment of the tap.
				return U2HttpApi.getInstance(mContext).changepassword(
						old_password.getText().toString(),
						new_password.getText().toString());
			}

			@Override
			public void onPostExecute(ABCResult result) {
				// Re-enabled before the result is inspected, so a null reply still leaves the
				// control usable, though it shows no message.
				sumbit.setClickable(true);
				if (result != null) {
					// Only "1" in A counts as success; any other value shows B, or a fallback text
					// when B is null.
					if ("1".equals(result.getA())) {
						new U2Toast().showShort("修改成功");
						WindowHomePage.remove();
					} else {
						new U2Toast().switchToastStyleToError(result.getB() != null ? result.getB() : "获取结果失败");
					}
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {

		// Two separate checks rather than else-if; a view matching neither id does nothing.
		if (back.getId() == v.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == v.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
	}

}
