/*
 * Map item built from one server record, holding a position, an image string, a distance, a model
 * id and a set id. ClusterOverlay clusters these items by position, and a tap on one opens the
 * info window of the marker passed in.
 */
package com.bellator.arlepai.ClusterMarker;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class RegionItem implements ClusterItem {
	private LatLng mLatLng;
	private String Image;
	private int Distance;
	private int modelid;
	private int setid;

	/**
	 * The parameter id is stored as modelid, which getid returns.
	 */
	public RegionItem(LatLng latLng, String image, int Distance, int id,int setid) {
		mLatLng = latLng;
		Image = image;
		this.Distance = Distance;
		modelid=id;
		this.setid=setid;
	}

	@Override
	public LatLng getPosition() {
		return mLatLng;
	}

	public String getimage() {return Image;	}

	public int getDistance() {return Distance; }

	public int getid() { return modelid; }

    public int getsetid() { return setid; }

	@Override
	public void onItemClick(Marker marker) {
		marker.showInfoWindow();
	}
}
