package com.bellator.arlepai.UserInfo;

import com.bellator.arlepai.XApp;

/**
 * Holds the signed-in user for every screen. The first read loads the bean that UserInfoBean.save()
 * wrote, so a login outlives the process.
 */
public class SaveInstance {
    private static final SaveInstance instance = new SaveInstance();
    private UserInfoBean userInfo;

    public static SaveInstance getInstance() {
        return instance;
    }

    public UserInfoBean getUserInfo() {
        // While nothing is loaded, every call tries the file again. A file holding anything but a
        // UserInfoBean is ignored.
        if (userInfo == null) {
            Object saved = StreamUtil.restoreObject(XApp.getCacheFile() + UserInfoBean.TAG);
            if (saved instanceof UserInfoBean) userInfo = (UserInfoBean) saved;
        }
        return userInfo;
    }

    /** Keeps bean as the current user, and writes it to the cache file when save is true. */
    public void setUserInfo(UserInfoBean bean, boolean save) {
        // A null bean is not written, so the next getUserInfo loads from the cache file again.
        userInfo = bean;
        if (save && bean != null) bean.save();
    }
}
