// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap). The served SDK renders through Android
// native libraries that a JVM cannot load; this plain map keeps the camera, markers, circles and info
// window in Java, projects with Web Mercator and takes "my location" from Android's LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener { void onMapLoaded(); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
        void onCameraChangeFinish(CameraPosition cameraPosition);
    }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationListener locationListener;
    Location myLocation;
    OnMapLoadedListener mapLoadedListener;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) { mapLoadedListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationChangeListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    public UiSettings getUiSettings() { return uiSettings; }
    public Projection getProjection() { return projection; }
    public CameraPosition getCameraPosition() { return camera; }

    /** The plain map draws no base map, so there is no map text to show or hide. */
    public void showMapText(boolean show) {
    }

    /** Starts or stops GPS updates; each fix is drawn as a dot and handed to the listener. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (!enabled) return;
        locationListener = location -> {
            myLocation = location;
            mapView.invalidate();
            if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
        };
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0,
                    locationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) locationListener.onLocationChanged(last);
        } catch (SecurityException e) {
            locationListener = null;
        }
    }

    boolean showsMyLocation() { return myLocationStyle.isMyLocationShowing(); }

    /** Moves the camera; like the SDK, the camera-change listener hears of it afterwards, on the main thread. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = camera = update.apply(this);
        mapView.requestLayout();
        mapView.invalidate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    /** The plain map does not animate: the camera jumps to its end position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mapView, options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        mapView.invalidate();
        return circle;
    }

    /** Removes every marker and circle, and the info window with them. */
    public void clear() {
        markers.clear();
        circles.clear();
        mapView.showInfoWindow(null);
    }

    /** The markers on the map; the plain map counts every marker it holds, on screen or not. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }
}
