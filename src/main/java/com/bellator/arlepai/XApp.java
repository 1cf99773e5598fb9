package com.bellator.arlepai;

import android.app.Application;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class XApp extends Application {

    public static XApp mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
    }

    public static String getCacheFile() {

        return mContext.getCacheDir().getAbsolutePath();

    }
}
