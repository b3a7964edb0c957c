/*
 * Starts a web payment through JZWebPayActivity using order data taken from the host activity's
 * intent. setContext must run first: it stores the activity and reads the role, server, prices,
 * discount, product and attach extras into fields. pay() and a click on tv_pay both send the same
 * extras, with payid "15", and start the activity with request code 200. When a result arrives
 * with request code 200 or result code 300, onActivityResult finishes the stored activity.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.Logger;

import org.json.JSONObject;

public class JZAlipayFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ZifubaoFragment";
    private static final int RQF_PAY = 1000;
    private String serverid;
    private TextView tv_desc;
    private JSONObject payDate;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private String roleid;
    private TextView tv_gold_count;
    private TextView tv_discount_money;
    private TextView tv_ttb_count;
    /**
     * Defaults to 1.0, and is replaced by the "discount" extra in setContext.
     */
    private double discount = 1.0;
    private RelativeLayout ll_acount_surplus;
    private LinearLayout lldicount;
    private String orderid;
    private double charge_money;
    private Activity context;
    private Activity mcActivity;

    /**
     * Fields that are not declared here, such as cost_price, paymoney and cid, belong to
     * BaseFragment. Missing extras default to money 0, paymoney 1 and discount 1.
     */
    public void setContext(Activity context) {
        this.context = context;
        Intent intent = context.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        cost_price = intent.getDoubleExtra("money", 0);
        paymoney = intent.getDoubleExtra("paymoney", 1);
        discount = intent.getDoubleExtra("discount", 1);
        cid = intent.getStringExtra("cid");
        // The amount to charge is paymoney, and it is sent as "price"; cost_price is sent
        // separately.
        charge_money = paymoney;
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
    }

    /**
     * Needs setContext first, because both the Intent and startActivityForResult use the stored
     * activity.
     */
    public void pay() {
        Logger.msg("金猪支付宝支付");
        Intent intent = new Intent(context,
                JZWebPayActivity.class);
        intent.putExtra("username", U2SDKService.userinfo.username);
        intent.putExtra("productname", productname);
        intent.putExtra("price", charge_money);
        intent.putExtra("discount", discount);
        intent.putExtra("cost_price", cost_price);
        intent.putExtra("payid", "15");
        intent.putExtra("serverid", serverid);
        intent.putExtra("roleid", roleid);
        intent.putExtra("productdesc", productdesc);
        intent.putExtra("fcallbackurl", "");
        intent.putExtra("attach", attach);
        intent.putExtra("cid", cid);
        context.startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(View v) {
        // Sends the same extras as pay(), but builds the Intent from ctx while still starting it
        // through the stored context.
        if (v.getId() == tv_pay.getId()) {
            Logger.msg("金猪支付宝支付");
            Intent intent = new Intent(ctx,
                    JZWebPayActivity.class);
            intent.putExtra("username", U2SDKService.userinfo.username);
            intent.putExtra("productname", productname);
            intent.putExtra("price", charge_money);
            intent.putExtra("discount", discount);
            intent.putExtra("cost_price", cost_price);
            intent.putExtra("payid", "15");
            intent.putExtra("serverid", serverid);
            intent.putExtra("roleid", roleid);
            intent.putExtra("productdesc", productdesc);
            intent.putExtra("fcallbackurl", "");
            intent.putExtra("attach", attach);
            intent.putExtra("cid", cid);
            context.startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either condition alone is enough: any result for request code 200, or result code 300
        // for any request, finishes the host activity.
        if (200 == requestCode || 300 == resultCode) {
            context.finish();
        }
    }
}
