/*
 * Reads role, server, product and amount data from the hosting activity's intent, sends a charge
 * request in a background task, and reports the outcome through the bridge's pay callback before
 * closing the activity. setContext must run before pay, because pay reads the fields that
 * setContext fills and finishes the activity it stores. The device value in the request is the
 * saved "imei" entry, unless that entry is the empty string, in which case U2SDKService.dm.imeil
 * is sent instead.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.topUpView;

import third.toast.U2Toast;

public class StartPayFragment extends BaseFragment {

    private String roleid;
    private String serverid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private double charge_money, paymoney;
    private Dialog dialog;
    private double discount;
    private String attach;
    private Activity context;
    private String sb;
    private String cid = "0";

    private long lasttime;
    private final int flb = 0;
    private final int count = 1;

    /**
     * Stores the activity both here and in ctx, which pay's background work uses to reach the HTTP
     * client and the saved user info. Double extras that are missing read as 0, except discount,
     * which defaults to 1. Missing string extras come back null, so cid's initial "0" becomes null
     * when the intent has no "cid".
     */
    public void setContext(Activity context) {
        this.context = context;
        ctx = context;
        // 角色信息
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        charge_money = intent.getDoubleExtra("money", 0);
        paymoney = intent.getDoubleExtra("paymoney", 0);

        Logger.msg("DZQ charge_money" + charge_money);

        // 商品信息
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        discount = intent.getDoubleExtra("discount", 1);
        attach = intent.getStringExtra("attach");
        cid = intent.getStringExtra("cid");
        sb = intent.getStringExtra("sb");

    }

    /**
     * Shows a progress dialog and then runs chargeDZQ off the main thread; onPostExecute finishes
     * the activity on both the null path and the non-null path.
     */
    public void pay() {
        DialogUtil.showDialog(context, "正在充值中...");
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                // flb is always 0 here and the type string is fixed at "starcoin"; paymoney is
                // sent as the amount to pay, while charge_money is passed last and is also the
                // figure quoted in the bridge messages.
                return U2HttpApi.getInstance(ctx).chargeDZQ(flb, discount, sb, cid, "starcoin", paymoney,
                        "".equals(SaveUserInfoManager.getInstance(ctx).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(ctx).get("imei"), U2SDKService.appId,
                        U2SDKService.agentId, U2SDKService.userinfo.username, U2SDKService.userinfo.trumpetusername, roleid,
                        serverid, U2SDKService.gameId, productname, productdesc,
                        attach, fcallbackurl, charge_money);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A failure to dismiss the dialog is only printed, so the result handling below
                // still runs.
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result shows a toast and closes the activity without calling the bridge,
                // so the game gets no pay callback in this case.
                if (result == null) {
                    new U2Toast().showShort("充值失败");
                    context.finish();
                    return;
                }
                assert result != null;
                // Code 1 is the only success code; topUpView.isCharge records the outcome before
                // the bridge is told.
                if (1 == result.code) {
                    topUpView.isCharge = true;
                    U2BridgeDelegate.bridge.pay(true, "充值成功：Msg : 游币充值成功  充值的金额：" + charge_money);
                } else { // 充值回调  充值失败返回的结果
                    if (-34 == result.code) {
                        new U2Toast().showShort(result.msg);
                    }
                    // Every code other than 1 shows result.msg and reports failure with the code,
                    // the message and charge_money.
                    new U2Toast().showShort(result.msg);
                    topUpView.isCharge = false;
                    U2BridgeDelegate.bridge.pay(false, "充值失败：code:" + result.code + "  ErrorMsg:" + result.msg + "  预充值的金额：" + charge_money);
                }
                Intent intent = new Intent(ctx, U2SDKService.class);
                intent.putExtra("login_success", "login_success");
                context.finish();

            }

        }).execute();
    }
}
