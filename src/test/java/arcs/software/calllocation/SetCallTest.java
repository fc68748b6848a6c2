/*
 * Tests the CSetCall dialog, which adds and edits rows. openOnMarker searches for a place, then
 * taps the map view, which hits the last marker and opens the dialog on the found place. The edit
 * test opens the dialog from call list and note list rows instead. Results are read with column
 * using SQL concatenations, which checks several fields of a row in one assert.
 */
package arcs.software.calllocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;

public class SetCallTest extends AppTestBase
{
	/** Searches a place and taps its marker: CSetCall opens on it. */
	private AlertDialog openOnMarker(String place)
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		search(place);
		assertTrue(mapView().performClick());
		CallLocationHost.idle();
		AlertDialog setCall = dialog();
		assertTrue(setCall instanceof CSetCall && setCall.isShowing());
		return setCall;
	}

	private static String tolerance(AlertDialog setCall, int progress)
	{
		((SeekBar) setCall.findViewById(R.id.sbToler)).setProgress(progress);
		return text(setCall, R.id.txtTolerUnit);
	}

	@Test
	public void markerTapOpensDialogAndSaveInsertsUnarmedRow()
	{
		AlertDialog setCall = openOnMarker("Eiffel Tower");
		assertEquals("Eiffel Tower", text(setCall, R.id.edPosname));
		assertEquals("(48.8584 , 2.2945)", text(setCall, R.id.txtPoscoord));
		// Progress 74 shows 70.
		assertEquals("70", tolerance(setCall, 74));

		click(setCall, R.id.btnSCSave);
		assertFalse(setCall.isShowing());
		assertEquals("Eiffel Tower", column("name"));
		// Save inserts an unarmed call row: calltype 1, setcall 0, tolerance 70.0, callmethod 0,
		// iscall 0.
		assertEquals("1|0|70.0|0|0", column("calltype||'|'||setcall||'|'||loc_toler||'|'||callmethod||'|'||iscall"));
		assertEquals("48.8584,2.2945", column("latitude||','||longitude"));
		// Mode 1 brings the map back to the current position.
		assertEquals(string(R.string.func_pmt1), text(activity, R.id.txtPmt));
	}

	@Test
	public void toleranceRoundsToTensWithAFloorOfTen()
	{
		AlertDialog setCall = openOnMarker("Big Ben");
		// Progress 7 is raised to the floor of 10, 24 rounds down to 20, and 25 rounds up to 30.
		assertEquals("10", tolerance(setCall, 7));
		assertEquals("20", tolerance(setCall, 24));
		assertEquals("30", tolerance(setCall, 25));
	}

	@Test
	public void saveAndStartArmsANoteWithItsChoices()
	{
		AlertDialog setCall = openOnMarker("Tokyo Tower");
		RadioButton leaving = (RadioButton) setCall.findViewById(R.id.rbCFItem2);
		// The leaving option stays disabled until the note check box is ticked, which also enables
		// the memo box.
		assertFalse(leaving.isEnabled());
		((CheckBox) setCall.findViewById(R.id.ckbNoteCall)).setChecked(true);
		assertTrue(leaving.isEnabled() && setCall.findViewById(R.id.edMemoInfo).isEnabled());
		leaving.setChecked(true);
		((RadioButton) setCall.findViewById(R.id.rbCMItem2)).setChecked(true);
		((EditText) setCall.findViewById(R.id.edMemoInfo)).setText("buy tickets");

		click(setCall, R.id.btnSCSaveStart);
		// Save and start arms the note as setcall 2, with callfor 1 and callmethod 1 from the two
		// radio choices.
		assertEquals("2|2|1|1|buy tickets", column("calltype||'|'||setcall||'|'||callfor||'|'||callmethod||'|'||memoinfo"));
	}

	@Test
	public void blankNameShowsMessageAndKeepsDialogOpen()
	{
		AlertDialog setCall = openOnMarker("Big Ben");
		((EditText) setCall.findViewById(R.id.edPosname)).setText("  ");
		click(setCall, R.id.btnSCSave);

		AlertDialog message = dialog();
		assertEquals(string(R.string.sc_title), shadowOf(message).getTitle().toString());
		assertEquals(string(R.string.sc_cfm_msg), shadowOf(message).getMessage().toString());
		assertTrue(setCall.isShowing());
		// column returns "" here because no row was written.
		assertEquals("", column("name"));
	}

	@Test
	public void cancelAndBackCloseWithoutWriting()
	{
		AlertDialog setCall = openOnMarker("Big Ben");
		click(setCall, R.id.btnSCCancel);
		assertFalse(setCall.isShowing());

		setCall = openOnMarker("Big Ben");
		// The back key closes the dialog without writing anything, just as Cancel does.
		setCall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(setCall.isShowing());
		assertEquals("", column("name"));
	}

	@Test
	public void editFromListUpdatesRowKeepingItsStateAndSaveAndStartArmsIt()
	{
		launchAt(TAIPEI101_LAT, TAIPEI101_LNG);
		insertRow("Home", 1, 1, 25.03, 121.56, 50, 0, 0, "");
		insertRow("Shop", 2, 0, 25.04, 121.55, 120, 1, 1, "milk");

		menu(0);
		// Tapping a list row opens CSetCall filled from that row, tolerance included.
		tap(listRow(dialog(), 0));
		AlertDialog setCall = dialog();
		assertEquals("Home", text(setCall, R.id.edPosname));
		assertEquals("50", text(setCall, R.id.txtTolerUnit));
		((EditText) setCall.findViewById(R.id.edPosname)).setText("Home 2");
		click(setCall, R.id.btnSCSave);
		assertEquals("Home 2,Shop", column("name"));
		// Editing the name keeps Home armed at setcall 1.
		assertEquals("1,0", column("setcall"));

		menu(1);
		tap(listRow(dialog(), 0));
		setCall = dialog();
		assertEquals("milk", text(setCall, R.id.edMemoInfo));
		assertTrue(((CheckBox) setCall.findViewById(R.id.ckbNoteCall)).isChecked());
		// The checked leaving option reflects Shop's callfor 1.
		assertTrue(((RadioButton) setCall.findViewById(R.id.rbCFItem2)).isChecked());
		click(setCall, R.id.btnSCSaveStart);
		// Save and start moves Shop from 0 to 2, and neither tolerance changes.
		assertEquals("1,2", column("setcall"));
		assertEquals("50,120", column("loc_toler"));
	}
}
