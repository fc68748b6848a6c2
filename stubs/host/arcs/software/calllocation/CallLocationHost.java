/*
 * The host's part, with Robolectric playing the phone: it hands the real CGPSService to
 * bindService, gives the LocationManager its fixes and launches MainActivity. Run on its own it is
 * the app's start (see README): it launches MainActivity at a fix and prints what the screen shows.
 */
package arcs.software.calllocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager.RoboLocationRequest;

import java.time.Duration;

/**
 * Drives the app under Robolectric: launch registers CGPSService's binder for bindService before
 * MainActivity is built, then drains the main looper. fix moves the main-looper clock three
 * seconds, simulates a GPS location and drains again. start gives a fix from the lat and lng
 * properties, or their defaults, before launching, then prints the screen's views, notification 0,
 * bindings, GPS requests and GPSFilter receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLocationHost
{
	/** Binds the real CGPSService for bindService, then launches MainActivity and lets it settle. */
	public static ActivityController<MainActivity> launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		CGPSService service = Robolectric.setupService(CGPSService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CGPSService.class),
				service.onBind(new Intent(app, CGPSService.class)));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** The phone gets a GPS fix a few seconds after the last one. */
	public static void fix(double latitude, double longitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start()
	{
		fix(Double.parseDouble(System.getProperty("lat", "25.0340")), Double.parseDouble(System.getProperty("lng", "121.5645")));
		MainActivity activity = launch().get();
		Application app = RuntimeEnvironment.getApplication();
		Notification ongoing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.admod_layout);

		System.out.println("CallLocation started: " + activity.getClass().getName());
		System.out.println("  title bar menu : " + ((TextView) activity.findViewById(R.id.title_right_text)).getText());
		System.out.println("  prompt         : " + ((TextView) activity.findViewById(R.id.txtPmt)).getText());
		System.out.println("  name box       : " + activity.findViewById(R.id.edName).getClass().getSimpleName());
		System.out.println("  search button  : " + ((TextView) activity.findViewById(R.id.btnSearch)).getText());
		System.out.println("  map            : " + activity.getSupportFragmentManager().findFragmentById(R.id.map).getClass().getName());
		System.out.println("  ad strip       : " + (ads.getChildCount() > 0 ? ads.getChildAt(0).getClass().getName() : "empty"));
		System.out.println("  notification 0 : " + (ongoing == null ? "none" : ongoing.extras.getString(Notification.EXTRA_TITLE) + " / " + ongoing.extras.getString(Notification.EXTRA_TEXT)));
		System.out.println("  bound service  : " + shadowOf(app).getBoundServiceConnections().size() + " connection(s) to CGPSService");
		for (RoboLocationRequest request : shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLegacyLocationRequests(LocationManager.GPS_PROVIDER))
			System.out.println("  location       : gps every " + request.getIntervalMillis() + " ms / " + request.getMinUpdateDistanceMeters() + " m");
		System.out.println("  receivers      : " + (shadowOf(app).getReceiversForIntent(new Intent("GPSFilter")).isEmpty() ? "none" : "CGPSReceiver for GPSFilter"));
	}
}
