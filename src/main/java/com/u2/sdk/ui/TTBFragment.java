/*
 * Collects purchase data from the hosting activity's intent and sends a charge request of the type
 * the intent names, reporting success or failure through the bridge's pay callback before closing
 * the activity. setContext must be called before pay; setdata can then replace cid and paymoney,
 * scaling the amount by 10. A private routine refreshes the balance kept in U2SDKService.ttb. That
 * routine is throttled: calls made within 3 seconds of the last refresh that got a reply are
 * dropped, and only the first dropped call shows a toast.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.topUpView;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class TTBFragment extends BaseFragment {

    private TextView tv_ttb_count, tv_gold_count, tv_yuan, tv_discount_money, tv_refresh;

    private String roleid;

    private String serverid;

    private double discount = 1;
    private LinearLayout lldicount;

    private String productname;

    private String productdesc;

    private String fcallbackurl;

    private String attach;

    private Dialog dialog;

    private Activity context;

    private long lasttime;

    private int count = 1;

    /**
     * Starts as "ptb", but setContext replaces it with the intent's "type" extra, which is null
     * when that extra is absent.
     */
    private String type = "ptb";

    private String sb;

    private int flb;

    /**
     * Sets ctx as well as context, because pay's background work reads the saved "imei" through
     * ctx.
     */
    public void setContext(Activity context) {
        this.context = context;
        ctx = context;
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        discount = intent.getDoubleExtra("discount", 1);
        Double money = intent.getDoubleExtra("money", 0);
        discount = intent.getDoubleExtra("discount", 1);
        // cost_price is ten times the "money" extra, so 6.0 becomes 60.0; a missing extra gives 0.
        cost_price = money * 10;
        // Unlike cost_price, paymoney is not scaled here and defaults to 1 rather than 0; setdata
        // is where the tenfold scaling happens.
        paymoney = intent.getDoubleExtra("paymoney", 1);
        cid = intent.getStringExtra("cid");
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        sb = intent.getStringExtra("sb");
        // flb comes from the intent and defaults to 0, whereas StartPayFragment always sends 0.
        flb = intent.getIntExtra("flb", 0);
        type = intent.getStringExtra("type");
    }

    /**
     * Follows the same flow as StartPayFragment.pay but calls chargeTTB with type, cost_price and
     * cid; onPostExecute finishes the activity on every path.
     */
    public void pay() {
        DialogUtil.showDialog(context, "正在充值中...");
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                // The device value is the saved "imei" entry unless that entry is the empty
                // string, in which case U2SDKService.dm.imeil is used.
                return U2HttpApi.getInstance(getActivity()).chargeTTB(flb, sb, type, paymoney, discount, cost_price,
                        "".equals(SaveUserInfoManager.getInstance(ctx).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(ctx).get("imei"), U2SDKService.appId,
                        U2SDKService.agentId, U2SDKService.userinfo.username, U2SDKService.userinfo.trumpetusername, roleid,
                        serverid, U2SDKService.gameId, productname, productdesc,
                        attach, fcallbackurl, cid);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result (no reply) is reported as a failure and the activity closes.
                if (result == null) {
                    // The failure message uses a fixed code of -4 and quotes paymoney, so the game
                    // still receives a callback when no reply arrives.
                    U2BridgeDelegate.bridge.pay(false, "充值失败：code:-4  ErrorMsg:网络异常!  预充值的金额：" + paymoney);
                    context.finish();
                    return;
                }
                // Both messages quote paymoney, which after setdata(cid, 5.0) would read 50.0.
                if (1 == result.code) {
                    topUpView.isCharge = true;
                    U2BridgeDelegate.bridge.pay(true, "充值成功：Msg : 游币充值成功  充值的金额：" + paymoney);
                } else { // 充值回调  充值失败返回的结果
                    topUpView.isCharge = false;
                    U2BridgeDelegate.bridge.pay(false, "充值失败：code:" + result.code + "  ErrorMsg:" + result.msg + "  预充值的金额：" + paymoney);
                }
                Intent intent = new Intent(ctx, U2SDKService.class);
                intent.putExtra("login_success", "login_success");
                context.finish();
            }
        }).execute();
    }

    /**
     * Overrides the intent values; for example, setdata("7", 5.0) sets paymoney to 50.0. This must
     * be called after setContext, because setContext overwrites both fields.
     */
    public void setdata(String cid, double paymoney) {
        this.cid = cid;
        this.paymoney = paymoney * 10;
    }

    /**
     * lasttime starts at 0, so the first call always goes through. Afterwards, any call made at
     * most 3000 ms after lasttime returns at once; count ensures that only the first rejected call
     * warns the user, and later rejected calls just increment it.
     */
    private void refreshTTB() {
        if (3000 >= System.currentTimeMillis() - lasttime) {
            if (1 == count) {
                new U2Toast().showLong("您点击频率太快，请休息几秒钟");
            }
            count++;
            return;
        }
        new U2Task<>(new U2TaskCore<ResultCode>() {

            @Override
            public ResultCode doInBackground() {
                // The body carries the app id under "z" and the username under "b"; if put throws,
                // the request is still sent with whatever keys were added before the failure.
                JSONObject json = new JSONObject();
                try {
                    json.put("z", U2SDKService.appId);
                    json.put("b", U2SDKService.userinfo.username);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(ctx).refreshTTB(json.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // A null result returns before lasttime is updated, so the throttle window does
                // not restart and no toast appears.
                if (result == null) {
                    return;
                }
                // On code 1 the reply's data is parsed into U2SDKService.ttb; if parsing throws,
                // only the stack trace is printed and the old balance stays.
                if (1 == result.code) {
                    try {
                        U2SDKService.ttb = NumUtil.stringToDouble(result.data);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Code -2 sets the stored balance to zero.
                if (-2 == result.code) {
                    U2SDKService.ttb = 0.0;
                }
                // Every non-null reply shows its message, or a fallback text when the message is
                // null. It then restarts the 3-second window and resets count to 1, so the next
                // rejected click warns again.
                new U2Toast().showLong(result.msg == null ? "刷新失败" : result.msg);
                lasttime = System.currentTimeMillis();
                count = 1;
            }


        }).execute();
    }
}
