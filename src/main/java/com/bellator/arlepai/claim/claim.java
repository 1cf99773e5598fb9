/*
 * Fetches the claimable models from the server once in onCreate and turns each JSON object into a
 * display map for MyAdapter. When nothing was loaded, it shows a tips view instead.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The models that can be claimed; a row opens attribute with the row's map as extra "key".
 * attribute extends this screen and replaces its layout, so only onCreate builds the list.
 */
public class claim extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_claim);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView tips = findViewById(R.id.tips);
        ListView lv = findViewById(R.id.lv_notice);

        final List<HashMap<String, Object>> mdata = new ArrayList<>();
        // The reply is expected to be a JSON array of objects with image, id, name, num and cost.
        String res = sql_web.link_sql("action=list_claim");
        try {
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<>();
                map.put("ItemImage", jsonObj.getString("image"));
                map.put("txt_id", jsonObj.getString("id"));
                map.put("txt_name", jsonObj.getString("name"));
                // The count is turned into label text here, so the map holds display strings
                // rather than the number.
                map.put("txt_num", "已认领：" + jsonObj.getInt("num"));
                map.put("txt_cost", jsonObj.getString("cost"));
                mdata.add(map);
            }
        } catch (Exception ignored) {
        }
        tips.setVisibility(mdata.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setAdapter(new MyAdapter(this, mdata, AppConstant.viewType.TYPE_2));
        lv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, attribute.class);
            Bundle bundle = new Bundle();
            // HashMap is Serializable, so the whole row map travels in the Bundle. position is
            // used directly as an index into mdata, the list given to the adapter.
            bundle.putSerializable("key", mdata.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) finish();
    }
}
