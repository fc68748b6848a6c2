/*
 * Checks the map screen: the camera after launch, search results and their markers, the back key,
 * and the long-press address. The camera and the marker list are read from the map object by
 * reflection on its private fields m_Camera and m_Markers, so renaming those fields breaks these
 * tests. Each test first launches at Taipei 101.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MapTest extends AppTestBase
{
	private CameraPosition camera()
	{
		return ReflectionHelpers.getField(fragment().getMap(), "m_Camera");
	}

	private List<Marker> markers()
	{
		return ReflectionHelpers.getField(fragment().getMap(), "m_Markers");
	}

	private void assertCamera(double latitude, double longitude)
	{
		assertEquals(latitude, camera().target.latitude, 1e-6);
		assertEquals(longitude, camera().target.longitude, 1e-6);
		// The zoom is compared exactly, with delta 0, against 16.
		assertEquals(16f, camera().zoom, 0f);
	}

	private String longPressTitle()
	{
		// The long press must be consumed, and must leave exactly one marker, which replaces any
		// marker from a search.
		assertTrue(mapView().performLongClick());
		assertEquals(1, markers().size());
		return markers().get(0).getTitle();
	}

	private void pressBack()
	{
		// Sends both down and up, as a real back press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		CallLocationHost.idle();
	}

	@Test
	public void launchCentresOnCurrentPositionAtZoom16()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		assertCamera(TAIPEI101_LAT, TAIPEI101_LNG);
		assertEquals(string(R.string.func_pmt1), text(activity, R.id.txtPmt));
		assertTrue(markers().isEmpty());
	}

	@Test
	public void searchMovesToEachFoundPlaceWithOneGreenMarker()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		search("Eiffel Tower");
		assertCamera(48.8584, 2.2945);
		assertEquals("Eiffel Tower", markers().get(0).getTitle());
		// Three reflection hops reach the icon hue of the marker options. 120 is green on the hue
		// scale used for default markers.
		float hue = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(markers().get(0), "m_Options"), "icon"), "hue");
		assertEquals(120f, hue, 0f);
		assertEquals(string(R.string.func_pmt2), text(activity, R.id.txtPmt));

		search("Big Ben");
		assertCamera(51.5007, -0.1246);
		// A second search clears the first marker rather than adding to it.
		assertEquals(1, markers().size());
		assertEquals("Big Ben", markers().get(0).getTitle());
	}

	@Test
	public void searchThatFindsNothingShowsToastAndCurrentPositionWithoutMarker()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		search("Atlantis");
		assertEquals(string(R.string.sh_noresult), latestToast());
		assertCamera(TAIPEI101_LAT, TAIPEI101_LNG);
		assertTrue(markers().isEmpty());
	}

	@Test
	public void backEndsSearchThenOnlyMinimizes()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		search("Tokyo Tower");
		// The first back ends the search: the camera returns, the prompt is reset, the name box is
		// cleared and the task stays in front.
		pressBack();
		assertCamera(TAIPEI101_LAT, TAIPEI101_LNG);
		assertEquals(string(R.string.func_pmt1), text(activity, R.id.txtPmt));
		assertEquals("", text(activity, R.id.edName));
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		// The second back only moves the task to the back and does not finish the activity.
		pressBack();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void longPressMarksTheAddressAtTheCameraTarget()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		assertEquals("Taipei 101, Taipei", longPressTitle());

		search("Tokyo Tower");
		assertEquals("Tokyo Tower, Tokyo", longPressTitle());

		// After the position moves to (10,10) and back returns the camera to it, the long-press
		// title falls back to func_nonaddr.
		CallLocationHost.fix(10, 10);
		pressBack();
		assertEquals(string(R.string.func_nonaddr), longPressTitle());
	}
}
