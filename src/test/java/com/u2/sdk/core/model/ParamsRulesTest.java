/*
 * Checks the checkResult rules of the init, pay and role parameter objects directly, with no SDK
 * running. Valid values pass, and a bad field fails with the message for that field.
 */
package com.u2.sdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checkResult rules that init, pay and role report rest on. */
@RunWith(RobolectricTestRunner.class)
public class ParamsRulesTest {

    @Test
    public void initParamsNeedPositiveIdsGameFirst() {
        assertTrue(new U2InitParams(7, 9).checkResult().f);
        // With both ids zero the game id's message is returned, so the game id is checked before
        // the app id.
        U2Pair<Boolean, String> r = new U2InitParams(0, 0).checkResult();
        assertFalse(r.f);
        assertEquals("初始化参数 gameID 异常.", r.s);
        assertEquals("初始化参数 appID 异常.", new U2InitParams(7, -1).checkResult().s);
    }

    @Test
    public void payParamsTakeTheAmountAsQuickSdkPassesIt() {
        // PayAdapter builds the amount as orderInfo.getAmount()+"", i.e. "6.0".
        assertTrue(new U2PayParams("r1", "6.0", "s1", "gem", "60 gems", "order-1").checkResult().f);
        // Both "6.0" and "6" pass. The loop shows that zero, a negative, a unit suffix and an
        // empty string all fail with the same money message.
        assertTrue(new U2PayParams("r1", "6", "s1", "gem", "60 gems", "order-1").checkResult().f);
        for (String bad : new String[]{"0", "0.0", "-6", "6元", ""}) {
            U2Pair<Boolean, String> r = new U2PayParams("r1", bad, "s1", "gem", "60 gems", "order-1").checkResult();
            assertFalse(bad, r.f);
            assertEquals("支付参数 money 为正数", r.s);
        }
        // An empty extension field and a null role id each fail with the message for their own
        // field.
        assertEquals("支付参数 拓展信息 不能为空",
                new U2PayParams("r1", "6.0", "s1", "gem", "60 gems", "").checkResult().s);
        assertEquals("支付参数 角色id 不能为空",
                new U2PayParams(null, "6.0", "s1", "gem", "60 gems", "o").checkResult().s);
    }

    @Test
    public void roleParamsNeedEveryField() {
        assertTrue(new U2RoleParams("r1", "hero", "s1", "server 1", "10").checkResult().f);
        // An empty level and a null server name are both refused with their field's message.
        assertEquals("上报角色信息参数 角色等级 不能为空",
                new U2RoleParams("r1", "hero", "s1", "server 1", "").checkResult().s);
        assertEquals("上报角色信息参数 服务器名称 不能为空",
                new U2RoleParams("r1", "hero", "s1", null, "10").checkResult().s);
    }
}
