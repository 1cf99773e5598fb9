package com.bellator.arlepai.pay;

import android.app.Activity;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * WeChat Pay for one user: the server makes the prepay order and WeChat takes the payment; the
 * server credits the order once WeChat reports it paid. Transfers (withdrawals) also go through the
 * server, which answers with WeChat's transfer fields.
 */
public class PayActivity {
    private final Activity activity;
    private final UserInfoBean userinfo;

    public PayActivity(Activity activity, UserInfoBean userinfo) {
        this.activity = activity;
        this.userinfo = userinfo;
    }

    /** Pays amount yuan for body; other carries the coupon used, as "名称_id_金额", or null. */
    public void WX_pay(String body, String amount, String other) {
        // userinfo must be a signed-in user, because its userId is sent to the server.
        String action = "action=wx_order&userid=" + userinfo.userId + "&body=" + body + "&amount=" + amount;
        if (other != null) action += "&other=" + other;
        // The server answers with the signed prepay fields. A reply that is not JSON, or lacks a
        // field, ends in the 下单失败 toast.
        String res = sql_web.link_sql(action);
        try {
            JSONObject order = new JSONObject(res);
            PayReq req = new PayReq();
            // WeChat's app-pay fields are copied unchanged, the server-made sign included;
            // changing any value breaks the signature.
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            // sendReq only hands off to WeChat. The payment result comes back outside this class,
            // and the server credits the order.
            if (!AppConstant.wx_api.sendReq(req))
                Util.toastMessage(activity, "请先安装微信");
        } catch (Exception e) {
            Util.toastMessage(activity, "下单失败");
        }
    }

    /** Transfers amount yuan to the user's WeChat account name; the reply has return_code and partner_trade_no. */
    public String withdraw(String amount, String name) {
        // Returns the server's raw reply, unparsed.
        return sql_web.link_sql("action=wx_transfer&userid=" + userinfo.userId + "&amount=" + amount + "&name=" + name);
    }

    public String withdraw_query(String partner_trade_no) {
        return sql_web.link_sql("action=wx_transfer_query&partner_trade_no=" + partner_trade_no);
    }
}
