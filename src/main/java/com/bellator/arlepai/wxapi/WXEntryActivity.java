/*
 * Handles callbacks that the WeChat SDK sends back to the app after a share, a login authorization
 * or a payment. onCreate and onNewIntent pass the launch intent to the shared API object, which
 * calls back onReq or onResp. After a successful share, onResp reports the share to the app's
 * server. After a successful login, a background thread trades the authorization code for an
 * openid and access token through the app's server, fetches the WeChat profile, posts it to the
 * server's login action and stores the result through SaveInstance. The userinfo field is the
 * state these steps share.
 */
package com.bellator.arlepai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * On the share path this holds the stored user; on the login path it is a new record that the
     * profile fetch fills in before it is saved.
     */
    private UserInfoBean userinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent and calls this activity's onReq or onResp.
        AppConstant.wx_api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This makes later getIntent calls return the newest intent instead of the one that first
        // created the activity.
        setIntent(intent);
        AppConstant.wx_api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Both request kinds that WeChat sends here only close the activity; any other type is
        // ignored.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    userinfo = SaveInstance.getInstance().getUserInfo();
                    // For a user id of 42 the body is
                    // "action=add_share_num&userid=42&type=wechat".
                    String body="action=add_share_num&userid="+userinfo.userId+"&type="+"wechat";
                    sql_web.link_sql(body);
                    Util.toastMessage(this,"分享成功");
                    finish();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消分享
                    Util.toastMessage(this,"分享取消");
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //登录
            switch (baseResp.errCode) {
                // The SendAuth response carries an authorization code that can be used once; the
                // code is exchanged on a separate thread because the exchange does network I/O.
                case BaseResp.ErrCode.ERR_OK:
                    //用户同意授权
                    getAccess_token(((SendAuth.Resp) baseResp).code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:  //用户取消授权
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:  //用户拒绝授权
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
        }

        // Every response type reaches this call, so canceled or denied logins also close the
        // activity. A login thread that has already started keeps running after the activity
        // finishes.
        finish();
    }

    //返回的相应通过这个接口
    private String get_info(String url) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(http.getInputStream()));
        String content = null, allContent = "";
        // readLine strips line endings, so the lines are joined with no separators; this is fine
        // for a single JSON reply.
        while ((content = bufferedReader.readLine()) != null) {
            allContent += content;
        }
        return allContent;
    }

    private void getAccess_token(final String code) {
        new Thread(() -> {
            // The app's server holds the app secret and exchanges the code with WeChat for the token.
            String body = "action=wx_access_token&code=" + sql_web.encode(code);
            try {
                String reply = sql_web.link_sql(body);
                // If openid or access_token is missing from the reply, getString throws a
                // JSONException, which goes to the catch below.
                JSONObject jsonObject = new JSONObject(reply);
                if (jsonObject != null) {
                    String openid = jsonObject.getString("openid").trim();
                    String access_token = jsonObject.getString("access_token").trim();
                    // This starts a new user record keyed only by the openid.
                    userinfo=new UserInfoBean(openid,null,null,null);
                    // This call runs on the same background thread, so the profile request and
                    // sql_login also stay off the UI thread.
                    getUserMesg(access_token, openid);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.toastMessage(this, "登录失败");
            }
        }).start();
    }


    //登录检查
    private void sql_login() {
        // Text fields are URL-encoded; sex and login_mode are numbers and are appended as they
        // are.
        String body = "openid=" + sql_web.encode(userinfo.openId) + "&action=login&nickname=" + sql_web.encode(userinfo.user_name) + "&province=" + sql_web.encode(userinfo.province)
                +"&city="+sql_web.encode(userinfo.city)+"&sex="+userinfo.sex+"&country="+sql_web.encode(userinfo.country)+"&language="+sql_web.encode(userinfo.language)+"&unionid="+sql_web.encode(userinfo.unionid)
                +"&login_mode="+userinfo.login_mode;
        String web_data = sql_web.link_sql(body);
        // The server's login reply is applied to the user before the user is saved with the flag
        // true.
        userinfo.set_login_userinfo(web_data);
        SaveInstance.getInstance().setUserInfo(userinfo,true);
    }


    private void getUserMesg(String access_token, String openid) {
        // The token and openid are appended without encoding.
        String path = AppConstant.wx_api_url + "sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        try {
            String reply = get_info(path);
            JSONObject jsonObject = new JSONObject(reply);
            if (jsonObject != null) {
                userinfo.user_name = jsonObject.getString("nickname");
                userinfo.user_logo = jsonObject.getString("headimgurl");
                // Mode 0 marks a WeChat login and is sent to the server in sql_login.
                userinfo.login_mode = 0;
                userinfo.province = jsonObject.getString("province");
                userinfo.city = jsonObject.getString("city");
                userinfo.country = jsonObject.getString("country");
                userinfo.unionid=jsonObject.getString("unionid");
                userinfo.language=jsonObject.getString("language");
                // A profile sex of 2 maps to 1; any other value maps to 0.
                if(jsonObject.getInt("sex")==2) userinfo.sex=1;
                else userinfo.sex=0;
                // This must run after the fields above are set, because the login body reads every
                // one of them.
                sql_login();
                Util.toastMessage(this, "登录成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.toastMessage(this, "登录失败");
        }
    }


    private void goToGetMsg() {
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        finish();
    }
}
