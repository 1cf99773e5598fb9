/*
 * Displays the outcome of a withdrawal from the Bundle that withdrawal sends: the query reply
 * under "result", the requested amount under "total_fee", and the channel under "paytype".
 * onCreate binds the six text views and then calls initdata. initdata parses the reply as JSON in
 * the format of that channel and fills in the amounts, status, time and id, or shows a failure
 * toast. The back button only closes the screen.
 */
package com.bellator.arlepai.wallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellator.arlepai.R;
import com.bellator.arlepai.login.Util;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONObject;

public class withdraw_result extends AppCompatActivity implements View.OnClickListener{

    private TextView status;
    private TextView total_fee;
    private TextView service_charge;
    private TextView payment_amount;
    private TextView transfer_time;
    private TextView detail_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result);
        // 返回按钮
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        total_fee = findViewById(R.id.total_fee);
        service_charge = findViewById(R.id.service_charge);
        payment_amount = findViewById(R.id.payment_amount);
        status = findViewById(R.id.status);
        transfer_time = findViewById(R.id.transfer_time);
        detail_id = findViewById(R.id.detail_id);

        initdata();
    }

    /**
     * Only "alipay" and "wxpay" are handled; any other paytype leaves every field blank.
     */
    private void  initdata(){
        Bundle bundle = this.getIntent().getExtras();
        String rt = bundle.getString("result");
        if(bundle.getString("paytype").equals("alipay")){
           try {
              JSONObject result = new JSONObject(rt);
              // The code treats "10000" as success; any other code shows a toast with fail_reason.
              if (result.getString("code").equals("10000")) {
                  total_fee.setText(String.format(Locale.US, "%.2f", Float.valueOf(bundle.getString("total_fee"))));
                  // The payout is 99% of the requested amount; for example, "10" shows 9.90.
                  payment_amount.setText(String.format(Locale.US, "%.2f", Float.valueOf(bundle.getString("total_fee"))*0.99));
                  // The charge is computed from the rounded payout text, so the shown values add
                  // up: 10.00 - 9.90 = 0.10.
                  service_charge.setText(String.format(Locale.US, "%.2f", Float.valueOf(bundle.getString("total_fee"))-Float.valueOf(payment_amount.getText().toString())));
                  // An unrecognised status leaves the status view unchanged.
                  switch (result.getString("status")) {
                      case "SUCCESS":
                          status.setText("提现成功");
                          break;
                      case "FAIL":
                          status.setText("提现失败" + result.getString("fail_reason"));
                          break;
                      case "DEALING":
                          status.setText("处理中");
                          break;
                      case "INIT":
                          status.setText("等待处理");
                          break;
                      case "REFUND":
                          status.setText("退票");
                          break;
                      default:
                          break;
                  }
                  transfer_time.setText(result.getString("pay_date"));
                  detail_id.setText(result.getString("order_id"));
              } else {
                  Util.toastMessage(this, "查询失败:" + result.getString("fail_reason"));
              }
          } catch (Exception e) {
                  Util.toastMessage(this, "查询失败");
          }
         }else if(bundle.getString("paytype").equals("wxpay")) {
              try {
                  JSONObject result = new JSONObject(rt);
                  // Success needs return_code "SUCCESS" and a return_msg that is present but not a
                  // string. A missing return_msg throws and ends in the catch.
                  if (result.getString("return_code").equals("SUCCESS") &&  !(result.get("return_msg") instanceof String)) {
                      total_fee.setText(String.format(Locale.US, "%.2f", Float.valueOf(bundle.getString("total_fee"))));
                      // The reply gives the payout in cents; for example, 990 / 100 shows 9.90.
                      // The charge on the next line is the requested amount minus this shown
                      // value.
                      payment_amount.setText(String.format(Locale.US, "%.2f", BigDecimal.valueOf(result.getInt("payment_amount")).divide(new BigDecimal(100))));
                      service_charge.setText(String.format(Locale.US, "%.2f", Float.valueOf(bundle.getString("total_fee"))-Float.valueOf(payment_amount.getText().toString())));
                      switch (result.getString("status")) {
                          case "SUCCESS":
                              status.setText("提现成功");
                              break;
                          case "FAILED":
                              status.setText("提现失败" + result.getString("reason"));
                              break;
                          case "PROCESSING":
                              status.setText("处理中");
                              break;
                          default:
                              break;
                      }
                      // The time and detail id are shown exactly as the reply gives them.
                      transfer_time.setText(result.getString("transfer_time"));
                      detail_id.setText(result.getString("detail_id"));
                  } else {
                      Util.toastMessage(this, "查询失败:" + result.getString("err_code_des"));
                  }
              } catch (Exception e) {
                  Util.toastMessage(this, "查询失败");
            }
         }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
