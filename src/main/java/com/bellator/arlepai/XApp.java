/*
 * Application subclass that keeps itself in a static field for app-wide access and creates and
 * registers the WXAPI instance in AppConstant. It then blocks the main thread for one second
 * during startup.
 */
package com.bellator.arlepai;

import android.app.Application;
import android.os.SystemClock;

import com.bellator.arlepai.Common.AppConstant;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

public class XApp extends Application {

    public static XApp mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AppConstant.wx_api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID, true);
        AppConstant.wx_api.registerApp(AppConstant.WX_APP_ID);
        SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Relies on onCreate having set mContext and returns the app cache directory's absolute path.
     */
    public static String getCacheFile() {

        return mContext.getCacheDir().getAbsolutePath();

    }
}
