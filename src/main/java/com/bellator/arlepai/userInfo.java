/*
 * Screen for the signed-in user, showing the name, avatar, claim count, income and balance, and a
 * menu list that opens other screens or a share popup. update_view reads the saved UserInfoBean;
 * when the user counts as logged in, it first calls sql_login to refresh that bean from the server
 * and only then fills the views. It runs during onCreate, onStart and onResume, so one launch
 * refreshes the profile three times. ThirdUtil drives the share popup and also receives activity
 * results.
 */
package com.bellator.arlepai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.claim.suck;
import com.bellator.arlepai.coupon_act.coupon;
import com.bellator.arlepai.info.notice_Info;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.set.set;
import com.bellator.arlepai.set.showImage;
import com.bellator.arlepai.share.ThirdUtil;
import com.bellator.arlepai.wallet.wallent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class userInfo extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views are static fields that initView reassigns each time the activity is created, and
     * update_view writes them.
     */
    private static ImageView userImage;
    /**
     * Refreshed by update_view; onClick uses it to decide whether a tap on the avatar opens the
     * login screen.
     */
    private UserInfoBean userinfo;
    public static TextView username;
    private static TextView txt_num_claim,txt_income,txt_remainder;
    private GridView share_gridview;
    private RelativeLayout share_full_layout, share_item_layout;              //分享弹出界面
    private ThirdUtil thirdUtil;
    /**
     * One row per entry of AppConstant.btn_name, filled by setData.
     */
    private List<HashMap<String,Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked before the layout is inflated, and initView needs that layout.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖屏锁定
        setContentView(R.layout.activity_user_info);
        initView();
    }


    @SuppressLint("StringFormatInvalid")
    public void update_view(){
        userinfo = SaveInstance.getInstance().getUserInfo ();
        // Counted as logged out when no bean is saved, openId is null or userId is 0; placeholders
        // are shown instead of profile data.
        if (userinfo == null||userinfo.openId==null||userinfo.userId==0){
            username.setText("请登录");
            userImage.setImageBitmap (null);
            txt_num_claim.setText ("0");
            txt_income.setText ("0.00");
            txt_remainder.setText ("0.00");
        }
        else {
            // sql_login may overwrite userinfo's fields from the server reply, so it runs before
            // any of them are displayed.
            sql_login();
            username.setText (userinfo.user_name);
            userImage.setImageBitmap (Util.getbitmap (userinfo.user_logo));
            txt_num_claim.setText (userinfo.num_claim+"");
            // Two decimals in the default locale: 3.5 shows "3.50", or "3,50" in locales that use
            // a decimal comma.
            txt_income.setText (String.format(Locale.getDefault(),"%.2f",userinfo.income));
            txt_remainder.setText (String.format(Locale.getDefault(),"%.2f",userinfo.remainder));
        }
    }

    private void initView() {
        ImageButton btn_back = findViewById (R.id.btn_back);
        btn_back.setOnClickListener(this);
        userImage = findViewById(R.id.userImage);
        username = findViewById(R.id.username);

        txt_num_claim=findViewById (R.id.txt_num_claim);
        txt_income=findViewById (R.id.txt_income);
        txt_remainder=findViewById (R.id.txt_remainder);

        // The TextViews must be found before this first update_view call.
        update_view();

        userImage.setOnClickListener(this);

        init_shareview ();

        //创建ListView
        ListView listview=findViewById(R.id.lv_notice);

        //创建数据集合
        list=new ArrayList<>();
        setData();
        MyAdapter adapter=new MyAdapter(this,list, AppConstant.viewType.TYPE_0);
        listview.setAdapter(adapter);
        listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions map to screens in AppConstant.btn_name order: 0 wallet, 1 claims,
                // 2 suck, 3 coupons, 4 notices, 5 share, 6 help image, 7 settings. Any other
                // position does nothing.
                switch (position) {
                    case 0:
                        Intent wallet=new Intent(userInfo.this, wallent.class);
                        startActivity(wallet);
                        break;
                    case 1:
                        Intent user_claim=new Intent(userInfo.this, com.bellator.arlepai.claim.user_claim.class);
                        startActivity(user_claim);
                        break;
                    case 2:
                        Intent user_suck=new Intent(userInfo.this, suck.class);
                        startActivity(user_suck);
                        break;
                    case 3:
                        Intent user_coupon=new Intent(userInfo.this, coupon.class);
                        startActivity(user_coupon);
                        break;
                    case 4:
                        Intent info=new Intent(userInfo.this, notice_Info.class);
                        startActivity(info);
                        break;
                    case 5:
                        shareApp();
                        break;
                    case 6:
                        Intent protocol=new Intent(userInfo.this, showImage.class);
                        Bundle b_protol=new Bundle();
                        // showImage receives "btn" = "help" to choose what it displays.
                        b_protol.putString ("btn","help");
                        protocol.putExtras (b_protol);
                        startActivity(protocol);
                        break;
                    case 7:
                        Intent user_set=new Intent(userInfo.this, set.class);
                        startActivity(user_set);
                }
            }
        });
    }

    /**
     *  初始化分享界面
     */
    private void init_shareview() {
        TextView share_cancel = findViewById(R.id.share_cancel);
        share_full_layout = findViewById(R.id.share_full_layout);
        // Tapping the dimmed overlay or the cancel text both hide the popup through onClick.
        share_full_layout.setOnClickListener(this);
        share_cancel.setOnClickListener(this);
        share_item_layout = findViewById(R.id.share_item_layout);
        share_gridview = findViewById(R.id.share_gridview);
    }


    @Override    //返回键、分享弹出和用户头像
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.share_cancel:
                hideShareLayout();
                break;
            case R.id.share_full_layout:
                hideShareLayout ();
                break;
            case R.id.userImage://用户头像
                // A logged-in user's tap on the avatar does nothing; the test matches the one in
                // update_view.
                if (userinfo==null||userinfo.openId==null||userinfo.userId==0){
                    //未登录时跳转到登陆界面
                    Intent intent = new Intent(userInfo.this, login.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    //创建数据
    private void setData(){

        for (int i = 0; i< AppConstant.btn_name.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("name",AppConstant.btn_name[i]);
            // Every row shows its name with the same right-arrow drawable.
            hashMap.put("img2",R.drawable.right);
            list.add(hashMap);
        }
    }

    /**
     * 分享按钮
     */
    private void shareApp() {
        // A new ThirdUtil is built on every share and kept in thirdUtil, which onActivityResult
        // later uses.
        thirdUtil = new ThirdUtil(this, share_full_layout, share_item_layout, "MineFragment", getString(R.string.app_share_content), getString(R.string.company_website));

        thirdUtil.showShareLayout(share_gridview);
    }

    /**
     * 隐藏分享弹出
     */
    private void hideShareLayout(){
        // A ThirdUtil with empty strings is enough to hide the popup, and it replaces the one kept
        // in thirdUtil.
        thirdUtil = new ThirdUtil(this, share_full_layout, share_item_layout, "", "", "");

        thirdUtil.hideShareLayout();
    }

    @Override
    protected void onStart() {
        // The profile is refreshed before super.onStart, and onResume refreshes it again right
        // after.
        update_view();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume ();
        update_view();
    }

    @Override
    protected void onPause() {
        super.onPause ();
    }

    @Override
    protected void onStop() {
        super.onStop ();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
    }

    private void sql_login(){
        // The openid, nickname and unionid values are each passed through sql_web.encode before
        // going into the login request.
        String str="openid="+sql_web.encode(userinfo.openId)+"&action=login&nickname="+sql_web.encode(userinfo.user_name)+"&unionid="+sql_web.encode(userinfo.unionid);
        String res= sql_web.link_sql(str);
        // A null or empty reply leaves both the cached and the saved user info unchanged.
        if(res!=null&&!(res.isEmpty())){
            userinfo.set_login_userinfo(res);
            SaveInstance.getInstance().setUserInfo (userinfo,true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the most recent ThirdUtil, then calls onResume so update_view
        // shows any change.
        thirdUtil.onActivityResult(requestCode, resultCode, data);
        onResume();
    }

}
