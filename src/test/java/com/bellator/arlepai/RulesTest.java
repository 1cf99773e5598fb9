/*
 * Tests shared rules without any screen. It covers how UserInfoBean parses a login reply and
 * persists, how Use_coupon turns the server's null into an empty string, and whether
 * sql_web.link_sql keeps replies apart across threads.
 */
package com.bellator.arlepai;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.StreamUtil;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.coupon_act.Use_coupon;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    @Test
    public void loginReplyFillsTheUserAndSurvivesSaveAndRestore() {
        UserInfoBean user = new UserInfoBean("openid", "union", "name", "logo");
        // flag 1 sets flag_info to true, and flag 2 below sets it to false.
        assertTrue(user.set_login_userinfo("{\"userid\":7,\"income\":1.5,\"remainder\":2.25,\"num_claim\":3,\"flag\":1}"));
        assertEquals(7, user.userId);
        assertEquals(2.25f, user.remainder, 0);
        assertTrue(user.flag_info);
        assertTrue(user.set_login_userinfo("{\"userid\":7,\"income\":1.5,\"remainder\":2.25,\"num_claim\":3,\"flag\":2}"));
        assertFalse(user.flag_info);

        // num_claim and flag are absent, so parsing fails and false is returned.
        assertFalse(user.set_login_userinfo("{\"userid\":8,\"income\":4,\"remainder\":5}"));
        assertEquals(8, user.userId);         // fields before the missing one are already taken
        assertEquals(5f, user.remainder, 0);
        // An empty reply also returns false.
        assertFalse(user.set_login_userinfo(""));

        user.save();
        // save writes to XApp's cache path plus TAG, and restoreObject reads that same path. The
        // restored values come from the failed parse, so partly filled fields are persisted too.
        UserInfoBean restored = (UserInfoBean) StreamUtil.restoreObject(XApp.getCacheFile() + UserInfoBean.TAG);
        assertEquals(8, restored.userId);
        assertEquals("openid", restored.openId);
        assertEquals("name", restored.user_name);
    }

    @Test
    public void couponQueriesTurnTheServersNullIntoEmpty() throws Exception {
        UserInfoBean carol = login("wx-openid-carol");
        // The third seeded user has no coupons, so both queries give ''.
        assertEquals("", Use_coupon.is_use_coupon_take_photo(carol));
        assertEquals("", Use_coupon.is_use_coupon_all(carol));
        UserInfoBean alice = login("wx-openid-alice");
        assertEquals(1, new JSONObject(Use_coupon.is_use_coupon_take_photo(alice)).getInt("couponid"));
        assertEquals("", Use_coupon.is_use_coupon_claim("9.9", alice));
        // For claims, an amount of 9.9 matches no coupon while 10 matches coupon 2.
        assertEquals(2, new JSONObject(Use_coupon.is_use_coupon_claim("10", alice)).getInt("couponid"));
    }

    @Test
    public void requestsFromSeveralThreadsAtOnceEachGetTheirOwnReply() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<String>> notices = new ArrayList<>(), models = new ArrayList<>();
        // Sixty requests of two kinds share two threads. If replies crossed between calls, a
        // notice request would get the model list and a contains check would fail.
        for (int i = 0; i < 30; i++) {
            notices.add(threads.submit(() -> sql_web.link_sql("action=notice")));
            models.add(threads.submit(() -> sql_web.link_sql("action=list_claim")));
        }
        // shutdown lets queued tasks finish, and each get blocks until its reply arrives.
        threads.shutdown();
        for (int i = 0; i < 30; i++) {
            assertTrue(notices.get(i).get().contains("新模型上线"));
            assertTrue(models.get(i).get().contains("熊猫"));
        }
    }
}
