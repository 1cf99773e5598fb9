package com.bellator.arlepai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start example (run with: mvn -B test -Dtest=Start). Robolectric hosts the app: the server
 * replacement is started and the settings point at it, location is granted, MainActivity is
 * launched, a GPS fix near the seeded models arrives and the map loads; the screen is saved to
 * target/start.png and what it shows is printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        // visible() gives the decor view a size. Without it the bitmap below would be 0×0, and
        // createBitmap rejects a zero width.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        locate(CENTER_LAT, CENTER_LON);
        // Idling after the fix runs the marker loading it posted before the screen is drawn.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw() put real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== The main screen (saved to target/start.png) ==");
        System.out.println("title:  " + text(activity, R.id.title));
        View notice = activity.findViewById(R.id.notice);
        // The notice title is read only while the notice is visible.
        System.out.println("notice: " + (notice.getVisibility() == View.VISIBLE ? text(activity, R.id.txt_title) : "(none)"));
        System.out.println("bottom: " + text(activity, R.id.txt1) + " | " + text(activity, R.id.txt2) + " | " + text(activity, R.id.txt3));
        MapView map = activity.findViewById(R.id.map);
        System.out.println("map:    centre " + map.getMap().getCameraPosition().target + ", zoom " + map.getMap().getCameraPosition().zoom);
        for (Marker marker : map.getMap().getMapScreenMarkers())
            System.out.println("        marker at " + marker.getPosition() + " -> pixel " + map.getMap().getProjection().toScreenLocation(marker.getPosition()));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
