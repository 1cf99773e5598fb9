/*
 * Holds the logged-in user's identity and account figures as public fields, and is serializable so
 * that save() can persist it through StreamUtil. set_login_userinfo overwrites the server-side
 * figures from a JSON reply. reset clears the id, names, logo and figures, but leaves login_mode,
 * location, sex, language and type_coupon as they are.
 */
package com.bellator.arlepai.UserInfo;

import com.bellator.arlepai.XApp;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoBean implements Serializable {
    public static final String TAG = "UserInfoBean";
    /**
     * A fixed serialVersionUID lets files saved earlier still deserialize after recompiling, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public int userId = 0;             //用户id
    public String user_name;           //用户昵称
    public String openId;              //openId
    public String unionid;             //unionid
    public int login_mode;            //登陆模式
    public float income;               //收益，从服务器获取
    public int num_claim;             //领取数目，从服务器获取
    public float remainder;           //余额，从服务器获取
    public boolean flag_info;          //信息标志，从服务器获取
    public String user_logo;
    public String country;
    public String province;
    public String city;
    public int sex;
    public String language;
    public String[][] type_coupon;

    public UserInfoBean() {
        // Builds a bean with every identity string null and all figures zero.
        this(null, null, null, null);
    }

    public UserInfoBean(String openId, String unionid, String user_name, String user_logo) {
        this.user_name = user_name;
        this.openId = openId;
        this.unionid = unionid;
        this.user_logo = user_logo;
        income = 0;
        num_claim = 0;
        remainder = 0;
        flag_info = false;

    }

    public void save()
    {
        // The path is the cache file value with the tag appended directly, with no separator added
        // here.
        StreamUtil.saveObject(XApp.getCacheFile() + TAG, this);
    }

    public void reset() {
        userId = 0;             //用户id
        user_name = null;           //用户昵称
        openId = null;              //openId
        user_logo = null;
        unionid = null;
        income = 0;
        num_claim = 0;
        remainder = 0;
        flag_info = false;
    }

    /**
     * Keys are read in order, so a missing or mistyped key throws partway through. For example,
     * with {"userid":5,"income":1.5} and no "remainder", userId becomes 5 and income 1.5, but the
     * method returns false.
     */
    public boolean set_login_userinfo(String strresult) {
        try {
            JSONObject jsonObject = new JSONObject(strresult);
            userId = jsonObject.getInt("userid");
            income = (float) jsonObject.getDouble("income");
            remainder = (float) jsonObject.getDouble("remainder");
            num_claim = jsonObject.getInt("num_claim");
            // Only a flag of exactly 1 sets flag_info; any other integer, such as 0 or 2, clears
            // it.
            if (jsonObject.getInt("flag") == 1)
                flag_info = true;
            else
                flag_info = false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
