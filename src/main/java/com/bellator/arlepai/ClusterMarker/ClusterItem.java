/*
 * Contract for anything placed on the map: a position and a tap action.
 */
package com.bellator.arlepai.ClusterMarker;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public interface ClusterItem {

	public LatLng getPosition();

	public void onItemClick(Marker marker);
}
