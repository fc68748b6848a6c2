/*
 * Stand-in for the geocoding server behind android.location.Geocoder, which cannot be reached
 * here: a Robolectric shadow that looks names up in places.txt, shipped beside it, and answers a
 * point with the nearest listed place within NEAR_METRES (nothing beyond that). Registered for the
 * tests and the start in src/test/resources/robolectric.properties.
 */
package arcs.software.calllocation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder
{
	private static final float NEAR_METRES = 500f;

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException
	{
		List<Address> found = new ArrayList<Address>();
		String name = locationName.trim().toLowerCase(Locale.ROOT);
		for (Address place : readPlaces())
		{
			if (!name.isEmpty() && found.size() < maxResults && place.getFeatureName().toLowerCase(Locale.ROOT).contains(name))
				found.add(place);
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException
	{
		Address nearest = null;
		float nearestMetres = NEAR_METRES;
		float[] metres = new float[1];
		for (Address place : readPlaces())
		{
			Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
			if (metres[0] <= nearestMetres)
			{
				nearest = place;
				nearestMetres = metres[0];
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null && maxResults > 0) found.add(nearest);
		return found;
	}

	/** Each line of places.txt: name|latitude|longitude|locality|country. */
	private static List<Address> readPlaces() throws IOException
	{
		List<Address> places = new ArrayList<Address>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ShadowPlaceGeocoder.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] field = line.split("\\|");
				if (field.length < 5) continue;
				Address place = new Address(Locale.getDefault());
				place.setFeatureName(field[0]);
				place.setLatitude(Double.parseDouble(field[1]));
				place.setLongitude(Double.parseDouble(field[2]));
				place.setLocality(field[3]);
				place.setCountryName(field[4]);
				places.add(place);
			}
		}
		return places;
	}
}
