/*
 * Edits one claimed model's display settings, found by the setid extra: distance, rotation,
 * visibility, and whether its position follows or is set on a map. initData fetches the current
 * values on a background thread and applies them to the widgets on the UI thread with loading set,
 * so the change listeners do not send those values back. After that, each user edit is written to
 * the server as its own set_model request carrying only the changed field. Picking the map
 * position hands off to MainActivity with the setid and the model's stored coordinates.
 */
package com.bellator.arlepai.claim;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.MainActivity;
import com.bellator.arlepai.R;

import org.json.JSONObject;

public class set_claim_model extends AppCompatActivity implements View.OnClickListener {
    private RadioButton rb_v1,rb_v2,rb_pos1,rb_pos2;
    private EditText edt_distance,edt_rotay;
    private String distance,rotay,setid;
    /**
     * Coordinates loaded by initData, used to center the map when rb_pos2 is clicked. They stay 0
     * until the reply is applied.
     */
    private double lat,lon;
    private boolean loading;    //正在显示服务器的设置，不回写服务器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_set_claim_model);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        edt_distance=findViewById(R.id.edt_distance);
        edt_rotay=findViewById(R.id.edt_rotay);
        RadioGroup rbg_pos=findViewById(R.id.rbg_pos);
        RadioGroup rbg_visible=findViewById(R.id.rbg_visible);
        rb_v1=findViewById(R.id.rb_v1);
        rb_v2=findViewById(R.id.rb_v2);
        rb_pos1=findViewById(R.id.rb_pos1);
        rb_pos2=findViewById(R.id.rb_pos2);

        Bundle bundle=this.getIntent().getExtras();
        // The launching intent must carry extras with a setid.
        setid=bundle.getString("setid");

        initData(setid);
        // distance and rotay are still null here, because the reply is applied by a runnable
        // posted to the UI thread, which cannot run before onCreate returns. That runnable sets
        // both fields again.
        edt_distance.setText(distance);
        //不可写，定位
        edt_distance.setEnabled(false);
        edt_rotay.setText(rotay);

        edt_distance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An edit is saved when the field loses focus. An empty field goes back to the
                // last known value instead of being sent.
                if(!hasFocus){
                    String dis=edt_distance.getText().toString();
                    if(dis.length()==0)
                        edt_distance.setText(distance);
                    else{
                        distance=dis;
                        String set_sql="action=set_model&setid="+setid+"&distance="+dis;
                        sql_web.link_sql(set_sql);
                    }
                }
            }
        });
        edt_rotay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String rota=edt_rotay.getText().toString();
                    if(rota.length()==0)
                        edt_rotay.setText(rotay);
                    else{
                        rotay=rota;
                        String set_sql="action=set_model&setid="+setid+"&rotay="+rota;
                        sql_web.link_sql(set_sql);
                    }
                }
            }
        });
        rbg_visible.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(loading) return;
                // rb_v1 means visible and is sent as 1; any other checked id sends 0.
                char vis=(checkedId==R.id.rb_v1)?'1':'0';
                String set_sql="action=set_model&setid="+setid+"&visible="+vis;
                sql_web.link_sql(set_sql);
            }
        });
        rbg_pos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int radioCheckID) {
                if(loading) return;
                // Only the first option is written here, as pos=false. The second is handled by
                // rb_pos2's click listener, which opens the map instead.
                switch (radioCheckID) {
                    case R.id.rb_pos1:
                        String set_sql="action=set_model&setid="+setid+"&pos=false";
                        sql_web.link_sql(set_sql);
                        break;
                }
            }
        });
        rb_pos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity gets act=set_model along with this setid, centered on the
                // coordinates loaded from the server.
                Intent intent = new Intent(set_claim_model.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("act","set_model");
                bundle.putString("setid",setid);
                bundle.putDouble("map_center_lat", lat);
                bundle.putDouble("map_center_lon", lon);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    private void initData(String setid) {
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                String get_sql="action=get_model_info&setid="+setid;
                String res=sql_web.link_sql(get_sql);
                runOnUiThread(() -> {   //请求在后台，界面在UI线程更新
                    // loading is raised before the setChecked calls below, which fire the group
                    // listeners. It is cleared after the try, so a parse failure cannot leave it
                    // set.
                    loading=true;
                    try{
                        JSONObject result=new JSONObject(res);
                        distance=result.get("distance").toString();
                        rotay=result.get("rotay").toString();
                        lon=result.getDouble("lon");
                        lat=result.getDouble("lat");
                        if(result.getInt("visible")==1){
                            rb_v1.setChecked(true);
                            rb_v2.setChecked(false);
                        }
                        else{
                            rb_v1.setChecked(false);
                            rb_v2.setChecked(true);
                        }
                        // follow of 0 hides the first position option; the pos value is applied
                        // only when follow is nonzero.
                        if(result.getInt("follow")==0) {
                            rb_pos1.setVisibility(View.GONE);
                        }
                        else{
                            if(result.getInt("pos")==0) {
                                rb_pos1.setChecked(true);
                                rb_pos2.setChecked(false);
                            }
                            else{
                                rb_pos1.setChecked(false);
                                rb_pos2.setChecked(true);
                            }
                        }
                        edt_distance.setText(distance);
                        edt_rotay.setText(rotay);
                    }catch (Exception ignored){
                    }
                    loading=false;
                });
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
}
