/*
 * Renders rows from a list of key-value maps into one of twelve row layouts, picked by a view type
 * fixed when the adapter is built. Each type reads its own set of keys and fills the matching
 * widgets. Several types also wire a row button to launch another screen, and they pass the id
 * shown in that row through a Bundle. The private holder classes only group the widgets found
 * during a single getView call.
 */
package com.bellator.arlepai.Common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellator.arlepai.R;
import com.bellator.arlepai.camera.Take_photo;
import com.bellator.arlepai.claim.set_claim_model;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.set.showImage;

import java.util.HashMap;
import java.util.List;

/**
 * Every row uses the same layout, because getView switches on the one type stored at construction
 * rather than on the position.
 */
public class MyAdapter extends BaseAdapter {
    /**
     * Holds one map per row, and the keys each map needs depend on the type. The caller's list
     * reference is kept as is, so later edits to that list appear on the next redraw.
     */
    private List<HashMap<String, Object>> mDatas;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Stays fixed for the adapter's lifetime and decides both the layout and the map keys read for
     * every row.
     */
    private AppConstant.viewType type;

    /**
     * The context is kept so that the row button listeners can call startActivity; the inflater is
     * created from the same context.
     */
    public MyAdapter(Context ctx, List<HashMap<String, Object>> data,
                     AppConstant.viewType type) {
        context=ctx;
        this.mInflater = LayoutInflater.from(ctx);
        mDatas = data;
        this.type = type;
    }

    public int getCount() {
        // Row count is the list size, so an empty list shows no rows.
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The id is just the position, so it does not follow an item when the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each case inflates a fresh row and ignores any recycled convertView. It calls toString on
     * the required map values, so a missing key throws NullPointerException. A type with no case
     * returns convertView exactly as it was passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (type) {
            case TYPE_0: {
                convertView = mInflater.inflate(R.layout.item, parent, false);
                HashMap<String, Object> map0 = mDatas.get(position);
                ViewHold0 holder0 = new ViewHold0();
                holder0.img1 = convertView.findViewById(R.id.Img);
                holder0.tv = convertView.findViewById(R.id.txt_title);
                holder0.blank = convertView.findViewById(R.id.blank);
                holder0.img2 = convertView.findViewById(R.id.img2);
                // In this layout the leading image is always hidden and only the trailing img2
                // icon is shown.
                holder0.img1.setVisibility(View.GONE);
                holder0.tv.setText(map0.get("name").toString());
                // The "size" key is optional; when it is absent, the blank text view is removed
                // from the layout instead of being left empty.
                if(map0.get("size")!=null)
                    holder0.blank.setText(map0.get("size").toString());
                else
                    holder0.blank.setVisibility(View.GONE);
                // The value under "img2" must be an Integer resource id. A null value fails when
                // it is unboxed, and any other type fails the cast.
                holder0.img2.setBackgroundResource((Integer) map0.get("img2"));
                break;
            }
            case TYPE_1: {
                convertView = mInflater.inflate(R.layout.item_claim_my, parent, false);
                HashMap<String, Object> map = mDatas.get(position);
                ViewHolder holder = new ViewHolder();
                holder.Img = convertView.findViewById(R.id.Img);
                holder.tv_id = convertView.findViewById(R.id.tv_id);
                holder.tv_name = convertView.findViewById(R.id.txt_title);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                holder.tv_create = convertView.findViewById(R.id.tv_create);
                holder.tv_expired = convertView.findViewById(R.id.tv_expired);
                holder.btn_set_model = convertView.findViewById(R.id.btn_set_model);
                // Here "ItemImage" must already hold a decoded Bitmap, unlike TYPE_2, TYPE_6 and
                // TYPE_8, where it holds a path that is fetched.
                holder.Img.setImageBitmap((Bitmap) map.get("ItemImage"));
                holder.tv_id.setText(map.get("setid").toString());
                holder.tv_name.setText(map.get("txt_name").toString());
                holder.tv_num.setText(map.get("txt_num").toString());
                holder.tv_create.setText(map.get("txt_create").toString());
                holder.tv_expired.setText(map.get("txt_expired").toString());
                holder.btn_set_model.setText("设置");
                // The listener reads the id back from the row's tv_id text rather than from the
                // map, so it passes whatever "setid" value was displayed.
                holder.btn_set_model.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(context, set_claim_model.class);
                    Bundle bundle = new Bundle();                     //创建Bundle对象
                    bundle.putString("setid", holder.tv_id.getText().toString());           //装入数据
                    intent.putExtras(bundle);               //把Bundle塞入Intent里面
                    context.startActivity(intent);
                });
                break;
            }
            case TYPE_2: {
                convertView = mInflater.inflate(R.layout.item_claim, parent, false);
                HashMap<String, Object> map2 = mDatas.get(position);
                ViewHolder2 holder2 = new ViewHolder2();
                holder2.Img = convertView.findViewById(R.id.ItemImage);
                holder2.txt_id=convertView.findViewById(R.id.txt_id);
                holder2.txt_name = convertView.findViewById(R.id.txt_title);
                holder2.txt_num = convertView.findViewById(R.id.txt_num);
                holder2.txt_cost = convertView.findViewById(R.id.txt_cost);
                holder2.txt_preview = convertView.findViewById(R.id.txt_preview);

                // "ItemImage" is treated as a path appended to AppConstant.url. The image is
                // fetched through Util.getbitmap while the row is being built, every time the row
                // is drawn.
                holder2.Img.setImageBitmap(Util.getbitmap(AppConstant.url + map2.get("ItemImage")));
                holder2.txt_id.setText(map2.get("txt_id").toString());
                holder2.txt_name.setText( map2.get("txt_name").toString());
                holder2.txt_num.setText(map2.get("txt_num").toString());
                holder2.txt_cost.setText( map2.get("txt_cost").toString());

                holder2.txt_preview.setText("AR效果");
                // Opens Take_photo with act "preview_claim" and this row's displayed id.
                holder2.txt_preview.setOnClickListener(v ->
                {
                    Intent intent = new Intent(context, Take_photo.class);
                    Bundle b = new Bundle();
                    b.putString("act","preview_claim");
                    b.putString("id" ,holder2.txt_id.getText().toString());
                    intent.putExtras(b);
                    context.startActivity(intent);
                });
                break;
            }
            case TYPE_3: {
                convertView = mInflater.inflate(R.layout.item_login, parent, false);
                HashMap<String, Object> map3 = mDatas.get(position);
                ViewHolder3 holder3 = new ViewHolder3();
                holder3.Img = convertView.findViewById(R.id.Img);
                holder3.txt_detail = convertView.findViewById(R.id.txt_detail);

                // "Img" must be an Integer drawable or resource id, and it is set as the
                // background rather than as the image content.
                holder3.Img.setBackgroundResource((Integer) map3.get("Img"));
                holder3.txt_detail.setText(map3.get("detail").toString());
                break;
            }
            case TYPE_4: {
                convertView = mInflater.inflate(R.layout.share_list_items, parent, false);
                HashMap<String, Object> share_app = mDatas.get(position);
                // Reuses the two-field holder from TYPE_3 with the share layout; the icon comes
                // from "icon" and the label from "name".
                ViewHolder3 holder3 = new ViewHolder3();
                holder3.Img = convertView.findViewById(R.id.Img);
                holder3.txt_detail = convertView.findViewById(R.id.share_app_text);

                holder3.Img.setBackgroundResource((Integer) share_app.get("icon"));
                holder3.txt_detail.setText(share_app.get("name").toString());
                break;
            }
            case TYPE_5: {
                // Uses the same layout as TYPE_1. tv_num is hidden but still filled from
                // "storage", and the button opens Take_photo with act "load_one_model" and the
                // row's setid.
                convertView = mInflater.inflate(R.layout.item_claim_my, parent, false);
                HashMap<String, Object> map5 = mDatas.get(position);
                ViewHolder holder = new ViewHolder();
                holder.Img = convertView.findViewById(R.id.Img);
                holder.tv_id = convertView.findViewById(R.id.tv_id);
                holder.tv_name = convertView.findViewById(R.id.txt_title);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                holder.tv_num.setVisibility(View.GONE);
                holder.tv_create = convertView.findViewById(R.id.tv_create);
                holder.tv_expired = convertView.findViewById(R.id.tv_expired);
                holder.btn_set_model = convertView.findViewById(R.id.btn_set_model);
                holder.Img.setImageBitmap((Bitmap) map5.get("ItemImage"));
                holder.tv_id.setText(map5.get("setid").toString());
                holder.tv_name.setText(map5.get("txt_name").toString());
                holder.tv_num.setText(map5.get("storage").toString());
                holder.tv_create.setText(map5.get("txt_create").toString());
                holder.tv_expired.setText(map5.get("txt_expired").toString());
                holder.btn_set_model.setText("去拍照");
                holder.btn_set_model.setOnClickListener(v -> {
                    Intent intent = new Intent(context, Take_photo.class);
                    Bundle bundle = new Bundle();                     //创建Bundle对象
                    bundle.putString("act", "load_one_model");
                    bundle.putString("setid", holder.tv_id.getText().toString());           //装入数据
                    intent.putExtras(bundle);               //把Bundle塞入Intent里面
                    context.startActivity(intent);
                });
                break;
            }
            case TYPE_6: {
                convertView = mInflater.inflate(R.layout.item_suck, parent, false);
                HashMap<String, Object> map6 = mDatas.get(position);
                ViewHolder3 holder6 = new ViewHolder3();
                holder6.Img = convertView.findViewById(R.id.Img);
                holder6.txt_detail = convertView.findViewById(R.id.setid);

                // Fetches the image from AppConstant.url plus the map path, as TYPE_2 does, and
                // shows "setid" beneath it.
                holder6.Img.setImageBitmap(Util.getbitmap(AppConstant.url + map6.get("ItemImage")));
                holder6.txt_detail.setText(map6.get("setid").toString());
                break;
            }
            case TYPE_7: {
                convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
                HashMap<String, Object> map7 = mDatas.get(position);
                ViewHolder4 holder4 = new ViewHolder4();
                holder4.name_coupon = convertView.findViewById(R.id.name);
                holder4.num_coupon = convertView.findViewById(R.id.num);
                holder4.condition = convertView.findViewById(R.id.condition);
                holder4.expiration = convertView.findViewById(R.id.expiration);

                holder4.name_coupon.setText(map7.get("name_coupon").toString());
                // When "num_coupon" is present, the value "0" greys the coupon card with
                // 0xffc0c0c0 and relabels txt, and any other value, such as "3", is shown as the
                // count. When the key is absent, "available_money" is shown and txt is relabelled
                // with a currency unit.
                if (map7.get("num_coupon") != null) {
                    if(map7.get("num_coupon").toString().equals("0")){
                        convertView.findViewById(R.id.couponview).setBackgroundColor(0xffc0c0c0);
                        TextView txt = convertView.findViewById(R.id.txt);
                        txt.setText("已过期");
                    }else{
                        holder4.num_coupon.setText(map7.get("num_coupon").toString());
                    }
                }
                else{
                    holder4.num_coupon.setText(map7.get("available_money").toString());
                    TextView txt=convertView.findViewById(R.id.txt);
                    txt.setText("元");
                }
                holder4.condition.setText(map7.get("condition").toString());
                holder4.expiration.setText(map7.get("expiration").toString());
                break;
            }
            case TYPE_8: {
                // This layout has no count or preview fields, so only the image, id, name and cost
                // are looked up and filled.
                convertView = mInflater.inflate(R.layout.attribute_image, parent, false);
                HashMap<String, Object> map8 = mDatas.get(position);
                ViewHolder2 holder2 = new ViewHolder2();
                holder2.Img = convertView.findViewById(R.id.ItemImage);
                holder2.txt_id=convertView.findViewById(R.id.txt_id);
                holder2.txt_name = convertView.findViewById(R.id.txt_title);
                holder2.txt_cost = convertView.findViewById(R.id.txt_cost);

                holder2.Img.setImageBitmap(Util.getbitmap(AppConstant.url + map8.get("ItemImage")));
                holder2.txt_id.setText(map8.get("txt_id").toString());
                holder2.txt_name.setText( map8.get("txt_name").toString());
                holder2.txt_cost.setText( map8.get("txt_cost").toString());
                break;
            }
            case TYPE_9: {
                convertView = mInflater.inflate(R.layout.item_claim_attribute, parent, false);
                HashMap<String, Object> map9 = mDatas.get(position);
                ViewHolder5 holder5 = new ViewHolder5();
                holder5.img1 = convertView.findViewById(R.id.Img);
                holder5.tv = convertView.findViewById(R.id.txt_title);
                holder5.btn_charge = convertView.findViewById(R.id.btn_charge);
                holder5.img2 = convertView.findViewById(R.id.img2);
                holder5.img1.setBackgroundResource((Integer) map9.get("img1"));
                holder5.tv.setText(map9.get("name").toString());
                // The value is compared as an object with equals, so only the String "1" shows the
                // charge button and hides img2. An Integer 1 falls to the else branch, and a
                // missing "showbutton" key throws NullPointerException.
                if (map9.get("showbutton").equals("1")) {
                    holder5.img2.setVisibility(View.GONE);
                    holder5.btn_charge.setVisibility(View.VISIBLE);
                } else {
                    holder5.btn_charge.setVisibility(View.GONE);
                    // On the else path "img2" must be an Integer resource id; on the button path
                    // it is never read.
                    holder5.img2.setBackgroundResource((Integer) map9.get("img2"));
                }
                break;
            }
            case TYPE_10: {
                convertView = mInflater.inflate(R.layout.item_notice_info, parent, false);
                HashMap<String, Object> notice = mDatas.get(position);
                ViewHolder6 holder6 = new ViewHolder6();
                holder6.txt_title=convertView.findViewById(R.id.txt_title);
                holder6.txt_text=convertView.findViewById(R.id.txt_text);
                holder6.btn_show_detail=convertView.findViewById(R.id.show_more);
                holder6.txt_title.setText(notice.get("title").toString());
                holder6.txt_text.setText(notice.get("text").toString());
                // The detail is captured once so that the click handler sends the same text that
                // decided whether the button is visible.
                final String detail=notice.get("detail").toString();
                // The literal text "null" counts as no detail, just like an empty string, so the
                // show-more button appears only for real detail text.
                if(!detail.equals("null") && !detail.isEmpty())
                    holder6.btn_show_detail.setVisibility(View.VISIBLE);
                else
                    holder6.btn_show_detail.setVisibility(View.GONE);
                // The listener is attached even when the button is hidden; it opens showImage with
                // btn "detail", the row title and the captured detail.
                holder6.btn_show_detail.setOnClickListener(v -> {
                    Intent intent = new Intent(context, showImage.class);
                    Bundle bundle = new Bundle();                     //创建Bundle对象
                    bundle.putString("btn", "detail");
                    bundle.putString("title", holder6.txt_title.getText().toString());
                    bundle.putString("detail", detail);
                    intent.putExtras(bundle);               //把Bundle塞入Intent里面
                    context.startActivity(intent);
                });
                break;
            }
            case TYPE_11: {
                // Uses the same layout as TYPE_1 but with different keys: tv_id shows "id", tv_num
                // shows "setid", and tv_expired shows "status".
                convertView = mInflater.inflate(R.layout.item_claim_my, parent, false);
                HashMap<String, Object> map11 = mDatas.get(position);
                ViewHolder holder = new ViewHolder();
                holder.tv_id = convertView.findViewById(R.id.tv_id);
                holder.tv_name = convertView.findViewById(R.id.txt_title);
                holder.Img = convertView.findViewById(R.id.Img);
                holder.tv_num = convertView.findViewById(R.id.tv_num);
                holder.tv_create = convertView.findViewById(R.id.tv_create);
                holder.tv_expired = convertView.findViewById(R.id.tv_expired);
                holder.btn_set_model = convertView.findViewById(R.id.btn_set_model);
                holder.tv_id.setText(map11.get("id").toString());
                holder.Img.setImageBitmap((Bitmap) map11.get("ItemImage"));
                holder.tv_name.setText(map11.get("txt_name").toString());
                holder.tv_num.setText(map11.get("setid").toString());
                holder.tv_create.setText(map11.get("txt_create").toString());
                holder.tv_expired.setText(map11.get("status").toString());
                holder.btn_set_model.setText("预览");
                // Opens Take_photo with act "preview" and the id read back from the row's tv_id
                // text.
                holder.btn_set_model.setOnClickListener(v -> {
                    Intent intent = new Intent(context, Take_photo.class);
                    Bundle b = new Bundle();
                    b.putString("act", "preview");
                    b.putString("id" ,holder.tv_id.getText().toString());
                    intent.putExtras(b);
                    context.startActivity(intent);
                });
                break;
            }
        }
        // This is the freshly inflated row for every listed type.
        return convertView;
    }

    /**
     * Widgets for TYPE_0 rows: a hidden leading image, the title, the optional size text and the
     * trailing icon.
     */
    private class ViewHold0 {
        private ImageView img1;
        private TextView tv;
        private TextView blank;
        private ImageView img2;
    }

    /**
     * Widgets shared by TYPE_1, TYPE_5 and TYPE_11, which all inflate the same item_claim_my
     * layout.
     */
    private class ViewHolder {

        private ImageView Img;
        private TextView tv_id;
        private TextView tv_name, tv_num, tv_create, tv_expired;
        private TextView btn_set_model;
    }

    /**
     * Used by TYPE_2 and TYPE_8; TYPE_8 leaves txt_num and txt_preview unset.
     */
    private class ViewHolder2 {
        private ImageView Img;
        private TextView txt_id;
        private TextView txt_name, txt_num, txt_cost;
        private TextView txt_preview;
    }
    /**
     * An image plus one text, used by TYPE_3, TYPE_4 and TYPE_6, each bound to a different text
     * view id.
     */
    private class ViewHolder3 {
        private ImageView Img;
        private TextView txt_detail;
    }
    /**
     * Coupon fields for TYPE_7; the txt label and the card background are looked up directly in
     * getView.
     */
    private class ViewHolder4 {
        private TextView name_coupon;
        private TextView num_coupon;
        private TextView condition;
        private TextView expiration;
    }
    /**
     * TYPE_9 shows either btn_charge or img2, never both, depending on "showbutton".
     */
    private class ViewHolder5 {
        private ImageView img1;
        private TextView tv;
        private Button btn_charge;
        private ImageView img2;
    }
    /**
     * Notice row for TYPE_10, where btn_show_detail is visible only when detail text exists.
     */
    private class ViewHolder6 {
        private TextView txt_title;
        private TextView txt_text;
        private TextView btn_show_detail;
    }
}
