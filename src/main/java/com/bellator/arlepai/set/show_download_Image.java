/*
 * Shows the files returned by Util.getfiles for AppConstant.photopath as a grid of square
 * thumbnails, with the tips view shown only when there are none. The file array is read once in
 * onCreate and captured by the anonymous adapter, so files added later appear only when the screen
 * is created again. Back finishes the activity.
 */
package com.bellator.arlepai.set;

import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.R;
import com.bellator.arlepai.login.Util;

import java.io.File;

/** The photos taken with the app (the files in AppConstant.photopath), newest first. */
public class show_download_Image extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_show_download_image);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        final File[] photos = Util.getfiles(AppConstant.photopath);
        TextView tips = findViewById(R.id.tips);
        // An empty folder shows the tips, and the grid then has zero cells.
        tips.setVisibility(photos.length == 0 ? View.VISIBLE : View.GONE);

        GridView grid = findViewById(R.id.grid);
        // Each cell is a third of the screen width in pixels, so three squares fill a row; on a
        // 1080-pixel-wide screen that is 360 by 360.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.length;
            }

            @Override
            public Object getItem(int position) {
                return photos[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new ImageView is built and its file decoded on every call; convertView is not
                // reused.
                ImageView view = new ImageView(show_download_Image.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 makes the decoder keep one pixel in four along each side, so
                // a 4000 by 3000 photo loads as 1000 by 750.
                options.inSampleSize = 4;
                view.setImageBitmap(BitmapFactory.decodeFile(photos[position].getAbsolutePath(), options));
                return view;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) finish();
    }
}
