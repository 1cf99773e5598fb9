package com.bellator.arlepai.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;

import java.util.Map;

/**
 * Alipay for one user: the server signs the order and Alipay's PayTask takes the payment (on its own
 * thread, as PayTask requires); the server credits the order once Alipay reports it paid. Transfers
 * (withdrawals) also go through the server, which answers with Alipay's transfer fields.
 */
public class AliPayActivity {
    /**
     * Alipay's resultStatus for a finished payment. Every other code, pending ones included, shows
     * as not complete.
     */
    private static final String PAY_OK = "9000";
    private final Activity activity;
    private final UserInfoBean userinfo;

    public AliPayActivity(Activity activity, UserInfoBean userinfo) {
        this.activity = activity;
        this.userinfo = userinfo;
    }

    /** Pays amount yuan for subject; other carries the coupon used, as "名称_id_金额", or null. */
    public void payV2(String subject, String amount, String other) {
        // userinfo must be a signed-in user, because its userId is sent to the server.
        String action = "action=alipay_order&userid=" + userinfo.userId + "&subject=" + subject + "&amount=" + amount;
        if (other != null) action += "&other=" + other;
        // The server answers with the signed order string; null or empty means it made no order.
        final String orderInfo = sql_web.link_sql(action);
        if (orderInfo == null || orderInfo.isEmpty()) {
            Util.toastMessage(activity, "下单失败");
            return;
        }
        // PayTask.payV2 blocks until the user finishes, so it must not run on the UI thread.
        // toastMessage posts back through the activity.
        new Thread(() -> {
            // true shows Alipay's loading view while it works.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            // Reflects only the client-side result. The server does the crediting.
            Util.toastMessage(activity, PAY_OK.equals(result.get("resultStatus")) ? "支付成功" : "支付未完成");
        }).start();
    }

    /** Transfers amount yuan to the user's Alipay account; the reply has code and out_biz_no. */
    public String withdraw(String amount, String account) {
        // Returns the server's raw reply, unparsed.
        return sql_web.link_sql("action=alipay_transfer&userid=" + userinfo.userId + "&amount=" + amount + "&name=" + account);
    }

    public String withdraw_query(String out_biz_no) {
        return sql_web.link_sql("action=alipay_transfer_query&out_biz_no=" + out_biz_no);
    }
}
