/*
 * Robolectric tests of the Take_photo camera screen: each builds the activity with an "act" extra
 * and one value extra, then checks what it sent to the Unity player (read through unityMessages),
 * what the stub server's tables hold after a fee, which screen it starts and which toast it shows.
 * AppTest reseeds the server and clears the recorded messages before each test, so balances and
 * message lists start from the same seed.
 */
package com.bellator.arlepai;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.bellator.arlepai.camera.HorizontalListView;
import com.bellator.arlepai.camera.Take_photo;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.wallet.wallent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTest {

    /**
     * setup() runs the activity through create, start and resume, so the messages onCreate sends
     * are already recorded when this returns.
     */
    private static Take_photo camera(String act, String key, String value) {
        Intent intent = new Intent().putExtra("act", act).putExtra(key, value);
        return Robolectric.buildActivity(Take_photo.class, intent).setup().get();
    }

    /** The camera screen after its loading animation, when its controls take taps. */
    private static Take_photo loadedCamera(String act, String key, String value) {
        Take_photo screen = camera(act, key, value);
        // Advancing the main looper's clock by seven seconds runs the delayed posts of the loading
        // animation; before that the Take button sends nothing, as takeAsksUnityOnlyAfterLoading
        // shows.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Throws IndexOutOfBoundsException when no message was recorded.
     */
    private static String last() {
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void eachModeSendsItsUnityMessage() {
        login("wx-openid-alice");
        // With a signed-in user, load_one_model first sends the user id (1 for this seed user) and
        // then the setid extra.
        camera("load_one_model", "setid", "2");
        assertEquals(List.of("EasyAR_Startup/set_userid/1", "EasyAR_Startup/load_one_model/2"), unityMessages());
        camera("preview", "id", "7");
        assertEquals("EasyAR_Startup/preview_model/7", last());
        Take_photo claimPreview = camera("preview_claim", "id", "3");
        assertEquals("EasyAR_Startup/preview_claim_model/3", last());
        assertEquals(View.VISIBLE, claimPreview.findViewById(R.id.constraintLayout5).getVisibility());
        // load_model passes the position extra through unchanged as the set_original argument.
        Take_photo main = camera("load_model", "position", "39.9#116.3#0.0");
        assertEquals("EasyAR_Startup/set_original/39.9#116.3#0.0", last());
        assertEquals(View.GONE, main.findViewById(R.id.btn_move).getVisibility());
    }

    @Test
    public void takeAsksUnityOnlyAfterLoading() {
        login("wx-openid-alice");
        Take_photo screen = camera("load_model", "position", "p");
        screen.findViewById(R.id.Take).performClick();
        assertFalse(last().contains("Is_model_inview"));
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.findViewById(R.id.image).getVisibility());
        screen.findViewById(R.id.Take).performClick();
        assertEquals("EasyAR_Startup/Is_model_inview/", last());
    }

    @Test
    public void photoCostUsesACouponThenTheBalance() throws Exception {
        login("wx-openid-alice");
        Take_photo screen = loadedCamera("load_one_model", "setid", "4");
        // The first fee is paid with a photo coupon: coupon row 1 drops to one, and the photo
        // message carries the photo folder followed by a '#'.
        screen.photo_cost("4");
        assertTrue(last().startsWith("EasyAR_Startup/take_photo/" + com.bellator.arlepai.Common.AppConstant.photopath + "#"));
        assertEquals("[{\"num_coupon\":1}]", server.select("SELECT num_coupon FROM user_coupon WHERE id = 1"));
        screen.photo_cost("4");
        screen.photo_cost("4");                  // photo coupons used up: the red packet pays the fee
        // Coupon row 3 is the red packet ClaimTest sees at 8.00, so 7.9 is that packet less 0.1.
        assertEquals("[{\"available_money\":7.9}]", server.select("SELECT available_money FROM user_coupon WHERE id = 3"));

        login("qq-openid-bob");
        UnityPlayer.sentMessages.clear();
        // For bob the fee comes from account row 2's remainder, and the model's owner, user 1, is
        // credited income; the set's num count is read in the same query.
        loadedCamera("load_one_model", "setid", "4").photo_cost("4");
        assertTrue(last().startsWith("EasyAR_Startup/take_photo/"));
        assertEquals("[{\"remainder\":19.9}]", server.select("SELECT remainder FROM account WHERE userid = 2"));
        assertEquals("[{\"income\":3.6,\"num\":10}]", server.select("SELECT income, (SELECT num FROM model_set WHERE setid = 4) AS num FROM account WHERE userid = 1"));

        UnityPlayer.sentMessages.clear();
        // Port 1 on the loopback address is expected to refuse the connection, so the fee request
        // fails; the old URL is restored before asserting so later tests still reach the stub.
        String url = serverAt("http://127.0.0.1:1/test.php");   // the fee's request fails: no photo
        screen.photo_cost("4");
        serverAt(url);
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void backLeavesTheCameraAndOtherKeysPassOn() {
        signOut();
        Take_photo screen = camera("load_model", "position", "p");
        // Keys other than back return false so the system handles them, and the screen stays open.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(screen.isFinishing());
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoCostSendsTheShortAndTheSignedOutAway() {
        login("wx-openid-carol");
        Take_photo screen = loadedCamera("load_one_model", "setid", "4");
        UnityPlayer.sentMessages.clear();
        // Carol's balance cannot cover the fee: a toast, a jump to the wallet screen and no photo
        // message.
        screen.photo_cost("4");
        assertEquals("余额不足，请充值", toast());
        assertEquals(wallent.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unityMessages().isEmpty());

        signOut();
        // A signed-out user is sent to the login screen instead.
        screen = loadedCamera("load_one_model", "setid", "4");
        screen.photo_cost("4");
        assertEquals("请登录", toast());
        assertEquals(login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlsSendTheirMessages() {
        login("wx-openid-alice");
        Take_photo screen = loadedCamera("load_model", "position", "p");
        // The suck button opens the model strip; tapping its first item loads set 2 and hides the
        // strip again.
        screen.findViewById(R.id.suck).performClick();
        HorizontalListView strip = screen.findViewById(R.id.horizon_listview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        strip.performItemClick(null, 0, 0);
        assertEquals("EasyAR_Startup/load_one_model/2", last());
        assertEquals(View.GONE, strip.getVisibility());

        screen.findViewById(R.id.btn_camera_height).performClick();
        SeekBar height = screen.findViewById(R.id.verticalSeekBar);
        assertEquals(View.VISIBLE, height.getVisibility());
        // Progress 70 must reach Unity as a height of 20.0, sent to the object named 2 rather than
        // EasyAR_Startup.
        height.setProgress(70);
        assertEquals("2/move_model_height/20.0", last());

        screen.findViewById(R.id.btn_move).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.moveview).getVisibility());
        View north = screen.findViewById(R.id.north);
        long now = SystemClock.uptimeMillis();
        // Pressing the north arrow starts a Forward move and releasing it sends Static, so the
        // model moves only while the finger is down.
        north.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("2/model_move/Forward", last());
        north.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("2/model_move/Static", last());

        // The camera switch toggles: the first tap sends true, the second false.
        screen.findViewById(R.id.btn_camera_change).performClick();
        assertEquals("EasyAR_Startup/set_camera/true", last());
        screen.findViewById(R.id.btn_camera_change).performClick();
        assertEquals("EasyAR_Startup/set_camera/false", last());
    }

    @Test
    public void softKeyboardTextReachesTheEngineThroughItsInputTask() {
        signOut();
        UnityPlayer player = camera("load_model", "position", "p").mUnityPlayer;
        assertTrue(player instanceof MyUnityPlayer);
        // Input reported with 1 and no cancel flag keeps its text and closes the soft input; a
        // report with the cancel flag set leaves the input string empty.
        player.reportSoftInputStr("你好", 1, false);
        assertEquals("你好", player.getInputString());
        assertTrue(player.isSoftInputClosed());
        player.reportSoftInputStr("ignored", 0, true);
        assertEquals("", player.getInputString());
    }
}
