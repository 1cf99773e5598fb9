/*
 * Wraps a URL in a WeChat web page message titled with the app's share title, with content as its
 * description and a drawable as thumbnail, and sends it through the API object held in
 * AppConstant.wx_api. The boolean picks the timeline scene or a chat session.
 */
package com.bellator.arlepai.share;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.R;
import com.bellator.arlepai.login.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/** Shares a web page to a WeChat chat or to the WeChat timeline; WXEntryActivity gets the result. */
public class WxShare {
    private final Context context;

    public WxShare(Context context) {
        this.context = context;
    }

    public void shareToWx(String content, String url, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getString(R.string.share_app_title);
        msg.description = content;
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_openmap_mark));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives requests sent in different milliseconds different transaction tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false return from sendReq only shows the install toast; nothing is retried.
        if (!AppConstant.wx_api.sendReq(req))
            Util.toastMessage(context, "请先安装微信");
    }
}
