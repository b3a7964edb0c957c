package com.u2.sdk.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

/**
 * Base of the payment fragments; holds the order fields the subclasses fill from the host
 * activity's intent.
 */
public class BaseFragment extends Fragment {
    /**
     * cost_price and paymoney stay 0, and cid null, until a subclass sets them.
     */
    protected Context ctx;
    // 原价
    protected double cost_price;
    // 实付款
    protected double paymoney;
    // 优惠券id
    protected String cid;
    protected TextView tv_pay;
}
