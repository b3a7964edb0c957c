package com.u2.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keys are stored encrypted, so a value is found again only if the cipher is deterministic. */
@RunWith(RobolectricTestRunner.class)
public class SaveUserInfoManagerTest {

    @Test
    public void savedValueIsFoundUnderTheSameKeyAndRemoved() {
        SaveUserInfoManager m = SaveUserInfoManager.getInstance(RuntimeEnvironment.getApplication());
        m.save("logout_time", "{\"username\":\"张三\",\"time\":1700000000}");
        assertEquals("{\"username\":\"张三\",\"time\":1700000000}", m.get("logout_time"));
        assertEquals("{\"username\":\"张三\",\"time\":1700000000}", m.getAll().get("logout_time"));
        m.remove("logout_time");
        assertEquals("", m.get("logout_time"));
    }
}
