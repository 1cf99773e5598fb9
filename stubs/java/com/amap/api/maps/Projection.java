// Stand-in for the AMap SDK's Projection: Web Mercator between LatLng and the MapView's pixels, from
// the current camera target and zoom and the view's size (256 dp tiles).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * Uses only target and zoom, whereas the SDK's projection also follows map rotation and tilt.
     */
    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom, map.mapView.getResources().getDisplayMetrics().density);
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * size + map.mapView.getWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * size + map.mapView.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom, map.mapView.getResources().getDisplayMetrics().density);
        double x = worldX(camera.target.longitude) + (point.x - map.mapView.getWidth() / 2.0) / size;
        double y = worldY(camera.target.latitude) + (point.y - map.mapView.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
