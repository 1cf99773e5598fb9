// Stand-in for the QQ open SDK's UserInfo (not served by any registry): fetches the signed-in user's
// profile from the QQ open API (base URL: system property arlepai.qq_api) and answers the listener on
// the calling thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        final Object[] answer = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                String url = System.getProperty("arlepai.qq_api", "https://graph.qq.com/") + "user/get_user_info?access_token="
                        + URLEncoder.encode(String.valueOf(token.getAccessToken()), "UTF-8") + "&oauth_consumer_key="
                        + token.getAppId() + "&openid=" + URLEncoder.encode(String.valueOf(token.getOpenId()), "UTF-8");
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                http.setConnectTimeout(8000);
                http.setReadTimeout(8000);
                try (InputStream in = http.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    answer[0] = new JSONObject(out.toString("UTF-8"));
                }
            } catch (Exception e) {
                answer[0] = e;
            }
        });
        thread.start();
        try {
            // Blocks the calling thread until the request ends, for up to 8 s to connect plus 8 s
            // for each read, whereas the QQ SDK's getUserInfo returns at once and answers the
            // listener later.
            thread.join();
        } catch (InterruptedException e) {
            answer[0] = e;
        }
        if (answer[0] instanceof JSONObject && ((JSONObject) answer[0]).optInt("ret", -1) == 0) {
            listener.onComplete(answer[0]);
        } else if (answer[0] instanceof JSONObject) {
            listener.onError(new UiError(((JSONObject) answer[0]).optInt("ret", -1), ((JSONObject) answer[0]).optString("msg"), null));
        } else {
            listener.onError(new UiError(-2, "network", String.valueOf(answer[0])));
        }
    }
}
