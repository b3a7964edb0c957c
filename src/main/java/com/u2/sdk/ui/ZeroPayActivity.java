/*
 * Takes a charge request from its launching Intent, copies the extras into fields, and picks one
 * server charge call by the "id" extra. That call runs through U2Task: the request is made in
 * doInBackground, and onPostExecute reports the outcome. Each route reports success or failure
 * through U2BridgeDelegate.bridge.pay along with cost_price, sets a route-specific result code and
 * finishes the activity. The Alipay, voucher and gold routes also record the outcome in
 * topUpView.isCharge. The fields are written in pay() before any route starts, so every route
 * reads the values copied from the Intent.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.topUpView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * 功能描述： 0元支付
 */
public class ZeroPayActivity extends Activity{
	/**
	 * Set by getOutTradeNo() only on the Haibei, WeChat and Alipay routes; the voucher and gold
	 * calls do not pass it.
	 */
	private String orderid;
	private String fcallbackurl;
	private String productdesc;// 充值项目说明
	private String productname;// 充值项目名称
	private String roleid;
	private String serverid;
	/**
	 * Chooses the charge route in pay(); it also goes to the server, as a number on the Haibei
	 * call and as a string on the WeChat and Alipay calls.
	 */
	private int chargeid;
	private String attach;
	/**
	 * Sent only by the voucher and gold routes.
	 */
	private int flb;

	/**
	 * On the voucher route, a value of "0" resets discount to 1 before the request.
	 */
	private String sb;
	/**
	 * Appears in every success and failure message passed to the bridge; payttb overwrites it
	 * before its request.
	 */
	protected double cost_price;
	private String type;

	private JSONObject payDate;

	/**
	 * Defaults to 1 when the Intent has no "paymoney" extra.
	 */
	protected double paymoney;

	// 折扣
	private double discount = 1;

	protected String cid = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"u2_activity_zero_pay"));
		pay();
	}

	public void pay() {

		Intent intent = getIntent();

		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");

		// Missing extra gives 0, so the amount reported to the bridge would be 0.
		cost_price = intent.getDoubleExtra("money", 0d);

		// 折扣
		discount = intent.getDoubleExtra("discount", 1d);
		paymoney = intent.getDoubleExtra("paymoney", 1d);

		// result is not stored; cost_price keeps the undiscounted amount
		new BigDecimal(cost_price * discount).setScale(2,
				RoundingMode.FLOOR).stripTrailingZeros().doubleValue();

		cid = intent.getStringExtra("cid");

		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");

		// Read with default 0 here, while the later checks reread the extra with default -1.
		// Neither default equals any route id, so a missing "id" starts no request and the
		// activity does not finish itself.
		chargeid = intent.getIntExtra("id", 0);
		sb = intent.getStringExtra("sb");
		flb = intent.getIntExtra("flb", 0);

		Log.i("aaa", "" + intent.getIntExtra("id", -1));
		// Each id matches at most one branch, so exactly one request runs: 3 or 36 Alipay, 1 gold,
		// 22 or 35 WeChat, 2 voucher, 15 Haibei with "zfb", 16 Haibei with "wx".
		if (3 == chargeid || 36 == chargeid)
			payAli();
		if (1 == intent.getIntExtra("id", -1))
			payttb();
		if (22 == chargeid || 35 == chargeid)
			paywx();
		// The discount reset happens here and not in payDJQ, so only the voucher route is
		// affected.
		if (2 == intent.getIntExtra("id", -1)) {

			if ("0".equals(sb)) {
				discount = 1;
			}
			payDJQ();
		}
		if (15 == intent.getIntExtra("id", -1)) {
			type = "zfb";
			payhaibeifu();
		}
		if (16 == intent.getIntExtra("id", -1)) {
			type = "wx";
			payhaibeifu();
		}

	}

	/**
	 * 功能描述： 海贝支付
	 */

	public void payhaibeifu() {
		// The order number is created on the calling thread before the task starts, and the
		// request sends it.
		orderid = getOutTradeNo();

		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {

				ResultCode tempRc = null;
				try {
					// Sends the IMEI saved by SaveUserInfoManager, or U2SDKService.dm.imeil when
					// the saved value is empty.
					tempRc = U2HttpApi.getInstance(
							ZeroPayActivity.this).chargeJZ(
							chargeid,
							sb,
							type,
							paymoney,
							U2SDKService.userinfo.username,
							U2SDKService.userinfo.trumpetusername,
							roleid,
							serverid,
							discount,
							cost_price,
							U2SDKService.gameId,
							orderid,
							"".equals(SaveUserInfoManager.getInstance(
									ZeroPayActivity.this).get("imei")) ? U2SDKService.dm.imeil
									: SaveUserInfoManager.getInstance(
											ZeroPayActivity.this).get("imei"),
							U2SDKService.appId, U2SDKService.agentId,
							U2SDKService.userinfo.username, productdesc,
							fcallbackurl, attach, cid);
				} catch (Exception e) {
					// A thrown exception leaves tempRc null, which onPostExecute reports as a
					// failure with its local error text.
					e.printStackTrace();
				}
				return tempRc;
			}

			@Override
			public void onPostExecute(ResultCode result) {
				// This route treats code 11 as success; every other code, or a null result, is a
				// failure.
				if (result != null && 11 == result.code) {
					Logger.msg("本地服务器返回数据：：：：：" + result.msg);
					U2BridgeDelegate.bridge.pay(true, "支付成功： 金额："
							+ cost_price);
				} else {
					String msg;
					if (result == null) {
						msg = "本地服务器错误,生成预支付订单失败";
					} else {
						msg = result.msg;
					}
					new U2Toast().showShort(msg);
					U2BridgeDelegate.bridge.pay(false, "支付失败 Msg : " + msg
							+ "： 金额：" + cost_price);
				}
				// Result code 15 is set on both paths, so the caller learns the route, not the
				// outcome.
				setResult(15);
				finish();
			}
		}).execute();

	}

	/**
	 * 功能描述： 代金卷充值
	 */

	public void payDJQ() {
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {

				return U2HttpApi.getInstance(
						ZeroPayActivity.this).chargeDZQ(
						flb,
						discount,
						sb,
						cid,
						"djq",
						paymoney,
						"".equals(SaveUserInfoManager.getInstance(
								ZeroPayActivity.this).get("imei")) ? U2SDKService.dm.imeil
								: SaveUserInfoManager.getInstance(
										ZeroPayActivity.this).get("imei"),
						U2SDKService.appId, U2SDKService.agentId,
						U2SDKService.userinfo.username,
						U2SDKService.userinfo.trumpetusername, roleid,
						serverid, U2SDKService.gameId, productname,
						productdesc, attach, fcallbackurl, cost_price);
			}

			@Override
			public void onPostExecute(final ResultCode rc) {
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The voucher and gold routes treat code 1 as success, unlike the 11 used by the
				// Alipay and Haibei routes.
				if (rc != null && 1 == rc.code) {
					topUpView.isCharge = true;
					U2BridgeDelegate.bridge.pay(true, "代金券充值成功  金额："
							+ cost_price);
					setResult(11);
					finish();
				} else {
					// Only code -34 shows the server message to the user; any other failure is
					// reported only through the bridge.
					if (rc != null && -34 == rc.code) {
						new U2Toast().showShort(rc.msg);
					}
					topUpView.isCharge = false;
					U2BridgeDelegate.bridge.pay(false, "支付失败 Msg : " + (rc == null ? null : rc.msg)
							+ "： 金额：" + cost_price);
					setResult(11);
					finish();
				}
				finish();
			}
		}).execute();

	}

	/**
	 * 金币
	 */
	public void payttb() {

		double ptb = getIntent().getDoubleExtra("money", 0d);

		// Example: a "money" extra of 5 makes cost_price 50, and the gold request and both bridge
		// messages use that value.
		cost_price = ptb * 10;

		DialogUtil.showDialog(this, "正在充值中...");
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {

				return U2HttpApi.getInstance(ZeroPayActivity.this)
						.chargeTTB(
								flb,
								sb,
								"ptb",
								paymoney,
								discount,
								cost_price,
								"".equals(SaveUserInfoManager.getInstance(
										ZeroPayActivity.this).get("imei")) ? U2SDKService.dm.imeil
										: SaveUserInfoManager.getInstance(
												ZeroPayActivity.this).get(
												"imei"), U2SDKService.appId,
								U2SDKService.agentId,
								U2SDKService.userinfo.username,
								U2SDKService.userinfo.trumpetusername, roleid,
								serverid, U2SDKService.gameId, productname,
								productdesc, attach, fcallbackurl, cid);
			}

			@Override
			public void onPostExecute(final ResultCode rc) {
				try {
					DialogUtil.dismissDialog();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success sets topUpView.isCharge to true; both paths return result code 11 and
				// finish.
				if (rc != null && 1 == rc.code) {
					topUpView.isCharge = true;
					U2BridgeDelegate.bridge.pay(true, "金币充值成功  金额：" + cost_price);
					setResult(11);
					finish();
				} else {
					if (rc != null && -34 == rc.code) {
						new U2Toast().showShort(rc.msg);
					}
					topUpView.isCharge = false;
					U2BridgeDelegate.bridge.pay(false, "充值失败 " + (rc == null ? null : rc.msg) + "  金额："
							+ cost_price);
					setResult(11);
					finish();
				}
			}
		}).execute();
	}

	/***
	 * 0元微信支付
	 */
	public void paywx() {
		orderid = getOutTradeNo();

		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {

				try {
					return U2HttpApi.getInstance(ZeroPayActivity.this)
							.chargeWXH5(
									sb,
									chargeid + "",
									"wx",
									paymoney,
									cid,
									U2SDKService.userinfo.username,
									U2SDKService.userinfo.trumpetusername,
									roleid,
									serverid,
									discount,
									cost_price,
									U2SDKService.gameId,
									orderid,
									"".equals(SaveUserInfoManager.getInstance(
											ZeroPayActivity.this).get("imei")) ? U2SDKService.dm.imeil
											: SaveUserInfoManager.getInstance(
													ZeroPayActivity.this).get(
													"imei"), U2SDKService.appId,
									U2SDKService.agentId,
									U2SDKService.userinfo.username,
									productdesc, fcallbackurl, attach);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached only after an exception, which onPostExecute then handles as a failure.
				return null;
			}

			@Override
			public void onPostExecute(ResultCode result) {
				// Success here depends on the capital-M Msg field being "11", not on the numeric
				// code used by the other routes; the failure toast shows the lowercase msg.
				if (result != null && "11".equals(result.Msg)) {
					Logger.msg("本地服务器返回数据：：：：：" + result.msg);
					U2BridgeDelegate.bridge.pay(true, "支付成功： 金额："
							+ cost_price);
					setResult(22);
					finish();

				} else {
					String msg;
					if (result == null) {
						msg = "本地服务器错误,生成预支付订单失败";
					} else {
						msg = result.msg;
					}
					new U2Toast().showShort(msg);
					U2BridgeDelegate.bridge.pay(false, "支付失败： 金额："
							+ cost_price);
					setResult(22);
					finish();
				}
			}
		}).execute();

	}

	/**
	 * 描述：0元支付宝支付
	 */
	public void payAli() {

		DialogUtil.showDialog(this, "正在努力的加载...");
		new U2Task<>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				// Here the order number is created inside doInBackground, on the task's worker
				// thread, unlike the other routes that call getOutTradeNo().
				orderid = getOutTradeNo();
				try {
					return U2HttpApi.getInstance(
							ZeroPayActivity.this).alipay2server(
							sb,
							chargeid + "",
							"zfb",
							paymoney,
							cid,
							U2SDKService.userinfo.username,
							U2SDKService.userinfo.trumpetusername,
							roleid,
							serverid,
							discount,
							cost_price,
							U2SDKService.gameId,
							orderid,
							"".equals(SaveUserInfoManager.getInstance(
									ZeroPayActivity.this).get("imei")) ? U2SDKService.dm.imeil
									: SaveUserInfoManager.getInstance(
											ZeroPayActivity.this).get("imei"),
							U2SDKService.appId, U2SDKService.agentId,
							productname, productdesc, fcallbackurl, attach);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(ResultCode rc) {
				try {
					// A dismiss error is caught and printed, so the result is still reported and
					// the activity still finishes.
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Result code 3 is set on both paths, and isCharge records which one ran.
				if (rc != null && 11 == rc.code) {
					topUpView.isCharge = true;
					U2BridgeDelegate.bridge.pay(true, "支付成功： 金额："
							+ cost_price);
					setResult(3);
					finish();
				} else {
					String msg;
					if (rc == null) {
						msg = "服务端异常请稍后重试！";
					} else {
						msg = rc.msg;
					}
					new U2Toast().showShort(msg);
					topUpView.isCharge = false;
					U2BridgeDelegate.bridge.pay(false, "支付失败： 金额："
							+ cost_price);
					setResult(3);
					finish();
				}
			}
		}).execute();
	}

	// order number: current time in milliseconds followed by a four-digit random number
	private String getOutTradeNo() {

		Random rand = new Random();
		// nextInt(9999) returns 0 to 9998, and % 9000 + 1000 maps that into 1000 to 9999. Example:
		// 9500 becomes 500 and then 1500, which is appended to the millisecond timestamp.
		int value = rand.nextInt(9999) % 9000 + 1000;
		return "" + System.currentTimeMillis() + value;
	}

}
