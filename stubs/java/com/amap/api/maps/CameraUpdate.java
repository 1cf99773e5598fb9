// Stand-in for the AMap SDK's CameraUpdate: a target with a zoom, or bounds to fit into the view.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(AMap map) {
        if (bounds == null) return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
        double centerY = (north + south) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))),
                (west + east) / 2 * 360 - 180);
        android.util.DisplayMetrics metrics = map.mapView.getResources().getDisplayMetrics();
        int width = map.mapView.getWidth() > 0 ? map.mapView.getWidth() : metrics.widthPixels;
        int height = map.mapView.getHeight() > 0 ? map.mapView.getHeight() : metrics.heightPixels;
        double fitX = Math.log((width - 2.0 * padding) / (Math.max(east - west, 1e-12) * 256 * metrics.density)) / Math.log(2);
        double fitY = Math.log((height - 2.0 * padding) / (Math.max(south - north, 1e-12) * 256 * metrics.density)) / Math.log(2);
        return new CameraPosition(center, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(fitX, fitY))));
    }
}
