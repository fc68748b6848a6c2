/*
 * Stand-in for Google Maps' SupportMapFragment, which no public registry serves. Its view draws
 * nothing: once attached it tells the map it has loaded, a long press reaches the map's
 * long-click listener and a tap its marker-click listener.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private GoogleMap m_Map = null;

	public GoogleMap getMap()
	{
		if (m_Map == null && getActivity() != null) m_Map = new GoogleMap(getActivity());
		return m_Map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final GoogleMap map = getMap();
		View view = new View(getActivity())
		{
			@Override
			protected void onAttachedToWindow()
			{
				super.onAttachedToWindow();
				map.onViewShown();
			}
		};
		view.setOnClickListener(v -> map.onTap());
		view.setOnLongClickListener(v -> { map.onLongPress(); return true; });
		return view;
	}
}
