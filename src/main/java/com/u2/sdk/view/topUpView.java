/*
 * Shows a top-up payment screen and computes what the player must pay. The constructor inflates a
 * landscape or portrait layout and starts loading the payment channels. When loading finishes,
 * getChannel stores the list in the static charge_channels, calls init to read the order from the
 * activity's Intent, and creates the adapter, which unlocks the click handlers. Selecting a
 * channel, switching the welfare-coin or subsidy toggle, or picking a coupon reprices through
 * setPTB, setDJQ, setDiscount or setstartcoin, chosen by the selected channelId. Those methods
 * share deductionAmount, useFuliNumber, discount and the two toggle flags, and write payMoney. The
 * pay button then hands off to a payment fragment, or to initdata and pay, which run SumPay on a
 * worker thread.
 */
package com.u2.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.DzqFragment;
import com.u2.sdk.ui.StartPayFragment;
import com.u2.sdk.ui.TTBFragment;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.WXH5PayActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.math.BigDecimal;
import java.util.List;

import third.toast.U2Toast;

public class topUpView extends BaseView implements
        SetOnSelectDeduction {

    private TextView tv_add, tv_back;
    private final FragmentActivity activity;
    private ListView lvPay;
    private RelativeLayout rlDeduction;
    private LinearLayout flb_lin;
    private TextView reduce_fuli;
    private TextView tvPrice;// 原本价格
    private TextView tvProductName;// 商品名称
    private TextView tvValues;// 现在支付价格
    private TextView tvDiscount;
    private ImageView ivClear;
    private Button btnPay;
    private TextView tvDeduction;
    private ChannelAdapter payAdapter;
    private final Context ctx;
    /**
     * Filled by getChannel's callback and indexed by selectedId in every pricing method and
     * handler. It is static, so a later screen replaces the list for every instance.
     */
    public static List<ChannelMessage> charge_channels;
    public static boolean isCharge;
    /**
     * Amount the pricing methods last computed. For channels 1 and 5 it is in coins (ten per
     * yuan); for the others it is in yuan.
     */
    private double payMoney;// 交易支付价格
    /**
     * Whole welfare coins to apply, or 0 when the toggle is off. When on, it is capped at
     * floor(topUpAmount - deductionAmount).
     */
    private int useFuliNumber; // 福利币
    /**
     * Position of the chosen row in charge_channels. It starts at 0, so the first channel is
     * selected when the list loads.
     */
    private int selectedId;// 选中状态
    /**
     * Order amount in yuan, read from the Intent extra "money" with a default of 1.
     */
    private double topUpAmount;
    public static int isflb = 1;
    private String roleId;
    private String serverId;
    private String productName;
    private String productDescription;
    private String topUpCallbackUrl;
    private String extendParameter;
    private String type;
    private final boolean isPortrait;
    private final InputMethodManager im;
    private View vSlider;
    private DeductionInfoResult.DataBean dataBean;
    /**
     * Coupon id sent with the order. "0" means no coupon; otherwise it is the selected bean's id
     * as text.
     */
    private String cid = "0";
    private final String notice = " ";
    /**
     * Face value in yuan of the chosen coupon, or 0 when none is chosen or the subsidy is on.
     */
    private double deductionAmount;
    /**
     * Multiplier applied to the price. It equals discountCost normally and discountbi while the
     * subsidy toggle is on, e.g. 0.85 shows as "(8.5折)".
     */
    private double discount = 1;
    /**
     * Subsidy multiplier, rounded to two decimals in init and only set when isbill is 1.
     */
    private double discountbi;
    /**
     * Base multiplier from the Intent extra "discount", default 1. Turning the subsidy off
     * restores discount to this value.
     */
    private double discountCost = 1;
    /**
     * When 1, init shows the subsidy row and reads discountbi and djq.
     */
    private int isbill;
    /**
     * When 1, channel 2 may be combined with the subsidy; any other value blocks or cancels it for
     * that channel.
     */
    private int djq;
    private final LinearLayout bill_re;
    private final TextView tvDiscountBill;
    /**
     * isStartFuli and isStartBill are never both true. Each toggle handler refuses to switch on
     * while the other flag is set.
     */
    private boolean isStartFuli;
    private boolean isStartBill;
    private final ImageView ivFuliOpen;
    private final ImageView ivChargeBillOpen;

    public topUpView(FragmentActivity activity) {
        im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        ctx = activity.getApplicationContext();
        // Only used for the soft-input mode in the row click handler. The layout choice below
        // depends on U2SDKService.appIsLandscape instead.
        isPortrait = Configuration.ORIENTATION_PORTRAIT == activity
                .getResources().getConfiguration().orientation;

        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (U2SDKService.appIsLandscape) {// 横屏游戏
            content_view = inflater.inflate(MResource.getIdByName(ctx, "layout",
                    "ttw_charge_lan"), null);// 横屏
        } else {
            content_view = inflater.inflate(MResource.getIdByName(ctx, "layout",
                    "ttw_charge"), null);// 竖屏
        }

        lvPay = (ListView) content_view.findViewById(MResource.getIdByName(ctx,
                "id", "lv_pay"));
        rlDeduction = (RelativeLayout) content_view
                .findViewById(MResource.getIdByName(ctx, "id",
                        "charge_rl_deduction"));

        // The load callback uses views that are looked up below (tvProductName, reduce_fuli,
        // tvPrice and others), so those lookups must finish before that callback runs.
        getChannel(activity);

        flb_lin = (LinearLayout) content_view.findViewById(MResource.getIdByName(
                ctx, "id", "flb_lin"));
        reduce_fuli = (TextView) content_view.findViewById(MResource.getIdByName(
                ctx, "id", "reduce_fuli"));
        tvPrice = (TextView) content_view.findViewById(MResource.getIdByName(ctx,
                "id", "price"));
        // The original price is drawn struck through next to the discounted amount in tvValues.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvProductName = (TextView) content_view
                .findViewById(MResource.getIdByName(ctx, "id", "PropName"));
        tvValues = (TextView) content_view.findViewById(MResource.getIdByName(
                ctx, "id", "values"));
        tvDiscount = (TextView) content_view.findViewById(MResource.getIdByName(
                ctx, "id", "discount"));
        ivClear = (ImageView) content_view.findViewById(MResource.getIdByName(ctx,
                "id", "clear"));
        btnPay = (Button) content_view.findViewById(MResource.getIdByName(ctx,
                "id", "btn_pay"));
        tvDeduction = (TextView) content_view
                .findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));

        bill_re = content_view
                .findViewById(MResource.getIdByName(ctx, "id", "bill_re"));
        tvDiscountBill = (TextView) content_view
                .findViewById(MResource.getIdByName(ctx, "id", "discount_bill"));

        ivFuliOpen = content_view
                .findViewById(MResource.getIdByName(ctx, "id", "fuli_open"));
        // Welfare-coin toggle. It recomputes useFuliNumber against the current coupon, then
        // reprices for the selected channel.
        ivFuliOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is priced or paid until the channel list has loaded.
                if (payAdapter == null) {
                    return;
                }
                if (isStartBill) {
                    U2Toast toast = new U2Toast();
                    toast.showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                if (isStartFuli) {
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx,
                            "drawable", "u2_safe_close"));
                    isStartFuli = false;
                    useFuliNumber = 0;
                } else {
                    // Caps the coins so they never exceed what the coupon leaves. E.g. topUpAmount
                    // 30, coupon 10, balance 25: 25 > 20, so useFuliNumber = floor(20) = 20.
                    if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                        useFuliNumber = U2SDKService.flb;
                    } else {
                        useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                    }
                    isStartFuli = true;
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx,
                            "drawable", "u2_safe_open"));
                }
                // Reprices with the method matching the channel. An id not listed here leaves the
                // shown price unchanged.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                    case 5:
                        setPTB();
                        break;
                    default:
                        break;
                }
            }
        });

        ivChargeBillOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_bill_open"));
        // Subsidy toggle. Switching it on clears the coupon and applies discountbi; switching it
        // off restores discountCost and reopens coupon selection.
        ivChargeBillOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is priced or paid until the channel list has loaded.
                if (payAdapter == null) {
                    return;
                }
                if (isStartFuli) {
                    U2Toast toast = new U2Toast();
                    toast.showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                // Turning off: the coupon was already cleared when the subsidy went on, so only
                // the selector and the multiplier are reset here.
                if (isStartBill) {
                    deductionAmount = 0;
                    cid = "0";
                    rlDeduction.setClickable(true);
                    tvDeduction.setText("请选择抵扣券");
                    tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                    discount = discountCost;
                    isStartBill = false;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx,
                            "drawable", "u2_safe_close"));
                } else {
                    // Channel 2 accepts the subsidy only when the order marked djq as 1; otherwise
                    // the toggle stays off.
                    if (2 == charge_channels.get(selectedId).channelId) {//点金券充值
                        if (1 != djq) {
                            U2Toast toast = new U2Toast();
                            toast.showShort("所选方式暂不支持百亿补贴");
                            return;
                        }
                    }
                    discount = discountbi;
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx,
                            "drawable", "u2_safe_open"));
                    isStartBill = true;
                    // The subsidy excludes coupons, so any chosen coupon is dropped and the
                    // selector is disabled until the toggle is turned off.
                    deductionAmount = 0;
                    cid = "0";
                    rlDeduction.setClickable(false);
                    tvDeduction.setText("不可用");
                    tvDeduction.setTextColor(Color.parseColor("#999999"));
                }
                // Same channel-to-method mapping as the welfare-coin toggle, so the price shown
                // always reflects the new multiplier.
                switch (charge_channels.get(selectedId).channelId) {
                    case 5:
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                    default:
                        break;
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is priced or paid until the channel list has loaded.
                if (payAdapter == null) {
                    return;
                }
                // Clears the previous payment result before a new attempt starts.
                U2SDKService.PayResult = 0;
                // The confirmation dialog gets the amount in yuan. For channel 1, payMoney is in
                // coins, so 300.0 becomes 30.0.
                WaitConfirmationDialog.money = payMoney;
                if (1 == charge_channels.get(selectedId).channelId) {
                    WaitConfirmationDialog.money = payMoney / 10;
                }
                WaitConfirmationDialog.productdesc = productDescription;
                // Blocks a second tap from submitting the same order again.
                btnPay.setClickable(false);
                // The order is written onto the Intent that the activity holds, so later readers
                // of activity.getIntent() see these values, including the "sb" subsidy flag.
                Intent dataIntent = activity.getIntent();
                dataIntent.putExtra("roleid", roleId);
                dataIntent.putExtra("serverid", serverId);
                dataIntent.putExtra("money", topUpAmount);
                dataIntent.putExtra("paymoney", payMoney);
                dataIntent.putExtra("cid", cid);
                dataIntent.putExtra("flb", useFuliNumber);
                if (isStartBill) {
                    dataIntent.putExtra("sb", "1");//启用百亿补贴
                } else {
                    dataIntent.putExtra("sb", "0");//未启用百亿补贴
                }
                // Channels 1 and 5 go through TTBFragment with a different "type" extra; 2 through
                // DzqFragment; 4 through StartPayFragment. The listed online channels, including
                // 11, go through initdata.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        dataIntent.putExtra("type", "ptb");
                        TTBFragment fptb = new TTBFragment();
                        fptb.setdata(cid, payMoney);
                        fptb.setContext(activity);
                        fptb.pay();
                        break;
                    case 2://点金券充值
                        // Without the subsidy, channel 2 is sent with a discount of 1, so the
                        // stored multiplier is not applied.
                        if (!isStartBill) {
                            dataIntent.putExtra("discount", 1);//不使用百亿补贴
                        }
                        DzqFragment fdjq = new DzqFragment();
                        fdjq.setContext(activity);
                        fdjq.pay();
                        break;
                    case 3:
                    case 11:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        initdata();
                        break;
                    case 4:
                        StartPayFragment fstarcoin = new StartPayFragment();
                        fstarcoin.setContext(activity);
                        fstarcoin.pay();
                        break;
                    case 5:
                        dataIntent.putExtra("type", "guazi");
                        TTBFragment fguazi = new TTBFragment();
                        fguazi.setdata(cid, payMoney);
                        fguazi.setContext(activity);
                        fguazi.pay();
                        break;
                    default:
                        break;
                }

            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports a cancelled payment with the order amount to the bridge before closing
                // the activity.
                U2BridgeDelegate.bridge.pay(false, "取消支付" + "  金额：" + topUpAmount);
                activity.finish();
            }
        });

        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter compares each row with selectedId, so the field must be set before
                // notifyDataSetChanged redraws the check marks.
                selectedId = position;
                payAdapter.notifyDataSetChanged();
                if (2 == charge_channels.get(position).channelId) {//点金券充值
                    // Switching to channel 2 while the subsidy is on and djq is not 1 turns the
                    // subsidy off, restores discountCost and tells the player why.
                    if (isStartBill && 1 != djq) {//百亿补贴使用按钮开启并且不支持点金券使用百亿补贴
                        deductionAmount = 0;
                        cid = "0";
                        rlDeduction.setClickable(true);
                        tvDeduction.setText("请选择抵扣券");
                        tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                        discount = discountCost;
                        isStartBill = false;
                        ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx,
                                "drawable", "u2_safe_close"));
                        U2Toast toast = new U2Toast();
                        toast.showShort("所选支付方式暂不支持百亿补贴");
                    }
                    setDJQ();
                } else if (1 == charge_channels.get(position).channelId || 5 == charge_channels.get(position).channelId) {//ptb充值
                    setPTB();
                } else if (4 == charge_channels.get(position).channelId) {
                    setstartcoin();
                } else {
                    setDiscount();
                }
                // The adapter's item id equals the position, so this only stops values below zero.
                if (0 > id) {
                    return;
                }
                // choose is the row position. In landscape only positions 0 and 5 switch to
                // ADJUST_NOTHING; in portrait position 5 gets ADJUST_NOTHING and every other row
                // gets ADJUST_RESIZE.
                int choose = (int) id;
                if (!isPortrait) {
                    if (5 == choose || choose == 0) {
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    activity.getWindow().setSoftInputMode(
                            5 != choose ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
            }

        });

        vSlider = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "v_slider"));
        ivInGame = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "iv_ingame"));
    }

    /**
     * Gathers the current pricing state into the arguments of pay. The welfare coins count only
     * while that toggle is on, and each call makes a fresh order number from Util.getOutTradeNo.
     */
    private void initdata() {
        int pc = charge_channels.get(selectedId).channelId;
        String sb;
        if (isStartBill) {
            sb = "1";
        } else {
            sb = "0";
        }
        int flb;
        if (isStartFuli) {
            flb = useFuliNumber;
        } else {
            flb = 0;
        }
        String type = charge_channels.get(selectedId).channelExt;
        double amount = payMoney;
        String cid = this.cid;
        String roleid = roleId;
        String serverid = serverId;
        String orderid = Util.getOutTradeNo();
        String productname = productName;
        String productdesc = productDescription;
        String fcallback = topUpCallbackUrl;
        String attach = extendParameter;
        double discount = this.discount;
        double cost_price = this.topUpAmount;
        pay(pc, sb, flb, type, amount, cid, roleid, serverid, discount, cost_price, orderid, productname, productdesc, fcallback, attach);
    }

    /**
     * Runs SumPay on a pool thread. Any exception leaves the result null, and the outcome is
     * posted to content_view so the UI work happens on its thread.
     */
    public void pay(int pc, String sb, int flb, String type, double amount, String cid, String roleid, String serverid, double discount, double cost_price, String order, String productname, String productdesc, String fcallback, String attach) {
        ThreadPoolManager.getInstance().addTask(() -> {
            ResultCode result = null;
            try {
                result = U2HttpApi.getInstance(ctx).SumPay(pc, sb, flb, type, amount, cid, roleid, serverid, discount, cost_price, order, productname, productdesc, fcallback, attach);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A copy is needed because the lambda below can only capture an effectively final
            // variable.
            ResultCode finalResult = result;
            content_view.post(() -> {
                if (finalResult == null) {
                    U2Toast toast = new U2Toast();
                    toast.showShort("支付失败");
                } else {
                    // Code 11 reports success to the bridge with the undiscounted cost_price and
                    // closes the screen without showing the message.
                    if (11 == finalResult.code) {
                        U2BridgeDelegate.bridge.pay(true, "支付成功" + "  金额：" + cost_price);
                        activity.finish();
                        return;
                    }
                    // Code 1 starts U2SDKService with the extra "payResult". Then, if h5 is "0",
                    // U2AliPayActivity opens; otherwise WXH5PayActivity opens, unless the VeGame
                    // engine flag is set. Both use request code 200.
                    if (1 == finalResult.code) {

                        Intent app_intent = new Intent(ctx, U2SDKService.class);
                        app_intent.putExtra("login_success",
                                "payResult");
                        activity.startService(app_intent);
                        if ("0".equals(finalResult.h5)) {
                            WaitConfirmationDialog.paytype = "zfb";

                            Intent intent = new Intent(activity,
                                    U2AliPayActivity.class);
                            intent.putExtra("data", finalResult.data);
                            intent.putExtra("money", cost_price);
                            activity.startActivityForResult(intent,
                                    200);
                        } else {
                            if (!U2SDKService.isVeGameEngine) {
                                WaitConfirmationDialog.paytype = "h5";
                                Intent intent = new Intent(activity,
                                        WXH5PayActivity.class);
                                intent.putExtra("IN_APP", false);
                                // 渠道44使用单独的来源地址
                                if (44 == charge_channels.get(selectedId).channelId) {
                                    intent.putExtra(
                                            "refer",
                                            "http://refer-one.example");
                                } else {
                                    intent.putExtra(
                                            "refer",
                                            "http://refer-two.example/");
                                }

                                intent.putExtra("data", finalResult.data);
                                activity.startActivityForResult(intent,
                                        200);
                            }
                        }
                    }
                    // Every result other than 11, including 1, shows the server's msg as a long
                    // toast.
                    U2Toast toast = new U2Toast();
                    toast.showLong(finalResult.msg);
                }
            });
        });
    }

    /**
     * Reads the order from the activity's Intent and draws the first price. getChannel calls it
     * after charge_channels is set, because the final switch indexes that list.
     */
    public void init() {
        Intent dataIntent = activity.getIntent();
        roleId = dataIntent.getStringExtra("roleid");
        serverId = dataIntent.getStringExtra("serverid");
        topUpAmount = dataIntent.getDoubleExtra("money", 1);
        productName = dataIntent.getStringExtra("productname");
        productDescription = dataIntent.getStringExtra("productdesc");
        topUpCallbackUrl = dataIntent.getStringExtra("fcallbackurl");
        extendParameter = dataIntent.getStringExtra("attach");
        discountCost = dataIntent.getDoubleExtra("discount", 1);
        isbill = dataIntent.getIntExtra("isbill", 0);
        discount = discountCost;

        tvProductName.setText(productName);
        if (1 == isbill) {//是否是百亿巨献，使用
            discountbi = dataIntent.getDoubleExtra("discountbi", 1);
            djq = dataIntent.getIntExtra("djq", 1);
            // Rounds the subsidy multiplier to two decimals. E.g. 0.876 gives floor(87.6 + 0.5) =
            // 88, then 0.88. The label then reads floor((1 - 0.88) * 100 + 0.5) = 12, shown as
            // "优惠12.0%".
            discountbi = Math.floor(((discountbi * 100) + 0.5));
            discountbi = discountbi / 100;
            bill_re.setVisibility(View.VISIBLE);
            tvDiscountBill.setText("优惠" + Math.floor(((1 - discountbi) * 100) + 0.5) + "%");
        } else {
            bill_re.setVisibility(View.GONE);
        }
        // discount * 10 equals 10 only when discount is 1. E.g. 0.85 gives floor(85 + 0.5) / 10 =
        // 8.5, shown as "(8.5折)".
        if ((10 != discount * 10) && !isStartBill) {
            tvDiscount.setText("(" + (Math.floor(((discount * 100) + 0.5)) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        switch (charge_channels.get(selectedId).channelId) {
            case 1:
            case 5:
                setPTB();
                break;
            case 2:
                setDJQ();
                break;
            case 4:
                setstartcoin();
                break;
            default:
                setDiscount();
                break;
        }

    }

    /**
     * Yuan price for online channels: (topUpAmount - coupon - welfare coins) × discount, rounded
     * half-up to 3 and then 2 decimals, clamped at zero. It is shown floored to 2 decimals without
     * trailing zeros. E.g. 100 - 10 at 0.85 gives 76.50, shown as "76.5元".
     */
    public void setDiscount() {
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        BigDecimal b1 = new BigDecimal(topUpAmount);
        BigDecimal b3;//抵扣券金额或者福利币金额
        if (isStartFuli) {
            b3 = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            b3 = new BigDecimal(deductionAmount);
        }
        BigDecimal cost_price;//除去抵扣券后的金额
        // Channel 2 is priced here as amount minus deductions only, with no multiplier.
        if (2 == charge_channels.get(selectedId).channelId) {//点金券充值
            cost_price = b1.subtract(b3).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
        } else {
            // new BigDecimal(double) keeps the binary error, e.g. 0.85 is slightly below 0.85.
            // Rounding to 3 places first turns 76.4999… back into 76.500 before the 2-place
            // rounding.
            cost_price = b1.subtract(b3).multiply(new BigDecimal(discount)).setScale(3,
                    BigDecimal.ROUND_HALF_UP);
        }
        cost_price = cost_price.setScale(2, BigDecimal.ROUND_HALF_UP);
        Logger.msg("" + b1.subtract(b3).multiply(new BigDecimal(discount)));
        // The clamp keeps the price at 0 when the coupon plus coins exceed the amount.
        payMoney = Math.max(0.0, cost_price.doubleValue());

        //支付金额去尾取两位小数，并去掉末尾的0
        String yuan = BigDecimal.valueOf(payMoney).setScale(2, BigDecimal.ROUND_FLOOR).stripTrailingZeros().toPlainString();
        tvValues.setText(yuan + "元");
        if ((10 != discount * 10) && 2 != charge_channels.get(selectedId).channelId) {
            tvDiscount.setText("(" + (Math.floor(((discount * 100) + 0.5)) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        // The coupon label is only rewritten for a positive coupon; clearing it is left to the
        // callers.
        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * Going through Double.toString makes the subtraction use the decimal form of each value, e.g.
     * sub(100, 30.1) gives 69.9 rather than a binary remainder, rounded half-up to 2 places.
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * Coin price for channels 1 and 5: (topUpAmount - deductions) × discount × 10, rounded to 2
     * and then 1 decimal and clamped at zero. E.g. 30 yuan at discount 1 with nothing deducted
     * gives 300.0, shown as "300.0金币".
     */
    public void setPTB() {
        int id = charge_channels.get(selectedId).channelId;

        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount * 10
                + (1 == id ? "金币" : "金币(赠送)"));
        BigDecimal b1 = new BigDecimal(topUpAmount);
        BigDecimal b3;//实际降低的抵扣费用
        if (isStartFuli) {
            b3 = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            b3 = new BigDecimal(deductionAmount);
        }
        BigDecimal cost_price = b1.subtract(b3).multiply(new BigDecimal(discount * 10))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        payMoney = Math.max(0.0, cost_price.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        tvValues.setText(payMoney + ((1 == id ? "金币" : "金币(赠送)")));
        // The multiplier label is hidden while the subsidy is on, although the subsidy multiplier
        // still applies to the price.
        if ((10 != discount * 10) && !isStartBill) {
            tvDiscount.setText("(" + (Math.floor(((discount * 100) + 0.5)) / 10) + "折)");
        } else {
            tvDiscount.setText("");
        }
        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * Yuan price for channel 2. Without the subsidy it is amount minus deductions via sub. With
     * the subsidy the discounted result is rounded up to a whole yuan, e.g. 99.5 × 0.88 = 87.56
     * gives 88.0.
     */
    public void setDJQ() {
        tvProductName.setText(productName);
        double b3;//抵扣金额或者福利币金额
        tvPrice.setText(topUpAmount + "元");
        if (isStartFuli) {
            b3 = useFuliNumber + deductionAmount;
        } else {
            b3 = deductionAmount;
        }
        if (isStartBill) {
            payMoney = Math.ceil(sub(topUpAmount, b3) * discount);
            tvDiscount.setText("(" + (Math.floor(((discount * 100) + 0.5)) / 10) + "折)");
        } else {
            payMoney = sub(topUpAmount, b3);
            tvDiscount.setText("");
        }
        tvValues.setText(payMoney + "元");
        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }

    }

    /**
     * Channel 4 charges topUpAmount × discountCost, rounded to 3 and then 2 decimals. Coupons,
     * welfare coins and the subsidy multiplier are not used, and the deduction label reads "不支持".
     */
    public void setstartcoin() {
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        BigDecimal b1 = new BigDecimal(topUpAmount);
        BigDecimal cost_price = b1.multiply(new BigDecimal(discountCost)).setScale(3,
                BigDecimal.ROUND_HALF_UP);

        payMoney = Math.max(0.0, cost_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        tvValues.setText(payMoney + "元");
        // Whether the label shows is decided by discount, while its value comes from discountCost,
        // rounded up to one decimal of 折.
        if (10 == discount * 10) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("(" + Math.ceil(discountCost * 100) / 10 + "折)");
        }
        tvDeduction.setText("不支持");
    }

    @Override
    public void onClick(View v) {
        // Picks the soft-input mode by the clicked view: ADJUST_NOTHING for the view with id
        // tv_moblieCard, ADJUST_RESIZE for any other.
        activity.getWindow().setSoftInputMode(
                v.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard") ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * 按所有子项的总高度设置ListView的高度（仅竖屏）。
     *
     * @param listView 要调整高度的ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        // Each row is measured with unspecified size specs, and the height is the sum plus the
        // dividers between rows. E.g. three 60px rows with 1px dividers give 182. Any exception,
        // such as a different adapter type, leaves the height as it was.
        try {
            // 获取ListView对应的Adapter
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            if (!U2SDKService.appIsLandscape) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个ListView完整显示需要的高度
                listView.setLayoutParams(params);

            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows charge_channels, with no rows while the list is null. Each item id is its position,
     * which the row click handler relies on.
     */
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (charge_channels != null) {
                return charge_channels.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return charge_channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their child views kept in a ViewHolder tag, so reused
            // rows skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(MResource.getIdByName(ctx,
                        "layout", "ttw_charge_list"), null);
                ViewHolder holder = new ViewHolder();
                holder.tv_paymethod = (TextView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "tv_paymethod"));
                holder.iv_payicon = (ImageView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "iv_payicon"));
                holder.tv_balance = (TextView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "tv_balance"));
                holder.iv_select = (ImageView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id", "select"));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (selectedId == position) {
                holder.iv_select
                        .setImageResource(MResource.getIdByName(ctx, "drawable",
                                "u2_crossout2"));
            } else {
                holder.iv_select
                        .setImageResource(MResource.getIdByName(ctx, "drawable",
                                "u2_crossout1"));
            }

            // Channels 1, 2, 4 and 5 show a balance from U2SDKService; 4 and 5 both show
            // startCoin. The rest show no balance, and their icon depends on whether channelExt is
            // "wx".
            switch (charge_channels.get(position).channelId) {
                case 2:// 点金券
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.djq) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_djqnormol_btn"));
                    break;
                case 1:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.ttb) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_pay_ptb_normal"));
                    break;
                case 4:// 星点币
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.startCoin) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "start_png"));
                    break;
                case 5:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + format1(U2SDKService.startCoin) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "start_png"));
                    break;
                default:
                    if ("wx".equals(charge_channels.get(position).channelExt)) {
                        holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_wechat_icon_normal"));
                    } else {
                        holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_pay_alipaynormal_btn"));
                    }
                    holder.tv_balance.setText("");
                    break;
            }

            return convertView;

        }

    }

    static class ViewHolder {
        TextView tv_paymethod;
        ImageView iv_payicon;
        ImageView iv_select;
        TextView tv_balance;
    }

    /**
     * Rounds half-up to 2 decimals starting from the exact binary value. The boxed result prints
     * like a double, e.g. 12.5 shows as "12.5".
     */
    public static Double format1(double balance) {
        BigDecimal b = new BigDecimal(balance);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * doInBackground fetches the channel list for U2SDKService.appId. onPostExecute stores it,
     * calls init and only then creates the adapter, since the click handlers do nothing until
     * payAdapter exists.
     */
    private void getChannel(final FragmentActivity activity) {
        new U2Task<List<ChannelMessage>>(
                new U2TaskCore<List<ChannelMessage>>() {

                    @Override
                    public List<ChannelMessage> doInBackground() {
                        return U2HttpApi
                                .getInstance(activity)
                                .getChannelMsg(U2SDKService.appId);
                    }

                    @Override
                    public void onPostExecute(List<ChannelMessage> result) {
                        charge_channels = result;
                        init();
                        reduce_fuli.setText("余额:" + U2SDKService.flb);
                        payAdapter = new ChannelAdapter();
                        lvPay.setAdapter(payAdapter);
                        setListViewHeightBasedOnChildren(lvPay);
                    }
                }).execute();
    }

    @Override
    public void getDeduction(DeductionInfoResult.DataBean bean) {
        if (bean == null) {//没有选择抵扣券
            dataBean = null;
            cid = "0";
            deductionAmount = 0;
            tvDeduction.setText("请选择抵扣券");
            if (isStartFuli) {
                // deductionAmount was just set to 0, so the coin cap is measured against the full
                // topUpAmount.
                if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                    useFuliNumber = U2SDKService.flb;
                } else {
                    useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                }
            }
            switch (charge_channels.get(selectedId).channelId) {
                case 1:
                case 5:
                    setPTB();
                    break;
                case 2:
                    setDJQ();
                    break;
                case 4:
                    setstartcoin();
                    break;
                default:
                    setDiscount();
                    break;
            }
            return;
        }
        dataBean = bean;
        deductionAmount = bean.getCoupon_money();
        if (isStartFuli) {
            if (U2SDKService.flb <= topUpAmount - deductionAmount) {
                useFuliNumber = U2SDKService.flb;
            } else {
                useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
            }
        }
        // Same coin formula as setPTB, with the coupon label and cid also taken from the bean.
        if (1 == charge_channels.get(selectedId).channelId || 5 == charge_channels.get(selectedId).channelId) {
            int id = charge_channels.get(selectedId).channelId;

            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount * 10
                    + (1 == id ? "金币" : "金币(赠送)"));
            BigDecimal b1 = new BigDecimal(topUpAmount);
            BigDecimal b3;
            if (isStartFuli) {
                b3 = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                b3 = new BigDecimal(deductionAmount);
            }
            BigDecimal cost_price = b1.subtract(b3).multiply(new BigDecimal(discount * 10))
                    .setScale(2, BigDecimal.ROUND_HALF_UP);

            payMoney = Math.max(0.0, cost_price.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            tvValues.setText(payMoney + ((1 == id ? "金币" : "金币(赠送)")));
            tvDeduction.setText(bean.getCoupon_money() + "元抵扣券");
            if ((10 != discount * 10) && !isStartBill) {
                tvDiscount.setText("(" + (Math.floor(((discount * 100) + 0.5)) / 10) + "折)");
            } else {
                tvDiscount.setText("");
            }
            cid = bean.getId() + "";
        } else if (2 == charge_channels.get(selectedId).channelId) {
            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount + "元");
            if (isStartFuli) {
                payMoney = sub(topUpAmount, deductionAmount + useFuliNumber);
            } else {
                payMoney = sub(topUpAmount, deductionAmount);
            }
            tvValues.setText(payMoney + "元");
            tvDeduction.setText(deductionAmount + "元抵扣券");
            tvDiscount.setText("");
            cid = bean.getId() + "";
        } else if (4 != charge_channels.get(selectedId).channelId) {
            BigDecimal b1 = new BigDecimal(topUpAmount);
            BigDecimal b3;
            if (isStartFuli) {
                b3 = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                b3 = new BigDecimal(deductionAmount);
            }
            BigDecimal cost_price = b1.subtract(b3).multiply(new BigDecimal(discount)).setScale(3,
                    BigDecimal.ROUND_HALF_UP);
            payMoney = Math.max(0.0, cost_price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            //支付金额去尾取两位小数，并去掉末尾的0
            String yuan = BigDecimal.valueOf(payMoney).setScale(2, BigDecimal.ROUND_FLOOR).stripTrailingZeros().toPlainString();
            tvValues.setText(yuan + "元");
            tvDeduction.setText(bean.getCoupon_money() + "元抵扣券");
            cid = bean.getId() + "";
        }
    }

    private ImageView ivInGame;
}
