/*
 * Drives the location alarm with reported positions and reads back the calldata table,
 * notifications, the vibrator and the call list. Each test inserts rows first, reports a position
 * several kilometres away, launches, and then reports points a measured number of metres north of
 * a row. The iscall column, read per row in _id order, shows which rows were called. Tolerances
 * are 100 m, so moving north by 20, 90, 110 or 300 metres tests either side of the limit.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

public class AlarmTest extends AppTestBase
{
	private static final double STATION_LAT = 25.0478, STATION_LNG = 121.5170;
	/** Degrees of latitude for one metre. */
	private static final double METRE = 1 / 111195.0;

	private ShadowVibrator vibrator()
	{
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private String notified(int id)
	{
		Notification notification = notifications().getNotification(id);
		// Yields "title:text" for the notification with that id, or null when none is posted, so
		// assertNull checks that no alert was raised under that id.
		return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE) + ":" + notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void fixInRangeCallsTheRowVibratesNotifiesAndBlinksUntilResume() throws InterruptedException
	{
		// Armed, with tolerance 100 and callmethod 1. This row's call is the one that leads to a
		// repeating vibration.
		insertRow("Taipei 101", 1, 1, TAIPEI101_LAT, TAIPEI101_LNG, 100, 1, 0, "");
		insertRow("Station", 2, 2, STATION_LAT, STATION_LNG, 100, 0, 0, "ticket");
		// This start point lies several kilometres from both rows, so neither is in range when the
		// app starts.
		CallLocationHost.fix(25.10, 121.60);
		ActivityController<MainActivity> controller = CallLocationHost.launch();

		// 20 × METRE is about 0.00018 degrees of latitude, well inside the 100 m tolerance.
		CallLocationHost.fix(TAIPEI101_LAT + 20 * METRE, TAIPEI101_LNG);
		assertEquals("2,0", column("iscall"));
		// The pattern is the first row's calltime, dd/MM/yyyy HH:mm:ss, followed by the comma that
		// joins the second row's empty value.
		assertTrue(column("calltime").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d,"));
		assertEquals(string(R.string.menu_call) + ":Taipei 101", notified(1));
		assertTrue(vibrator().isVibrating());
		// Six 500 ms steps with repeat index 2: after one pass, the vibration loops from the third
		// step until something stops it.
		assertArrayEquals(new long[] { 500, 500, 500, 500, 500, 500 }, vibrator().getPattern());
		assertEquals(2, vibrator().getRepeat());
		AlertDialog list = dialog();
		assertTrue(list instanceof CCallList && list.isShowing());
		assertEquals(string(R.string.sl_iscall), text(listRow(list, 0), R.id.btnCancel));

		// The app icon in the ongoing notification blinks, from 5 s on.
		for (int i = 0; i < 70 && notifications().getNotification(0).icon == R.drawable.ic_launcher; i++)
		{
			Thread.sleep(100);
			CallLocationHost.idle();
		}
		assertEquals(R.drawable.appcall, notifications().getNotification(0).icon);

		// A pause followed by a resume stops the alarm: the icon returns and the vibration ends.
		controller.pause().resume();
		CallLocationHost.idle();
		assertEquals(R.drawable.ic_launcher, notifications().getNotification(0).icon);
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void onlyRowsInRangeAreCalledAndEachOnlyOnce()
	{
		insertRow("Taipei 101", 1, 1, TAIPEI101_LAT, TAIPEI101_LNG, 100, 1, 0, "");
		insertRow("Station", 2, 2, STATION_LAT, STATION_LNG, 100, 0, 0, "ticket");
		// setcall 0 at the same spot as Taipei 101: its third column must stay 0 at every step.
		insertRow("Unarmed", 1, 0, TAIPEI101_LAT, TAIPEI101_LNG, 100, 0, 0, "");
		CallLocationHost.fix(25.10, 121.60);
		CallLocationHost.launch();

		// 110 m is past the 100 m tolerance, so nothing is called and notification 1 stays absent.
		CallLocationHost.fix(TAIPEI101_LAT + 110 * METRE, TAIPEI101_LNG);
		assertEquals("0,0,0", column("iscall"));
		assertNull(notified(1));

		CallLocationHost.fix(TAIPEI101_LAT + 90 * METRE, TAIPEI101_LNG);
		assertEquals("2,0,0", column("iscall"));
		// Moving closer to an already called row must not call it again or post a second
		// notification.
		CallLocationHost.fix(TAIPEI101_LAT, TAIPEI101_LNG);
		assertNull(notified(2));

		CallLocationHost.fix(STATION_LAT, STATION_LNG);
		assertEquals("2,2,0", column("iscall"));
		assertEquals(string(R.string.menu_note) + ":Station", notified(2));
		// Repeat index -1 is the value Vibrator treats as playing the pattern only once. It comes
		// from the Station row, whose callmethod is 0.
		assertEquals(-1, vibrator().getRepeat());
	}

	@Test
	public void noteOnLeavingIsMarkedOnArrivalAndNotifiesOnceOnLeaving()
	{
		// callfor 1 makes this a note that fires on leaving.
		insertRow("Station", 2, 2, STATION_LAT, STATION_LNG, 100, 0, 1, "ticket");
		CallLocationHost.fix(25.10, 121.60);
		CallLocationHost.launch();

		CallLocationHost.fix(STATION_LAT, STATION_LNG);
		// Arrival only marks the row as 1 and posts nothing.
		assertEquals("1", column("iscall"));
		assertNull(notified(1));

		// Leaving 300 m away moves the row to 2 and notifies. Going on to 600 m posts nothing
		// further.
		CallLocationHost.fix(STATION_LAT + 300 * METRE, STATION_LNG);
		assertEquals("2", column("iscall"));
		assertEquals(string(R.string.menu_note) + ":Station", notified(1));
		CallLocationHost.fix(STATION_LAT + 600 * METRE, STATION_LNG);
		assertNull(notified(2));
	}
}
