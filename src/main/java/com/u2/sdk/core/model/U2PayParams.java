/*
 * Holds the six string fields of a payment request. checkResult tests them in declaration order
 * and returns false with the message of the first field that fails, or true once every field
 * passes.
 */
package com.u2.sdk.core.model;

import com.u2.sdk.util.NumUtil;

public class U2PayParams extends U2Params {
    public final String roleid;
    public final String money;
    public final String serverid;
    public final String productname;
    public final String productdesc;
    public final String attach;

    public U2PayParams(String roleid, String money, String serverid, String productname,
                       String productdesc, String attach) {
        this.roleid = roleid;
        this.money = money;
        this.serverid = serverid;
        this.productname = productname;
        this.productdesc = productdesc;
        this.attach = attach;
    }

    @Override
    public U2Pair<Boolean, String> checkResult() {
        if (isEmpty(roleid)) return new U2Pair<>(false, "支付参数 角色id 不能为空");
        // money must be non-empty, pass isDigits and parse through NumUtil.stringToDouble to a
        // value above zero, so a value such as "0" that parses to zero is rejected even if
        // isDigits accepts it.
        if (isEmpty(money) || !isDigits(money) || 0. >= NumUtil.stringToDouble(money) )
            return new U2Pair<>(false, "支付参数 money 为正数");
        if (isEmpty(serverid)) return new U2Pair<>(false, "支付参数 服务器id 不能为空");
        if (isEmpty(productname)) return new U2Pair<>(false, "支付参数 商品名称 不能为空");
        if (isEmpty(productdesc)) return new U2Pair<>(false, "支付参数 商品描述 不能为空");
        if (isEmpty(attach)) return new U2Pair<>(false, "支付参数 拓展信息 不能为空");
        return new U2Pair<>(true, "支付参数正确");
    }

    @Override
    public String toString() {
        return "支付参数 : {" +
                "roleid='" + roleid + '\'' +
                ", money='" + money + '\'' +
                ", serverid='" + serverid + '\'' +
                ", productname='" + productname + '\'' +
                ", productdesc='" + productdesc + '\'' +
                ", attach='" + attach + '\'' +
                '}';
    }
}
