/*
 * Drives a share panel. showShareLayout fills a GridView with targets from AppConstant.share_icon
 * using MyAdapter's TYPE_4 layout, shows the full-screen layout and slides the item panel in;
 * hideShareLayout slides it out and hides the full layout once the animation ends. A grid tap
 * sends the stored content and link to a WeChat, Sina Weibo or QQ sharer chosen by position. The
 * hosting screen must pass its onActivityResult here, and it is forwarded to the last QQ sharer
 * created.
 */
package com.bellator.arlepai.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThirdUtil {

    private Context context;
    private RelativeLayout share_full_layout,share_item_layout;
    private String fromWhere,shareContent,webSite;
    /**
     * Adapter rows, each with an icon key holding column 0 converted by Integer.valueOf and a name
     * key holding column 1.
     */
    private ArrayList<HashMap<String,Object>> shareList = new ArrayList<>();
    /**
     * Kept only so onActivityResult can reach the QQ sharer; each QQ tap replaces it, so results
     * go to the most recent one.
     */
    private QShare qShare;

    public ThirdUtil(Context context, RelativeLayout share_full_layout, RelativeLayout share_item_layout, String fromWhere, String shareContent, String webSite) {
        this.context = context;
        this.share_full_layout = share_full_layout;
        this.share_item_layout = share_item_layout;
        this.fromWhere = fromWhere;
        this.shareContent = shareContent;
        this.webSite = webSite;
    }

    private void shareData(){
        for(int i = 0; i< AppConstant.share_icon.length; i++){
            HashMap<String,Object> hashMap = new HashMap<>();
            hashMap.put("icon", Integer.valueOf(AppConstant.share_icon[i][0]));
            hashMap.put("name", AppConstant.share_icon[i][1]);
            shareList.add(hashMap);
        }
    }

    public void showShareLayout(GridView share_gridview){
        shareData();
        MyAdapter shareItems = new MyAdapter(context,shareList, AppConstant.viewType.TYPE_4);
        share_gridview.setAdapter(shareItems);
        share_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions follow the row order of AppConstant.share_icon. Cases 0 and 1 differ
                // only in the boolean passed to WxShare, and cases 3 and 4 only in towhere: 0 for
                // friends, 1 for the zone auto-open flag.
                switch (position){
                    case 0:
                        //微信好友分享
                        new WxShare(context).shareToWx(shareContent,webSite,false);
                        break;
                    case 1:
                        //微信朋友圈分享
                        new WxShare(context).shareToWx(shareContent, webSite,true);
                        break;
                    case 2:
                        //新浪微博分享过程
                        new SinaShare(context,shareContent).share();
                        break;
                    case 3:
                        //QQ好友
                        qShare = new QShare(context,6);
                        qShare.shareToQ(shareContent,webSite,0);
                        break;
                    case 4:
                        //QQ空间
                        qShare = new QShare(context,6);
                        qShare.shareToQ(shareContent,webSite,1);
                        break;
                    default:
                        break;
                }
            }
        });
        //设置分享UI
        share_full_layout.setVisibility(View.VISIBLE);
        Animation get_photo_layout_in_from_down = AnimationUtils.loadAnimation(context, R.anim.search_layout_in_from_down);
        share_item_layout.startAnimation(get_photo_layout_in_from_down);
    }

    public void hideShareLayout(){
        Animation get_photo_layout_out_from_up = AnimationUtils.loadAnimation(context, R.anim.search_layout_out_from_up);
        share_item_layout.startAnimation(get_photo_layout_out_from_up);
        // The listener is attached after startAnimation and still works because the animation only
        // begins on a later draw pass. Hiding in onAnimationEnd lets the slide-out be seen before
        // the panel disappears.
        get_photo_layout_out_from_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                share_full_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /*QQ分享结果回调*/
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // qShare stays null until a QQ target has been tapped; until then, results are ignored.
        if (qShare != null) {
            qShare.onActivityResult(requestCode, responseCode, data);
        }
    }
}
