/*
 * Shows a remote text document in a scrollable TextView. The caller passes its URL as the filename
 * extra, a background thread streams it in line by line, and the title is chosen by matching that
 * URL against the two agreement URLs in AppConstant.
 */
package com.bellator.arlepai.set;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class showfile extends AppCompatActivity implements View.OnClickListener {
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_showfile);
        ImageButton btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        TextView txt_title=findViewById(R.id.txt_title);
        tv=findViewById(R.id.tv);
        // The scrolling movement method lets the TextView itself scroll through long text as lines
        // are appended.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The activity needs extras with a non-null filename; without them, getString or the
        // equals call below throws a NullPointerException and the screen fails to open.
        String filename=bundle.getString("filename");
        // Loading is started before the title is set, but it runs on its own thread, so setting
        // the title does not wait for the download.
        readfile(filename);
        if(filename.equals(AppConstant.fileurl_wallent)){
            txt_title.setText("充值协议");
        }else if(filename.equals(AppConstant.fileurl_agreement)){
            txt_title.setText("拍照服务协议");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the response as UTF-8 line by line on its own thread and appends each line, with a
     * newline, on the UI thread. On an error the trace is printed and whatever text was already
     * read stays shown.
     */
    private void readfile(final String remoteFilePath){
        Thread thread=new Thread(() -> {
            try{
                URL url=new URL(remoteFilePath);
                HttpURLConnection connection=(HttpURLConnection)url.openConnection();
                InputStreamReader inputReader=new InputStreamReader(connection.getInputStream(),"UTF-8");
                BufferedReader reader=new BufferedReader(inputReader);

                String line="";
                while ((line=reader.readLine())!=null){
                    // A new final copy is made for each line because the lambda posted to the UI
                    // thread runs later and must capture this iteration's text.
                    final String text=line+"\n";
                    // The view is only touched on the UI thread, and each line is posted
                    // separately, so text appears bit by bit as it arrives.
                    runOnUiThread(() -> tv.append(text));
                }
                inputReader.close();

            }catch (MalformedURLException e){
                e.printStackTrace();
            }catch (ProtocolException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
        });
        thread.start();
    }
}
