/*
 * Holds app-wide constants and a little shared state: server addresses built from root_url, menu
 * labels whose order other screens rely on, the QQ and WeChat app ids, and the two SDK handles
 * that login and payment code reach statically.
 */
package com.bellator.arlepai.Common;

import android.os.Environment;

import com.bellator.arlepai.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * Values shared by every screen. root_url (the app's server) and wx_api_url (the WeChat open API)
 * are settings: the JVM system properties arlepai.root_url and arlepai.wx_api override the hosts.
 */
public class AppConstant {
    public static boolean start_first = true;           //本次启动是否还未提示登录
    public static final int LOGIN = 1;                  //登录的请求码

    /**
     * The system property is read once, when the class is first loaded. Setting it later changes
     * nothing, and url, ver_url and both agreement paths are built from this value at that same
     * moment.
     */
    public static final String root_url = System.getProperty("arlepai.root_url",
            "http://www.sample-host.example/offline_package/test_model/");
    public static final String wx_api_url = System.getProperty("arlepai.wx_api", "https://api.weixin.qq.com/");
    public static final String url = root_url + "model/";               //已审核模型图片
    public static final String ver_url = root_url + "upload/";          //待审核模型图片
    public static final String fileurl_wallent = root_url + "wallet_agreement.txt";
    public static final String fileurl_agreement = root_url + "photo_agreement.txt";
    public static final String photopath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/ARlepai/";

    /**
     * Passed to MyAdapter with each list: the claim list passes TYPE_2, the login list TYPE_3 and
     * the message list TYPE_10, each with the map keys that its rows read.
     */
    public enum viewType { TYPE_0, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9, TYPE_10, TYPE_11 }

    //"我的"菜单，顺序与userInfo中的switch一致
    public static final String[] btn_name = {"我的钱包", "我的模型", "我的吸过来", "优惠券", "消息", "分享", "使用帮助", "设置"};
    //设置菜单，顺序与set中的switch一致
    public static final String[] btn_set_name = {"充值协议", "拍照服务协议", "关于我们", "下载图片", "清理缓存"};
    //认领说明，第一行由attribute改写为认领费
    public static final String[] str = {"认领费", "认领后可设置模型的位置、朝向与是否可见", "他人用你的模型拍照，你获得收益", "认领有效期一年"};
    //分享目标，顺序与ThirdUtil中的switch一致
    public static final String[][] share_icon = {
            {String.valueOf(R.drawable.share_wechat), "微信好友"},
            {String.valueOf(R.drawable.share_wxcircle), "朋友圈"},
            {String.valueOf(R.drawable.share_weibo), "新浪微博"},
            {String.valueOf(R.drawable.share_qq), "QQ好友"},
            {String.valueOf(R.drawable.share_qzone), "QQ空间"},
    };

    /**
     * Used by login.qq_login to create the Tencent instance that is kept in mTencent.
     */
    public static final String QQ_APP_ID = "1106000000";
    public static final String WX_APP_ID = "wxa0b1c2d3e4f50617";

    public static Tencent mTencent;     //QQ登录后的实例，退出登录时注销
    public static IWXAPI wx_api;        //XApp启动时创建并注册
}
