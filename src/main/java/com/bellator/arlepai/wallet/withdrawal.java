/*
 * Withdraws balance to the user's Alipay or WeChat account. onCreate reads the user from
 * SaveInstance and calls get_payfee_account to fetch the account names and pay_mode from the
 * server. initView then shows which account will be used and the balance, or closes the screen
 * when neither account is set. On the withdraw button the amount is checked, and the channel's
 * withdraw call runs. On success the server balance is reduced, this screen and wallent's balance
 * view are updated, and the transfer is queried and shown in withdraw_result.
 */
package com.bellator.arlepai.wallet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.pay.AliPayActivity;
import com.bellator.arlepai.pay.PayActivity;

import org.json.JSONObject;

public class withdrawal extends AppCompatActivity implements View.OnClickListener{
    private UserInfoBean userinfo;
    private EditText edt_money;
    /**
     * alipay_name, wxpay_name and pay_mode are set only by get_payfee_account and stay null if
     * that request fails.
     */
    private String alipay_name;
    private String wxpay_name;
    private String pay_mode;
    private TextView txt_remainder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 不随手机翻转而另翻
        setContentView(R.layout.activity_withdrawal);

        userinfo = SaveInstance.getInstance().getUserInfo();
        // Must run before initView, which decides on the account from these fields.
        get_payfee_account(); // 获取支付宝微信账户信息

        initView();
    }

    private void initView() {

        // 返回按钮
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // 设置提现账户
        TextView txt_name = findViewById(R.id.txt_name);

        // An account is usable only when pay_mode names it and its name is non-empty. Otherwise
        // the screen finishes, but the rest of initView still runs and binds the views.
        if("alipay".equals(pay_mode) && (alipay_name != null && alipay_name.length() != 0)){
            txt_name.setText("支付宝");
        }else if("wx".equals(pay_mode) && (wxpay_name != null && wxpay_name.length() != 0)){
            txt_name.setText("微信");
        }else{
            Util.toastMessage(this, "没有提现账户");
            finish();
        }
        // 可用余额
        txt_remainder = findViewById(R.id.txt_remainder);
        txt_remainder.setText("可用余额"+ String.format("%.2f", userinfo.remainder)+"元");
        edt_money = findViewById(R.id.edt_money);
        // 提现按钮
        Button withdrawal = findViewById(R.id.btn_withdrawal) ;
        withdrawal.setOnClickListener(this);
    }

    /**
     * Fetches the account details with the user id. Any failure is swallowed; keys are read in
     * order, so a missing alipay_name leaves all three fields null.
     */
    private void get_payfee_account() {
        String urlParameters = "action=get_user_account" + "&uid=" + userinfo.userId;
        String rt =  sql_web.link_sql(urlParameters);
        try {
            JSONObject result = new JSONObject(rt);
            alipay_name = result.getString("alipay_name");
            wxpay_name = result.getString("wxpay_name");
            pay_mode = result.getString("pay_mode");
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_withdrawal:
                // Checks run in order: empty, then format, then above the balance, then below 5.
                // The pattern accepts "12", "12." and ".5" but not "-1" or "1e3"; for example, "3"
                // with a balance of 10 gets the minimum toast.
                if(edt_money.length()==0) {
                    Util.toastMessage(this, "提现金额不能为空");
                }else if(!edt_money.getText().toString().matches("\\d+(\\.\\d*)?|\\.\\d+")){
                    Util.toastMessage(this, "请输入正确的提现金额");
                }else if(Float.parseFloat(edt_money.getText().toString())> userinfo.remainder){
                    Util.toastMessage(this, "余额不足");
                }else if(Float.parseFloat(edt_money.getText().toString())< 5){
                    Util.toastMessage(this, "提现金额最小为5元");
                }else if("alipay".equals(pay_mode) && (alipay_name != null && alipay_name.length() != 0)){
                    // 支付宝提现
                    AliPayActivity alipay_pay = new AliPayActivity(this, userinfo);
                    String status = alipay_pay.withdraw(edt_money.getText().toString(),alipay_name);
                    try {
                        JSONObject result = new JSONObject(status);
                        // The code treats Alipay code "10000" as success; otherwise sub_msg is
                        // shown.
                        if(result.getString("code").equals("10000")){
                            // The amount is sent with a leading minus, so "20" becomes amount=-20,
                            // a debit on the server.
                            String urlParameters = "action=withdraw" + "&userid=" + userinfo.userId + "&amount=-" +edt_money.getText();
                            String reply = sql_web.link_sql(urlParameters);
                            if(reply != null && !reply.isEmpty()){
                                // Both balance views are updated only when set_login_userinfo
                                // reports success; wallent.txt_remainder is the static view bound
                                // by wallent's initview.
                                if(userinfo.set_login_userinfo(reply)) {
                                    txt_remainder.setText("可用余额" + userinfo.remainder+"元");
                                    wallent.txt_remainder.setText("" + userinfo.remainder);
                                }
                            }
                            // The transfer is queried by out_biz_no, and the reply is passed to
                            // withdraw_result together with the amount and paytype "alipay".
                            String rt = alipay_pay.withdraw_query(result.getString("out_biz_no"));
                            Intent intent = new Intent(this, withdraw_result.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("result",rt);
                            bundle.putString("total_fee",edt_money.getText().toString());
                            bundle.putString("paytype","alipay");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Util.toastMessage(this, "提现失败:"+result.getString("sub_msg"));
                        }
                    }catch (Exception e) {
                        Util.toastMessage(this, "提现失败");
                    }
                }else if("wx".equals(pay_mode) && (wxpay_name != null && wxpay_name.length() != 0)){
                    // 微信提现
                    PayActivity wxpay_pay = new PayActivity(this, userinfo);
                    String status = wxpay_pay.withdraw(edt_money.getText().toString(),wxpay_name);
                    try {
                        JSONObject result = new JSONObject(status);
                        // Uses the same success rule as withdraw_result: return_code "SUCCESS" and
                        // a return_msg that is present but not a string.
                        if(result.getString("return_code").equals("SUCCESS") && !(result.get("return_msg") instanceof String)){
                            String urlParameters = "action=withdraw" + "&userid=" + userinfo.userId + "&amount=-" +edt_money.getText();
                            String reply = sql_web.link_sql(urlParameters);
                            if(reply != null && !reply.isEmpty()){
                                if(userinfo.set_login_userinfo(reply)) {
                                    txt_remainder.setText("可用余额" + userinfo.remainder + "元");
                                    wallent.txt_remainder.setText("" + userinfo.remainder);
                                }
                            }
                            // The WeChat transfer is queried by partner_trade_no and shown with
                            // paytype "wxpay".
                            String rt = wxpay_pay.withdraw_query(result.getString("partner_trade_no"));
                            Intent intent = new Intent(this, withdraw_result.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("result",rt);
                            bundle.putString("total_fee",edt_money.getText().toString());
                            bundle.putString("paytype","wxpay");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            Util.toastMessage(this, "提现失败:"+result.getString("err_code_des"));
                        }
                    }catch (Exception e) {
                        Util.toastMessage(this, "提现失败");
                    }
                }else{
                    // Reached when neither channel has both a matching pay_mode and a non-empty
                    // account name.
                    Util.toastMessage(this, "提现失败, 没有提现账户");
                }
                break;
            default:
                break;
        }
    }

}
