/*
 * Shows one text page whose content is chosen by the string extra "btn": "detail" copies the
 * extras "title" and "detail" into the two text views, "help" shows fixed usage steps, and "us"
 * reveals the image and shows the app name with the website string. Any other value, or no extras
 * at all, leaves the layout as inflated. The back button only finishes the activity.
 */
package com.bellator.arlepai.set;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellator.arlepai.R;

/**
 * A page of text picked by the extra "btn": "detail" shows the extras "title" and "detail" (a notice
 * or message), "help" the usage help, "us" the app's card.
 */
public class showImage extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_show_image);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView txt_title = findViewById(R.id.txt_title);
        TextView tv = findViewById(R.id.tv);
        ImageView image = findViewById(R.id.image);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle becomes the empty key, which falls to default, so the bundle.getString
        // calls in the cases below only run when the bundle exists.
        String btn = bundle == null ? "" : bundle.getString("btn", "");
        switch (btn) {
            case "detail":
                txt_title.setText(bundle.getString("title"));
                tv.setText(bundle.getString("detail"));
                break;
            case "help":
                txt_title.setText("使用帮助");
                tv.setText("1. 在地图上点一个模型，可以看到它离你有多远。\n"
                        + "2. 模型较远时点“吸过来”，它就会出现在“我的吸过来”里。\n"
                        + "3. 点“拍照”，选一个吸过来的模型，和它合影。\n"
                        + "4. 在“认领”里认领模型，设置它的位置，别人用它拍照你获得收益。");
                break;
            case "us":
                txt_title.setText("关于我们");
                // Only this case makes the image visible; the other cases keep whatever visibility
                // the layout gives it.
                image.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.app_name) + "\n" + getString(R.string.company_website));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) finish();
    }
}
