/*
 * Loads the signed-in user's messages in onCreate and shows them through MyAdapter, or a tips view
 * when there are none. Then, if the user has unread messages, it tells the server they are read
 * and clears the local flag.
 */
package com.bellator.arlepai.info;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's messages; opening them marks them read, which clears the unread icon. */
public class notice_Info extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_notice_info);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView tips = findViewById(R.id.tips);
        ListView lv = findViewById(R.id.lv_notice);

        UserInfoBean userinfo = SaveInstance.getInstance().getUserInfo();
        // Without a signed-in user the request still goes out, with userid 0.
        int userid = userinfo == null ? 0 : userinfo.userId;
        List<HashMap<String, Object>> mdata = new ArrayList<>();
        String res = sql_web.link_sql("action=list_message&userid=" + userid);
        try {
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                map.put("title", jsonObj.getString("title"));
                map.put("text", jsonObj.getString("text"));
                map.put("detail", jsonObj.getString("detail"));
                mdata.add(map);
            }
        } catch (Exception ignored) {
        }
        tips.setVisibility(mdata.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setAdapter(new MyAdapter(this, mdata, AppConstant.viewType.TYPE_10));

        // This runs after the list is fetched. The server's reply to read_message is not checked,
        // and the flag is cleared and saved regardless.
        if (userinfo != null && userinfo.flag_info) {
            sql_web.link_sql("action=read_message&userid=" + userid);
            userinfo.flag_info = false;
            // Saving with true writes the bean to the cache file, so the cleared flag survives a
            // restart.
            SaveInstance.getInstance().setUserInfo(userinfo, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) finish();
    }
}
