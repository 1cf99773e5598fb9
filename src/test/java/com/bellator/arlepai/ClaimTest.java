/*
 * Robolectric tests of the claim and coupon screens: the list of a user's claimed and uploaded
 * models, the per-model settings screen and its map placement, the claim list with its purchase
 * screen, the list of sucked models and the coupon tabs. Tests sign in a seed user, build a
 * screen, call settle so its background loads can post their results, then read rows through the
 * adapters and check the stub server's tables, toasts and the activities started next.
 */
package com.bellator.arlepai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.camera.Take_photo;
import com.bellator.arlepai.claim.attribute;
import com.bellator.arlepai.claim.claim;
import com.bellator.arlepai.claim.set_claim_model;
import com.bellator.arlepai.claim.suck;
import com.bellator.arlepai.claim.user_claim;
import com.bellator.arlepai.coupon_act.coupon;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.wallet.wallent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClaimTest extends AppTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the list's adapter with no view to reuse, so rows can be read
     * even when the list has not been laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myModelsListsClaimsAndUploadsWithTheirReviewState() throws Exception {
        login("wx-openid-alice");
        user_claim screen = Robolectric.buildActivity(user_claim.class).setup().get();
        settle();
        ListView claims = screen.findViewById(R.id.lv_notice_claim);
        // Alice has two claimed models; the upload rows must show the four review states in this
        // order.
        assertEquals(2, claims.getAdapter().getCount());
        assertEquals("拍照次数：6", text(row(claims, 0), R.id.tv_num));
        ListView uploads = screen.findViewById(R.id.lv_notice_upload);
        String[] states = {"审核状态：未提交审核", "审核状态：已通过审核", "审核状态：正在审核", "审核状态：未通过审核"};
        for (int i = 0; i < states.length; i++) assertEquals(states[i], text(row(uploads, i), R.id.tv_expired));
        assertEquals(View.GONE, screen.findViewById(R.id.tips).getVisibility());

        login("wx-openid-carol");
        screen = Robolectric.buildActivity(user_claim.class).setup().get();
        settle();
        // Carol has neither claims nor uploads, so both empty-list tips are shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tips).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tips2).getVisibility());
    }

    @Test
    public void modelSettingsLoadAndChange() throws Exception {
        login("wx-openid-alice");
        user_claim screen = Robolectric.buildActivity(user_claim.class).setup().get();
        settle();
        // The settings button of the first claim row starts set_claim_model; the test builds that
        // screen from the captured intent.
        row(screen.findViewById(R.id.lv_notice_claim), 0).findViewById(R.id.btn_set_model).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        set_claim_model settings = Robolectric.buildActivity(set_claim_model.class, intent).setup().get();
        settle();
        EditText rotation = settings.findViewById(R.id.edt_rotay);
        assertEquals("100", ((EditText) settings.findViewById(R.id.edt_distance)).getText().toString());
        assertEquals("90", rotation.getText().toString());

        // Focusing, typing and then clearing focus mimics a user leaving the field; the check
        // below expects 45 in the row afterwards.
        rotation.requestFocus();
        rotation.setText("45");
        rotation.clearFocus();
        settings.findViewById(R.id.rb_v2).performClick();
        settings.findViewById(R.id.rb_pos1).performClick();
        // Each change is in model_set row 4 right away: rotation 45, the v2 button gives visible 0
        // and the pos1 button gives pos 0.
        assertEquals("[{\"rotay\":45,\"visible\":0,\"pos\":0}]", server.select("SELECT rotay, visible, pos FROM model_set WHERE setid = 4"));

        // The second position button opens the map in set_model mode, centred at latitude 39.909,
        // and its set button stores that centre with pos 1.
        settings.findViewById(R.id.rb_pos2).performClick();
        Intent place = shadowOf(settings).getNextStartedActivity();
        assertEquals("set_model", place.getStringExtra("act"));
        MainActivity map = Robolectric.buildActivity(MainActivity.class, place).setup().get();
        assertEquals("设置位置", text(map.getWindow().getDecorView(), R.id.title));
        LatLng centre = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(39.909, centre.latitude, 1e-6);
        map.findViewById(R.id.btn_set_pos).performClick();
        // ROUND keeps floating-point noise in the stored coordinates out of the JSON comparison.
        assertEquals("[{\"lat\":39.909,\"lon\":116.401,\"pos\":1}]", server.select("SELECT ROUND(lat, 6) AS lat, ROUND(lon, 6) AS lon, pos FROM model_set WHERE setid = 4"));
    }

    /**
     * Opens the claim list, which must hold three models, taps the row at position and builds the
     * purchase screen from the started intent.
     */
    private attribute claimScreen(int position) {
        claim list = Robolectric.buildActivity(claim.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_notice);
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(row(rows, position), position, position);
        return Robolectric.buildActivity(attribute.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void walletClaimUsesTheCouponAndOpensMyModels() throws Exception {
        login("wx-openid-alice");
        attribute screen = claimScreen(0);           // 熊猫 9.90, the 8.00 red packet applies
        assertEquals("使用通用红包", text(screen.getWindow().getDecorView(), R.id.txt_coupon_info));
        assertEquals("1.90", text(screen.getWindow().getDecorView(), R.id.txt_total));
        // Tapping claim opens a confirm dialog; its positive button makes the claim, which then
        // opens the user's model list.
        screen.findViewById(R.id.btn_claim).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("认领成功", toast());
        assertEquals(user_claim.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The saved user's remainder is refreshed to 48.1, alice now owns a third model, and the
        // red packet row is emptied.
        assertEquals(48.1f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);
        assertEquals("[{\"num\":3}]", server.select("SELECT COUNT(*) AS num FROM model_set WHERE userid = 1"));
        assertEquals("[{\"available_money\":0,\"num_coupon\":0}]", server.select("SELECT available_money, num_coupon FROM user_coupon WHERE id = 3"));

        user_claim mine = Robolectric.buildActivity(user_claim.class).setup().get();
        settle();
        // The new claim is the third row; its settings open with the v1 and pos1 buttons checked.
        row(mine.findViewById(R.id.lv_notice_claim), 2).findViewById(R.id.btn_set_model).performClick();
        set_claim_model settings = Robolectric.buildActivity(set_claim_model.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(((CompoundButton) settings.findViewById(R.id.rb_v1)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.rb_pos1)).isChecked());
    }

    @Test
    public void aFailedWalletClaimKeepsTheCouponForTheNextTry() throws Exception {
        login("wx-openid-alice");
        attribute screen = claimScreen(0);
        screen.findViewById(R.id.btn_claim).performClick();
        // The URL is switched after the dialog opens but before confirming, so only the claim
        // request itself fails.
        String url = serverAt("http://127.0.0.1:1/test.php");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        serverAt(url);
        assertEquals("认领失败", toast());
        screen.findViewById(R.id.btn_claim).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry ends with the same balance and coupon state as one clean claim, so the failed
        // try charged nothing and used no coupon.
        assertEquals("认领成功", toast());
        assertEquals("[{\"available_money\":0,\"num_coupon\":0}]", server.select("SELECT available_money, num_coupon FROM user_coupon WHERE id = 3"));
        assertEquals(48.1f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);
    }

    @Test
    public void listScreensLoadOffTheMainThread() throws Exception {
        login("wx-openid-alice");
        Intent settings = new Intent().putExtra("setid", "4");
        // Each screen must return from setup before any of its requests end; one that loaded on
        // the main thread would wait on the silent server and fail this.
        assertTrue("the screens waited for the server", returnsWhileServerHangs(root -> {
            Robolectric.buildActivity(user_claim.class).setup();
            Robolectric.buildActivity(suck.class).setup();
            Robolectric.buildActivity(coupon.class).setup();
            // The settings screen gets setid 4, as when opened from a claim row.
            Robolectric.buildActivity(set_claim_model.class, settings).setup();
        }));
    }

    @Test
    public void signedOutListsAskForLogin() throws Exception {
        // No login here: AppTest's setup saves a null user, and both screens then open the login
        // screen.
        user_claim mine = Robolectric.buildActivity(user_claim.class).setup().get();
        coupon coupons = Robolectric.buildActivity(coupon.class).setup().get();
        settle();
        assertEquals(login.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals(login.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningToAListShowsWhatCameSince() throws Exception {
        login("wx-openid-carol");
        ActivityController<user_claim> mine = Robolectric.buildActivity(user_claim.class).setup();
        ActivityController<suck> sucked = Robolectric.buildActivity(suck.class).setup();
        settle();
        assertEquals(View.VISIBLE, mine.get().findViewById(R.id.tips2).getVisibility());
        // Rows are added on the server for user 3 while the screens are open; a pause and resume
        // must reload both lists.
        sql_web.link_sql("action=claim&userid=3&modelid=3&amount=0");
        sql_web.link_sql("action=suck&userid=3&modelid=1&setid=1");

        mine.pause().resume();
        sucked.pause().resume();
        settle();
        assertEquals(View.GONE, mine.get().findViewById(R.id.tips2).getVisibility());
        // After the reload the empty tip hides and each list holds the one new row.
        assertEquals(1, ((ListView) mine.get().findViewById(R.id.lv_notice_claim)).getAdapter().getCount());
        assertEquals(1, ((ListView) sucked.get().findViewById(R.id.lv_notice)).getAdapter().getCount());
    }

    @Test
    public void couponRulesPickTheClaimCouponAndCapTheRedPacketAtTheCost() throws Exception {
        login("wx-openid-alice");
        assertEquals("17.90", text(claimScreen(1).getWindow().getDecorView(), R.id.txt_total));   // 19.90 less 2 (over 10)
        attribute cheap = claimScreen(2);                                                        // 5.00, red packet 8.00
        // The 8.00 red packet is capped at the 5.00 price, shown as -5.0, leaving a total of 0.00.
        assertEquals("-5.0", text(cheap.getWindow().getDecorView(), R.id.txt_coupon_money));
        assertEquals("0.00", text(cheap.getWindow().getDecorView(), R.id.txt_total));
    }

    @Test
    public void aShortBalanceOffersRechargeAndSignedOutUsersLogIn() throws Exception {
        login("wx-openid-carol");
        attribute screen = claimScreen(0);
        // Carol has no coupon, so the info line shows the no-coupon string.
        assertEquals(screen.getString(R.string.coupon_info_nocoupon), text(screen.getWindow().getDecorView(), R.id.txt_coupon_info));
        View wallet = row(screen.findViewById(R.id.paylist), 0);
        // The wallet pay row offers a recharge that starts wallent with startActivityForResult.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.btn_charge).getVisibility());
        wallet.findViewById(R.id.btn_charge).performClick();
        assertEquals(wallent.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        signOut();
        screen = claimScreen(0);
        // Signed out, the coupon area shows its login prompt instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.coupon_nologin).getVisibility());
    }

    @Test
    public void suckedModelsListAndOpenTheCamera() throws Exception {
        login("wx-openid-alice");
        suck screen = Robolectric.buildActivity(suck.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lv_notice);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("名称：恐龙", text(row(list, 0), R.id.txt_title));
        // The row's button opens the camera with load_one_model and the row's setid, 2.
        row(list, 0).findViewById(R.id.btn_set_model).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(Take_photo.class.getName(), camera.getComponent().getClassName());
        Bundle extras = camera.getExtras();
        assertEquals("load_one_model", extras.getString("act"));
        assertEquals("2", extras.getString("setid"));
    }

    @Test
    public void couponTabsShowValidAndExpiredCards() throws Exception {
        login("wx-openid-alice");
        coupon screen = Robolectric.buildActivity(coupon.class).setup().get();
        settle();
        ListView valid = screen.findViewById(R.id.lv_1);
        assertEquals(3, valid.getAdapter().getCount());
        // The first valid card shows 2, and the third is the 8.0 red packet with the unit 元 in
        // place of a count.
        assertEquals("2", text(row(valid, 0), R.id.num));
        View redPacket = row(valid, 2);
        assertEquals("8.0", text(redPacket, R.id.num));
        assertEquals("元", text(redPacket, R.id.txt));
        ListView expired = screen.findViewById(R.id.lv_2);
        assertEquals(2, expired.getAdapter().getCount());             // 吸过来券 and an expired red packet
        View card = row(expired, 0);
        // Expired cards show the expired label and an opaque grey background, 0xffc0c0c0.
        assertEquals("已过期", text(card, R.id.txt));
        assertEquals(0xffc0c0c0, ((android.graphics.drawable.ColorDrawable) card.findViewById(R.id.couponview).getBackground()).getColor());
    }
}
