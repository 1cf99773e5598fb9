// Stand-in for the AMap SDK's MapView: a plain background with the circles, markers, my-location dot
// and info window drawn at their projected points. A tap on a marker goes to the marker click
// listener (and opens the info window when that returns false), any other tap to the map click
// listener. onMapLoaded follows the first layout.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private Marker infoMarker;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 238, 226));
    }

    public AMap getMap() {
        return map;
    }

    /** The plain map keeps no state between instances. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * This and the other lifecycle bodies up to onPause are empty here, while the SDK's MapView
     * uses these calls to save and restore map state and to pause and resume its rendering.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Point point = map.getProjection().toScreenLocation(infoMarker.getPosition());
            int[] box = markerBox(infoMarker, point);
            int x = point.x - infoWindow.getMeasuredWidth() / 2, y = box[1] - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
        if (!loaded && getWidth() > 0) {
            loaded = true;
            post(() -> {
                if (map.mapLoadedListener != null) map.mapLoadedListener.onMapLoaded();
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        float metresPerPixel = (float) (2 * Math.PI * 6378137 / Projection.worldSize(map.getCameraPosition().zoom,
                getResources().getDisplayMetrics().density));
        for (Circle circle : map.circles) {
            Point point = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() / metresPerPixel / Math.cos(Math.toRadians(circle.getCenter().latitude)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(point.x, point.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(point.x, point.y, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int[] box = markerBox(marker, projection.toScreenLocation(marker.getPosition()));
            if (icon != null) canvas.drawBitmap(icon, box[0], box[1], paint);
        }
        if (map.myLocation != null && map.showsMyLocation()) {
            Point point = projection.toScreenLocation(new com.amap.api.maps.model.LatLng(
                    map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(Color.rgb(30, 136, 229));
            canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }

    /** left, top, right, bottom of a marker's icon drawn at point with its anchor. */
    private static int[] markerBox(Marker marker, Point point) {
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        int width = icon == null ? 0 : icon.getWidth(), height = icon == null ? 0 : icon.getHeight();
        int left = Math.round(point.x - marker.getAnchorU() * width), top = Math.round(point.y - marker.getAnchorV() * height);
        return new int[]{left, top, left + width, top + height};
    }

    /**
     * Only ACTION_UP is handled, as a tap at the lift point; unlike the SDK's MapView, drags and
     * pinches neither pan nor zoom the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap(Math.round(event.getX()), Math.round(event.getY()));
            performClick();
        }
        return true;
    }

    private void tap(int x, int y) {
        List<Marker> markers = map.getMapScreenMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            int[] box = markerBox(marker, map.getProjection().toScreenLocation(marker.getPosition()));
            if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) {
                boolean handled = map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
                if (!handled && marker.isInfoWindowEnable()) marker.showInfoWindow();
                return;
            }
        }
        if (map.mapClickListener != null) map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(x, y)));
    }

    /** Shows the info window of marker (from the InfoWindowAdapter, else its title); null hides it. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) removeView(infoWindow);
        infoMarker = marker;
        infoWindow = null;
        if (marker != null) {
            AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
            View view = adapter == null ? null : adapter.getInfoWindow(marker);
            if (view == null && adapter != null) view = adapter.getInfoContents(marker);
            if (view == null) {
                TextView title = new TextView(getContext());
                title.setText(marker.getTitle());
                title.setBackgroundColor(Color.WHITE);
                view = title;
            }
            infoWindow = view;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        invalidate();
    }

    public boolean isInfoWindowShown(Marker marker) {
        return infoWindow != null && infoMarker == marker;
    }
}
