/*
 * Shows a charge screen that fetches the payment channels available for an amount, lets the player
 * pick one and optionally a coupon, then places the order and runs whichever payment flow the
 * server's reply selects. onCreate reads the intent. init wires the views and row clicks. initdata
 * stores the order fields and requests the channel list, and that reply builds the adapter and
 * fills the summary through initview. channelResult, selectedId, cid and deduction are shared by
 * the list, the coupon picker and pay(), so the channel list must have loaded before any of them
 * run. Results go back to the game through U2BridgeDelegate.bridge.pay, mostly via
 * sendmessageSuccess and sendmessageError.
 */
package com.u2.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.WebDialog;
import com.u2.sdk.domain.ChannelResult;
import com.u2.sdk.domain.PayCheckCoupon;
import com.u2.sdk.domain.PayResult;
import com.u2.sdk.domain.ZbcResult;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2WebviewClient;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.NetUtil;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2HttpCallback;
import com.u2.sdk.util.Util;
import com.u2.sdk.view.OrderDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * Handles clicks on the close and pay buttons itself; row and coupon clicks use lambdas set in
 * init and initview.
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned to the newest screen in onCreate.
     */
    public static ChargeActivity instance;
    private Context mContext;
    private ListView lv_pay;
    private TextView values;
    private Button btn_pay;
    private ImageView clear;
    private TextView tv_deduction;
    private TextView price;
    private TextView tv_discount;
    private TextView PropName;
    private final List<String> menus = new ArrayList<String>();
    private InputMethodManager im;
    private String roleid;
    private String serverid;
    /**
     * Requested amount, sent with every request and appended to each result message.
     */
    private Double charge_money;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    /**
     * Trade number generated once per screen in initdata, so every pay attempt from this screen
     * reuses it; checkOrder polls with the same value.
     */
    private String orderid;
    /**
     * Index into channelResult.getData(); it starts at 0, so the first channel counts as chosen
     * until another row is tapped.
     */
    private int selectedId;

    private ChannelAdapter channelAdapter;
    private ChannelResult  channelResult;
    /**
     * Coupon row label. The placeholder means no coupon is chosen, and the value 不可使用 makes
     * initview grey out the row and disable it.
     */
    private String deduction = "请选择抵扣券";
    /**
     * Coupon id sent with the order. "0" means no coupon, and then the channel's own amount is
     * used instead of the coupon-adjusted one.
     */
    private String cid = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = this.getIntent();
        charge_money = intent.getDoubleExtra("money",0);
        instance = this;
        // Resizing for the soft keyboard keeps the lower part of the layout reachable while it is
        // open.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The orientation flag picks the layout and also decides whether
        // setListViewHeightBasedOnChildren resizes the list.
        if (U2SDKService.appIsLandscape) {
            setContentView(MResource.getIdByName(this, "layout", "ttw_charge_lan"));
        } else {
            setContentView(MResource.getIdByName(this, "layout", "ttw_charge"));
        }
        // init must come first because the channel reply requested by initdata writes into lv_pay
        // and the summary views.
        init();
        initdata();
    }

    private void init() {
        btn_pay = findViewById(MResource.getIdByName(mContext, "id", "btn_pay"));
        btn_pay.setOnClickListener(this);
        clear = findViewById(MResource.getIdByName(mContext, "id", "clear"));
        clear.setOnClickListener(this);
        lv_pay = findViewById(MResource.getIdByName(mContext, "id", "lv_pay"));
        PropName =  findViewById(MResource.getIdByName(mContext, "id", "PropName"));
        price = findViewById(MResource.getIdByName(mContext, "id", "price"));
        tv_deduction = findViewById(MResource.getIdByName(mContext, "id", "tv_deduction"));
        values = findViewById(MResource.getIdByName(mContext, "id", "values"));
        tv_discount  = findViewById(MResource.getIdByName(mContext, "id", "discount"));
        // Tapping the row that is already chosen does nothing. Any other row drops the coupon (cid
        // back to "0"), because a coupon checked for one channel is not carried over. A starcoin
        // channel gets the unusable label and any other channel gets the placeholder.
        lv_pay.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedId == position) {
                return;
            }
            if ("starcoin".equals(channelResult.getData().get(position).getPaytype())){
                deduction = "不可使用";
            }else{
                deduction = "请选择抵扣券";
            }
            cid = "0";
            selectedId = position;
            U2WebviewClient.PAY_TYPE = channelResult.getData().get(position).getPaytype();
            // Redrawing the rows moves the check icon to the new selection before the summary is
            // refreshed.
            channelAdapter.notifyDataSetChanged();
            initview();
        });
    }

    /**
     * Refills the summary for the selected channel. The shown amount comes from the channel while
     * cid is "0", or else from the coupon data stored by Paycheck. It runs again after each
     * channel or coupon change, and each run replaces the coupon row's click listener.
     */
    private void initview(){
        PropName.setText(productname);
        price.setText(channelResult.getData().get(selectedId).getMoney_str());
        tv_deduction.setText(deduction);
        values.setText("0".equals(cid) ? channelResult.getData().get(selectedId).getAmount_str() : channelResult.getCoupondata().getAmount_str());
        tv_discount.setText(channelResult.getData().get(selectedId).getDiscount());
        tv_deduction.setOnClickListener(view -> {
            DeductionFragment deductionFragment = new DeductionFragment();
            // The picker passes null when the coupon is cleared, and both paths go through
            // Paycheck. The label is assigned right away, but it only reaches the screen when a
            // successful Paycheck reply calls initview. For example, pay_money 100 and
            // coupon_money 10 give 满100元减10抵扣券.
            deductionFragment.setDeduction(data -> {
                if (data != null){
                    Paycheck(data.getCid()+"");
                    deduction = "满" + data.getPay_money() + "元减" + data.getCoupon_money() + "抵扣券";
                }else{
                    Paycheck("0");
                    deduction = "请选择抵扣券";
                }
            },charge_money, cid,channelResult.getData().get(selectedId).getPaytype());
            deductionFragment.show(getSupportFragmentManager(), DeductionFragment.class.getName());
        });
        // An unusable coupon row is greyed and ignores taps; any other state shows it in blue and
        // clickable.
        if ("不可使用".equals(deduction)){
            tv_deduction.setTextColor(Color.parseColor("#aaaaaa"));
            tv_deduction.setClickable(false);
        }else{
            tv_deduction.setTextColor(Color.parseColor("#2598ff"));
            tv_deduction.setClickable(true);
        }
    }

    private void initdata(){
        Intent intent = this.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // Extras that are missing stay null, while the amount falls back to 1.0 here.
        charge_money = intent.getDoubleExtra("money",1.0);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        String CPOrderID = Util.getOutTradeNo();
        orderid = CPOrderID;
        getchannel();
    }

    /**
     * get可用充值渠道
     */
    private void getchannel(){
        // Asks the server which channels it offers for this user, game and amount, and the reply
        // fills the list.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("appid", U2SDKService.appId);
        map.put("username", U2SDKService.userinfo.username);
        map.put("gameid", U2SDKService.gameId);
        map.put("cpsId", U2SDKService.agentId);
        map.put("money", String.valueOf(charge_money));
        NetUtil.getInstance().requestEncrypt(U2Constants.URL_GET_PAYWAY, map, new U2HttpCallback<ChannelResult>() {
            @Override
            public void onSuccess(ChannelResult response) {
                if (response != null) {
                    // Only the code "1" loads the list. Any other code reports error 24, and a
                    // null reply or a failed request reports -4; in each of those cases the screen
                    // closes and shows a toast.
                    if ("1".equals(response.getCode())) {
                        channelResult = response;
                        channelAdapter = new ChannelAdapter();
                        lv_pay.setAdapter(channelAdapter);
                        // Sizing runs after setAdapter because it measures rows through the
                        // adapter.
                        setListViewHeightBasedOnChildren(lv_pay);
                        initview();
                    } else {
                        sendmessageError(response.getMsg(), 24);
                        finish();
                        new U2Toast().showShort(response.getMsg());
                    }
                } else {
                    sendmessageError("网络异常!", -4);
                    finish();
                    new U2Toast().showShort("网络异常!");
                }
            }

            @Override
            public void onFail(Exception e) {
                sendmessageError("网络异常!", -4);
                finish();
                new U2Toast().showShort("网络异常!");
            }
        });
    }

    /**
     * 抵扣券检测
     * @param cid
     */
    private void Paycheck(String cid){
        // Sends the current pay type, user, game, amount and a candidate coupon id so the server
        // can return the amount to charge with that coupon.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("z", channelResult.getData().get(selectedId).getPaytype());
        map.put("c", U2SDKService.userinfo.username);
        map.put("f", U2SDKService.gameId);
        map.put("os", "an");// andriod
        map.put("j", U2SDKService.appId);
        map.put("p", charge_money);
        map.put("cid", cid);
        NetUtil.getInstance().requestEncrypt(U2Constants.URL_GET_PAYDATA, map, new U2HttpCallback<PayCheckCoupon>() {
            @Override
            public void onSuccess(PayCheckCoupon response) {
                if(response == null)
                    return;
                // Only a code of 1 takes the chosen cid, updates the coupon amount and redraws the
                // row. A null reply, a failed request or any other code keeps the previous cid and
                // amount, and the row as it was.
                if (1 == response.getCode()){
                    ChargeActivity.this.cid = cid;
                    // The new CouponDTO carries only amount and amount_str, which are the only
                    // coupon fields initview and pay read.
                    ChannelResult.CouponDTO data = new ChannelResult.CouponDTO();
                    data.setAmount(response.getData().getAmount());
                    data.setAmount_str(response.getData().getAmount_str());
                    channelResult.setCoupondata(data);
                    initview();
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Places the order for the selected channel, sending the coupon-adjusted amount when a coupon
     * is set, and routes the reply to the matching payment flow.
     */
    public void pay() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("z", channelResult.getData().get(selectedId).getPaytype());//wx zfb
        map.put("b", "0".equals(cid) ? channelResult.getData().get(selectedId).getAmount() : channelResult.getCoupondata().getAmount());
        map.put("c", U2SDKService.userinfo.username);
        map.put("d", roleid);//角色ID
        map.put("e", serverid);//所在区ID
        map.put("f", U2SDKService.gameId);
        map.put("os", "an");
        map.put("tr", U2SDKService.userinfo.trumpetusername);
        map.put("x", orderid);//订单号
        map.put("h", U2SDKService.dm.imeil);
        map.put("j", U2SDKService.appId);
        map.put("k", U2SDKService.agentId);
        map.put("l", productname);//商品名
        map.put("y", productdesc);//商品描述
        map.put("n", attach);//透传参数
        map.put("p", charge_money);
        map.put("cid", cid);// 抵扣券id 默认为0
        map.put("yun",1);
        NetUtil.getInstance().requestEncrypt(U2Constants.URL_PAY_SUM1, map, new U2HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    // An empty reply is reported straight to the bridge, without the amount text
                    // that sendmessageError would add.
                    if (TextUtils.isEmpty(result)) {
                        new U2Toast().showShort("网络异常！");
                        U2BridgeDelegate.bridge.pay(false, "网络异常!");
                        finish();
                        return;
                    }
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    String state = jsonObject.optString("state", "");
                    String msg = jsonObject.optString("msg", "");
                    // A missing code defaults to -1, so {"state":"ok"} with no code still goes to
                    // newPay. Code 11 is reported as paid at once, and code 1 goes to oldPay.
                    // Anything else reports -2 with the server message and keeps the screen open.
                    if ("ok".equals(state) && code < 0){
                        JSONObject data = jsonObject.optJSONObject("data");
                        newPay(data);
                    }else if (11 == code) {
                        sendmessageSuccess("支付成功!");
                        finish();
                    }else if (1 == code) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        oldPay(data);
                    }else {
                       sendmessageError(msg,-2);
                        new U2Toast().showShort(msg);
                    }
                } catch (JSONException e) {
                    new U2Toast().showShort("网络异常！");
                    U2BridgeDelegate.bridge.pay(false, "网络异常!");
                    finish();
                }
            }


            @Override
            public void onFail(Exception e) {
                new U2Toast().showShort("网络异常！");
                U2BridgeDelegate.bridge.pay(false, "网络异常!");
                finish();
            }
        });
    }

    public void newPay(JSONObject data) {
        // A null data object returns without reporting anything.
        if (data == null) return;
        String pay_url = data.optString("pay_url");
        if (!TextUtils.isEmpty(pay_url)) {
            // The payment page opens in U2PayActivity, and its outcome comes back through
            // onActivityResult.
            U2PayActivity.launch(this, pay_url, false);
        } else {
            U2BridgeDelegate.bridge.pay(false, "支付链接异常");
            finish();
        }
    }

    public void oldPay(JSONObject data) {
        if (data == null) return;
        String app = data.optString("app", "");
        String h5 = data.optString("h5", "");
        String ref = data.optString("refer", "");

        // With neither an app string nor an h5 link, the order counts as already paid.
        if (app.isEmpty() && h5.isEmpty()) {
            sendmessageSuccess("支付成功!");
            finish();
        } else {
            // Inside the cloud runtime the h5 page opens in a WebDialog. The URL it yields is
            // forwarded to the client as a "charge" message with a 6000 ms timeout. An OrderDialog
            // follows, and either of its choices polls checkOrder.
            if (VeMessageChannelClient.getInstance().isCloudRuntime()) {
                WebDialog webDialog = new WebDialog(mContext, h5, ref, url -> {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("messageID", "charge");
                        jsonObject.put("paydata", url);
                        VeMessageChannelClient.getInstance().sendMessageToClient(jsonObject.toString(), true, 6000L);
                    } catch (JSONException ignored) {

                    }
                    new OrderDialog(ChargeActivity.this, new OrderDialog.OnClick() {
                        @Override
                        public void onSuccess() {
                            checkOrder(orderid);
                        }

                        @Override
                        public void onFail() {
                            checkOrder(orderid);
                        }
                    }).show();
                });
                webDialog.show();
                return;
            }

            // The app string takes precedence over h5. A referer, when present, is stored in the
            // static U2WebviewClient.referer before the web page opens.
            if (!TextUtils.isEmpty(app)) {
                Ailipay(app);
            } else if (!TextUtils.isEmpty(h5)) {
                if (!TextUtils.isEmpty(ref)) {
                    U2WebviewClient.referer = ref;
                }
                U2PayActivity.launch(this, h5, false);
            }
        }
    }

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on the thread pool. The result is
     * posted back to the main looper before finishing the screen.
     */
    public void Ailipay(final String info) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(ChargeActivity.this);
            Map<String, String> result = alipay.payV2(info, true);
            PayResult payResult = new PayResult(result);
            new Handler(mContext.getMainLooper()).post(() -> {
                // Only the status string "9000" is reported as success; every other status reports
                // -3.
                if ("9000".equals(payResult.getResultStatus())) {
                    sendmessageSuccess("支付成功");
                    finish();
                } else {
                    sendmessageError("支付失败", -3);
                    finish();
                }
            });
        };
        ThreadPoolManager.getInstance().addTask(payRunnable);
    }


    /**
     * Measures every row with unspecified constraints and sets the list height to their sum plus
     * the dividers between them, so all rows show. For example, 3 rows of 120 px with a 2 px
     * divider give 360 + 2 × 2 = 364. It only resizes in portrait, and any exception leaves the
     * list as it was.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            if (!U2SDKService.appIsLandscape) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 249 paired with result code 249 polls the order. finish runs at once
        // in every case, and a pending checkOrder reply still reports later.
        if (249 == requestCode && 249 == resultCode) {
            checkOrder(orderid);
        }
        finish();
    }

    private void checkOrder(String orderid) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("orderid", orderid);
        NetUtil.getInstance().requestEncrypt(U2Constants.URL_CHECK_ORDER, param, new U2HttpCallback<ZbcResult>() {
            @Override
            public void onSuccess(ZbcResult response) {
                // A z of 1 is reported as success, but the message warns that the web result is
                // not final and the backend notice decides it. Any other value reports -3.
                if (1 == response.getZ()) {
                    sendmessageSuccess("这不是准确回调，网页支付是否成功以后台通知为准");
                } else {
                    sendmessageError("支付失败", -3);
                }
                finish();
            }

            @Override
            public void onFail(Exception e) {
                Logger.msg(e.getLocalizedMessage());
                sendmessageError("支付失败", -3);
                finish();
            }
        });
    }

    /**
     * Rows read directly from channelResult, so the adapter may only exist once the channel list
     * has loaded.
     */
    class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channelResult.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return channelResult.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored. That also
            // lets setListViewHeightBasedOnChildren pass null safely.
            view = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "ttw_charge_list"), null);
            TextView tv_paymethod = view.findViewById(MResource.getIdByName(mContext, "id", "tv_paymethod"));
            ImageView iv_payicon = view.findViewById(MResource.getIdByName(mContext, "id", "iv_payicon"));
            TextView tv_balance = view.findViewById(MResource.getIdByName(mContext, "id", "tv_balance"));
            ImageView iv_select = view.findViewById(MResource.getIdByName(mContext, "id", "select"));
            if (selectedId == i) {
                iv_select.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_crossout2"));
            } else {
                iv_select.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_crossout1"));
            }
            // wx and zfb rows use bundled icons. Any other type shows the balance and loads its
            // icon from the channel data.
            switch (channelResult.getData().get(i).getPaytype()) {
                case "wx":
                    tv_paymethod.setText("");
                    iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_wechat_icon_normal"));
                    break;
                case "zfb":
                    tv_balance.setText("");
                    iv_payicon.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_pay_alipaynormal_btn"));
                    break;
                default:
                    tv_balance.setText("余额:" + channelResult.getData().get(i).getYue());
                    Util.loadImage(channelResult.getData().get(i).getIcon(), iv_payicon, 1);
                    break;
            }
            // The name is set after the switch, so it replaces the blank text that the wx case
            // writes.
            tv_paymethod.setText(channelResult.getData().get(i).getName());
            return view;
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == clear.getId()) {
            sendmessageError("取消支付", -10);
            finish();
        } else if (view.getId() == btn_pay.getId()) {
            // The button is disabled before the request, so a second tap cannot send a second
            // order.
            btn_pay.setClickable(false);
            pay();
        }
    }

    public void sendmessageError(String msg, int code) {
        // For example, code -4 with msg 网络异常! and amount 6.0 sends "充值失败：code:-4  ErrorMsg:网络异常!
        // 预充值的金额：6.0".
        U2BridgeDelegate.bridge.pay(false, "充值失败：code:" + code + "  ErrorMsg:" + msg + "  预充值的金额：" + charge_money);
    }

    public void sendmessageSuccess(String msg) {
        U2BridgeDelegate.bridge.pay(true, "充值成功：Msg:" + msg + "  充值的金额：" + charge_money);
    }

    // Back key is ignored on the payment screen
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
