/*
 * Runs the AR camera screen: it hosts a Unity player view, drives a startup object in the Unity
 * scene through UnitySendMessage, and gates photos behind server requests. onCreate builds the
 * views, then the intent's "act" extra picks which model mode Unity starts in and which controls
 * show. The buttons get their listeners only when the delayed handler message fires, which is also
 * when the loading animation is hidden. photo_cost checks login, then a coupon, then the balance,
 * and asks the server before take_photo hands Unity a time-stamped file name. suck_model holds the
 * current model id and names the Unity target for the height and move messages.
 */
package com.bellator.arlepai.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.VerticalSeekBar;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.MyUnityPlayer;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UnityPlayerActivity;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.coupon_act.Use_coupon;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.wallet.wallent;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Take_photo extends UnityPlayerActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Web view playing the loading gif; the handler hides it, and Take only acts once it is
     * hidden.
     */
    private WebView imageIV;
    /**
     * Filled by setData; each map holds "ItemImage" and "storage" strings and an Integer "setid".
     * The suck button treats an empty list as "no models".
     */
    private List<HashMap<String, Object>> list; //item图片
    private HorizontalListView hListView;
    private Button btn_suck;                    //吸模
    private ImageButton btn_camera_height;      //高度
    private ImageButton btn_camera_change;      //前后摄像头
    private ImageButton btn_move;               //移动模型
    private Button Btn_take;                    //拍照按钮
    private ImageView btn_picture;              //最近拍照按钮
    private ConstraintLayout bootom;
    private ConstraintLayout moveview;          //移动按钮
    private ImageButton left, right, up, down;  //移动按钮
    private UserInfoBean userinfo;

    private String imagefile;
    /**
     * Set from the intent extras or a list pick, and "" when no model is chosen; used as the
     * receiving object name for the height and move messages.
     */
    private String suck_model;                  //当前模型id

    private VerticalSeekBar verticalSeekBar = null;                             //高度调整控件

    /**
     * Starts false, so the first camera-change press sends "true" and the next sends "false".
     */
    private boolean camera_num = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_take_photo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);      //防止截屏，截取预览界面

        // The permission request runs asynchronously with empty callbacks, so view setup continues
        // without waiting for the answer.
        get_permission();
        // Read before initview because setData builds its request from userinfo.userId.
        userinfo = SaveInstance.getInstance().getUserInfo();
        initview();
        // When Util.getfile gives a non-null path, updateImage adds that file to the gallery and
        // shows it on the picture button.
        imagefile = Util.getfile(AppConstant.photopath);
        if (imagefile != null)
            updateImage(imagefile);

        // For the first seven seconds the buttons have no listeners, so taps on them do nothing.
        Message message = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(message, 7000);

        // The id goes to Unity as text; for example, userId 42 is sent as "42".
        UnityPlayer.UnitySendMessage("EasyAR_Startup", "set_userid", userinfo.userId + "");
        Bundle bundle = getIntent().getExtras();
        // Each known act loads a model in its own way: load_one_model reads the id from "setid",
        // while both preview modes read it from "id". Plain preview also hides the bottom bar.
        if(bundle!=null && "load_one_model".equals(bundle.getString("act"))){//拉去一个模型
            suck_model = bundle.getString("setid");
            UnityPlayer.UnitySendMessage("EasyAR_Startup", "load_one_model", suck_model);
            btn_move.setVisibility(View.VISIBLE);
            moveview.setVisibility(View.GONE);
            btn_camera_height.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
            bootom.setVisibility(View.VISIBLE);
        } else if(bundle!=null && "preview".equals(bundle.getString("act"))){      //预览模型
            suck_model = bundle.getString("id");
            UnityPlayer.UnitySendMessage("EasyAR_Startup", "preview_model", suck_model);
            btn_move.setVisibility(View.VISIBLE);
            moveview.setVisibility(View.GONE);
            btn_camera_height.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
            bootom.setVisibility(View.GONE);
        } else if(bundle!=null && "preview_claim".equals(bundle.getString("act"))){     //预览领取的模型
            suck_model = bundle.getString("id");
            UnityPlayer.UnitySendMessage("EasyAR_Startup", "preview_claim_model", suck_model);
            btn_move.setVisibility(View.VISIBLE);
            moveview.setVisibility(View.GONE);
            btn_camera_height.setVisibility(View.VISIBLE);
            verticalSeekBar.setVisibility(View.GONE);
            bootom.setVisibility(View.VISIBLE);
        } else{
            suck_model = "";
            if (bundle != null) {
                String jpg_id = bundle.getString("position");
                UnityPlayer.UnitySendMessage("EasyAR_Startup", "set_original", jpg_id);
                btn_move.setVisibility(View.GONE);
                moveview.setVisibility(View.GONE);
                btn_camera_height.setVisibility(View.GONE);
                verticalSeekBar.setVisibility(View.GONE);
            }
            bootom.setVisibility(View.VISIBLE);
        }
    }

    private void get_permission(){
        AndPermission.with(this)
                .permission(Permission.Group.CAMERA)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .start();
    }
    /**
     * Binds all the view fields that onCreate's mode branches use, so it has to run before them.
     */
    public void initview() {
        ImageButton btn_back;
        btn_back = this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_camera_change = this.findViewById(R.id.btn_camera_change);
        btn_move = this.findViewById(R.id.btn_move);
        moveview = this.findViewById(R.id.moveview);
        // The direction pad stays hidden until btn_move toggles it.
        moveview.setVisibility(View.GONE);
        //底部bar
        bootom = this.findViewById(R.id.constraintLayout5);
        //移动模型
        up = this.findViewById(R.id.north);
        down = this.findViewById(R.id.south);
        left = this.findViewById(R.id.west);
        right = this.findViewById(R.id.east);
        btn_camera_height = this.findViewById(R.id.btn_camera_height);

        verticalSeekBar = this.findViewById(R.id.verticalSeekBar);
        verticalSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        //自定义view
        mUnityPlayer = new MyUnityPlayer(this);
        LinearLayout u3dLayout = this.findViewById(R.id.unityViewLyaout);
        u3dLayout.addView(mUnityPlayer.getView());
        mUnityPlayer.requestFocus();

        imageIV = this.findViewById(R.id.image);
        String data = "<HTML><body style='margin: 0px;'><IMG style='width:100%;height:100%' src='file:///android_asset/find.gif'/></div></body></html>";
        imageIV.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // Consumes only ACTION_MOVE, so drags cannot scroll the gif page while other touches pass
        // through.
        imageIV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        hListView = findViewById(R.id.horizon_listview);
        // setData has to fill list before the adapter is built from it.
        setData();
        MyAdapter adapter = new MyAdapter(this, list, AppConstant.viewType.TYPE_6);
        hListView.setAdapter(adapter);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an item makes its setid the current model, loads it in Unity, closes the
                // list and shows the move and height buttons.
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // setid is stored as an Integer, so toString gives text such as "12".
                suck_model = map.get("setid").toString();
                UnityPlayer.UnitySendMessage("EasyAR_Startup", "load_one_model", map.get("setid").toString());
                hListView.setVisibility(View.GONE);
                moveview.setVisibility(View.GONE);
                btn_move.setVisibility(View.VISIBLE);
                verticalSeekBar.setVisibility(View.GONE);
                btn_camera_height.setVisibility(View.VISIBLE);
            }
        });
        hListView.setVisibility(View.GONE);

        Btn_take = this.findViewById(R.id.Take);
        btn_picture = this.findViewById(R.id.picture);
        btn_suck = this.findViewById(R.id.suck);
    }

    private void setData()                                         //设置HoriZonListview的图像
    {
        list = new ArrayList<>();
        // The server call returns the models stored for this user as a JSON array.
        String ch = "action=list_suck&userid=" + userinfo.userId;
        String res = sql_web.link_sql(ch);
        // If the reply fails to parse, for example when it is empty, list keeps only the items
        // added before the error, possibly none.
        try {
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", jsonObj.getString("image"));
                map.put("storage", jsonObj.getString("storage"));
                map.put("setid", jsonObj.getInt("setid"));
                list.add(map);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Set by is_use_coupon and read by photo_cost for the coupon request.
     */
    private int coupon_id;
    private String coupon_type;
    /**
     * Tries the photo-specific coupon first and falls back to the general one; null, "" and "null"
     * all count as no coupon. The method returns true only when the reply has both "type_coupon"
     * and "id". If "id" is missing, coupon_type may already hold the new value while false is
     * returned.
     */
    private boolean is_use_coupon(){
        boolean res_b = false;
        String res = Use_coupon.is_use_coupon_take_photo(userinfo);
        if(res == null || res.isEmpty() || res.equals("null"))
            res = Use_coupon.is_use_coupon_all(userinfo);
        if(res != null && !res.isEmpty() && !res.equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                coupon_type = jsonObject.getString("type_coupon");
                coupon_id = jsonObject.getInt("id");
                res_b = true;
            } catch (Exception ex) {
                res_b = false;
            }
        }
        return res_b;
    }
    /**
     * str is the model set id. The checks run in order: login, then coupon, then a local balance
     * of at least 0.1. For example, a remainder of 0.05 with no coupon shows the top-up message
     * and opens the wallet screen.
     */
    public void photo_cost(String str) {
        if (userinfo == null || userinfo.openId == null || userinfo.userId == 0) {
            Util.toastMessage(this, "请登录");
            Intent intent = new Intent(this, login.class);
            startActivity(intent);
        } else if(is_use_coupon()){
            // The coupon is sent as its type and id joined by an underscore; type "A" with id 7
            // gives "A_7" after the prefix.
            String temp = "action=photo&userid=" + userinfo.userId + "&setid=" + str + "&other=使用"+coupon_type +"_"+coupon_id;
            String res = sql_web.link_sql(temp);
            // The reply "false" blocks the photo, and so does "", a failed request.
            if (!res.isEmpty() && !res.equals("false"))
                take_photo();
        } else if (userinfo.remainder >= 0.1F) {                     //用余额拍照
            // Without a coupon the request has no "other" part, and the same reply rule as the
            // coupon branch decides whether the photo is taken.
            String temp = "action=photo&userid=" + userinfo.userId + "&setid=" + str;
            String res = sql_web.link_sql(temp);
            if (!res.isEmpty() && !res.equals("false"))
                take_photo();

        } else {
            Util.toastMessage(this, "余额不足，请充值");
            Intent intent = new Intent(this, wallent.class);
            startActivity(intent);
        }
    }

    /**
     * Names the file from the current time down to milliseconds in the yyyyMMdd_HHmmss_SSS
     * pattern, then sends Unity the folder and the name joined by '#'.
     */
    private void take_photo() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        imagefile = formatter.format(curDate) + ".jpg";
        UnityPlayer.UnitySendMessage("EasyAR_Startup", "take_photo", AppConstant.photopath + "#" + imagefile);
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();
        switch (view_id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.picture:
                // Unity is paused before the gallery picker opens, and onResume resumes it on
                // return.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mUnityPlayer.pause();
                startActivity(intent);
                break;
            case R.id.Take:
                // Only after the loading view is hidden does the tap ask Unity whether the model
                // is in view; nothing else happens here.
                if (imageIV.getVisibility() == View.INVISIBLE || imageIV.getVisibility() == View.GONE) {
                    UnityPlayer.UnitySendMessage("EasyAR_Startup", "Is_model_inview", "");
                }
                break;
            case R.id.suck: {
                // A user id of 0 means no login, and an empty list means no models. Otherwise each
                // press toggles the model list.
                if (userinfo.userId == 0){
                    Util.toastMessage(this, "请先登录");
                }
                else if(list.isEmpty()){
                    Util.toastMessage(this, "还没有吸过来的模型");
                }
                else {
                    if (hListView.getVisibility() == View.VISIBLE)
                        hListView.setVisibility(View.GONE);
                    else
                        hListView.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.btn_camera_height:
                // Only the VISIBLE and GONE states toggle, so INVISIBLE is left as it is.
                if (verticalSeekBar.getVisibility() == View.VISIBLE)
                    verticalSeekBar.setVisibility(View.GONE);
                else if (verticalSeekBar.getVisibility() == View.GONE)
                    verticalSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_camera_change:                                              //切换前后摄像头
                if (!camera_num) {
                    camera_num = true;
                    UnityPlayer.UnitySendMessage("EasyAR_Startup", "set_camera", "true");
                } else {
                    camera_num = false;
                    UnityPlayer.UnitySendMessage("EasyAR_Startup", "set_camera", "false");
                }
                break;
            case R.id.btn_move:
                if (moveview.getVisibility() == View.VISIBLE)
                    moveview.setVisibility(View.GONE);
                else if (moveview.getVisibility() == View.GONE)
                    moveview.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Centres the progress on the bar's midpoint: with max 100, progress 70 sends "20.0" and
     * progress 0 sends "-50.0".
     */
    private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            double p = progress - seekBar.getMax()*0.5;
            UnityPlayer.UnitySendMessage(suck_model, "move_model_height", p+"");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Turns press and release on the four direction buttons into move and stop messages for the
     * current model.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int view_id = view.getId();
        switch (view_id) {
            case R.id.north:
                // DOWN starts the motion; UP, or CANCEL when a parent takes the touch, sends "Static".
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Static");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Forward");
                }
                break;
            case R.id.south:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Static");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Back");
                }
                break;
            case R.id.west:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Static");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Left");
                }
                break;
            case R.id.east:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Static");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    UnityPlayer.UnitySendMessage(suck_model, "model_move", "Right");
                }
                break;
        }
        // Returns false so the buttons still get their normal touch handling.
        return false;
    }

    /**
     * A FileNotFoundException is only logged, and the scan broadcast and thumbnail update still
     * run.
     */
    public void updateImage(String imagefiles) {
        try {
            // Inserts the photo file into the gallery, with its path as the title.
            MediaStore.Images.Media.insertImage(this.getContentResolver(), imagefiles, imagefiles, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagefiles)));
        // Shows the photo as a round thumbnail on the picture button.
        btn_picture.setImageBitmap(Util.toRoundBitmap(Util.getLocalBitmap(imagefiles)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and onDestroy quits Unity once; other keys go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits the Unity player once the activity is destroyed.
        mUnityPlayer.quit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unity stops rendering while another screen, such as the gallery picker, is on top.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user from the singleton, so a login or balance change stored while this
        // screen was paused is seen by photo_cost.
        userinfo = SaveInstance.getInstance().getUserInfo();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mUnityPlayer.quit();
        // Removes the screenshot block set in onCreate after the player quits.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    //延时后隐藏加载动画并启用按钮
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    imageIV.setVisibility(View.GONE);
                    btn_suck.setOnClickListener(Take_photo.this);
                    btn_picture.setOnClickListener(Take_photo.this);
                    Btn_take.setOnClickListener(Take_photo.this);
                    btn_camera_height.setOnClickListener(Take_photo.this);
                    right.setOnTouchListener(Take_photo.this);
                    up.setOnTouchListener(Take_photo.this);
                    left.setOnTouchListener(Take_photo.this);
                    down.setOnTouchListener(Take_photo.this);
                    btn_camera_change.setOnClickListener(Take_photo.this);
                    btn_move.setOnClickListener(Take_photo.this);
                    break;
            }
            return false;
        }
    });
}
