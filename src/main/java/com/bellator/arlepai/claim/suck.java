/*
 * Lists the logged-in user's 吸过来 records, fetched with a list_suck request on a background thread
 * and shown through MyAdapter. Each row gets a downloaded bitmap and labelled name, creation and
 * expiry times. The list loads from onCreate, again from onResume, and after any activity result,
 * each time reading the user from SaveInstance again, so coming back from the login screen fills
 * the list.
 */
package com.bellator.arlepai.claim;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.login.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class suck extends AppCompatActivity implements View.OnClickListener {
    private ListView lv;
    private TextView tips;
    private UserInfoBean userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_user_suck);

        userinfo= SaveInstance.getInstance().getUserInfo();
        // Without a logged-in user the login screen is started. userinfo is read again at once,
        // and onResume reads it once more when this screen comes back.
        if(userinfo==null || userinfo.openId==null||userinfo.userId==0){
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
            userinfo = SaveInstance.getInstance().getUserInfo();
        }
        initview();
        initData();
    }

    private void initview() {
        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText("我的吸过来");
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        lv = findViewById(R.id.lv_notice);
        tips=findViewById(R.id.tips);
    }
    private void initData() {
        // Rows are collected on the worker thread and handed to the adapter only once, at the end.
        final List<HashMap<String, Object>> data = new ArrayList<>();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // not logged in yet: nothing to load
                if(userinfo==null)
                    return;
                String get_sql="action=list_suck&userid="+userinfo.userId;
                String res=sql_web.link_sql(get_sql);
                try{
                    // A null or empty reply shows the tips view instead of rows.
                    if(res!=null&&res.length()>0){
                        runOnUiThread(() -> tips.setVisibility(View.GONE));  //界面只在UI线程改动
                        JSONArray jsonArray = new JSONArray(res);

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            HashMap<String, Object> map=new HashMap<>();
                            // Each image is downloaded inside this loop on the worker thread, from
                            // AppConstant.url joined with the record's image path.
                            map.put("ItemImage", Util.getbitmap(AppConstant.url+jsonObj.getString("image")));
                            map.put("setid", jsonObj.getInt("setid"));
                            map.put("storage", jsonObj.getString("storage"));
                            map.put("txt_name", "名称："+jsonObj.getString("name"));
                            map.put("txt_create", "吸过来时间：\n"+jsonObj.getString("create_time"));
                            map.put("txt_expired","到期时间：\n"+jsonObj.getString("expired_time"));
                            data.add(map);
                        }
                    }
                    else
                        runOnUiThread(() -> tips.setVisibility(View.VISIBLE));
                }catch (Exception ignored){
                }
                // This runs even after a parse error, so rows parsed before the failure are still
                // shown. With userinfo null the method returned earlier and no adapter is set.
                runOnUiThread(() -> lv.setAdapter(new MyAdapter(suck.this,data, AppConstant.viewType.TYPE_5)));
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start onCreate and then onResume both call initData, so the list is fetched
        // twice.
        userinfo=SaveInstance.getInstance().getUserInfo();
        initview();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        userinfo=SaveInstance.getInstance().getUserInfo();
        initview();
        initData();
    }
}
