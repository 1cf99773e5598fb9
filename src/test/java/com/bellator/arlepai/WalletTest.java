/*
 * Robolectric tests of the wallet flow: recharging through WeChat Pay and Alipay, the recharge
 * agreement screen, the withdrawal form's checks and payouts, and how withdraw_result reads Alipay
 * and WeChat transfer replies. Tests sign in through AppTest's login, drive screens by clicks and
 * typed text, and check toasts, screen text, the SaveInstance account and rows read back with
 * server.select. StubServer.setPaid(true) makes the server pay out, so withdrawals are refused
 * before that call and succeed after it.
 */
package com.bellator.arlepai;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.set.showfile;
import com.bellator.arlepai.wallet.wallent;
import com.bellator.arlepai.wallet.withdraw_result;
import com.bellator.arlepai.wallet.withdrawal;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeThroughEachPayWayStaysUnpaid() throws Exception {
        installWeChat();
        login("wx-openid-alice");
        wallent wallet = Robolectric.buildActivity(wallent.class).setup().get();
        assertEquals("50.00", text(wallet, R.id.txt_remainder));

        // No pay way is picked before this, and the request is expected to reach the WeChat app
        // carrying the SDK's pay command.
        wallet.findViewById(R.id.rb2).performClick();           // 20 元, WeChat Pay
        wallet.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(wallet.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, pay.getIntExtra("_wxapi_command_type", 0));

        ListView ways = wallet.findViewById(R.id.lv_notice);   // Alipay, 100 元
        ways.performItemClick(null, 1, 1);
        wallet.findViewById(R.id.rb1).performClick();
        wallet.findViewById(R.id.btn_pay).performClick();
        // Polls every 100 ms, at most 300 times (about 30 s), because the reply comes
        // asynchronously; the assert below fails if the toast never appears.
        for (int i = 0; i < 300 && !"支付未完成".equals(toast()); i++) Thread.sleep(100);   // Alipay's answer
        assertEquals("支付未完成", toast());

        // Both orders are stored unpaid and the balance stays 50, since neither payment was
        // confirmed.
        assertEquals("[{\"way\":\"wx\",\"amount\":20,\"paid\":0},{\"way\":\"alipay\",\"amount\":100,\"paid\":0}]",
                server.select("SELECT way, amount, paid FROM pay_order ORDER BY id"));
        assertEquals(50.0f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);

        wallet.findViewById(R.id.txt_2).performClick();
        // The agreement screen is built from the intent the link started; settle() lets its file
        // load finish before title and text are read.
        showfile agreement = Robolectric.buildActivity(showfile.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("充值协议", text(agreement, R.id.txt_title));
        assertTrue(text(agreement, R.id.tv).contains("钱包余额满5元可提现"));

        // Setup against a hung server must still return, so building the screen may not block
        // waiting for the file.
        assertTrue("the screen waited for the file", returnsWhileServerHangs(root ->
                Robolectric.buildActivity(showfile.class, new Intent().putExtra("filename", root + "wallet_agreement.txt")).setup()));
    }

    @Test
    public void aSignedOutWalletAsksForLoginFirst() {
        wallent wallet = Robolectric.buildActivity(wallent.class).setup().get();
        // Signed out, the wallet starts the login screen for a result and shows a 0.00 balance.
        assertEquals(login.class.getName(), shadowOf(wallet).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("0.00", text(wallet, R.id.txt_remainder));
    }

    /**
     * Signs in with the openid and sets up the wallet screen before returning a set-up withdrawal
     * screen.
     */
    private withdrawal withdrawalScreen(String openid) {
        login(openid);
        Robolectric.buildActivity(wallent.class).setup();
        return Robolectric.buildActivity(withdrawal.class).setup().get();
    }

    private static void withdraw(withdrawal screen, String amount) {
        ((EditText) screen.findViewById(R.id.edt_money)).setText(amount);
        screen.findViewById(R.id.btn_withdrawal).performClick();
    }

    @Test
    public void aliPayWithdrawalIsRefusedUntilBillingPays() throws Exception {
        withdrawal screen = withdrawalScreen("wx-openid-alice");
        assertEquals("支付宝", text(screen, R.id.txt_name));
        // Before setPaid the 10 yuan request is refused and the balance stays 50.
        withdraw(screen, "10");
        assertEquals("提现失败:付款功能未开通", toast());
        assertEquals(50.0f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);

        StubServer.setPaid(true);
        withdraw(screen, "10");
        // Once the server pays, 50 - 10 = 40, and the result shows a 1% charge: 10 × 0.01 = 0.10,
        // leaving 9.90 paid out.
        assertEquals(40.0f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);
        assertEquals("可用余额40.0元", text(screen, R.id.txt_remainder));
        withdraw_result result = Robolectric.buildActivity(withdraw_result.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("提现成功", text(result, R.id.status));
        assertEquals("10.00", text(result, R.id.total_fee));
        assertEquals("9.90", text(result, R.id.payment_amount));
        assertEquals("0.10", text(result, R.id.service_charge));
    }

    @Test
    public void weChatWithdrawalPaysOutWhenBillingPays() throws Exception {
        StubServer.setPaid(true);
        // The qq- openid account has a WeChat withdrawal account; withdrawing 10 leaves 10.0, so
        // it started at 20.
        withdrawal screen = withdrawalScreen("qq-openid-bob");
        assertEquals("微信", text(screen, R.id.txt_name));
        withdraw(screen, "10");
        assertEquals(10.0f, SaveInstance.getInstance().getUserInfo().remainder, 0.001);
        withdraw_result result = Robolectric.buildActivity(withdraw_result.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("提现成功", text(result, R.id.status));
        assertEquals("9.90", text(result, R.id.payment_amount));
    }

    @Test
    public void withdrawalChecksItsInput() {
        withdrawal screen = withdrawalScreen("wx-openid-alice");
        // Each bad amount gets its own toast: empty, 60 above the 50 balance, 4.5 below the 5 yuan
        // minimum, and a lone dot that is not a number.
        withdraw(screen, "");
        assertEquals("提现金额不能为空", toast());
        withdraw(screen, "60");
        assertEquals("余额不足", toast());
        withdraw(screen, "4.5");
        assertEquals("提现金额最小为5元", toast());
        withdraw(screen, ".");
        assertEquals("请输入正确的提现金额", toast());

        // An account without a withdrawal account gets a toast and the screen finishes as it
        // opens.
        withdrawal none = withdrawalScreen("wx-openid-carol");
        assertEquals("没有提现账户", toast());
        assertTrue(none.isFinishing());
    }

    /**
     * Builds withdraw_result from extras alone (pay type, a total of 10 and the raw transfer
     * reply) and returns the status text it shows.
     */
    private static String status(String paytype, String result) {
        Bundle extras = new Bundle();
        extras.putString("paytype", paytype);
        extras.putString("total_fee", "10");
        extras.putString("result", result);
        withdraw_result screen = Robolectric.buildActivity(withdraw_result.class, new Intent().putExtras(extras)).setup().get();
        return text(screen, R.id.status);
    }

    @Test
    public void withdrawResultNamesEachTransferStatus() {
        // Prefix ends inside the status value, so each case appends only the status and closing
        // brace; with code 10000 the status picks the label, and FAIL appends fail_reason.
        String ali = "{\"code\":\"10000\",\"pay_date\":\"d\",\"order_id\":\"o\",\"fail_reason\":\"卡号错误\",\"status\":\"";
        assertEquals("提现失败卡号错误", status("alipay", ali + "FAIL\"}"));
        assertEquals("处理中", status("alipay", ali + "DEALING\"}"));
        assertEquals("等待处理", status("alipay", ali + "INIT\"}"));
        assertEquals("退票", status("alipay", ali + "REFUND\"}"));
        // Any other code gives a query-failed toast carrying fail_reason instead of a status.
        status("alipay", "{\"code\":\"40004\",\"fail_reason\":\"订单不存在\"}");
        assertEquals("查询失败:订单不存在", toast());

        // Same form for WeChat: return_code SUCCESS lets status pick the label, and FAILED appends
        // reason.
        String wx = "{\"return_code\":\"SUCCESS\",\"return_msg\":null,\"payment_amount\":990,\"transfer_time\":\"t\","
                + "\"detail_id\":\"d\",\"reason\":\"余额不足\",\"status\":\"";
        assertEquals("提现失败余额不足", status("wxpay", wx + "FAILED\"}"));
        assertEquals("处理中", status("wxpay", wx + "PROCESSING\"}"));
        assertEquals("提现成功", status("wxpay", wx + "SUCCESS\"}"));
        // return_code FAIL gives a query-failed toast carrying err_code_des.
        status("wxpay", "{\"return_code\":\"FAIL\",\"return_msg\":\"x\",\"err_code_des\":\"订单不存在\"}");
        assertEquals("查询失败:订单不存在", toast());
    }
}
