/*
 * Callback contract for a tap on a cluster marker, which receives the marker and its items.
 */
package com.bellator.arlepai.ClusterMarker;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Called by ClusterOverlay.onMarkerClick once the tapped marker has been matched to a cluster.
 */
public interface ClusterClick {

	public void onClusterClick(Marker marker,
                                      List<ClusterItem> clusterItems);
}
