/*
 * Drives both login flows under Robolectric. WeChat sign-in is started by tapping row 0 of the
 * login screen, and fromWeChat completes it by replaying WeChat's auth response into
 * WXEntryActivity. QQ sign-in is started from row 1 and completed by delivering a result intent
 * back to the same screen. The WeChat path finishes asynchronously, so awaitUser polls the
 * process-wide SaveInstance user. The QQ path is read right after the result arrives. Stored rows
 * are checked through the inherited test server.
 */
package com.bellator.arlepai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** The intent the WeChat app sends to the app's WXEntryActivity with resp. */
    static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response under the SDK's own keys. MMessageActV2.send then starts
        // WXEntryActivity, and Robolectric only records that start, so getNextStartedActivity
        // hands the intent back instead of launching it.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The SDK's intent handler only accepts an intent whose wx_token_key extra holds this
        // token, so it is added to the recorded intent before that intent is used to build the
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * Polls 50 times at 100 ms, about five seconds at most. A user object can exist while userId
     * is still 0, so only a non-zero id counts as signed in. After the loop, whatever is stored is
     * returned, even null, and the caller's assertions then show the actual value.
     */
    private static UserInfoBean awaitUser() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            UserInfoBean user = SaveInstance.getInstance().getUserInfo();
            if (user != null && user.userId != 0) return user;
            Thread.sleep(100);
        }
        return SaveInstance.getInstance().getUserInfo();
    }

    private static void clickRow(login screen, int position) {
        ListView list = screen.findViewById(R.id.lv_notice);
        // Getting the row view from the adapter and passing the same position and id makes the
        // list call its item listener as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void weChatLoginSendsAuthThenSignsInWithTheCode() throws Exception {
        // Runs before the login screen is built, so the screen sees WeChat as installed when row 0
        // is tapped.
        installWeChat();
        login screen = Robolectric.buildActivity(login.class).setup().get();
        clickRow(screen, 0);
        // The auth request leaves as an activity start aimed at the WeChat package, and the
        // requested scope travels in the SDK's request extra.
        Intent auth = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The test server maps this code to the first seeded profile, which the assertions below
        // check field by field.
        resp.code = "code-alice";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        // Sign-in finishes off the test thread after the activity handles the response, so the
        // user is polled for rather than read at once.
        UserInfoBean user = awaitUser();
        assertEquals(1, user.userId);
        assertEquals("wx-openid-alice", user.openId);
        assertEquals("小爱", user.user_name);
        // Compared with a tolerance because remainder is a float.
        assertEquals(50.0f, user.remainder, 0.001);
        assertTrue(user.flag_info);
        assertEquals(1, user.sex);

        signOut();                                               // signing in again keeps the sex
        // The same response object is replayed, so the same code is sent again.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        assertEquals(1, awaitUser().sex);

        signOut();                                               // a nickname with "&" reaches the server whole
        resp.code = "code-carol";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        assertEquals(3, awaitUser().userId);
        // select returns matching rows as a JSON array, so a nickname that arrives intact shows
        // the '&' was not taken as a separator.
        assertEquals("[{\"nickname\":\"小卡&朋友\"}]", server.select("SELECT nickname FROM account WHERE userid = 3"));
    }

    @Test
    public void weChatLoginWithAnUnknownCodeSignsNobodyIn() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "no-such-code";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        // An unknown code gives nothing to poll for, so the test waits a fixed second before
        // checking that no user was stored.
        Thread.sleep(1000);
        assertNull(SaveInstance.getInstance().getUserInfo());
    }

    @Test
    public void qqLoginSignsInWithTheQqAppsAnswer() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        clickRow(screen, 1);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, request.intent.getPackage());

        // The JSON holds the openid, the access token and its lifetime in seconds; 7776000 s is 90
        // days.
        Intent answer = new Intent().putExtra("key_response",
                "{\"openid\":\"qq-openid-bob\",\"access_token\":\"token-bob\",\"expires_in\":\"7776000\"}");
        // receiveResult runs the screen's result handling synchronously, so the user can be read
        // right after without polling. The screen finishes once sign-in succeeds.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer);
        UserInfoBean user = SaveInstance.getInstance().getUserInfo();
        assertEquals(2, user.userId);
        assertEquals("小波", user.user_name);
        assertEquals(1, user.login_mode);
        assertTrue(screen.isFinishing());

        clickRow(screen, 1);
        request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with null data produces only the cancel toast.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("登录取消", toast());
    }
}
