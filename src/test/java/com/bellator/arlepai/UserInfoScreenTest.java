/*
 * Robolectric tests of the userInfo account screen: its header signed out and signed in, the menu
 * rows that start other screens, the share panel's outgoing intents, and how a returned WeChat
 * share is counted on the server. Each test arranges state through AppTest helpers such as login
 * and installWeChat, builds a fresh activity with Robolectric.buildActivity(...).setup(), then
 * checks what it started through Robolectric shadows. The signed-in checks build a second screen
 * after login instead of reusing the signed-out one.
 */
package com.bellator.arlepai;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.claim.suck;
import com.bellator.arlepai.claim.user_claim;
import com.bellator.arlepai.coupon_act.coupon;
import com.bellator.arlepai.info.notice_Info;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.set.set;
import com.bellator.arlepai.set.showImage;
import com.bellator.arlepai.share.SinaShare;
import com.bellator.arlepai.wallet.wallent;
import com.bellator.arlepai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoScreenTest extends AppTest {

    private static String text(userInfo activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gets the row's view from the adapter with nothing to recycle and passes the position as the
     * id too, so the list's item-click listener runs as it would for a tap on that row.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void signedOutAndSignedInStates() {
        userInfo screen = Robolectric.buildActivity(userInfo.class).setup().get();
        // Signed out, the header shows the login prompt and a 0.00 balance, and tapping the avatar
        // starts the login screen.
        assertEquals("请登录", text(screen, R.id.username));
        assertEquals("0.00", text(screen, R.id.txt_remainder));
        screen.findViewById(R.id.userImage).performClick();
        assertEquals(login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The name set on the object login returns is what the rebuilt screen must show, beside
        // this account's 50.00 balance, 3.20 income and 2 claims.
        login("wx-openid-alice").user_name = "小爱";
        screen = Robolectric.buildActivity(userInfo.class).setup().get();
        assertEquals("小爱", text(screen, R.id.username));
        assertEquals("50.00", text(screen, R.id.txt_remainder));
        assertEquals("3.20", text(screen, R.id.txt_income));
        assertEquals("2", text(screen, R.id.txt_num_claim));
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        userInfo screen = Robolectric.buildActivity(userInfo.class).setup().get();
        ListView menu = screen.findViewById(R.id.lv_notice);
        assertEquals(AppConstant.btn_name.length, menu.getAdapter().getCount());
        // Expected screens in row order; row 5 is null because it opens the share panel in place,
        // which the share test covers.
        Class<?>[] screens = {wallent.class, user_claim.class, suck.class, coupon.class, notice_Info.class, null, showImage.class, set.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] == null) continue;
            clickRow(menu, row);
            // Each getNextStartedActivity call takes the intent off the queue, so a row is checked
            // only against what its own click started; the row's label is the failure message.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(AppConstant.btn_name[row], screens[row].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void sharePanelSendsEachTargetAndCancelHidesIt() {
        installWeChat();
        userInfo screen = Robolectric.buildActivity(userInfo.class).setup().get();
        // Menu row 5 shows the share panel, whose grid must hold five targets; positions 1, 2 and
        // 4 are checked.
        clickRow(screen.findViewById(R.id.lv_notice), 5);
        View panel = screen.findViewById(R.id.share_full_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = screen.findViewById(R.id.share_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        ShadowActivity shadow = shadowOf(screen);

        grid.performItemClick(null, 1, 1);      // WeChat timeline: a WeChat SDK request to the WeChat app
        // The WeChat request is read from the application's started activities rather than the
        // screen's.
        Intent wechat = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, wechat.getIntExtra("_wxapi_command_type", 0));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        grid.performItemClick(null, 2, 2);      // Weibo
        Intent weibo = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, weibo.getAction());
        assertEquals(SinaShare.WEIBO_PACKAGE, weibo.getPackage());
        assertTrue(weibo.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(R.string.app_share_content)));

        grid.performItemClick(null, 4, 4);      // QQ zone, through the QQ app
        // QQ zone is started for a result under Tencent.REQUEST_SHARE, so its outcome returns
        // through the screen's onActivityResult.
        ShadowActivity.IntentForResult qq = shadow.getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, qq.intent.getPackage());
        assertEquals(Tencent.REQUEST_SHARE, qq.requestCode);
        assertEquals(screen.getString(R.string.share_app_title), qq.intent.getStringExtra("title"));
        assertEquals(AppConstant.root_url + "logo.jpg", qq.intent.getStringExtra("imageUrl"));

        screen.findViewById(R.id.share_cancel).performClick();
        // Visibility is read only after one second of queued main-looper work, so the hide may
        // come on a delayed step rather than on the click itself.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aWeChatShareResultCountsTheShare() throws Exception {
        login("wx-openid-alice");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK SendMessageToWX response is handed to WXEntryActivity as WeChat would return
        // it; the signed-in account's share_num on the server must then reach 1.
        Robolectric.buildActivity(WXEntryActivity.class, LoginTest.fromWeChat(resp)).setup();
        assertEquals("分享成功", toast());
        assertTrue(server.select("SELECT share_num FROM account WHERE userid = 1").contains("\"share_num\":1"));
    }
}
