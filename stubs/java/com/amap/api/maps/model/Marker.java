// Stand-in for the AMap SDK's Marker: an icon at a point of the stand-in map, with an info window.
package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

public final class Marker {
    private final MapView view;
    private final MarkerOptions options;
    private boolean infoWindowEnable = true;

    public Marker(MapView view, MarkerOptions options) {
        this.view = view;
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public BitmapDescriptor getIcon() { return options.icon; }
    public float getAnchorU() { return options.anchorU; }
    public float getAnchorV() { return options.anchorV; }
    public boolean isInfoWindowEnable() { return infoWindowEnable; }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        view.invalidate();
    }

    public void showInfoWindow() {
        view.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) view.showInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return view.isInfoWindowShown(this);
    }
}
