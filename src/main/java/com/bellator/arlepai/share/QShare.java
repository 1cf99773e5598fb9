/*
 * Wraps the Tencent QQ SDK to share a link with a title, a summary and an image. The constructor
 * creates a Tencent instance for AppConstant.QQ_APP_ID and sets the image URL to logo.jpg under
 * AppConstant.root_url; shareToQ or shareToQZone then builds a Bundle and hands it to shareToQQ.
 * The context must be an Activity, since both share methods cast it, and the owner must forward
 * onActivityResult so the SDK can deliver the outcome.
 */
package com.bellator.arlepai.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QShare {
    private Tencent mTencent;
    private Context context;
    private String fileUrl;
    /**
     * Extra-flag bits sent as SHARE_TO_QQ_EXT_INT. shareToQ ORs into this field and keeps the
     * result, so on one instance a call with towhere 0 followed by one with 1 sends both flags.
     */
    private int mExtarFlag = 0;
    public QShare(Context context, int shareType){
        this.context = context;
        initQqLogin();
    }

    /*qq登录初始化*/
    private void initQqLogin(){
        if(mTencent == null){
            mTencent = Tencent.createInstance(AppConstant.QQ_APP_ID,context);
        }
        fileUrl=AppConstant.root_url+"logo.jpg";

    }

    /**
     * 分享到qq
     * @param shareContent 分享的内容
     * @param url 分享的链接
     * @param towhere 0代表分享到qq好友，1代表分享到qq空间
     */
    public void shareToQ(String shareContent,String url,int towhere){
        final Bundle params = new Bundle();
        switch (towhere){
            case 0:
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE
                );
                break;
            case 1:
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                break;
            // Any towhere other than 0 or 1 sends no key type and no extra flag, so only the
            // common keys below are set.
            default:

                break;
        }
        params.putString(QQShare.SHARE_TO_QQ_TITLE, context.getString(R.string.share_app_title));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, fileUrl);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,url);
        mTencent.shareToQQ((Activity) context, params, new shareListener());
    }

    /**
     * 分享到qq空间
     */
    public void shareToQZone(String shareContent,String url){
        Bundle params = new Bundle();
        // Uses plain string keys instead of the QQShare constants, and still shares through
        // shareToQQ.
        params.putString("title", context.getString(R.string.share_app_title));
        params.putString("summary", shareContent);
        params.putString("imageLocalUrl",fileUrl);
        params.putString("targetUrl", url);
        mTencent.shareToQQ((Activity) context, params, new shareListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A new listener that does nothing receives the result, so outcomes are used up without
        // any feedback to the caller.
        Tencent.onActivityResultData(requestCode, resultCode, data, new shareListener());
    }

    /*qq分享响应接口*/
    class shareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }
}
