/*
 * Pays for a game-currency charge out of the player's voucher balance, using order details taken
 * from the host activity's launch intent. setContext must run before pay(), because it sets both
 * activity references and every order field that pay() sends. pay() shows a progress dialog and
 * sends the order in a background task. It reports the outcome through U2BridgeDelegate.bridge.pay
 * and then closes the activity. refreshDZQ() and refresh() both fetch the voucher balance into the
 * shared U2SDKService.djq, but refreshDZQ() adds a press throttle and a toast.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.topUpView;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class DzqFragment extends BaseFragment implements View.OnClickListener {
	private Activity context;
	private String roleid, serverid, productname, productdesc, fcallbackurl,
		attach, sb;
	private TextView tv_yuan, tv_surplus, tv_gold_count, tv_ttb_count,
		tv_refresh;
	private Dialog dialog;
	private int flb;
	private double paymoney; // 实付款

	private LinearLayout lldicount;
	private double charge_money = 0;
	private double discount;//折扣率
	private String cid = "0";//优惠券id

	/**
	 * Copies the order from the activity's launch intent. A missing "discount" becomes 1, and a
	 * missing money amount becomes 0. A missing "cid" becomes null, which replaces the "0"
	 * default.
	 */
	public void setContext(Activity context) {
		this.context = context;
		ctx = context;
		final Intent inent = context.getIntent();
		roleid = inent.getStringExtra("roleid");
		serverid = inent.getStringExtra("serverid");
		charge_money = inent.getDoubleExtra("money", 0);
		paymoney = inent.getDoubleExtra("paymoney", 0);
		Logger.msg("DZQ charge_money" + charge_money);
		productname = inent.getStringExtra("productname");
		productdesc = inent.getStringExtra("productdesc");
		discount = inent.getDoubleExtra("discount", 1);
		fcallbackurl = inent.getStringExtra("fcallbackurl");
		attach = inent.getStringExtra("attach");
		cid = inent.getStringExtra("cid");
		sb = inent.getStringExtra("sb");
		flb = inent.getIntExtra("flb", 0);
	}

	public DzqFragment() {
		// Required empty public constructor
	}

	/**
	 * 使用代金券下单充值
	 */
	public void pay() {
		DialogUtil.showDialog(context, "正在充值中...");
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				// The IMEI saved in SaveUserInfoManager is sent unless it equals the empty string,
				// in which case U2SDKService.dm.imeil is sent instead.
				return U2HttpApi.getInstance(ctx).chargeDZQ(flb, discount, sb,
					cid, "djq", paymoney, ("".equals(SaveUserInfoManager
						.getInstance(ctx).get("imei")) ? U2SDKService.dm.imeil
						: SaveUserInfoManager.getInstance(ctx).get("imei")),
					U2SDKService.appId, U2SDKService.agentId,
					U2SDKService.userinfo.username,
					U2SDKService.userinfo.trumpetusername, roleid, serverid,
					U2SDKService.gameId, productname, productdesc, attach,
					fcallbackurl, charge_money);
			}

			@Override
			public void onPostExecute(ResultCode result) {
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 is success. Code -34 also shows the server message as a toast. Every
				// other code is reported as a failure that includes the code.
				if (1 == result.code) {
					// topUpView.isCharge is a static flag that keeps the outcome of the last
					// charge.
					topUpView.isCharge = true;
					U2BridgeDelegate.bridge.pay(true,
						"Msg : 游戏币充值成功,  充值的金额：" + charge_money);
				} else {
					if (-34 == result.code) {
						new U2Toast().showShort(result.msg);
					}
					topUpView.isCharge = false;
					U2BridgeDelegate.bridge.pay(false,
						"充值失败：code:" + result.code + "  ErrorMsg : 充值失败     预充值的金额：" + charge_money);
				}
				Intent intent = new Intent(ctx, U2SDKService.class);
				intent.putExtra("login_success", "login_success");
				// The host activity is closed after both success and failure.
				context.finish();
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * lasttime is when the last refreshDZQ reply arrived. count counts presses that were blocked
	 * since then, so that only the first blocked press shows a toast.
	 */
	private long lasttime;
	private int count = 1;

	/**
	 * 刷新代金券
	 */
	private void refreshDZQ() {
		// A press within 3000 ms of the last reply is dropped. For example, with lasttime at
		// 10000, a press at 12500 gives a gap of 2500, so it is blocked and count goes from 1 to
		// 2. A second press at 12800 is blocked with no toast. A press at 13100 goes through.
		// lasttime starts at 0, so the first press always passes.
		if (3000 >= (System.currentTimeMillis() - lasttime)) {
			if (1 == count)
				new U2Toast().showShort("您点击频率太快，请休息几秒钟");
			++count;
			return;
		}
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				// The request body carries the app id under "z", the game id under "c" and the
				// username under "b".
				JSONObject json = new JSONObject();
				try {
					json.put("z", U2SDKService.appId);
					json.put("c", U2SDKService.gameId);
					json.put("b", U2SDKService.userinfo.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(ctx).refreshDjq(json.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				if (null == result) {
					return;
				}
				// Code 1 parses the data into the balance, and code -2 resets the balance to 0.
				// Any other code leaves U2SDKService.djq unchanged.
				if (1 == result.code) {
					try {
						U2SDKService.djq = NumUtil.stringToDouble(result.data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (-2 == result.code) {
					U2SDKService.djq = 0;
				}
				// Every non-null reply, including a successful one, shows a warning-style toast
				// with the server message, or with fallback text when the message is null.
				new U2Toast()
					.switchToastStyleToWarn(null == result.msg ? "代金券刷新失败"
						: result.msg);
				// The throttle window and count reset only once a non-null reply arrives. A null
				// result returns early and leaves both as they were.
				lasttime = System.currentTimeMillis();
				count = 1;
			}
		}).execute();
	}

	/**
	 * Same balance fetch and update as refreshDZQ, with no throttle and no toast.
	 */
	private void refresh() {
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				JSONObject json = new JSONObject();
				try {
					json.put("z", U2SDKService.appId);
					json.put("c", U2SDKService.gameId);
					json.put("b", U2SDKService.userinfo.username);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(ctx).refreshDjq(json.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				if (null == result) {
					return;
				}
				if (1 == result.code) {
					try {
						U2SDKService.djq = NumUtil.stringToDouble(result.data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (-2 == result.code) {
					U2SDKService.djq = 0;
				}
			}
		}).execute();
	}
}
