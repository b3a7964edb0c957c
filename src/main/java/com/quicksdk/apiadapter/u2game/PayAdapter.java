/*
 * Bridges QuickSDK payment requests to the channel SDK and reports the outcome back through
 * QuickSDK's pay notifier. pay stores the order ID and OrderInfo on the shared singleton and
 * checks the order number against the channel type. It then builds U2PayParams from role and order
 * data and hands them to U2SDKDelegate.requestPay. The result comes back through the pay callback
 * registered in SdkAdapter.init, which calls paySuccessed or payFailed on this same instance.
 * Those methods read the stored fields, so pay must run before a result is reported, and a later
 * pay call overwrites the order that result is matched with.
 */
package com.quicksdk.apiadapter.u2game;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.model.U2PayParams;

public class PayAdapter implements IPayAdapter {
    private String TAG = ActivityAdapter.TAG;
    
    // 以下是CP参考所需变量
    private String orderID;
    /**
     * Together with orderID above, this holds the most recent order given to pay. getOrderId,
     * getGoodsDes and the result callbacks read it, so it stays null until pay runs with a
     * non-null order.
     */
    private OrderInfo orderInfo;

    /**
     * @desc    支付
     * @param act
     * @param orderID
     * @param cpOrderID
     * @param orderInfo
     * @param roleInfo
     */
    @Override
    public void pay(final Activity act, final String orderID, String cpOrderID, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.d(TAG, "pay");
        // This returns before the fields are assigned, so payFailed(String) reads whatever
        // orderInfo an earlier pay left behind, or reports an empty order ID if there was none.
        if(orderInfo == null){
            Log.e(TAG, "pay orderInfo is null error, return");
            payFailed("没有订单信息");
            return;
        }
        // These are stored before validation because getOrderId and the later success and failure
        // callbacks read the fields, not the parameters.
        this.orderID = orderID;
        this.orderInfo = orderInfo;
        try {
            CheckGameRoleInfo.setGameRoleInfo(roleInfo);
            int channelType = AppConfig.getInstance().getChannelType();
            // The order number must be non-empty and start with the channel type in decimal. For
            // example, channel type 12 accepts "12A0001" and rejects "34A0001". getOrderId falls
            // back to the CP order ID when the QuickSDK order ID is empty.
            if (TextUtils.isEmpty(getOrderId()) || !getOrderId().startsWith(channelType+"")) {
                payFailed("订单生成失败");
                return;
            }
            // 游戏角色ID
            String uid = roleInfo.getGameRoleID();


            // 获取游戏角色所在的游戏区服编号
            String zoneCode = roleInfo.getServerID();
            // 获取充值金额
            String price = orderInfo.getAmount() + "";
            // 获取产品名称
            String productName = orderInfo.getGoodsName();
            // 获取商品描述
            String productDesc = orderInfo.getGoodsDesc();
            // 获取cp透传参数
            String orderIdSDK = getOrderId();

            // The role ID goes in as uid, the amount as its string form, and the validated order
            // number in the last slot. An exception while reading role or order data, including
            // one from a null roleInfo, is handled by the catch block below.
            U2PayParams params = new U2PayParams(uid, price, zoneCode,productName, productDesc,orderIdSDK);
            // No result is returned here; it arrives through the pay callback registered in
            // SdkAdapter.init.
            U2SDKDelegate.get().requestPay(act, params);

        } catch (Exception ex) {
            // The error is recorded under the PAY node before the notifier is told of the failure.
            ExCollector.reportError(ex, ExNode.PAY);
            payFailed(ex);
        }
    }
    /**
     * @desc    充值
     * @param act
     * @param orderInfo
     */
    @Override
    public void charge(final Activity act, OrderInfo orderInfo, GameRoleInfo roleInfo) {

    }

    /**
     * @desc   拓展函数，用于获取cp所需的一些信息
     */
    @Override
    public String getPayParams() {
        // This channel exposes no extra parameters, so callers get null.
        return null;
    }

    /**
     * 获取商品描述
     *
     * @return
     */
    public String getGoodsDes() {
        // The count is put in front of the name unless it is exactly 1. Count 5 with name "Gems"
        // gives "5Gems"; count 1 gives "Gems". pay must have stored an order first.
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount())
                + orderInfo.getGoodsName();
    }

    /**
     * 
     * 取得订单号
     */
    public String getOrderId() {
        // Prefers the QuickSDK order ID given to pay and falls back to the CP order ID when that
        // ID is null or empty.
        return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
    }

    /**
     * 获取callback URL
     *
     * @return
     */
    public String getCallbackURL() {
        return AppConfig.getInstance().getConfigValue("callbackUrl");
    }

    /**
     * @desc   支付成功接口
     */
    public void paySuccessed() {
        Log.d(TAG, "pay success");
        // Reports the stored QuickSDK order ID, the CP order ID and the extras of the order kept
        // by pay. If no pay notifier is registered, nothing is reported.
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    /**
     * @desc   支付失败接口
     */
    public void payFailed(Throwable ex) {
        Log.e(TAG, "pay failed");
        // The full stack trace goes to the log, and only the exception message is sent to the
        // notifier as the reason.
        SdkAdapter.printThrowableInfo(ex);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onFailed(orderInfo.getCpOrderID(), ex.getMessage(), "");
        }
    }

    public void payFailed(String content) {
        Log.e(TAG, "pay failed: " + content);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // A null order and null content both become empty strings, so the notifier never gets
            // null for these two arguments.
            QuickSDK.getInstance().getPayNotifier()
                    .onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(), content == null ? "" : content,
                            "");
        }
    }

    /**
     *
     * @desc   支付被取消
     */
    public void payCanceled() {
        Log.d(TAG, "pay canceled");
        // Only the CP order ID is passed, or an empty string when no order has been stored.
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier()
                    .onCancel(orderInfo == null ? "" : orderInfo.getCpOrderID());
        }
    }

    /**
     * @desc   返回单例对象
     * @return
     */
    public static PayAdapter getInstance() {
        // Holder-idiom singleton, created on first access. The pay callback in SdkAdapter uses
        // this same instance to reach the order stored by pay.
        return PayAdapter.AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }
}
