/*
 * Settings screen: a portrait ListView of rows built from AppConstant.btn_set_name and shown by
 * MyAdapter with the TYPE_0 layout, plus back and logout buttons. Row taps dispatch by position to
 * the agreement viewer (showfile), showImage, show_download_Image, or an in-place cache clear.
 * Logout ends any shared Tencent session held in AppConstant and resets the saved user record
 * through SaveInstance before the screen closes.
 */
package com.bellator.arlepai.set;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.CleanMessageUtil;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class set extends AppCompatActivity implements View.OnClickListener{
    /**
     * Row data for the adapter, filled once by setData; every row has the keys name and img2, and
     * only the cache row may also have size.
     */
    private List<HashMap<String,Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_set);
        initview();
    }
    private void initview() {
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ListView listview = findViewById(R.id.lv_notice);
        list=new ArrayList<>();
        // The list must be filled before MyAdapter is built on the next line, because the adapter
        // is given this same list instance.
        setData();
        MyAdapter adapter=new MyAdapter(this,list, AppConstant.viewType.TYPE_0);
        listview.setAdapter(adapter);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Button btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions depend on the order of AppConstant.btn_set_name. Rows 0 and 1 pass one
                // of two document URLs as the filename extra, and showfile both loads that URL and
                // uses it to choose its title.
                switch (position){
                    case 0: //充值协议
                        Intent intent_1 =new Intent(set.this,showfile.class);
                        Bundle bundle_1 =new Bundle();
                        bundle_1.putString("filename",AppConstant.fileurl_wallent);
                        intent_1.putExtras(bundle_1);
                        startActivity(intent_1);
                        break;
                    case 1: //拍照服务协议
                        Intent intent_2 =new Intent(set.this,showfile.class);
                        Bundle bundle_2 =new Bundle();
                        bundle_2.putString("filename",AppConstant.fileurl_agreement);
                        intent_2.putExtras(bundle_2);
                        startActivity(intent_2);
                        break;
                    case 2:
                        Intent intent_3 =new Intent(set.this,showImage.class);
                        Bundle bundle_3 =new Bundle();
                        // showImage receives the key btn with the value us.
                        bundle_3.putString("btn","us");
                        intent_3.putExtras(bundle_3);
                        startActivity(intent_3);
                        break;
                    case 3: //下载图片
                        Intent intent_4=new Intent(set.this, show_download_Image.class);
                        startActivity(intent_4);
                        break;
                    case 4://清理缓存
                        CleanMessageUtil.clearAllCache(getApplicationContext());
                        Util.toastMessage(set.this,"缓存已清理");
                        // After clearing, only the tapped row's own view is updated, with fixed
                        // text in its R.id.blank field; the size stored in list is left as it was.
                        TextView blank= view.findViewById(R.id.blank);
                        blank.setText("0K");
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_logout:
                logout();
                finish();
                break;
            default:
                break;
        }

    }
    private  void setData(){
        for(int i=0;i< AppConstant.btn_set_name.length;i++){
            HashMap<String,Object> hashMap=new HashMap<>();
            hashMap.put("name",AppConstant.btn_set_name[i]);
            // The cache row is found by its label text, not by its index. If computing the size
            // throws, the trace is printed and the row is added without a size entry.
            if(AppConstant.btn_set_name[i].equals("清理缓存")){
                try {
                    String size= CleanMessageUtil.getTotalCacheSize(getApplicationContext());
                    hashMap.put("size",size);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            hashMap.put("img2", R.drawable.right);
            list.add(hashMap);
        }
    }

    public void logout(){
        // Setting the shared AppConstant.mTencent field to null means later users of it must
        // create a new instance; when it is already null this step does nothing.
        if(AppConstant.mTencent!=null) {
            AppConstant.mTencent.logout(this);
            AppConstant.mTencent = null;
        }
        UserInfoBean userinfo=SaveInstance.getInstance().getUserInfo();
        // The stored record is reset and saved back only when it looks logged in, meaning a
        // non-null openId and a userId other than 0; otherwise SaveInstance is left untouched.
        if(userinfo!=null&&userinfo.openId!=null&&userinfo.userId!=0){
            userinfo.reset();
            SaveInstance.getInstance().setUserInfo(userinfo,true);
        }

    }
}
