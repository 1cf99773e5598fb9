/*
 * Offers two sign-in rows. WeChat sends an auth request and leaves the rest to another screen, so
 * onResume closes this one once a saved user appears. QQ runs in two steps through the shared
 * userinfo field: loginListener stores the token and starts a profile request, then infoListener
 * fills the bean, registers it with the server and saves it. Both paths end with RESULT_OK and
 * finish.
 */
package com.bellator.arlepai.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Login with WeChat (an auth request through wx_api; WXEntryActivity receives the code and saves
 * the user) or QQ (the Tencent instance is kept in AppConstant.mTencent for logout). The screen
 * closes once a user is saved.
 */
public class login extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created by loginListener and completed by infoListener. It stays null until a QQ login
     * answers.
     */
    private UserInfoBean userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        List<HashMap<String, Object>> list = new ArrayList<>();
        String[] names = {"微信登录", "QQ登录"};
        int[] icons = {R.drawable.share_wechat, R.drawable.share_qq};
        // Row order matters: the click handler treats position 0 as WeChat and any other position
        // as QQ.
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Img", icons[i]);
            map.put("detail", names[i]);
            list.add(map);
        }
        ListView listview = findViewById(R.id.lv_notice);
        listview.setAdapter(new MyAdapter(this, list, AppConstant.viewType.TYPE_3));
        listview.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) wx_login();
            else qq_login();
        });
    }

    private void wx_login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back with its response, so the receiving screen can tell this
        // request's answer apart.
        req.state = "arlepai_login";
        // wx_api must already be created. A false return from sendReq is taken to mean WeChat is
        // not installed.
        if (!AppConstant.wx_api.sendReq(req))
            Util.toastMessage(this, "请先安装微信");
    }

    private void qq_login() {
        // A new instance is made on each attempt and replaces any earlier one in mTencent.
        AppConstant.mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, getApplicationContext());
        AppConstant.mTencent.login(this, "all", loginListener);
    }

    /** QQ sign-in answer: keeps the token, then asks QQ for the user's profile. */
    private final IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;
                String openid = json.getString("openid");
                AppConstant.mTencent.setOpenId(openid);
                // The openid and token must be set before getQQToken below, which carries them to
                // the profile request. A missing expires_in becomes an empty string.
                AppConstant.mTencent.setAccessToken(json.getString("access_token"), json.optString("expires_in"));
                userinfo = new UserInfoBean(openid, null, null, null);
                new UserInfo(login.this, AppConstant.mTencent.getQQToken()).getUserInfo(infoListener);
            } catch (Exception e) {
                Util.toastMessage(login.this, "登录失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            Util.toastMessage(login.this, "登录失败:" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            Util.toastMessage(login.this, "登录取消");
        }
    };

    /** QQ profile answer: signs the user in on the server and saves them. */
    private final IUiListener infoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            // optString turns absent profile fields into empty strings, so the server gets empty
            // values rather than a failure.
            userinfo.user_name = json.optString("nickname");
            userinfo.user_logo = json.optString("figureurl_qq_2");
            userinfo.login_mode = 1;
            userinfo.province = json.optString("province");
            userinfo.city = json.optString("city");
            // For example, gender "女" stores 1, and any other value or a missing field stores 0.
            userinfo.sex = "女".equals(json.optString("gender")) ? 1 : 0;
            String body = "openid=" + sql_web.encode(userinfo.openId) + "&action=login&nickname=" + sql_web.encode(userinfo.user_name)
                    + "&province=" + sql_web.encode(userinfo.province) + "&city=" + sql_web.encode(userinfo.city) + "&sex=" + userinfo.sex
                    + "&unionid=" + sql_web.encode(userinfo.unionid) + "&login_mode=" + userinfo.login_mode;
            // set_login_userinfo reads the server's reply into the bean. Only on success is the
            // user saved and the screen closed with RESULT_OK.
            if (userinfo.set_login_userinfo(sql_web.link_sql(body))) {
                SaveInstance.getInstance().setUserInfo(userinfo, true);
                Util.toastMessage(login.this, "登录成功");
                setResult(RESULT_OK);
                finish();
            } else {
                Util.toastMessage(login.this, "登录失败");
            }
        }

        @Override
        public void onError(UiError uiError) {
            Util.toastMessage(login.this, "获取QQ信息失败");
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands QQ's activity result to the Tencent SDK, which then calls loginListener. Without
        // this call the QQ flow never completes.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    /** Back from WeChat: WXEntryActivity has saved the user, so this screen is done. */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfoBean saved = SaveInstance.getInstance().getUserInfo();
        // onResume also runs when the screen first opens, so a user already saved with an openId
        // and a nonzero userId closes it at once.
        if (saved != null && saved.openId != null && saved.userId != 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) finish();
    }
}
