/*
 * Collects a name and an ID number, packs them with the current user name and game id into a JSON
 * object, and sends its text to identify. On code 1 it copies three reply values into static
 * U2SDKService fields, notifies the caller, removes the panel and shows a toast; otherwise it
 * shows the reply's data text. The submit tap sends whatever is typed, including empty text.
 * getInstance builds a new instance on each call, like the sibling panels.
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
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class WindowReal implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private final TextView close;
	private final ImageView back;
	private EditText name_et, number_et;
	private static WindowReal windowReal;
	/**
	 * Told of success, with true, after the U2SDKService fields are updated.
	 */
	private final HamePageMessage hamePageMessage;

	public static LinearLayout getInstance(Context mContext,
			HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowReal = new WindowReal(mContext, hamePageMessage);
		} else {
			windowReal = null;
			containerView = null;
			windowReal = new WindowReal(mContext, hamePageMessage);
		}
		return containerView;
	}

	WindowReal(Context context, HamePageMessage hamePageMessage) {
		mContext = context;
		this.hamePageMessage = hamePageMessage;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_real"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		close.setOnClickListener(this);

		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				context, "id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		name_et = (EditText) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "name_et"));
		number_et = (EditText) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "number_et"));
		containerView.findViewById(
				MResource.getIdByName(mContext, "id", "sumbit"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sumbit();
					}
				});
	}

	private void sumbit() {
		new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {

			@Override
			public ResultCode doInBackground() {
				// If a put throws, the remaining keys are skipped but the partial object is still
				// sent.
				JSONObject j = new JSONObject();
				try {
					// U2SDKService.userinfo must be non-null when the task runs, or this line
					// throws.
					j.put("i", U2SDKService.userinfo.username);
					j.put("r", name_et.getText().toString());
					j.put("id", number_et.getText().toString());
					j.put("g", U2SDKService.gameId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(mContext).identify(j.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				// identify must return a non-null ResultCode, since code is read here without a
				// check.
				if (1 == result.code) {
					// The three assignments come before sendMessage, so the caller's handler
					// already sees the new values.
					U2SDKService.RealNameType = Integer.valueOf(result.nrz);
					U2SDKService.RealNameForce = Integer.valueOf(result.frz);
					U2SDKService.timeEnd = Double.valueOf(result.lmit);
					hamePageMessage.sendMessage(true);
					// Removal follows the callback, so the caller reacts while this panel is still
					// shown.
					WindowHomePage.remove();
					new U2Toast().showShort("认证成功");
				}
				else {
					new U2Toast().showShort(result.data);
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		// Shared handler for back and close, kept the same as in the other panels.
		if (back.getId() == v.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == v.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}
	}

}
