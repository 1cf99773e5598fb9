package com.bellator.arlepai;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {
    @Test
    public void startShowsSeededModels() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        locate(CENTER_LAT, CENTER_LON);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        MapView map = controller.get().findViewById(R.id.map);
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        for (Marker m : markers) System.out.println("marker " + m.getPosition() + " " + map.getMap().getProjection().toScreenLocation(m.getPosition()) + " w=" + m.getIcon().getBitmap().getWidth()+ " zoom=" + map.getMap().getCameraPosition().zoom + " density=" + map.getResources().getDisplayMetrics().density);
        assertEquals(5, markers.size());
    }
}
