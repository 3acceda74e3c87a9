// Stand-in for the AMap 2D map: a marker to add to the map.
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private LatLng position;
	private boolean draggable;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}
}
