/*
 * Exercises the map screen. Models fetched from the test server become markers, and models close
 * together share one cluster marker. Tapping a model shows its distance, opens its info window or
 * lets it be pulled closer, tapping a cluster zooms in, and the bottom bar starts other screens.
 * start builds the activity, lets the map load, then sends the fixed GPS fix and settles, so each
 * map test begins with the camera on the centre and the first markers drawn. markerAt finds a
 * marker by position, and tap sends touch events to the MapView so taps go through the map's own
 * touch handling.
 */
package com.bellator.arlepai;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bellator.arlepai.ClusterMarker.ConstantUtils;
import com.bellator.arlepai.ClusterMarker.RegionItem;
import com.bellator.arlepai.Common.AppConstant;
import com.bellator.arlepai.Common.MyDialog;
import com.bellator.arlepai.camera.Take_photo;
import com.bellator.arlepai.claim.claim;
import com.bellator.arlepai.info.notice_Info;
import com.bellator.arlepai.login.login;
import com.bellator.arlepai.set.showImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * Both fields are set by start; map comes from the MapView inside the activity.
     */
    private MainActivity activity;
    private AMap map;

    /** MainActivity started as the launcher does, with the map loaded before the first fix arrives. */
    private void start() throws Exception {
        // visible() attaches the window, so views get a real size; the screen projection used by
        // tap depends on that size. Idling the looper before locate lets the map load before the
        // first fix.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        map = ((MapView) activity.findViewById(R.id.map)).getMap();
        locate(CENTER_LAT, CENTER_LON);
        settle();
    }

    /**
     * The 1e-6 degree tolerance, about 0.1 m of latitude, absorbs rounding in stored positions. A
     * missing marker fails the test at once instead of returning null.
     */
    private Marker markerAt(double lat, double lon) {
        for (Marker marker : map.getMapScreenMarkers())
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lon) < 1e-6)
                return marker;
        throw new AssertionError("no marker at " + lat + "," + lon);
    }

    /** A finger tap on the map just above the marker's point (its icon hangs above the point). */
    private void tap(Marker marker) {
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        View mapView = activity.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, so the map sees a tap with no drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheSeededModelsAsClustersAndTheNotice() throws Exception {
        start();
        // six placed models in range; the two that stand 6 m apart share one marker
        assertEquals(5, map.getMapScreenMarkers().size());
        // The notice banner appears with the latest notice's title once the server's reply
        // arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notice).getVisibility());
        assertEquals("新模型上线", text(R.id.txt_title));
        assertEquals("AR乐拍", text(R.id.title));
    }

    @Test
    public void theFirstFarMoveReloadsModelsAndClustersSplitAtZoom18() throws Exception {
        start();
        float zoom = map.getCameraPosition().zoom;
        // The zoom is kept so only the centre changes. The new point is far from the seeded
        // centre, which triggers a new model query, and only the one model near that point comes
        // back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2304, 121.4737), zoom));
        settle();
        markerAt(31.2304, 121.4737);
        assertEquals(1, map.getMapScreenMarkers().size());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CENTER_LAT, CENTER_LON), zoom));
        settle();
        // Coming back to the centre at the same zoom restores the five markers of the start state.
        assertEquals(5, map.getMapScreenMarkers().size());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CENTER_LAT, CENTER_LON), 18));
        settle();
        // At zoom 18 the two models 6 m apart are far enough apart on screen to split, so 5
        // markers become 6.
        assertEquals(6, map.getMapScreenMarkers().size());
    }

    @Test
    public void farMovesLoadOffTheMainThreadAlsoWhenTheZoomChanges() throws Exception {
        start();
        // The block moves the camera far away and runs the main looper while the server does not
        // answer. A false result means the main thread waited on the server, as the message says.
        assertTrue("the map waited for the server", returnsWhileServerHangs(root -> {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2304, 121.4737), map.getCameraPosition().zoom));
            ShadowLooper.idleMainLooper();
        }));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CENTER_LAT, CENTER_LON), 16));   // far back, zoomed out
        settle();
        // A far move that also changes the zoom must still load models, so some marker is present.
        assertFalse(map.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void locateAndCameraWaitForTheFirstFix() {
        // locate is never called, so there is no fix. The locate button and the camera button m2
        // both show only the waiting toast, and no screen is started.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_location).performClick();
        assertEquals("正在定位，请稍候", toast());
        activity.findViewById(R.id.m2).performClick();
        assertEquals("正在定位，请稍候", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapOnAModelShowsItsDistanceAndInfoWindow() throws Exception {
        start();
        // This model lies 20 to 40 m from the centre, so the distance is shown in metres.
        Marker near = markerAt(39.90720, 116.39780);
        tap(near);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dis_show).getVisibility());
        assertEquals("米", text(R.id.unit));
        assertTrue(Float.parseFloat(text(R.id.distance)) > 20 && Float.parseFloat(text(R.id.distance)) < 40);
        assertTrue(near.isInfoWindowShown());
        // Selecting a model hides the notice banner.
        assertEquals(View.GONE, activity.findViewById(R.id.notice).getVisibility());

        tap(markerAt(39.95, 116.45));
        // The far model is 5 to 8 km away, so the unit switches to kilometres and the value
        // shrinks accordingly.
        assertEquals("公里", text(R.id.unit));
        assertTrue(Float.parseFloat(text(R.id.distance)) > 5 && Float.parseFloat(text(R.id.distance)) < 8);
    }

    @Test
    public void tapOnAClusterZoomsToItsModels() throws Exception {
        start();
        // This position holds a cluster marker. The tap zooms past 17 toward its models, centring
        // near latitude 39.907515, and shows no distance panel because no single model is
        // selected.
        tap(markerAt(39.90750, 116.39700));
        assertTrue(map.getCameraPosition().zoom > 17);
        assertEquals(39.907515, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(View.GONE, activity.findViewById(R.id.dis_show).getVisibility());
    }

    @Test
    public void suckBringsAFarModelOnceForASignedInUser() throws Exception {
        // Signs in a seeded user before start, so the screen sees a signed-in user.
        login("wx-openid-carol");
        start();
        tap(markerAt(39.90900, 116.40100));     // 370 m away, reachable within 100 m
        activity.findViewById(R.id.btn_come).performClick();
        assertEquals("吸过来成功", toast());
        // The server row confirms the pull was stored for user 3 and set 4.
        assertTrue(server.select("SELECT setid FROM suck WHERE userid = 3 AND setid = 4").contains("\"setid\":4"));

        // serverAt swaps the server address and returns the previous one. This address gets no
        // answer, so the pull fails with the network toast.
        String url = serverAt("http://127.0.0.1:1/test.php");   // the server goes away
        tap(markerAt(39.95, 116.45));
        activity.findViewById(R.id.btn_come).performClick();
        // The old address is restored before the toast check, so later steps reach the server
        // again.
        serverAt(url);
        assertEquals("吸过来失败,请确认网络是否连接", toast());

        tap(markerAt(39.90900, 116.40100));
        activity.findViewById(R.id.btn_come).performClick();
        // Pulling the same model twice is refused, and the refusal shows a failure toast different
        // from the network one.
        assertEquals("吸过来失败,请确认是否已经吸过来", toast());

        tap(markerAt(39.90720, 116.39780));     // 30 m away, within its 50 m
        activity.findViewById(R.id.btn_come).performClick();
        assertEquals("已在附近，不需要吸过来", toast());
    }

    @Test
    public void suckAsksASignedOutUserToLogIn() throws Exception {
        start();
        tap(markerAt(39.90900, 116.40100));
        activity.findViewById(R.id.btn_come).performClick();
        assertEquals("请登录", toast());
        // Without a sign-in, the pull shows the login toast and starts userInfo.
        assertEquals(userInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeAndMessagesOpenTheirDetailsAndClearTheUnreadIcon() throws Exception {
        login("wx-openid-alice");
        start();
        // The seeded user has an unread message, so the info button starts with the info_true
        // drawable.
        assertEquals(R.drawable.info_true, shadowOf(activity.findViewById(R.id.info).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.notice).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The notice click's intent is used to build showImage, which shows the notice title and
        // the body text.
        showImage detail = Robolectric.buildActivity(showImage.class, intent).setup().get();
        assertEquals("新模型上线", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv)).getText().toString().startsWith("宇航员模型"));

        activity.findViewById(R.id.info).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(notice_Info.class.getName(), intent.getComponent().getClassName());
        notice_Info messages = Robolectric.buildActivity(notice_Info.class, intent).setup().get();
        android.widget.ListView list = messages.findViewById(R.id.lv_notice);
        // The message list holds the seeded user's two messages. Only the first has a detail
        // button, and its click passes btn and title to the next screen.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.show_more).getVisibility());
        row.findViewById(R.id.show_more).performClick();
        Intent more = shadowOf(messages).getNextStartedActivity();
        assertEquals("detail", more.getStringExtra("btn"));
        assertEquals("收益到账", more.getStringExtra("title"));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.show_more).getVisibility());

        // select returns an empty string when no row matches, so user 1's unread flag was cleared
        // once the messages were opened.
        assertEquals("", server.select("SELECT flag FROM account WHERE userid = 1 AND flag = 1"));
        // onResume is called directly to make the screen re-read the flag, turning the icon back
        // to the plain info drawable.
        activity.onResume();
        assertEquals(R.drawable.info, shadowOf(activity.findViewById(R.id.info).getBackground()).getCreatedFromResId());
    }

    @Test
    public void firstStartPromptsLoginAndTheBottomBarOpensItsScreens() throws Exception {
        // start_first is a static flag; set before start, it makes the screen show the MyDialog
        // login prompt.
        AppConstant.start_first = true;
        start();
        MyDialog prompt = (MyDialog) ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_login).performClick();
        assertEquals(login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.txt1).performClick();
        assertEquals(userInfo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.m2).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(Take_photo.class.getName(), camera.getComponent().getClassName());
        // The camera intent joins latitude, longitude and a third value with '#'; with this fix
        // the third value is 0.0.
        assertEquals(CENTER_LAT + "#" + CENTER_LON + "#0.0", camera.getStringExtra("position"));
        activity.findViewById(R.id.txt3).performClick();
        assertEquals(claim.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void constantUtilsAsksForTheModelsWithin25Km() {
        List<Integer> sets = new ArrayList<>();
        // getdata asks the server for models near a point. Around the centre, six sets come back
        // in this order.
        for (RegionItem item : new ConstantUtils().getdata(CENTER_LAT, CENTER_LON)) sets.add(item.getsetid());
        assertEquals(List.of(1, 2, 3, 4, 5, 9), sets);
        // Near the far point the first item is set 6, and its id and image name are checked as
        // well.
        RegionItem first = new ConstantUtils().getdata(31.2304, 121.4737).get(0);
        assertEquals(6, first.getsetid());
        assertEquals(3, first.getid());
        assertEquals("astronaut.png", first.getimage());
    }
}
