/*
 * Stand-in for Google Maps' GoogleMap, which no public registry serves. It renders nothing but
 * keeps real state: its markers, its camera (every change is reported to the camera listener),
 * the loaded callback (fired once the map's view is up) and my-location, taken from the device's
 * LocationManager. SupportMapFragment's view turns a long press and a tap into the listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
	public interface OnMapLoadedCallback { void onMapLoaded(); }
	public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private final Context m_Context;
	private final List<Marker> m_Markers = new ArrayList<Marker>();
	private CameraPosition m_Camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private boolean m_MyLocationEnabled = false;
	private boolean m_Loaded = false;
	private OnCameraChangeListener m_CameraListener;
	private OnMapLoadedCallback m_LoadedCallback;
	private OnMapLongClickListener m_LongClickListener;
	private OnMarkerClickListener m_MarkerListener;

	GoogleMap(Context context)
	{
		m_Context = context;
	}

	/** The newest last-known fix of the enabled providers, or null. */
	public Location getMyLocation()
	{
		if (!m_MyLocationEnabled) return null;
		LocationManager manager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true))
		{
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
		}
		return best;
	}

	public void clear() { m_Markers.clear(); }

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		m_Markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update)
	{
		m_Camera = new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
		if (m_CameraListener != null) m_CameraListener.onCameraChange(m_Camera);
	}

	public void animateCamera(CameraUpdate update) { moveCamera(update); }

	public void setMyLocationEnabled(boolean enabled) { m_MyLocationEnabled = enabled; }

	public void setPadding(int left, int top, int right, int bottom) { }

	public void setOnCameraChangeListener(OnCameraChangeListener listener) { m_CameraListener = listener; }

	public void setOnMapLongClickListener(OnMapLongClickListener listener) { m_LongClickListener = listener; }

	public void setOnMarkerClickListener(OnMarkerClickListener listener) { m_MarkerListener = listener; }

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
	{
		m_LoadedCallback = callback;
		if (m_Loaded && callback != null) callback.onMapLoaded();
	}

	void onViewShown()
	{
		if (m_Loaded) return;
		m_Loaded = true;
		if (m_LoadedCallback != null) m_LoadedCallback.onMapLoaded();
	}

	void onLongPress()
	{
		if (m_LongClickListener != null) m_LongClickListener.onMapLongClick(m_Camera.target);
	}

	/** A tap hits the marker shown last, if there is one. */
	void onTap()
	{
		if (m_MarkerListener != null && !m_Markers.isEmpty())
			m_MarkerListener.onMarkerClick(m_Markers.get(m_Markers.size() - 1));
	}
}
