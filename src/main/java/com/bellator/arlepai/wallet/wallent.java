/*
 * Shows the user's balance and lets them top it up: six preset amount buttons choose how much, a
 * two-row list chooses WeChat or Alipay, and the pay button hands both choices to the matching
 * payment class. onCreate and onResume both read the shared user record from SaveInstance and
 * rebuild the screen through initview, which fills the amount buttons and the channel list. The
 * chosen amount is kept in amount, written by the BtnSelected listeners, and the chosen channel is
 * kept in cur_pos, written by the list's item clicks. onClick reads both when pay is pressed. The
 * balance view is held in a static field so that withdrawal can write the new balance into it.
 */
package com.bellator.arlepai.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.R;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.pay.AliPayActivity;
import com.bellator.arlepai.pay.PayActivity;
import com.bellator.arlepai.set.showfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class wallent extends AppCompatActivity implements View.OnClickListener{

    private UserInfoBean userinfo;
    /**
     * The listeners treat indexes 0–2 as belonging to grp1 and 3–5 to grp2. Clicking one clears
     * the other group, so only one of the six stays checked across both groups.
     */
    private RadioButton[] rb = new RadioButton[6];
    private RadioGroup grp1;
    private RadioGroup grp2;

    /**
     * Preset amounts in yuan, in the same order as rb and the BtnSelected ids; for example, id "3"
     * selects mon[3] = 50.
     */
    private int[] mon = {100,20,5,50,10,2};
    /**
     * The amount string passed to the pay calls. It starts at "5", which is mon[2], and is used if
     * the user presses pay before touching any amount button.
     */
    private String amount = "5";
    /**
     * Static so withdrawal can update it after a withdrawal; it points at the view bound by the
     * most recent initview call.
     */
    public static TextView txt_remainder ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 不随手机翻转而另翻
        setContentView(R.layout.activity_wallent);

        userinfo = SaveInstance.getInstance().getUserInfo();
        // A missing record, a null openId or a zero userId counts as not logged in. The login
        // screen is opened, and onActivityResult closes this screen if login still has not
        // happened.
        if(userinfo == null || userinfo.openId == null || userinfo.userId == 0) {
            Intent intent = new Intent(this, login.class);
            startActivityForResult(intent, AppConstant.LOGIN); // 登陆
            // startActivityForResult returns at once, so this reads the record as it stands now,
            // possibly still null; initview tolerates a null record only when showing the balance.
            userinfo = SaveInstance.getInstance().getUserInfo();
        }

        initview(); // 初始化窗口

    }

    private void initview(){
        // 返回按钮
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        initpayview(); // 充值
        initpaybtn();  // 支付
        // 提现
        Button withdrawal = findViewById(R.id.btn_withdrawal) ;

        txt_remainder = findViewById(R.id.txt_remainder);
        txt_remainder.setText(String.format("%.2f", userinfo == null ? 0f : userinfo.remainder));  // 未登录时登录界面在前
        TextView txt_2 = findViewById(R.id.txt_2);
        txt_2.setOnClickListener(this);

        Button pay = findViewById(R.id.btn_pay);
        pay.setOnClickListener(this);
        withdrawal.setOnClickListener(this);
    }

    /**
     * Binds the six radio buttons, labels button i with mon[i] plus "元" (rb[3] shows "50元"), and
     * gives each its own BtnSelected carrying that index.
     */
    private void initpayview(){
        rb[0] = findViewById(R.id.rb1);
        rb[0].setText(mon[0]+"元");
        rb[1] = findViewById(R.id.rb2);
        rb[1].setText(mon[1]+"元");
        rb[2] = findViewById(R.id.rb3);
        rb[2].setText(mon[2]+"元");
        rb[3] = findViewById(R.id.rb4);
        rb[3].setText(mon[3]+"元");
        rb[4] = findViewById(R.id.rb5);
        rb[4].setText(mon[4]+"元");
        rb[5] = findViewById(R.id.rb6);
        rb[5].setText(mon[5]+"元");

        grp1 = findViewById(R.id.rgp1);
        grp2 = findViewById(R.id.rgp2);

        rb[0].setOnClickListener(btnListener1);
        rb[1].setOnClickListener(btnListener2);
        rb[2].setOnClickListener(btnListener3);
        rb[3].setOnClickListener(btnListener4);
        rb[4].setOnClickListener(btnListener5);
        rb[5].setOnClickListener(btnListener6);

    }

    /**
     * Builds the payment-channel list. setData supplies the rows, the adapter draws them, and a
     * row click stores its position in cur_pos, which both getView and onClick read.
     */
    private void initpaybtn() {
        ListView listview = findViewById(R.id.lv_notice);
        // The list must exist before setData adds rows to it and before the adapter counts them.
        list = new ArrayList<HashMap<String, Object>>();
        setData();
        final MyAdapter adapter = new MyAdapter(this);
        listview.setAdapter(adapter);

        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                 cur_pos = position;
                 // Invalidating makes every row rebuild through getView, so the checked image
                 // moves to the newly chosen row.
                 adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Parallel arrays: index 0 is WeChat and index 1 is Alipay, matching the cur_pos test in
     * onClick.
     */
    private String[] payname = {"微信支付", "支付宝支付"};
    private Integer[] pay_image = {R.drawable.wxpay, R.drawable.paypay};
    private List<HashMap<String,Object>> list;

    /**
     * Draws rows from the activity's list and compares each position with cur_pos to choose the
     * check image.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored; ViewHold only
            // groups the lookups within this one call.
            convertView = inflater.inflate(R.layout.item, null, false);
            HashMap<String,Object> itemData = list.get(position);
            ViewHold viewHold = new ViewHold();
            viewHold.img1 = convertView.findViewById(R.id.Img);
            viewHold.tv = convertView.findViewById(R.id.txt_title);
            viewHold.img2 = convertView.findViewById(R.id.img2);
            viewHold.img1.setBackgroundResource((Integer) itemData.get("img1"));
            viewHold.tv.setText(itemData.get("name").toString());

            // Only the row equal to cur_pos shows the checked image; the others use the unchecked
            // image stored under "img2".
            if (position == cur_pos) {
                viewHold.img2.setBackgroundResource(R.drawable.list_child_sel_check);
            } else {
                viewHold.img2.setBackgroundResource((Integer) itemData.get("img2"));
            }
            return convertView;
        }

        class ViewHold {
            private ImageView img1;
            private ImageView img2;
            private TextView tv;
        }
    }

    /**
     * Adds one map per payment name with keys img1, name and img2, all starting with the unchecked
     * image.
     */
    private void setData() {
        for (int i = 0; i < payname.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("img1", pay_image[i]);
            map.put("name", payname[i]);
            map.put("img2", R.drawable.list_child_sel_nocheck);
            list.add(map);
        }
    }

    /**
     * Starts at 0, so WeChat is preselected until a row is clicked.
     */
    private int cur_pos = 0;

    /**
     * Keeps the button index as a string. A click clears the other radio group and sets amount
     * from mon.
     */
    public class BtnSelected implements  View.OnClickListener {
        private final String btnId;

        private  BtnSelected(String btnId){
            this.btnId = btnId;
        }

        @Override
        public void onClick(View view) {

            switch (btnId){
                case "0":
                case "1":
                case "2":
                    grp2.clearCheck();
                    break;
                case "3":
                case "4":
                case "5":
                    grp1.clearCheck();
                    break;
            }

            // For example, id "4" parses to 4, and mon[4] = 10 gives amount "10".
            amount = "" + mon[Integer.parseInt(btnId)];

        }
    }

    BtnSelected btnListener1 = new BtnSelected("0");
    BtnSelected btnListener2 = new BtnSelected("1");
    BtnSelected btnListener3 = new BtnSelected("2");
    BtnSelected btnListener4 = new BtnSelected("3");
    BtnSelected btnListener5 = new BtnSelected("4");
    BtnSelected btnListener6 = new BtnSelected("5");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pay:
                // 微信
                if(cur_pos == 0) {
                    PayActivity wx_pay = new PayActivity(this, userinfo);
                    wx_pay.WX_pay("AR乐拍充值", amount,null);
                }
                else {
                    AliPayActivity alipay_pay = new AliPayActivity(this, userinfo);
                    alipay_pay.payV2("AR乐拍充值", amount, null);
                }
                // Once the payment call returns, the user record is fetched again from the server
                // and saved.
                sql_login();
                break;
            case R.id.btn_withdrawal:
                Intent intent = new Intent(this, withdrawal.class);
                startActivity(intent);
                break;
            case R.id.txt_2:
                Intent intent_notice = new Intent(this, showfile.class);
                Bundle bundle = new Bundle();
                bundle.putString("filename", AppConstant.fileurl_wallent);
                intent_notice.putExtras(bundle);
                startActivity(intent_notice);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends a login request built from the URL-encoded openId and user name. A null or empty reply
     * leaves userinfo as it is; otherwise the reply is parsed into userinfo and saved through
     * SaveInstance.
     */
    private void sql_login() {
        String urlParameters = "openid=" + sql_web.encode(userinfo.openId) + "&action=login" + "&nickname=" + sql_web.encode(userinfo.user_name);
        String reply = sql_web.link_sql(urlParameters);
        if(reply != null && !reply.isEmpty()) {
            userinfo.set_login_userinfo(reply);
            SaveInstance.getInstance().setUserInfo(userinfo, true);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so initview runs again and the
     * balance reflects the latest saved record, such as after a withdrawal.
     */
    @Override
    protected void onResume() {
        super.onResume();

        userinfo = SaveInstance.getInstance().getUserInfo();
        initview();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached when login returns. If there is still no valid user the wallet closes; otherwise
        // the record read here is the one later handlers use.
        if(requestCode == AppConstant.LOGIN) {
           // 登陆后刷新用户数据
           userinfo = SaveInstance.getInstance().getUserInfo();
           if(userinfo == null || userinfo.openId == null || userinfo.userId == 0) {
               finish(); // 没有登陆退回
           }
        }
    }

}
