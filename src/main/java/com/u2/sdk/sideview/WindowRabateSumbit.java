/*
 * Builds a form for one list entry: fixed fields from the entry and the current user name, and
 * editable fields for server, role name, role id and an extra note. Submitting checks that server
 * name and role name are not empty, then sends the entry's date and amount with the typed values
 * through SumbitFanli. On a "1" reply it shows the server's message, notifies the caller through
 * hamePageMessage, and leaves through the back button's handler. As in the sibling panels,
 * getInstance builds a new instance on every call and the static containerView holds the newest
 * view.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

class WindowRabateSumbit implements OnClickListener {
	private final Context mContext;
	/**
	 * Its date and user_amount are both shown and sent, so a caller that copied time and money
	 * into them, as the list does for dateless entries, decides what is submitted.
	 */
	private final RatabeListResult.CBean data;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private final TextView close;
	private final ImageView back;
	private TextView game_name, user_name, charge_time, charge_money, sumbit;
	private EditText server_name, role_name, role_id, exp;
	private static WindowRabateSumbit windowRabateSumbit;
	/**
	 * Told of success so the caller can reload; it is called only with true.
	 */
	private final HamePageMessage hamePageMessage;

	public static LinearLayout getInstance(Context mContext,
			RatabeListResult.CBean data, HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowRabateSumbit = new WindowRabateSumbit(mContext, data,
					hamePageMessage);
		} else {
			windowRabateSumbit = null;
			containerView = null;
			windowRabateSumbit = new WindowRabateSumbit(mContext, data,
					hamePageMessage);
		}
		return containerView;
	}

	public WindowRabateSumbit(Context context, RatabeListResult.CBean data,
			HamePageMessage hamePageMessage) {
		mContext = context;
		this.data = data;
		this.hamePageMessage = hamePageMessage;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_rabate_sumbit"), null);

		close = (TextView) containerView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		close.setOnClickListener(this);
		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				context, "id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		game_name = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "game_name"));
		user_name = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "user_name"));
		charge_time = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "charge_time"));
		charge_money = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "charge_money"));
		server_name = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "server_name"));
		role_name = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "role_name"));
		role_id = (EditText) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "role_id"));
		exp = (EditText) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "exp"));

		game_name.setText(data.getGamename());
		// U2SDKService.userinfo must be non-null when this panel is built, or this line throws.
		user_name.setText(U2SDKService.userinfo.username);
		charge_time.setText(data.getDate());
		charge_money.setText(data.getUser_amount() + "");

		containerView.findViewById(
				MResource.getIdByName(mContext, "id", "sumbit"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only server name and then role name are required; role id and the extra
						// note may be sent empty.
						if ("".equals(server_name.getText().toString())) {
							new U2Toast().showShort("请填写区服名");
						} else if ("".equals(role_name.getText().toString())) {
							new U2Toast().showShort("请填写角色名");
						} else {
							sumbit();
						}
					}
				});
	}

	private void sumbit() {
		new U2Task<ABCResult>(new U2TaskCore<ABCResult>() {

			@Override
			public ABCResult doInBackground() {

				// The amount goes out as the string form of user_amount, matching what
				// charge_money displays.
				return U2HttpApi.getInstance(mContext).SumbitFanli(
						data.getDate(), data.getUser_amount() + "",
						server_name.getText().toString(),
						role_id.getText().toString(),
						role_name.getText().toString(),
						exp.getText().toString());
			}

			@Override
			public void onPostExecute(ABCResult result) {
				// A null or non-"1" reply shows nothing and leaves the form open for another try.
				if (result != null && "1".equals(result.getA())) {
					new U2Toast().showShort(result.getB());
					hamePageMessage.sendMessage(true);
					// performClick routes through onClick, so the back handler removes the panel
					// after the caller has cleared and refetched its list.
					back.performClick();
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		if (back.getId() == v.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == v.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
	}

}
