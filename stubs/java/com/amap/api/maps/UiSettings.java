// Stand-in for the AMap SDK's UiSettings. The plain map draws no compass, zoom or location buttons,
// so the settings are only kept.
package com.amap.api.maps;

public class UiSettings {
    private boolean compassEnabled, myLocationButtonEnabled;
    private int zoomPosition;

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public void setZoomPosition(int position) { zoomPosition = position; }
}
