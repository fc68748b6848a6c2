/*
 * Exercises the popup menu by position: 0 call list, 1 note list, 2 armed list, 3 GPS settings, 4
 * minimize and 5 exit. Rows are set up with insertRow or raw SQL, dialog actions are confirmed
 * through press on the latest AlertDialog, and column reads the table back after each action. The
 * exit test runs destroy under a security manager that turns System.exit into an exception, then
 * checks the teardown.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager.RoboLocationRequest;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.List;

public class MenuTest extends AppTestBase
{
	private static int rows(AlertDialog list)
	{
		// Counts the adapter's items, not the laid-out children.
		return ((ListView) list.findViewById(R.id.lvCallList)).getAdapter().getCount();
	}

	@Test
	public void menuGridHoldsSixItemsAndMinimizeKeepsTheAppRunning()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		click(activity, R.id.title_right_text);
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
		int[] labels = { R.string.menu_call, R.string.menu_note, R.string.menu_setmap,
						 R.string.menu_setgps, R.string.menu_minimize, R.string.menu_exit };
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++)
			assertEquals(string(labels[i]), ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
		shadowOf(app).getLatestPopupWindow().dismiss();

		menu(4);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void callListStartsCancelsDeletesAndDeletesAll()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		insertRow("Home", 1, 0, 25.03, 121.56, 50, 0, 0, "");
		insertRow("Work", 1, 0, 25.05, 121.52, 80, 0, 0, "");
		insertRow("Shop", 2, 0, 25.04, 121.55, 120, 1, 1, "milk");

		menu(0);
		AlertDialog list = dialog();
		assertEquals(string(R.string.menu_call), shadowOf(list).getTitle().toString());
		// Shop has calltype 2, so only the two calltype 1 rows appear in this list.
		assertEquals(2, rows(list));
		View home = listRow(list, 0);
		assertEquals("Home", text(home, R.id.txtName));
		// Start toggles setcall from 0 to 1 and relabels the button. A second press sets it back
		// to 0.
		click(home, R.id.btnStart);
		assertEquals(string(R.string.sl_cancel), text(home, R.id.btnStart));
		assertEquals("1,0,0", column("setcall"));
		click(home, R.id.btnStart);
		assertEquals(string(R.string.sl_start), text(home, R.id.btnStart));
		assertEquals("0,0,0", column("setcall"));

		// Row 1 is Work. After confirmation it is deleted, and the open list drops to one row.
		click(listRow(list, 1), R.id.btnDelete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Home,Shop", column("name"));
		assertEquals(1, rows(list));

		// Clear all removes only the listed calltype 1 rows and closes the list. Shop survives.
		click(list, R.id.btnClearAll);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(list.isShowing());
		assertEquals("Shop", column("name"));
	}

	@Test
	public void noteListShowsMemoAndAnEmptyListShowsNoData()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		menu(1);
		// An empty list shows the sl_nodata toast but still opens, with Clear all disabled.
		assertEquals(string(R.string.sl_nodata), latestToast());
		assertFalse(find(dialog(), R.id.btnClearAll).isEnabled());
		click(dialog(), R.id.btnConfirm);
		assertFalse(dialog().isShowing());

		insertRow("Shop", 2, 0, 25.04, 121.55, 120, 1, 1, "milk");
		menu(1);
		assertEquals(string(R.string.menu_note), shadowOf(dialog()).getTitle().toString());
		assertEquals("milk", text(listRow(dialog(), 0), R.id.txtNote));
		assertTrue(find(dialog(), R.id.btnClearAll).isEnabled());
	}

	@Test
	public void armedListOpensOnResumeCalledFirstThenCancelsAndCloses()
	{
		insertRow("Home", 1, 1, 25.03, 121.56, 50, 0, 0, "");
		insertRow("Work", 1, 1, 25.05, 121.52, 80, 0, 0, "");
		insertRow("Shop", 2, 0, 25.04, 121.55, 120, 1, 1, "milk");
		// Marks Work as called before launch so the list must rank it.
		sql("update calldata set iscall=2, calltime='18/12/2026 09:30:00' where name='Work'");
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);

		// No menu is used here: the armed list opens by itself when the activity resumes with
		// armed rows.
		AlertDialog list = dialog();
		assertTrue(list instanceof CCallList && list.isShowing());
		assertEquals(2, rows(list));
		// The called row comes first even though Home was inserted earlier. It shows its calltime,
		// a dark red background and a disabled cancel button.
		View called = listRow(list, 0);
		assertEquals("Work", text(called, R.id.txtName));
		assertEquals("18/12/2026 09:30:00", text(called, R.id.txtCalltime));
		assertEquals(Color.rgb(127, 0, 0), ((ColorDrawable) called.getBackground()).getColor());
		assertFalse(find(called, R.id.btnCancel).isEnabled());

		// Cancelling Home after confirmation leaves setcall as 0,1,0.
		click(listRow(list, 1), R.id.btnCancel);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0,1,0", column("setcall"));

		// Confirm disarms the called row too and resets every iscall to 0.
		click(list, R.id.btnConfirm);
		assertFalse(list.isShowing());
		assertEquals("0,0,0", column("setcall"));
		assertEquals("0,0,0", column("iscall"));
	}

	@Test
	public void armedListClearAllDisarmsEveryRowAndEmptyShowsNoData()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		menu(2);
		assertEquals(string(R.string.sl_nodata), latestToast());

		insertRow("Home", 1, 1, 25.03, 121.56, 50, 0, 0, "");
		// Shop has setcall 2, and the armed list includes it next to the setcall 1 row.
		insertRow("Shop", 2, 2, 25.04, 121.55, 120, 1, 1, "milk");
		menu(2);
		assertEquals(2, rows(dialog()));
		click(dialog(), R.id.btnClearAll);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0,0", column("setcall"));
	}

	@Test
	public void gpsSettingsStartFromSavedValuesAndSaveReregistersUpdates()
	{
		SharedPreferences prefs = app.getSharedPreferences("ARCSCallLocation", Context.MODE_PRIVATE);
		// The saved values 3000 ms and 4 m select spinner positions 3 and 4. Later, position 5
		// saves 5000 and position 7 saves 7, so the time position is seconds and the distance
		// position is metres.
		prefs.edit().putInt("GPSCheckTime", 3000).putInt("GPSCheckDist", 4).commit();
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);

		menu(3);
		Spinner time = (Spinner) find(dialog(), R.id.spinMintime);
		Spinner dist = (Spinner) find(dialog(), R.id.spinMindist);
		assertEquals(3, time.getSelectedItemPosition());
		assertEquals(4, dist.getSelectedItemPosition());
		time.setSelection(9);
		// Cancel discards the changed selection, so the stored time stays 3000.
		click(dialog(), R.id.btnCancel);
		assertEquals(3000, prefs.getInt("GPSCheckTime", 0));

		menu(3);
		((Spinner) find(dialog(), R.id.spinMintime)).setSelection(5);
		((Spinner) find(dialog(), R.id.spinMindist)).setSelection(7);
		// Lets the selection callbacks run before Save reads them.
		CallLocationHost.idle();
		click(dialog(), R.id.btnSave);
		assertEquals(5000, prefs.getInt("GPSCheckTime", 0));
		assertEquals(7, prefs.getInt("GPSCheckDist", 0));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		List<RoboLocationRequest> requests = shadowOf(manager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER);
		// Exactly one GPS request remains, with the new interval and distance. Saving replaced the
		// old registration rather than adding a second one.
		assertEquals(1, requests.size());
		assertEquals(5000, requests.get(0).getIntervalMillis());
		assertEquals(7f, requests.get(0).getMinUpdateDistanceMeters(), 0f);
	}

	@Test
	public void exitAsksThenOkFinishesAndDestroyTearsEverythingDown()
	{
		CallLocationHost.fix(TAIPEI101_LAT, TAIPEI101_LNG);
		ActivityController<MainActivity> controller = CallLocationHost.launch();
		activity = controller.get();
		menu(5);
		assertTrue(dialog() instanceof LNDialog);
		// The negative button leaves the dialog closed and the activity running.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing() || activity.isFinishing());

		menu(5);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// These fields are read before destroy so their objects can be checked afterwards.
		CGPSService service = ReflectionHelpers.getField(activity, "m_GPSService");
		Cursor table = ReflectionHelpers.getField(activity, "m_Table");
		// Every permission check passes, but System.exit throws a SecurityException that carries
		// the status. destroy's exit therefore reaches the catch instead of ending the test JVM.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission) { }

			@Override
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try
		{
			controller.pause().stop().destroy();
			// This line is reached only if destroy returns without calling System.exit.
			fail("System.exit was not called");
		}
		catch (SecurityException e)
		{
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		// After exit, the service has stopped itself, one service connection is unbound, the
		// ongoing notification is gone and the cursor is closed.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertNull(notifications().getNotification(0));
		assertTrue(table.isClosed());
	}
}
