package com.bellator.arlepai.ClusterMarker;

import android.graphics.Color;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** One marker on the map standing for the items gathered around its first item's screen point. */
class Cluster {
    /**
     * Screen and map position of the first item; later items join this cluster but never move
     * these.
     */
    private final Point mPoint;
    private final LatLng mLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<>();
    /**
     * Null until setMarker is called.
     */
    private Marker mMarker;

    Cluster(Point point, LatLng latLng) {
        mPoint = point;
        mLatLng = latLng;
    }

    void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    Point getCenterPoint() {
        return mPoint;
    }

    LatLng getCenterLatLng() {
        return mLatLng;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }

    Marker getMarker() {
        return mMarker;
    }

    /**
     * Returns the live list, not a copy, so changes to it also change getClusterCount.
     */
    List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    /** Draws each model's range, the circle within which it is already near, around the model. */
    void addPolylinescircle(AMap aMap) {
        // Only a RegionItem carries a distance, so other items get no circle.
        for (ClusterItem item : mClusterItems) {
            if (item instanceof RegionItem) {
                // AMap takes the radius in metres; fill and stroke share one blue, at alphas 40
                // and 160.
                aMap.addCircle(new CircleOptions().center(item.getPosition()).radius(((RegionItem) item).getDistance())
                        .fillColor(Color.argb(40, 30, 136, 229)).strokeColor(Color.argb(160, 30, 136, 229)).strokeWidth(2));
            }
        }
    }
}
