/*
 * Shows a map with clustered model markers around the user's location and runs in one of two modes
 * chosen by the launching intent's "act" extra. In "set_model" mode the user places a model by
 * moving the map under a fixed center pin. In main mode it shows a notice banner, a bottom bar
 * leading to other screens, and a login prompt on first start. The marker overlay is built only
 * after both the map has loaded and the first location fix has arrived, whichever comes last. A
 * tap on a single-model cluster stores that model's id, set id, allowed distance and image, which
 * the distance panel, the "come" button and the info window then read.
 */
package com.bellator.arlepai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.bellator.arlepai.ClusterMarker.ClusterClick;
import com.bellator.arlepai.ClusterMarker.ClusterItem;
import com.bellator.arlepai.ClusterMarker.ClusterOverlay;
import com.bellator.arlepai.ClusterMarker.ClusterRender;
import com.bellator.arlepai.ClusterMarker.ConstantUtils;
import com.bellator.arlepai.ClusterMarker.RegionItem;
import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyDialog;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.camera.Take_photo;
import com.bellator.arlepai.claim.claim;
import com.bellator.arlepai.info.notice_Info;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.set.showImage;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ClusterRender, ClusterClick, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener,
        AMap.OnMapClickListener,AMap.InfoWindowAdapter
{

    private MapView mapView;
    private AMap aMap;
    /**
     * Set only in onMyLocationChange, so it stays null until the first fix arrives. Every path
     * that dereferences it either checks for null or runs only after the overlay exists.
     */
    private Location curLocation;//当前定位的位置
    /**
     * Last center passed to set_map_center; add_overly hands it to ClusterOverlay.
     */
    private LatLng MapcenterLocation;
    /**
     * Cleared by the first non-null fix so the camera is centered only once.
     */
    private boolean isFirst = true;
    private TextView distance,unit;
    private String imagename;//当前模型路径
    private LinearLayout dis_show,bottombar,notice;
    private int coupon_id;
    private Button btn_set;
    private ImageView Iv_center;
    /**
     * Zoom level used for every set_map_center call.
     */
    public static float ORGZOON = 17;
    private UserInfoBean userinfo;
    private MyDialog mDialog;
    private ImageButton info;
    private String notice_title,notice_detail;
    private TextView title,notice_name;
    private Button back;
    private String act;
    private AlertDialog di;
    private View  checkbox;
    private CheckBox cBox;
    private boolean notice_flag=true;
    /**
     * Copied from the last single-model cluster tap. model_distance is compared in meters by
     * isSuck.
     */
    private int modelid,set_modelid,model_distance;//模型的ID
    private String coupon_type;
    private String setid;
    /**
     * Fallback map center, used when the first fix reports 0,0. In set_model mode the intent
     * extras overwrite it.
     */
    private double center_lat=39.90698749, center_lon=116.39760375;
    Marker  Clickmarker;//聚合模式下，当点击某个模型时，消失
    /**
     * Set by a single-model cluster tap so the next onMapClick keeps the distance panel and info
     * window open once.
     */
    private boolean windowshow_flag=false;
    /**
     * Lets onMyLocationChange know whether it must build the overlay itself.
     */
    private boolean mapLoaded=false;
    /**
     * In dp. Used both for the cluster icon size and for the overlay's clustering radius.
     */
    private int clusterRadius = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        requestWindowFeature(this.getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // The permission request is asynchronous and its callbacks are empty, so setup continues
        // whether or not it is granted.
        get_permission();
        userinfo = SaveInstance.getInstance().getUserInfo();

        // Makes sure SaveInstance always holds a bean, so later reads of userinfo fields do not
        // hit a null object.
        if (userinfo == null || userinfo.openId == null ) {
            userinfo = new UserInfoBean();
            SaveInstance.getInstance().setUserInfo(userinfo, true);
        }

        bottombar=findViewById(R.id.bottom);
        ImageView m1 = findViewById(R.id.m1);
        ImageView m2 = findViewById(R.id.m2);
        ImageView m3= findViewById(R.id.m3);
        TextView txt1 = findViewById(R.id.txt1);
        TextView txt2 = findViewById(R.id.txt2);
        TextView txt3 = findViewById(R.id.txt3);
        m1.setOnClickListener(this);
        m2.setOnClickListener(this);
        m3.setOnClickListener(this);
        txt1.setOnClickListener(this);
        txt2.setOnClickListener(this);
        txt3.setOnClickListener(this);

        title=findViewById(R.id.title);
        info=findViewById(R.id.info);

            if(userinfo.flag_info)  info.setBackgroundResource(R.drawable.info_true);
            else info.setBackgroundResource(R.drawable.info);

        info.setOnClickListener(this);

        dis_show=findViewById(R.id.dis_show);
        distance=findViewById(R.id.distance);
        unit=findViewById(R.id.unit);
        TextView btn_come=findViewById(R.id.btn_come);
        btn_come.setOnClickListener(this);
        dis_show.setVisibility(View.GONE);

        notice=findViewById(R.id.notice);
        notice_name=findViewById(R.id.txt_title);
        ImageView img2=findViewById(R.id.img2);
        img2.setBackgroundResource(R.drawable.right);
        notice.setOnClickListener(this);

        back=findViewById(R.id.back);
        back.setOnClickListener(this);

        Button btn_setlocation=findViewById(R.id.btn_location);
        btn_setlocation.setOnClickListener(this);

        btn_set=findViewById(R.id.btn_set_pos);
        btn_set.setOnClickListener(this);
        Iv_center=findViewById(R.id.Iv_center);

        mapView =  findViewById(R.id.map);
        // MapView must receive the activity's lifecycle calls, starting with onCreate here, before
        // initview calls getMap.
        mapView.onCreate(savedInstanceState);
        initview();
    }
    /*是否有公告*/
    private void   is_notice(){

        String str="action="+"notice";
        String res= sql_web.link_sql(str);
        if(!res.isEmpty()) {
            try {

                JSONArray jsonArray =new JSONArray(res);

                for(int i=0;i<jsonArray.length();i++) {

                    final JSONObject jsonObj = jsonArray.getJSONObject(i);
                    notice_title = jsonObj.getString("title");
                    notice_detail = jsonObj.getString("detail");

                    notice_name.setText(notice_title);
                    notice.setVisibility(View.VISIBLE);
                    notice_flag=true;
                }
            } catch (Exception e) {
            }
        }
        else {
                   notice.setVisibility(View.GONE);
                   notice_flag=false;
             }
    }
    /**
     * Builds a dialog from the inflated checkbox layout, which must already exist (initview
     * creates it in main mode). Its button clears start_first and stores "1" or "0" under
     * "ischeck" in the "checkvalue" preferences, depending on the checkbox.
     */
    private AlertDialog createDialog(){
        di = new AlertDialog.Builder(this).setView(checkbox).create();
        Button btn =checkbox.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConstant.start_first=false;
                SharedPreferences pre=getSharedPreferences("checkvalue",MODE_PRIVATE);
                SharedPreferences.Editor editor=pre.edit();
                if(cBox.isChecked()){
                    editor.putString("ischeck","1");
                }
                else{
                    editor.putString("ischeck","0");
                }
                editor.apply();
                di.dismiss();
            }
        });
        return di;
    }

    private void get_permission() {

        AndPermission.with(this)
                .permission(Permission.Group.STORAGE, Permission.Group.LOCATION)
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

    private void initview()
    {
        // Listeners and map style are set up only on the first call, while the map reference is
        // still null.
        if(aMap==null){

            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);// 地图加载完成事件
            aMap.setOnMapClickListener(this);  //创建地图点击事件
            aMap.setOnMyLocationChangeListener(this);  //创建定位变化事件

            //设置是否显示文字
            aMap.showMapText(true);
            aMap.setInfoWindowAdapter(this);
            setUpMap();


        }
        Bundle bundle = getIntent().getExtras();
        // set_model mode hides the main UI, shows the center pin and the set button, and remembers
        // setid for the btn_set_pos request.
        if(bundle!=null&&bundle.getString("act").equals("set_model")){
            title.setText("设置位置");
            info.setVisibility(View.GONE);
            notice.setVisibility(View.GONE);
            bottombar.setVisibility(View.GONE);
            btn_set.setVisibility(View.VISIBLE);
            Iv_center.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            setid=bundle.getString("setid");
            center_lat=bundle.getDouble("map_center_lat");
            center_lon=bundle.getDouble("map_center_lon");

            // Only when the caller passed 0,0 and a fix is already known is the current position
            // used. Otherwise the given center is used, which may be 0,0.
            if(center_lat==0&&center_lon==0&&curLocation!=null) {
                set_map_center(new LatLng(curLocation.getLatitude(),curLocation.getLongitude()),ORGZOON);
           }
            else{
                set_map_center(new LatLng(center_lat,center_lon),ORGZOON);
            }
            act="set_model";
        }
        else{
            bottombar.setVisibility(View.VISIBLE);
            title.setText(R.string.app_name) ;
            info.setVisibility(View.VISIBLE);
            if(userinfo.flag_info)  info.setBackgroundResource(R.drawable.info_true);
            else info.setBackgroundResource(R.drawable.info);

            btn_set.setVisibility(View.GONE);
            Iv_center.setVisibility(View.GONE);
            back.setVisibility(View.GONE);
            act="main";
            is_notice();
            checkbox = LayoutInflater.from(this).inflate(R.layout.mydialog,null);
            cBox =checkbox.findViewById(R.id.checkBox);

            // start_first is cleared after the prompt is shown, so the login dialog appears at
            // most once while it stays false.
            if(AppConstant.start_first) {

                if (userinfo == null || userinfo.openId == null || userinfo.userId == 0) { //尚未登录
                    mDialog = new MyDialog(MainActivity.this);
                    initListener();
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.show();
                    AppConstant.start_first = false;
                }
            }
        }
    }

    private void initListener() {
        //允许授权
        mDialog.setCallBackListen(new MyDialog.OnCallResult() {
            @Override
            public void onCancel() {
                mDialog.cancel();

            }
        });
    }

    //显示优惠券弹窗
    private void show_coupon_dialog() {

            // Shows a full-image dialog, moved 40 px down through its window layout parameters.
            final Dialog dia = new Dialog(this, R.style.edit_AlertDialog_style);
            dia.setContentView(R.layout.activity_start_dialog);
            ImageView image = dia.findViewById(R.id.start_img);
            image.setBackgroundResource(R.drawable.start_img);
            dia.setCanceledOnTouchOutside(true);
            Window w = dia.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;   //新位置X坐标
            lp.y = 40;   //新位置Y坐标
            dia.onWindowAttributesChanged(lp);
            dia.show();

        }

    private void setUpMap(){
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Continuous-location interval in milliseconds. Each fix calls onMyLocationChange.
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationStyle(
                myLocationStyle
                        .myLocationType(5)); // 设置定位蓝点的Style
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);  //更改指南针的显示状态为显示
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomPosition(1);  //放大缩小按妞位置
        aMap.setMyLocationEnabled(true); // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        myLocationStyle.showMyLocation(true);

    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        int radius = dp2px(getApplicationContext(), clusterRadius);
        if (clusterNum == 1) {
            return ContextCompat.getDrawable(this,R.drawable.icon_openmap_mark);
        } else if (clusterNum < 5) {
            return new BitmapDrawable(getResources(), drawCircle(radius,
                    Color.argb(159, 210, 154, 6)));
        } else if (clusterNum < 10) {
            return new BitmapDrawable(getResources(), drawCircle(radius,
                    Color.argb(199, 217, 114, 0)));
        } else {
            return new BitmapDrawable(getResources(), drawCircle(radius,
                    Color.argb(235, 215, 66, 2)));
        }
    }

    /**
     * 绘制聚合中心点
     */

    private Bitmap drawCircle(int radius, int color) {
        // A full 360° arc drawn with useCenter true fills the whole square bitmap as a disc of the
        // given color.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;

    }
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 30 dp at density 1.5
        // gives 45.5, which truncates to 45.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onMapLoaded() {
        // If no fix has arrived yet, the overlay is built later by the first onMyLocationChange.
        mapLoaded=true;
        if(curLocation!=null)  //尚未定位时，首次定位后再加载模型
        add_overly(userinfo);
    }

    /**
     * Requires curLocation to be non-null. It fetches region items near the current position from
     * ConstantUtils and adds them one by one to a new overlay that uses this activity for both
     * rendering and click handling.
     */
    public void add_overly(UserInfoBean userinfo){
        List<RegionItem> items =new ConstantUtils().getdata(curLocation.getLatitude(),curLocation.getLongitude());

        ClusterOverlay clusterOverlay = new ClusterOverlay(aMap, dp2px(getApplicationContext(), clusterRadius),
                getApplicationContext(),MapcenterLocation);
        clusterOverlay.setClusterRenderer(this);
        clusterOverlay.setOnClusterClickListener(this);
        for (int i = 0; i < items.size(); i++) {
            clusterOverlay.addClusterItem(items.get(i));
        }
    }
    @Override
    public void onMapClick(LatLng latLng) {

        // A single-model tap sets Clickmarker. A cluster zoom clears it, so a map tap after a zoom
        // changes nothing here.
        if(Clickmarker!=null) {
            if (!windowshow_flag) {
                Clickmarker.hideInfoWindow();
                dis_show.setVisibility(View.GONE);
            }
            if(notice_flag)
            notice.setVisibility(View.VISIBLE);
        }
        windowshow_flag=false;

    }
    @Override
    public void onClick(View v) {

        Bundle bundle=new Bundle();
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_come:  //吸过来
                // isSuck reads the distance text that onClusterClick wrote, so this button only
                // makes sense after a single model has been selected.
                if(isSuck()){
                    if(userinfo!=null&&userinfo.openId!=null&&userinfo.userId!=0){
                        // Sends the user id with the selected model and set ids. A reply of
                        // "false" means failure, any other non-empty reply means success, and a
                        // null or empty reply is treated as no network.
                        String come_model="action="+"suck&userid="+userinfo.userId+"&modelid="+modelid+"&setid="+set_modelid;
                        String res =sql_web.link_sql(come_model);
                        if(res!=null&& !res.isEmpty()){
                            if(res.equals("false")) {
                               Util.toastMessage(this, "吸过来失败,请确认是否已经吸过来");
                            }
                            else{
                                Util.toastMessage(this, "吸过来成功");
                            }

                        }
                        else
                        Util.toastMessage(this, "吸过来失败,请确认网络是否连接");
                    }
                    else{
                        Util.toastMessage(this,"请登录");
                        intent = new Intent(MainActivity.this,userInfo.class);
                        // On return, onActivityResult calls onResume, which reloads the user info
                        // after login.
                        startActivityForResult(intent,AppConstant.LOGIN);
                    }
                }
                else{
                    Util.toastMessage(this, "已在附近，不需要吸过来");
                }

                break;
            case R.id.btn_location:  //重新设置中心点
                if(curLocation==null){ Util.toastMessage(this, "正在定位，请稍候"); break; }  //尚未定位
                set_map_center(new LatLng(curLocation.getLatitude(),curLocation.getLongitude()),ORGZOON);
                break;
            case R.id.btn_set_pos:
            {
               // The camera target is the map point under the center pin. It is sent as the model
               // position with altitude 0. The reply is not checked.
               String str="action=set_model&setid="+setid+"&lon="+aMap.getCameraPosition().target.longitude+"&lat="+aMap.getCameraPosition().target.latitude+"&alt="+0+"&pos="+true;

                sql_web.link_sql(str);
                break;
            }
            case R.id.info:
                onResume();
                intent  = new Intent(this,notice_Info.class);
                startActivity(intent);
                break;
            case R.id.m1:
            case R.id.txt1:
                intent = new Intent(this,userInfo.class);
                startActivity(intent);
                break;
            case R.id.m2:
            case R.id.txt2:
                if(curLocation==null){ Util.toastMessage(this, "正在定位，请稍候"); break; }  //尚未定位
                intent = new Intent(MainActivity.this,Take_photo.class);  //创建意图将要跳转的Activity
                bundle.putString("act","load_model");
                // Position is packed as "lat#lon#alt" in a single string extra.
                bundle.putString("position",curLocation.getLatitude()+"#"+curLocation.getLongitude()+"#"+curLocation.getAltitude());   //保存位置信息


                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.m3:
            case R.id.txt3:
                intent = new Intent(MainActivity.this,claim.class);  //创建意图将要跳转的Activity
                startActivity(intent);
                break;
            case  R.id.notice:
                intent = new Intent(MainActivity.this,showImage.class);
                bundle.putString("btn", "detail");
                bundle.putString("title", notice_title);
                bundle.putString("detail", notice_detail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 点击聚合点：单个模型时显示距离，多个时放大到该聚合范围
     */
    @Override
    public void onClusterClick(Marker marker, List<ClusterItem> clusterItems) {
       // One model outside set_model mode shows its distance panel. Otherwise, including any tap
       // in set_model mode, the camera zooms to fit the cluster's items.
       if(clusterItems.size()<=1&&!act.equals("set_model")){

          Clickmarker=marker;
          modelid= ((RegionItem)clusterItems.get(0)).getid();
          set_modelid=((RegionItem)clusterItems.get(0)).getsetid();
          model_distance=((RegionItem)clusterItems.get(0)).getDistance();
          imagename=((RegionItem)clusterItems.get(0)).getimage();
          // Safe to use curLocation here because markers exist only after add_overly, which runs
          // after a fix.
          float dt=getdistance(((RegionItem)clusterItems.get(0)).getPosition(),new LatLng(curLocation.getLatitude(),curLocation.getLongitude()));
          if(dt<1000){
              distance.setText(""+dt);
              unit.setText("米");
          }
          else{
              // Kilometers with two decimals, e.g. dt 1234.5 gives Math.round(123.45) = 123, so
              // 1.23.
              distance.setText(""+(Math.round(dt/10.0)/100.0));
              unit.setText("公里");
          }

          dis_show.setVisibility(View.VISIBLE);
          notice.setVisibility(View.GONE);
          windowshow_flag=true;
        }
        else
        {

                marker.setInfoWindowEnable(false);
                dis_show.setVisibility(View.GONE);
                notice.setVisibility(View.GONE);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (ClusterItem clusterItem : clusterItems) {
                    builder.include(clusterItem.getPosition());
                }
                LatLngBounds latLngBounds = builder.build();
                // Padding 0 fits the bounds exactly to the map edges. Clearing Clickmarker stops
                // the next map tap from touching a marker that no longer represents one model.
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                Clickmarker=null;

        }
    }

    private float getdistance(LatLng latlng1,LatLng latlng2){
         float dis=AMapUtils.calculateLineDistance(latlng1, latlng2);
         // Rounds the straight-line distance in meters to two decimals, half-up.
         return new BigDecimal(dis).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // A new view is inflated on every call. It shows the image of the last selected model,
        // taken from imagename.
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }
    public void render(Marker marker, View view) {

        ImageView imageView = view.findViewById(R.id.icon);
        // The bitmap is fetched from AppConstant.url plus the stored image name while the window
        // is being built.
        imageView.setImageBitmap(Util.getbitmap( AppConstant.url + imagename) );
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared user info so changes made on other screens, such as login or read
        // notices, show up. The icon is refreshed only for a logged-in user.
        userinfo = SaveInstance.getInstance().getUserInfo();
        if(userinfo!=null&&userinfo.openId!=null&&userinfo.userId!=0){
            if(userinfo.flag_info)  info.setBackgroundResource(R.drawable.info_true);
            else info.setBackgroundResource(R.drawable.info);}
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels the login dialog so it does not outlive the activity's window.
        if (mDialog != null){
            mDialog.cancel();
            mDialog = null;
        }

    }

    @Override
    public void onMyLocationChange(Location location) {


           if(location != null) {
               if(isFirst){
                   isFirst=false;
                   // A 0,0 fix is replaced by the fallback center for the camera, but curLocation
                   // still stores the reported fix.
                   if(location.getLatitude()==0&&location.getLongitude()==0)      //坐标为零
                   {set_map_center(new LatLng(center_lat,center_lon), ORGZOON);
                   }else {
                       set_map_center(new LatLng(location.getLatitude(), location.getLongitude()), ORGZOON);
                   }
                   // Must be set before add_overly, which reads curLocation for the item query.
                   curLocation=location;
                   if(mapLoaded) add_overly(userinfo);
               }

             curLocation=location;    //将当前位置信息赋值给curLocation
           }

    }

    private void set_map_center(LatLng latlng_center, float zoon){

        MapcenterLocation=latlng_center;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng_center,zoon));

    }
    private boolean isSuck(){
        // True when the model's allowed distance is smaller than the displayed distance, i.e. the
        // user is out of range. Kilometer text is scaled by 1000 so both sides are in meters.
        if(unit.getText().toString().equals("米"))
        return model_distance < Double.parseDouble(distance.getText().toString());
        else
            return model_distance < (Double.parseDouble(distance.getText().toString())*1000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        onResume();

    }
}
