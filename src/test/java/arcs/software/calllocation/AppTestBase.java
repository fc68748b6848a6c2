/*
 * Base for the Robolectric tests. It reports a position, launches MainActivity, works views,
 * dialogs, the popup grid and list rows, and reads the calldata table directly through DBHelper.
 * Each helper that clicks, taps or presses a button calls CallLocationHost.idle afterwards, so the
 * app's posted work has run before a test asserts. The database helpers open a new DBHelper for
 * each call and close it with try-with-resources. The helpers that use activity need launchAt to
 * have run first.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Launches the app as the host does and reads back what a user or the database would see. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Taipei 101 is the usual current position in these tests. AlarmTest also arms rows at this
	 * point.
	 */
	protected static final double TAIPEI101_LAT = 25.0340, TAIPEI101_LNG = 121.5645;

	protected Application app = RuntimeEnvironment.getApplication();
	protected MainActivity activity;

	protected MainActivity launchAt(double latitude, double longitude)
	{
		// The position is set before launch so start-up already sees it. MapTest's first camera
		// check depends on this.
		CallLocationHost.fix(latitude, longitude);
		activity = CallLocationHost.launch().get();
		return activity;
	}

	/** A view of a screen, a dialog or a row. */
	protected static View find(Object root, int id)
	{
		// Dialog and Activity are checked first, and View is the fallback. Any other root type
		// throws ClassCastException.
		return root instanceof Dialog ? ((Dialog) root).findViewById(id) : root instanceof Activity
				? ((Activity) root).getWindow().getDecorView().findViewById(id) : ((View) root).findViewById(id);
	}

	protected static String text(Object root, int id)
	{
		return ((TextView) find(root, id)).getText().toString();
	}

	protected String string(int id)
	{
		return app.getString(id);
	}

	protected static void click(Object root, int id)
	{
		// performClick returns false when the view has no click listener, so this assert catches a
		// control that has not been wired up.
		assertTrue(find(root, id).performClick());
		CallLocationHost.idle();
	}

	/** Types a name into the name box and presses Search. */
	protected void search(String name)
	{
		((EditText) activity.findViewById(R.id.edName)).setText(name);
		click(activity, R.id.btnSearch);
	}

	protected SupportMapFragment fragment()
	{
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	/** The map's own view, inside the wrapper that the support library puts around it. */
	protected View mapView()
	{
		// Index 0 assumes the map's view is the first child of the fragment's root.
		return ((ViewGroup) fragment().getView()).getChildAt(0);
	}

	/** Taps the title-bar menu text, then the popup grid's item at that position. */
	protected void menu(int position)
	{
		click(activity, R.id.title_right_text);
		// The popup opened by the click just before is the latest window that Robolectric
		// recorded.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView();
		// The popup grid has not been laid out, so a row view is built from the adapter. The
		// position doubles as the id, which matches CGridAdapter.getItemId.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		CallLocationHost.idle();
	}

	protected static AlertDialog dialog()
	{
		// The cast fails if the latest dialog is not an AlertDialog, for example a plain Dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest AlertDialog, such as a confirmation. */
	protected static void press(int whichButton)
	{
		dialog().getButton(whichButton).performClick();
		CallLocationHost.idle();
	}

	protected static View listRow(AlertDialog list, int position)
	{
		ListView listView = (ListView) list.findViewById(R.id.lvCallList);
		// Without measure and layout the ListView has no child rows. The 480 × 4000 bounds are
		// tall enough that every row in these tests is laid out, so getChildAt(position) matches
		// the adapter position.
		listView.measure(0, 0);
		listView.layout(0, 0, 480, 4000);
		return listView.getChildAt(position);
	}

	protected static void tap(View view)
	{
		// The down and up events reach the view's own touch handling, at point (1,1) with zero
		// timestamps, rather than calling a click listener directly.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		CallLocationHost.idle();
	}

	protected String latestToast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	protected ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	protected long insertRow(String name, int calltype, int setcall, double latitude, double longitude,
			double toler, int callmethod, int callfor, String memo)
	{
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("calltype", calltype);
		values.put("setcall", setcall);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		// altitude, iscall and calltime are fixed, so every inserted row starts out uncalled. A
		// test that needs a called row changes it afterwards with sql.
		values.put("altitude", 0);
		values.put("loc_toler", toler);
		values.put("iscall", 0);
		values.put("callmethod", callmethod);
		values.put("callfor", callfor);
		values.put("calltime", "");
		values.put("memoinfo", memo);
		try (DBHelper helper = new DBHelper(app))
		{
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
			return helper.getWritableDatabase().insert(DBHelper.TABLE_NAME, null, values);
		}
	}

	protected void sql(String statement)
	{
		try (DBHelper helper = new DBHelper(app))
		{
			helper.getWritableDatabase().execSQL(statement);
		}
	}

	/** One column of every row, by _id order, joined with commas. */
	protected String column(String column)
	{
		StringBuilder values = new StringBuilder();
		try (DBHelper helper = new DBHelper(app);
			 Cursor cursor = helper.getReadableDatabase().rawQuery("select " + column + " from calldata order by _id", null))
		{
			while (cursor.moveToNext())
				values.append(values.length() == 0 ? "" : ",").append(cursor.getString(0));
		}
		return values.toString();
	}
}
