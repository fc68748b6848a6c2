/* Stand-in for Google Maps' Marker (not served): a placed marker, drawn nowhere. */
package com.google.android.gms.maps.model;

public final class Marker
{
	private final MarkerOptions m_Options;

	public Marker(MarkerOptions options) { m_Options = options; }

	public LatLng getPosition() { return m_Options.position; }

	public String getTitle() { return m_Options.title; }
}
