/* Stand-in for Google Maps' BitmapDescriptorFactory (not served). */
package com.google.android.gms.maps.model;

/**
 * Gives marker icons holding only hue.
 */
public final class BitmapDescriptorFactory
{
	public static final float HUE_GREEN = 120f;
	public static final float HUE_BLUE = 240f;
	public static final float HUE_ROSE = 330f;

	public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(hue); }
}
