package com.bellator.arlepai;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import com.bellator.arlepai.Common.sql_web;
import com.bellator.arlepai.UserInfo.SaveInstance;
import com.bellator.arlepai.UserInfo.UserInfoBean;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement once, points the app at it and gives every test fresh seed data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared reference point for the test classes; nothing in this file reads it.
     */
    public static final double CENTER_LAT = 39.90698749, CENTER_LON = 116.39760375;
    protected static StubServer server;
    /** What ended the app's worker threads; on a device each of these ends the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * Static, so one server serves every test in a class; freshState resets its data before each
     * test, not the server itself.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // applySettings runs once here, so each test can rely on it without repeating it.
        server = StubServer.start();
        server.applySettings();
    }

    @Before
    public void freshState() throws Exception {
        server.reset();
        // sentMessages is static and outlives a test; clearing it makes unityMessages() start
        // empty in every test.
        UnityPlayer.sentMessages.clear();
        // Every test starts signed out and calls login or signOut itself.
        SaveInstance.getInstance().setUserInfo(null, false);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so each screen finds these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared before the handler goes in, so a crash from the previous test's late threads
        // cannot fail this one.
        crashes.clear();
        // Catches exceptions that end any thread without its own handler; noWorkerThreadCrashed
        // then fails the test that caused them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noWorkerThreadCrashed() {
        // Comparing with an empty list makes a failure print the recorded throwables.
        assertEquals(List.of(), crashes);
    }

    /** Points the app's requests (sql_web) at url and returns the URL they had. */
    protected static String serverAt(String url) throws Exception {
        // urlstr is private and static, hence reflection and null as the target; renaming the
        // field makes this throw NoSuchFieldException.
        Field endpoint = sql_web.class.getDeclaredField("urlstr");
        endpoint.setAccessible(true);
        String old = (String) endpoint.get(null);
        endpoint.set(null, url);
        return old;
    }

    /**
     * Runs action while the app's server takes every request and answers none (action gets its root
     * URL; after twenty seconds the server gives up). True when action returned while no request of
     * it had ended yet, that is without waiting for the server; the requests then fail.
     */
    protected static boolean returnsWhileServerHangs(Consumer<String> action) throws Exception {
        // Port 0 takes any free port; binding to loopback keeps the listener local.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> taken = new CopyOnWriteArrayList<>();
        AtomicBoolean gaveUp = new AtomicBoolean();
        // Accepts connections and never reads or answers them; accept throws once silent is
        // closed, which ends the thread.
        Thread server = new Thread(() -> {
            try {
                while (true) taken.add(silent.accept());
            } catch (Exception closed) {
            }
        });
        // Bounds the wait: after 20 s everything is closed so hung requests fail, and gaveUp marks
        // the run as having waited.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(20000);
                gaveUp.set(true);
                silent.close();
                for (Socket socket : taken) socket.close();
            } catch (Exception stopped) {
            }
        });
        server.start();
        watchdog.start();
        String root = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        // The old URL is kept so finally can put it back even when action throws.
        String old = serverAt(root + "test.php");
        try {
            action.accept(root);
            // A socket the client closed means one request ended while action ran, so action
            // waited for it.
            for (Socket socket : taken) if (endedByClient(socket)) return false;
            // If the watchdog fired, action ran past 20 s and cannot count as returning early.
            return !gaveUp.get();
        } finally {
            // Order matters: stop the watchdog, close the listener so the accept thread ends, join
            // it, then fail the app's open requests.
            watchdog.interrupt();
            silent.close();
            server.join();
            for (Socket socket : taken) socket.close();
            serverAt(old);
            // Lets the failed requests' callbacks run now rather than inside the next test.
            settle();
        }
    }

    /** Whether the client has closed its side: its request is over (answered, timed out or given up). */
    private static boolean endedByClient(Socket socket) {
        try {
            // 50 ms is the wait per read: end of stream means the client closed; a timeout means
            // it still waits for an answer.
            socket.setSoTimeout(50);
            byte[] buffer = new byte[4096];
            // Drains whatever request bytes arrived until the stream ends.
            while (socket.getInputStream().read(buffer) >= 0) {
            }
            return true;
        } catch (SocketTimeoutException stillWaiting) {
            return false;
        } catch (Exception e) {
            // Any other failure, such as a reset connection, also means the client's side is gone.
            return true;
        }
    }

    /** Signs openid in on the server, as the login screens do, and saves the user. */
    protected static UserInfoBean login(String openid) {
        UserInfoBean user = new UserInfoBean(openid, null, "user", null);
        user.set_login_userinfo(sql_web.link_sql("openid=" + openid + "&action=login"));
        // Saved with true, as the login screens do; signOut saves an empty bean the same way.
        SaveInstance.getInstance().setUserInfo(user, true);
        return user;
    }

    /** Saves a signed-out user, as set's logout leaves it. */
    protected static void signOut() {
        SaveInstance.getInstance().setUserInfo(new UserInfoBean(), true);
    }

    /** Installs a WeChat app (the package, signing certificate and pay entry the WeChat SDK checks for). */
    protected static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Without this exact certificate the SDK does not accept the installed package.
        info.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets worker threads finish and runs what they posted to the main thread. */
    protected static void settle() throws InterruptedException {
        // Three rounds of 100 ms: work that a worker posts to the main thread, and work that
        // posting starts, get further rounds; nothing longer is waited for.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static String toast() {
        // Idles first so a toast posted to the main thread has been shown before its text is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The messages sent to the Unity engine, as "object/method/argument". */
    protected static List<String> unityMessages() {
        List<String> messages = new java.util.ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) messages.add(m[0] + "/" + m[1] + "/" + m[2]);
        return messages;
    }

    /** A GPS fix at lat, lon, delivered to the app's listeners. */
    protected static void locate(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Also given an accuracy and the current time, as a real fix has.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Runs the listener callbacks posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The certificate installWeChat puts on the package; kept exactly as given.
     */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
