/*
 * Shows the signed-in user's models in two tabs: models the user has claimed, and models the user
 * uploaded with their review status. onCreate locks portrait and opens the login screen when the
 * stored user info lacks an open id or user id. It then builds the tabs, binds views through
 * initview and starts the two loaders. Each loader queries the server on its own thread, turns the
 * JSON array into one map per row, and hands the finished list to a MyAdapter on the UI thread.
 * onResume and onActivityResult reread the shared user info and repeat the whole load.
 */
package com.bellator.arlepai.claim;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.login.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class user_claim extends AppCompatActivity implements View.OnClickListener{


    /**
     * lv and tips2 belong to the claimed tab, and lv_upload and tips to the uploaded tab; each
     * tips view is shown only when its reply is empty.
     */
    private ListView lv,lv_upload;
    private TextView tips,tips2;
    /**
     * Read on the worker threads as well as the UI thread, and reassigned from the session
     * singleton on every create, resume and activity result, so a loader uses whatever value is
     * current when its thread runs.
     */
    private UserInfoBean userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_user_claim);

        userinfo = SaveInstance.getInstance().getUserInfo();
        // startActivity returns at once and does not wait for login, so userinfo read again here
        // may still be null; the initData calls below then load nothing.
        if (userinfo == null || userinfo.openId == null || userinfo.userId == 0)
        {
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
            userinfo = SaveInstance.getInstance().getUserInfo();
        }

        TabHost tabHost = findViewById(R.id.tabhost);
        // setup must run before addTab when the TabHost comes from findViewById rather than from a
        // TabActivity.
        tabHost.setup();
        //添加第一个标签页
        TabHost.TabSpec page1 = tabHost.newTabSpec("tab1").setIndicator("认领的模型").setContent(R.id.tab1);
        tabHost.addTab(page1);
        //添加第二个标签页
        TabHost.TabSpec page2 = tabHost.newTabSpec("tab2").setIndicator("上传的模型").setContent(R.id.tab2);
        tabHost.addTab(page2);

        // initview must come first: the loader threads read tips, tips2, lv and lv_upload, which
        // stay null until it assigns them.
        initview();
        initData();
        initData_upload();
    }

    private void initview() {
        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText("我的模型");


        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        tips = findViewById(R.id.tips);
        tips2 = findViewById(R.id.tips2);
        lv = findViewById(R.id.lv_notice_claim);

        lv_upload = findViewById(R.id.lv_notice_upload);

    }

    private void initData() {
        // A new list per call, so loads started from onCreate and from onResume never share rows;
        // it is filled on the worker thread and read on the UI thread only after filling ends.
        final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because sql_web.link_sql does network I/O, which Android
                // forbids on the main thread; views change only on the UI thread.
                if(userinfo==null)  // not logged in yet: nothing to load
                    return;
                // For example, userid 42 gives action=userclaim&userid=42.
                String action="action="+"userclaim&userid="+userinfo.userId;
                String res=sql_web.link_sql(action);

                try {
                    // A null or empty reply shows tips2 instead; a reply such as [] is non-empty,
                    // so tips2 is hidden and the list stays empty.
                    if (res != null&&res.length()>0){
                        runOnUiThread(() -> tips2.setVisibility(View.GONE));

                        // Any parse failure or missing field drops into the empty catch, leaving
                        // the list with whatever rows were added before the failure.
                        JSONArray jsonArray= new JSONArray(res);
                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObj=jsonArray.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // The row's image path is appended to AppConstant.url and fetched here
                            // on the worker thread, one row at a time.
                            map.put("ItemImage", Util.getbitmap(AppConstant.url+jsonObj.getString("image")));
                            // setid, visible and pos stay ints for MyAdapter; the text fields
                            // already carry their labels, with both times put on a new line after
                            // their label.
                            map.put("setid", jsonObj.getInt("setid"));
                            map.put("txt_name", "名称："+jsonObj.getString("name"));
                            map.put("txt_num", "拍照次数："+jsonObj.getInt("num"));
                            map.put("txt_create", "认领时间：\n"+jsonObj.getString("claim_time"));
                            map.put("txt_expired", "到期时间：\n"+jsonObj.getString("expired_time"));
                            map.put("visible",jsonObj.getInt("visible"));
                            map.put("pos",jsonObj.getInt("pos"));
                            data.add(map);
                        }
                    }
                    else {

                        runOnUiThread(() -> tips2.setVisibility(View.VISIBLE));
                    }

                } catch (Exception e) {

                }
                // The adapter is set on the UI thread once the request and all image downloads
                // have finished, so it always sees the complete list.
                runOnUiThread(() -> lv.setAdapter(new MyAdapter(user_claim.this,data, AppConstant.viewType.TYPE_1)));
            }
        });
        thread.start();
    }

    private void initData_upload() {

        final List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                if(userinfo==null)
                    return;
                // Same flow as initData, but for uploads: tips is the empty-reply hint and
                // lv_upload the target.
                String action="action="+"list_upload&userid="+userinfo.userId;
                String res=sql_web.link_sql(action);

                try {
                    if (res != null&&res.length()>0){
                        runOnUiThread(() -> tips.setVisibility(View.GONE));

                        JSONArray jsonArray= new JSONArray(res);
                        for(int i=0;i<jsonArray.length();i++){

                            JSONObject jsonObj=jsonArray.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // ver_flag picks both image source and status text. 1 loads from
                            // AppConstant.url and reads approved; any other value loads from
                            // AppConstant.ver_url, with 0 not submitted, 2 under review, 3
                            // rejected, and anything else a status-fetch failure text.
                            if(jsonObj.getInt("ver_flag")==1){
                                map.put("ItemImage", Util.getbitmap(AppConstant.url+jsonObj.getString("image")));
                                map.put("status", "审核状态：已通过审核");
                            }else {
                                map.put("ItemImage", Util.getbitmap(AppConstant.ver_url + jsonObj.getString("image")));
                                if (jsonObj.getInt("ver_flag") == 0) {
                                    map.put("status", "审核状态：未提交审核");
                                } else if (jsonObj.getInt("ver_flag") == 2) {
                                    map.put("status", "审核状态：正在审核");
                                } else if (jsonObj.getInt("ver_flag") == 3) {
                                    map.put("status", "审核状态：未通过审核");
                                } else {
                                    map.put("status", "获取审核状态失败");
                                }
                            }
                            // id keeps the raw int, while setid here is display text, e.g. id 7
                            // gives "ID:7", unlike the int setid of the claimed list.
                            map.put("id", jsonObj.getInt("id"));
                            map.put("setid", "ID:"+jsonObj.getInt("id"));
                            map.put("txt_name", jsonObj.getString("name"));
                            map.put("txt_create", "上传时间："+jsonObj.getString("update_time"));
                            data.add(map);
                        }
                    }
                    else {

                        runOnUiThread(() -> tips.setVisibility(View.VISIBLE));
                    }

                } catch (Exception e) {

                }
                runOnUiThread(() -> lv_upload.setAdapter(new MyAdapter(user_claim.this,data, AppConstant.viewType.TYPE_11)));
            }
        });
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        userinfo = SaveInstance.getInstance().getUserInfo();
        initview();
        initData();
        initData_upload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads both lists for any request or result code.
        userinfo = SaveInstance.getInstance().getUserInfo();
        initview();
        initData();
        initData_upload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
        }
    }


}
