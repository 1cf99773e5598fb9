package com.bellator.arlepai;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement once, points the app at it and gives every test fresh seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final double CENTER_LAT = 39.90698749, CENTER_LON = 116.39760375;
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        server.applySettings();
    }

    @Before
    public void freshState() throws Exception {
        server.reset();
        UnityPlayer.sentMessages.clear();
        SaveInstance.getInstance().setUserInfo(null, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs openid in on the server, as the login screens do, and saves the user. */
    protected static UserInfoBean login(String openid) {
        UserInfoBean user = new UserInfoBean(openid, null, "user", null);
        user.set_login_userinfo(sql_web.link_sql("openid=" + openid + "&action=login"));
        SaveInstance.getInstance().setUserInfo(user, true);
        return user;
    }

    /** A GPS fix at lat, lon, delivered to the app's listeners. */
    protected static void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }
}
