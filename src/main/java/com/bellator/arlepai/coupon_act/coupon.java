/*
 * Shows the user's coupons in two tabs, filling the first list from a query with expiration=true
 * and the second from one with expiration=false. onCreate locks portrait and opens the login
 * screen when stored user info lacks an open id or user id. initview then builds the title, back
 * button and tabs once, and both loaders start. Each loader fetches a JSON array on its own
 * thread, maps every row to name, amount, condition and validity text, and installs a TYPE_7
 * MyAdapter on the UI thread. onResume and onActivityResult reread user info and rerun only the
 * loaders.
 */
package com.bellator.arlepai.coupon_act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class coupon extends Activity implements View.OnClickListener {
    private ListView lv_1, lv_2;
    /**
     * Overwritten by both loaders, so it holds whichever adapter was installed last; lv_1 and lv_2
     * each keep their own.
     */
    private MyAdapter mAdapter;
    private UserInfoBean userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_coupon);

        userinfo = SaveInstance.getInstance().getUserInfo();
        // startActivity does not block, so userinfo may still be null when initData_1 and
        // initData_2 run; they then load nothing.
        if (userinfo == null || userinfo.openId == null || userinfo.userId == 0) {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
            userinfo = SaveInstance.getInstance().getUserInfo();
        }

        initview();
        initData_1();
        initData_2();
    }

    private void initview() {
        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText("我的优惠券");

        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setBackgroundResource(R.drawable.left);
        btn_back.setOnClickListener(this);

        // setup must precede addTab for a TabHost found by id; initview runs only from onCreate,
        // so the two tabs are added once even though the loaders rerun on every resume.
        TabHost myTabHost = findViewById(R.id.tabHost);
        myTabHost.setup();
        myTabHost.addTab(myTabHost.newTabSpec("tab1").setIndicator("可用优惠券").setContent(R.id.tab1));
        myTabHost.addTab(myTabHost.newTabSpec("tab2").setIndicator("已过期优惠券").setContent(R.id.tab2));

        lv_1 = findViewById(R.id.lv_1);
        lv_2 = findViewById(R.id.lv_2);
    }

    private void initData_1() {

        final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Thread thread = new Thread(() -> {
            if (userinfo == null)   // not logged in yet: nothing to load
                return;
            String action = "action=" + "list_coupon&userid=" + userinfo.userId + "&expiration=true";
            String res = sql_web.link_sql(action);

            try {

                // A reply that is not a JSON array throws into the empty catch; the adapter below
                // is still set, with the rows parsed before the failure, possibly none.
                JSONArray jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name_coupon", jsonObj.getString("type_coupon"));
                    // Rows with couponid 8 carry a money balance, stored as a double under
                    // available_money; other rows store an int count under num_coupon, so the
                    // adapter gets one key or the other.
                    if (jsonObj.getInt("couponid") == 8) {
                        map.put("available_money", jsonObj.getDouble("available_money"));
                    } else
                        map.put("num_coupon", jsonObj.getInt("num_coupon"));

                    if (jsonObj.getString("condition").isEmpty()) {
                        map.put("condition", "");
                    } else {
                        map.put("condition", jsonObj.getString("condition"));
                    }
                    // For example, create_time A and expired_time B give 有效日期：A - B.
                    map.put("expiration", "有效日期：" + jsonObj.getString("create_time") + " - " + jsonObj.getString("expired_time"));
                    data.add(map);

                }

            } catch (Exception e) {

            }
            // Once the reply has been parsed, the adapter is built from the finished list on the
            // UI thread.
            runOnUiThread(() -> {
                // Inside the lambda, this is the activity itself, since a lambda has no this of
                // its own.
                mAdapter = new MyAdapter(this, data, AppConstant.viewType.TYPE_7);
                lv_1.setAdapter(mAdapter);
            });
        });
        thread.start();
    }

    private void initData_2() {

        final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Thread thread = new Thread(() -> {
            if (userinfo == null)
                return;
            // Same flow as initData_1 with expiration=false, feeding lv_2 on the second tab.
            String action = "action=" + "list_coupon&userid=" + userinfo.userId + "&expiration=false";
            String res = sql_web.link_sql(action);

            try {

                JSONArray jsonArray = new JSONArray(res);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name_coupon", jsonObj.getString("type_coupon"));
                    // An expired couponid-8 row has no num_coupon; it counts as 0, like every
                    // expired card.
                    map.put("num_coupon", jsonObj.optInt("num_coupon"));

                    if (jsonObj.getString("condition").isEmpty()) {
                        map.put("condition", "");
                    } else {
                        map.put("condition", jsonObj.getString("condition"));
                    }
                    map.put("expiration", "有效日期：" + jsonObj.getString("create_time") + " - " + jsonObj.getString("expired_time"));
                    data.add(map);

                }

            } catch (Exception e) {

            }
            runOnUiThread(() -> {
                mAdapter = new MyAdapter(this, data, AppConstant.viewType.TYPE_7);
                lv_2.setAdapter(mAdapter);
            });
        });
        thread.start();
    }

    /**
     * onResume follows onCreate, so on first open each list is requested twice and shows whichever
     * run sets its adapter last; later resumes refresh both lists with the current user info.
     */
    @Override
    protected void onResume() {
        super.onResume();

        userinfo = SaveInstance.getInstance().getUserInfo();
        initData_1();
        initData_2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads both lists for any request or result code, using user info reread from the
        // session singleton.
        userinfo = SaveInstance.getInstance().getUserInfo();
        initData_1();
        initData_2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
        }
    }


}
