/*
 * Launches once at Taipei 101 and checks the start-up state: the title-bar menu text, the prompt,
 * the search box and button, the map fragment and the AdView in the ad layout. It also checks the
 * ongoing notification under id 0, one bound service connection, a GPS location listener and a
 * receiver for the "GPSFilter" action.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	@Test
	public void startOpensScreenPostsNotificationBindsServiceAndShowsAd()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);

		assertEquals(string(R.string.title_menu), text(activity, R.id.title_right_text));
		assertEquals(string(R.string.func_pmt1), text(activity, R.id.txtPmt));
		assertTrue(activity.findViewById(R.id.edName) instanceof EditText);
		assertTrue(activity.findViewById(R.id.btnSearch) instanceof Button);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.admod_layout);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// Id 0 is the same ongoing notification whose icon AlarmTest watches blink.
		Notification ongoing = notifications().getNotification(0);
		assertEquals(string(R.string.app_name), ongoing.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(string(R.string.notify_info), ongoing.extras.getString(Notification.EXTRA_TEXT));
		// FLAG_ONGOING_EVENT marks the notification as ongoing, so it stays up for as long as the
		// app runs.
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Bound with ServiceInit and LocationServiceInitial run: the service listens on GPS.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// At least one listener is registered on the GPS provider.
		assertFalse(shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent("GPSFilter")).isEmpty());
	}
}
