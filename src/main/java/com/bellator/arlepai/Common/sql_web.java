package com.bellator.arlepai.Common;

import android.support.v7.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Extends AppCompatActivity only to host the static helper; link_sql is used without an instance.
 */
public class sql_web extends AppCompatActivity {
    /**
     * The server's endpoint under the root_url setting; every call posts to this one URL.
     */
    private static String urlstr = AppConstant.root_url + "test.php";
    /**
     * Posts the body and returns the response with line breaks stripped, since readLine drops
     * them, or "" when the request fails; it blocks the caller until the request ends or times out.
     * Each call keeps its own reply, so calls from several threads at once do not mix.
     */
    public static String link_sql( final String body){
        final String[] res={""};
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection http = null;
                        try {
                            URL url = new URL(urlstr);
                            http = (HttpURLConnection) url.openConnection();
                            if (http != null) {
                                // Output must be enabled before getOutputStream, or the POST body
                                // cannot be written.
                                http.setDoOutput(true);
                                http.setRequestMethod("POST");        // 设置请求方式
                                // Connect and read each time out after 8000 ms, so a call can
                                // block for roughly 16 s in the worst case.
                                http.setConnectTimeout(8000);          //设置连接超时为8秒
                                http.setReadTimeout(8000);             //设置读取超时为8秒
                                //获得输出流
                                OutputStream out = http.getOutputStream();
                                //输出post参数
                                out.write(body.getBytes());
                                out.flush();
                                out.close();
                                //获取输入流
                                BufferedReader bufferedReader = new BufferedReader(
                                        new InputStreamReader(http.getInputStream()));
                                String line;
                                StringBuilder sb = new StringBuilder();
                                //循环读取
                                while ((line = bufferedReader.readLine()) != null) {
                                    sb.append(line);
                                }
                                // Written only on success; exceptions are printed and leave res
                                // at "".
                                res[0]=sb.toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (http!=null)
                                http.disconnect();
                        }
                    }
                }
        );
        // The work runs on its own thread, which keeps network code off the calling thread, but
        // join makes the call synchronous anyway.
        thread.start();
        try {
            // If interrupted, the method returns at once with whatever res currently holds while
            // the request may still be running.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return res[0];
    }

    /**
     * A value for a request body, percent-encoded as UTF-8 so that "&", "=", "+" and other text
     * reach the server as they are; null is sent as "null", as plain concatenation sends it.
     */
    public static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
