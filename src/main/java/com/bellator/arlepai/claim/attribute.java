/*
 * Shows one model's claim page. The model card and fee lines come from the launching intent's
 * "key" map, a coupon is looked up for the logged-in user and taken off the fee, and a list of
 * three payment methods lets the user pick how to pay. initview drives the setup and runs from
 * both onCreate and onResume, so each return to the screen rebuilds the lists and queries coupons
 * again. is_use_coupon leaves the discounted total in cost_total and the chosen coupon in
 * coupon_flag, coupon_id and coupon_money. showNormalDialog reads those fields and cur_pos when
 * the user confirms: a wallet claim goes straight to the server, while WeChat and Alipay go to the
 * pay helpers with the same coupon string.
 */
package com.bellator.arlepai.claim;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyAdapter;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.coupon_act.Use_coupon;
import com.bellator.arlepai.login.Util;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.pay.AliPayActivity;
import com.bellator.arlepai.pay.PayActivity;
import com.bellator.arlepai.wallet.wallent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class attribute extends claim implements View.OnClickListener {
    private ListView image, details,payview;
    private LinearLayout coupon_info,coupon_nologin;
    private TextView txt_coupon_info,txt_coupon_money,txt_total;
    /**
     * Fee after the coupon discount. It is recomputed from cost on each is_use_coupon call, and it
     * is the amount the dialog pays.
     */
    private float cost_total;
    /**
     * True only while a coupon has been applied to cost_total and has not yet been spent by a
     * successful wallet claim.
     */
    private boolean coupon_flag=false;
    double coupon_money=0;
    private int coupon_id;
    private UserInfoBean userinfo;
    private PayActivity wx_pay;
    private AliPayActivity alipay_pay;
    private List<HashMap<String, Object>> list;
    private List<HashMap<String, Object>> paylist;
    private String id,cost;
    /**
     * Selected row of the payment list, indexing payname: 0 is the wallet, 1 WeChat and 2 Alipay.
     * init_payview and row clicks set it; the dialog and the adapter's check mark read it.
     */
    private int cur_pos=0;
    /**
     * payname and pay_image are parallel arrays. init_payview indexes pay_image with payname's
     * index, so both need the same length and order.
     */
    private String[] payname={"钱包支付","微信支付","支付宝支付"};
    private Integer[] pay_image = {
            R.drawable.wallet,
            R.drawable.wxpay,
            R.drawable.paypay,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_attribute);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        image = findViewById(R.id.image);
        details = findViewById(R.id.details);
        payview = findViewById(R.id.paylist);
        Button btn_claim=findViewById(R.id.btn_claim);
        btn_claim.setOnClickListener(this);
        coupon_info=findViewById(R.id.coupon_info);
        coupon_nologin=findViewById(R.id.coupon_nologin);
        Button btn_login=findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        txt_coupon_info=findViewById(R.id.txt_coupon_info);
        txt_coupon_money=findViewById(R.id.txt_coupon_money);
        txt_total=findViewById(R.id.txt_total);

        // userinfo is read once here; the initview runs from onResume keep using this same object.
        userinfo= SaveInstance.getInstance().getUserInfo();

        initview();
    }

    /**
     * Overwrites the first shared AppConstant.str entry with the fee line, so cost "10" gives
     * 认领费10元, then appends one row per entry to list. It only appends, so initview creates a fresh
     * list before each call to keep rows from doubling.
     */
    private void setData(String cost) {
        AppConstant.str[0] = "认领费" + cost + "元";
        for (int i = 0; i < AppConstant.str.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("detail", AppConstant.str[i]);
            list.add(hashMap);
        }
    }
    //Dialog
    private void showNormalDialog(){
        // Asks for confirmation and, on OK, pays cost_total by the method at cur_pos.
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("确定认领模型?");
        normalDialog.setPositiveButton("确定",
                (dialog, which) -> {
                    //支付
                    if(cur_pos!=0&&(cost_total!=0)){
                        // A non-wallet choice with a nonzero total goes to a third-party payment.
                        // A total of zero after the coupon always falls through to the wallet
                        // branch, where the balance is compared against 0.
                        if(cur_pos==1) {
                            wx_pay = new PayActivity(attribute.this, userinfo);
                            // The subject carries the model id. The amount is cost_total as text,
                            // e.g. 7.0 for a fee of 10 with a discount of 3. The extra field joins
                            // the coupon label, coupon_id and coupon_money with underscores and is
                            // sent even when no coupon applies.
                            wx_pay.WX_pay("AR乐拍认领_" + id, cost_total + "", txt_coupon_info.getText().toString() + "_" + coupon_id + "_" + coupon_money);
                        }
                        else if(cur_pos==2){
                            alipay_pay=new AliPayActivity(attribute.this, userinfo);
                            alipay_pay.payV2("AR乐拍认领_" + id, cost_total + "", txt_coupon_info.getText().toString() + "_" + coupon_id + "_" + coupon_money);
                        }
                    }
                    else if(userinfo.remainder>=cost_total) {
                        // The wallet claim sends the amount as a negative number, e.g.
                        // amount=-7.0, and adds the coupon string as the other parameter only
                        // while a coupon is applied.
                        String up_sql = "action=claim&userid=" + userinfo.userId + "&modelid=" + id + "&amount=-" + cost_total;
                        if (coupon_flag)
                            up_sql += "&other=" + txt_coupon_info.getText().toString() + "_" + coupon_id + "_" + coupon_money;
                        String res = sql_web.link_sql(up_sql);
                        // Success needs a non-empty reply that set_login_userinfo accepts.
                        // Anything else, including a null reply, is reported as a failure.
                        if (res!=null&&!res.isEmpty()&&userinfo.set_login_userinfo(res)) {
                            coupon_flag=false;  //优惠券已用掉；认领失败时保留，再次确认仍带上它
                            Util.toastMessage(attribute.this, "认领成功");
                            // A successful claim opens the user's claims screen, and this page
                            // stays on the back stack.
                            Intent intent = new Intent(this, user_claim.class);
                            startActivity(intent);
                        } else {
                            Util.toastMessage(attribute.this, "认领失败");
                        }
                    }
                    else {
                        Util.toastMessage(attribute.this, "余额不足，请充值");
                    }
                });
        normalDialog.setNegativeButton("关闭", null);
        // 显示
        normalDialog.show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_claim:
                // A user counts as logged in only with a non-null userinfo, a non-null openId and
                // a nonzero userId. The same test gates the coupon area and the payment rows.
                if(userinfo!=null && userinfo.openId!=null&&userinfo.userId!=0) {
                    showNormalDialog();
                }
                else{
                    intent = new Intent(attribute.this, login.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_login:
                //跳转到login
                intent = new Intent(attribute.this, login.class);
                startActivity(intent);
                break;
        }
    }
    private boolean is_use_coupon(){
        boolean flag=true;
        // cost must already hold a numeric string from the launching intent. The total restarts
        // from the full fee on each call, so a repeated call does not subtract the coupon twice.
        cost_total = Float.parseFloat(cost);
        if(userinfo!=null && userinfo.openId!=null&&userinfo.userId!=0){
            coupon_info.setVisibility(View.VISIBLE);
            coupon_nologin.setVisibility(View.GONE);

            //获取满足金额的优惠券,没有则取通用优惠券
            String res = Use_coupon.is_use_coupon_claim(cost,userinfo);
            // A coupon tied to this claim amount is tried first. A null, empty or "null" reply
            // falls back to a general coupon.
            if(res==null || res.isEmpty() || res.equals("null")){
                res = Use_coupon.is_use_coupon_all(userinfo);
            }
            if(res!=null && !res.isEmpty()&&!res.equals("null")) {
                txt_coupon_money.setVisibility(View.VISIBLE);
                try {
                    JSONObject result = new JSONObject(res);
                    String type_coupon = result.getString("type_coupon");
                    // Coupon kind 8 spends a stored balance capped at the fee: a cost of 5 with 8
                    // available uses 5 and leaves a total of 0. Other coupons subtract their fixed
                    // discount.
                    if (result.getInt("couponid") == 8) {
                        double discount = result.getDouble("available_money");
                        coupon_money = (cost_total > discount) ? discount : cost_total;
                    } else
                        coupon_money = result.getDouble("discount");
                    coupon_id = result.getInt("id");

                    txt_coupon_info.setText("使用"+type_coupon);
                    txt_coupon_money.setText("-" + coupon_money);
                    // Example: cost "10" with a discount of 3 leaves cost_total at 7.0, which is
                    // shown as 7.00.
                    cost_total -= coupon_money;
                    coupon_flag=true;
                } catch (Exception e) {
                    //没有就默认
                    txt_coupon_info.setText(R.string.coupon_info_nocoupon);
                    // A missing field or bad JSON leaves the full fee in place and marks no
                    // coupon.
                    txt_coupon_money.setVisibility(View.GONE);
                    coupon_flag=false;
                }
            }
            else {
                txt_coupon_info.setText(R.string.coupon_info_nocoupon);
                txt_coupon_money.setVisibility(View.GONE);
                coupon_flag=false;
            }
            txt_total.setText(String.format(Locale.getDefault(), "%.2f", cost_total));

            // The payment rows are built from the discounted total, so the wallet's recharge
            // button appears only when the balance is below what is actually due.
            init_payview(cost_total);
        }
        else{
            // A logged-out user sees the login prompt instead of the coupon area, and the payment
            // list is not built.
            flag = false;
            coupon_info.setVisibility(View.GONE);
            coupon_nologin.setVisibility(View.VISIBLE);
        }
        return flag;
    }
    private void initview() {
        // Runs from onCreate and again from onResume, so it runs twice on first launch. Each run
        // reads the intent extras, rebuilds the detail rows and looks up the coupon again.
        List<HashMap<String, Object>> imagelist = new ArrayList<>();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The launching intent must put a HashMap under "key" with txt_id and txt_cost. The
            // same map also feeds the image row through MyAdapter.
            HashMap<String,Object> map = (HashMap<String, Object>) bundle.get("key");
            if (map != null) {
                id=map.get("txt_id").toString();
                cost=map.get("txt_cost").toString();
                imagelist.add(map);
                MyAdapter slist = new MyAdapter(attribute.this,imagelist,AppConstant.viewType.TYPE_8);
                image.setAdapter(slist);
            }
        }
        // A new list on each run keeps setData from adding the detail rows a second time.
        list = new ArrayList<>();
        setData(cost);
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                list,//数据源
                R.layout.item_claim_detail,//ListItem的XML实现
                new String[] {"detail"},
                new int[] {R.id.txt_detail});

        details.setAdapter(saImageItems);
        //是否使用优惠券
        is_use_coupon();
    }
    private void init_payview(float cost_total) {
        // Builds one row per payment method with its icon, label, recharge flag and unchecked
        // mark. getView needs the name and showbutton keys, which are filled only for a logged-in
        // user; that holds here because is_use_coupon calls this only on its logged-in branch.
        paylist = new ArrayList<>();
        for (int i = 0; i < payname.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("img1", pay_image[i]);
            //如果登录了，就显示
            if(userinfo!=null && userinfo.openId!=null&&userinfo.userId!=0){
                String crule;
                //只显示钱包余额
                if(payname[i].equals("钱包支付"))
                    crule=payname[i]+"(余额￥"+String.format(Locale.getDefault(),"%.2f", userinfo.remainder)+")";
                else
                    crule=payname[i];
                hashMap.put("name", crule);
                //如果钱包余额小于订单金额，显示充值按钮
                if(payname[i].equals("钱包支付")&&userinfo.remainder<cost_total){
                    hashMap.put("showbutton", "1");
                    cur_pos=1;
                }
                else
                    hashMap.put("showbutton", "0");
            }
            else {
                cur_pos=1;
            }
            hashMap.put("img2", R.drawable.list_child_sel_nocheck);
            paylist.add(hashMap);
        }
        final payview_MyAdapter adapter = new payview_MyAdapter(this);
        payview.setAdapter(adapter);
        payview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A row click moves cur_pos and invalidates the adapter, so every row redraws its check
        // mark.
        payview.setOnItemClickListener((parent, view, position, id) -> {
            cur_pos = position;
            adapter.notifyDataSetInvalidated();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        initview();
    }
    /**
     * Renders paylist rows and reads cur_pos from the activity to mark the selected row.
     */
    private class payview_MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private payview_MyAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return paylist.size();
        }

        @Override
        public Object getItem(int position) {
            return paylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so the holder is
            // filled fresh each time.
            convertView = inflater.inflate(R.layout.item_claim_attribute, null, false);
            HashMap<String,Object> map = paylist.get(position);
            ViewHold viewHold = new ViewHold();
            viewHold.img1 = convertView.findViewById(R.id.Img);
            viewHold.tv = convertView.findViewById(R.id.txt_title);
            viewHold.btn_charge=convertView.findViewById(R.id.btn_charge) ;
            viewHold.img2 = convertView.findViewById(R.id.img2);
            viewHold.img1.setBackgroundResource((Integer) map.get("img1"));
            viewHold.tv.setText(map.get("name").toString());
            // A row that shows the recharge button hides its check mark, so the wallet row shows
            // no selection while the balance is short.
            if(map.get("showbutton").equals("1")) {
                viewHold.img2.setVisibility(View.GONE);
                viewHold.btn_charge.setVisibility(View.VISIBLE);
            }
            else{
                viewHold.btn_charge.setVisibility(View.GONE);
                if (position != cur_pos)
                    viewHold.img2.setBackgroundResource((Integer) map.get("img2"));
                else
                    viewHold.img2.setBackgroundResource(R.drawable.list_child_sel_check);
            }
            viewHold.btn_charge.setOnClickListener(v->{
                Intent intent = new Intent(attribute.this, wallent.class);
                // The wallet screen is started with request code 11; when the user comes back,
                // onResume rebuilds the page.
                startActivityForResult(intent,11);
            });
            return convertView;
        }

        class ViewHold {
            private ImageView img1;
            private TextView tv;
            private Button btn_charge;
            private ImageView img2;
        }
    }
}
