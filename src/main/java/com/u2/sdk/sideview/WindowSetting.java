/*
 * Builds the account settings panel shown inside the floating side window and handles taps on its
 * rows. getInstance creates a new instance on each call; the constructor inflates the layout into
 * the static containerView, wires back and close, then init looks up the rows and fills them from
 * the UinfoBean. Whether the phone-binding and real-name rows show depends on the region flag and
 * on the bean's status fields. onClick matches the tapped view's id: back pops the panel with
 * WindowHomePage.remove, close hides it with GoneViewshowFloat, and each other row pushes its own
 * panel through WindowHomePage.addView.
 */
package com.u2.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.u2.sdk.util.MResource;

@SuppressLint("InflateParams")
public class WindowSetting implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private static WindowSetting windowSetting;
	private final TextView close;
	private final ImageView back;
	private RelativeLayout trumpet_re, password_re, phone_re, charge_re,
			real_re;
	private TextView bind_status, bind_real, bind_text, imei_text;
	private final UinfoBean data;
	private final Handler handler = new Handler();
	private LinearLayout sum_lin;

	/**
	 * Both branches end by constructing a new instance, and the constructor assigns containerView,
	 * so the returned view is always the one just inflated for this call, never a cached one.
	 */
	public static LinearLayout getInstance(Context mContext,
			UinfoBean data) {
		if (containerView == null) {
			windowSetting = new WindowSetting(mContext, data);
		} else {
			windowSetting = null;
			containerView = null;
			windowSetting = new WindowSetting(mContext, data);
		}
		return containerView;
	}

	/**
	 * containerView must be inflated before any findViewById call here or in init, which is why
	 * init runs last.
	 */
	WindowSetting(Context mContext, UinfoBean uinfoBean) {
		this.mContext = mContext;
		this.data = uinfoBean;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				mContext, "layout", "window_setting"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "close"));
		close.setOnClickListener(this);
		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		trumpet_re = (RelativeLayout) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "trumpet_re"));
		trumpet_re.setOnClickListener(this);
		password_re = (RelativeLayout) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "password_re"));
		password_re.setOnClickListener(this);
		phone_re = (RelativeLayout) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "phone_re"));
		real_re = (RelativeLayout) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "real_re"));
		// Takes the region flag from U2CloudTool when the engine flag is set, otherwise from
		// U2SDKService.
		boolean isChina;
		if (U2SDKService.isVeGameEngine)
			isChina = U2CloudTool.isChina;
		else
			isChina = U2SDKService.IS_CHINA_MAINLAND;

		if (isChina) { // 国内才有 手机绑定，实名认证
			phone_re.setOnClickListener(this);
			phone_re.setVisibility(View.VISIBLE);
			real_re.setOnClickListener(this);
			real_re.setVisibility(View.VISIBLE);
		} else {
			phone_re.setVisibility(View.GONE);
			real_re.setVisibility(View.GONE);
		}
		bind_status = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "bind_status"));
		bind_real = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "bind_real"));
		bind_text = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "bind_text"));

		// A mobile value of "1" shows the bound number and relabels the row; it also makes the
		// phone row visible whichever region branch ran above.
		if ("1".equals(data.getMobile())) {
			bind_status.setText(data.getPhone());
			bind_status.setTextColor(Color.parseColor("#333333"));
			bind_text.setText("修改手机");
			phone_re.setVisibility(View.VISIBLE);
		}
		if ("1".equals(data.getId_card())) {
			// This comes after the setOnClickListener call in the region branch, which marks the
			// view clickable again; in the reverse order the verified row would stay tappable.
			real_re.setClickable(false);
			bind_real.setTextColor(Color.parseColor("#333333"));
			bind_real.setText("已实名");
			real_re.setVisibility(View.VISIBLE);
		}

		imei_text = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "imei_text"));
		imei_text.setText(U2SDKService.dm.imeil);

		charge_re = (RelativeLayout) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "charge_re"));
		charge_re.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg) {
		// Each check is a separate if, so a tap is compared against every stored view id; the ids
		// come from the MResource lookups in init and the constructor.
		if (back.getId() == arg.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == arg.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
		// The trumpet panel gets a callback that ignores its result, as does the real-name panel
		// below.
		if (trumpet_re.getId() == arg.getId()) {
			WindowHomePage.addView(WindowTrumpet.getInstance(mContext,
					new HamePageMessage() {
						@Override
						public void sendMessage(boolean success) {

						}
					}));
		}
		if (password_re.getId() == arg.getId()) {
			WindowHomePage.addView(WindowPssword.getInstance(mContext));
		}

		// The panel is chosen from the bean's mobile flag at tap time: "1" opens the unbind flow,
		// anything else opens the bind flow. On success, both callbacks read data.getPhone() again
		// from the shared bean and relabel the row, so the label shows whatever that bean holds
		// when the child panel reports back.
		if (phone_re.getId() == arg.getId()) {
			if ("1".equals(data.getMobile())) {
				WindowHomePage.addView(WindowUnBind.getInstance(mContext, data,
						new HamePageMessage() {
							@Override
							public void sendMessage(boolean success) {
								if (success) {
									bind_status.setText(data.getPhone());
									bind_text.setText("修改手机");
									bind_status.setTextColor(Color
											.parseColor("#666666"));
								}
							}
						}));
			} else {
				WindowHomePage.addView(WindowPhoneBind.getInstance(mContext,
						data, new HamePageMessage() {
							@Override
							public void sendMessage(boolean success) {
								if (success) {
									bind_status.setText(data.getPhone());
									bind_text.setText("修改手机");
									bind_status.setTextColor(Color
											.parseColor("#666666"));
								}
							}
						}));
			}

		}
		if (real_re.getId() == arg.getId()) {
			WindowHomePage.addView(WindowReal.getInstance(mContext,
					new HamePageMessage() {
						@Override
						public void sendMessage(boolean success) {

						}
					}));
		}

		if (charge_re.getId() == arg.getId()) {
			WindowHomePage.addView(WindowChargeRecord.getInstance(mContext));
		}

	}

}
