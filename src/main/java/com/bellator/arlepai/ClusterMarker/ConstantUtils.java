/*
 * Fetches items lying within a 25 km box around a point from the server and turns the JSON reply
 * into RegionItems.
 */
package com.bellator.arlepai.ClusterMarker;

import com.amap.api.maps.model.LatLng;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstantUtils {
    /**
     * This is an instance field, so every call appends to it; ClusterOverlay creates a fresh
     * ConstantUtils for each fetch.
     */
    private List<RegionItem> items=new ArrayList<> ();
    public List<RegionItem> getdata(double lat, double lng){

        double Distance=25.0;
        UserInfoBean userinfo = SaveInstance.getInstance().getUserInfo ();
        if(userinfo==null||userinfo.openId==null)
            userinfo = new UserInfoBean();
        //地球半径
        double R=6371;
        //经度
        double dlng=2* Math.asin(Math.sin(Distance/(2*R))/Math.cos(Math.PI*lat/180));
        dlng=dlng*180/Math.PI;
        //纬度
        double dlat=Distance/R;
        dlat=dlat*180/Math.PI;

        double minlat=lat-dlat;
        double maxlat=lat+dlat;
        double minlng=lng-dlng;
        double maxlng=lng+dlng;
        // The bounds go as values; the server puts them into its own query as parameters.
        String str="action=test_model&uid="+userinfo.userId+"&minlng="+minlng+"&maxlng="+maxlng+"&minlat="+minlat+"&maxlat="+maxlat;
        String res = sql_web.link_sql(str);
        try {
            // Each element needs lat, lon, image, distance, modelid and setid. If anything throws
            // while parsing, the items added so far are still returned.
            JSONArray jsonArray = new JSONArray(res);
            for (int i=0;i<jsonArray.length ();i++){
                JSONObject jsonObj = jsonArray.getJSONObject (i);

                LatLng latLng=new LatLng(jsonObj.getDouble("lat"),jsonObj.getDouble("lon"),false);

                RegionItem regionItem=new RegionItem (latLng, jsonObj.getString("image"), jsonObj.getInt("distance"),
                        jsonObj.getInt("modelid"), jsonObj.getInt("setid"));
                items.add(regionItem);
            }
        }catch (Exception e){

        }
        return items;
    }

}
