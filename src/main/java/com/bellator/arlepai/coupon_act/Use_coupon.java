/*
 * Static helpers that each send one coupon query for a user to the server through sql_web.link_sql
 * and return the raw reply. A null, empty or literal "null" reply becomes an empty string, so
 * callers only need to test for "".
 */
package com.bellator.arlepai.coupon_act;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.UserInfoBean;

public class Use_coupon {

    public static String is_use_coupon_all(UserInfoBean userInfoBean) {
        String action = "action=" + "Is_use_coupon_all&userid=" + userInfoBean.userId;
        String res = sql_web.link_sql(action);

        if (res == null || res.isEmpty() || res.equals("null")) {
            res = "";
        }
        return res;
    }

    public static String is_use_coupon_claim(String amount, UserInfoBean userInfoBean) {
        // amount is appended unchanged, e.g. amount "30" and user 5 give
        // action=Is_use_coupon_claim&userid=5&cost=30; every helper dereferences userInfoBean, so
        // it must not be null.
        String action = "action=" + "Is_use_coupon_claim&userid=" + userInfoBean.userId + "&cost=" + amount;
        String res = sql_web.link_sql(action);

        if (res == null || res.isEmpty() || res.equals("null")) {
            res = "";
        }
        return res;
    }

    public static String is_use_coupon_suck(UserInfoBean userInfoBean) {
        String action = "action=" + "Is_use_coupon_suck&userid=" + userInfoBean.userId;
        String res = sql_web.link_sql(action);

        if (res == null || res.isEmpty() || res.equals("null")) {
            res = "";
        }
        return res;
    }

    public static String is_use_coupon_take_photo(UserInfoBean userInfoBean) {
        String action = "action=" + "Is_use_coupon_take_photo&userid=" + userInfoBean.userId;
        String res = sql_web.link_sql(action);

        if (res == null || res.isEmpty() || res.equals("null")) {
            res = "";
        }
        return res;
    }

}
