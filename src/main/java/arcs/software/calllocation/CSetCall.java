/*
 * Dialog for creating or editing one row of the calldata table: a named position with coordinates,
 * a tolerance, a call method and an optional note. It starts from a given Location. After
 * SetModifyCallData it starts instead from a stored row, whose id turns saving into an update
 * rather than an insert. The caller must set m_DBase for anything to be stored. Every way out
 * (Save, Save and start, Cancel, back key) ends in QuitDialog, which dismisses the dialog and
 * notifies m_CallLocation with a null location and mode 1.
 */
package arcs.software.calllocation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class CSetCall extends AlertDialog implements View.OnClickListener, 
											TextView.OnEditorActionListener, ICallLocation
{
	private Context  m_Context;

	/**
	 * Must be non-null by the time SaveSettings runs, because its latitude, longitude and altitude
	 * are written to the row.
	 */
	private Location m_Location = null;
	/**
	 * -1 marks a new record, which is inserted; SetModifyCallData sets a value of 0 or more, which
	 * is the _id to update.
	 */
	private int m_ModifiedID;

	public ICallLocation m_CallLocation = null;
	public DBHelper m_DBase = null;	

	private View m_Layout;

	// Dialog control variables
	private EditText m_edPosname;
	private TextView m_txtPoscoord;
	private SeekBar  m_sbToler;
	private TextView m_txtTolerUnit; 
	private RadioGroup m_rgCallMethod;
	private RadioButton m_rbCMItem1;
	private RadioButton m_rbCMItem2;

	private CheckBox   m_ckbNoteCall;
	private RadioGroup m_rgCallFor;
	private RadioButton m_rbCFItem1;
	private RadioButton m_rbCFItem2;
	private EditText m_edMemoInfo;
	
	/**
	 * The tolerance that is displayed and saved; once the seek bar is moved, the listener keeps it
	 * a multiple of 10 and at least 10.
	 */
	private int m_Progress = 0;

	public CSetCall(Context context, Location location) 
	{
		super(context);
		m_Context = context;

		m_Location = location;
		m_ModifiedID = -1;

		setTitle(R.string.sc_title);
		// Back no longer dismisses the dialog on its own; the key listener below sends it through
		// QuitDialog, so m_CallLocation is still notified.
		setCancelable(false);

        LayoutInflater itor = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_Layout = itor.inflate(R.layout.setcall, null);
		setView(m_Layout);

		// listen for the pressing of the back key
		setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    {
		        switch (keyCode)
		        {
		        // Returning false leaves the key event to the dialog's default handling after
		        // QuitDialog has run.
		        case KeyEvent.KEYCODE_BACK:
		        	QuitDialog();
		            break;
		        }
		        return false;
		    }
		});

		// The default name is the location's provider string; for locations rebuilt by
		// SetModifyCallData, that string is the stored name.
		m_edPosname = (EditText) m_Layout.findViewById(R.id.edPosname);
		// set Posname
		if (m_Location != null)
			m_edPosname.setText(m_Location.getProvider().trim());
		m_edPosname.setOnEditorActionListener(this);

		m_txtPoscoord = (TextView) m_Layout.findViewById(R.id.txtPoscoord);
		if (m_Location != null)
			m_txtPoscoord.setText(String.format("(%s , %s)",
					  							m_Location.getLatitude(), m_Location.getLongitude()));

		m_sbToler = (SeekBar) m_Layout.findViewById(R.id.sbToler);
        m_sbToler.setOnSeekBarChangeListener(m_SeekBarChangeListener);
		// Takes the seek bar's initial progress unrounded, since the listener only rounds on later
		// changes.
		m_Progress = m_sbToler.getProgress();
        
        m_txtTolerUnit = (TextView) m_Layout.findViewById(R.id.txtTolerUnit);
		m_txtTolerUnit.setText(String.valueOf(m_Progress));

		m_rgCallMethod = (RadioGroup) m_Layout.findViewById(R.id.rgCallMethod);
		m_rbCMItem1 = (RadioButton) m_Layout.findViewById(R.id.rbCMItem1);
		m_rbCMItem2 = (RadioButton) m_Layout.findViewById(R.id.rbCMItem2);

		m_ckbNoteCall = (CheckBox) m_Layout.findViewById(R.id.ckbNoteCall);
		m_ckbNoteCall.setOnCheckedChangeListener(m_CheckedChangeListener);

		m_rgCallFor = (RadioGroup) m_Layout.findViewById(R.id.rgCallFor);
		m_rbCFItem1 = (RadioButton) m_Layout.findViewById(R.id.rbCFItem1);
		m_rbCFItem2 = (RadioButton) m_Layout.findViewById(R.id.rbCFItem2);
		m_edMemoInfo = (EditText) m_Layout.findViewById(R.id.edMemoInfo);
		m_edMemoInfo.setOnEditorActionListener(this);

		// Note-call fields start disabled and grey until the checkbox is ticked.
		SetNoteCallEnabled(false);

		// All three buttons share onClick, which branches on the view id.
		Button[] pBtn = { (Button) m_Layout.findViewById(R.id.btnSCSaveStart),
						  (Button) m_Layout.findViewById(R.id.btnSCSave),
						  (Button) m_Layout.findViewById(R.id.btnSCCancel) };
		for(int i = 0; i < pBtn.length; i++)
			pBtn[i].setOnClickListener(this);
	}

	private SeekBar.OnSeekBarChangeListener m_SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
        // When Progress value changed.
	    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser)
	    {
	    	// Rounds to the nearest 10 with a floor of 10. For example, 7 gives 10; 24 gives
	    	// (int)(2.4+0.5)=2, so 20; 25 gives (int)3.0=3, so 30.
	    	if (progresValue < 10)
	    		m_Progress = 10;
	    	else
	    		// Rounded off
	    		m_Progress = (int)(progresValue / 10.0 + 0.5) * 10;

	    	m_txtTolerUnit.setText(String.valueOf(m_Progress));
	    }

	    // Notification that the user has started a touch gesture
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Notification that the user has finished a touch gesture
	    public void onStopTrackingTouch(SeekBar seekBar) 
	    {
	    	// Shows the rounded value again when the drag ends.
	    	m_txtTolerUnit.setText(String.valueOf(m_Progress));
	    }
    };


	private CompoundButton.OnCheckedChangeListener m_CheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	    	SetNoteCallEnabled(isChecked);
	    }
	};

	private void SetNoteCallEnabled(boolean pbEnabled)
	{
		m_rbCFItem1.setEnabled(pbEnabled);
		m_rbCFItem2.setEnabled(pbEnabled);
		m_edMemoInfo.setEnabled(pbEnabled);
		// The two call-for options turn blue when enabled and light grey when disabled; the memo
		// field is only enabled or disabled, and its colour does not change.
		int piColor = (pbEnabled)?Color.BLUE:Color.LTGRAY; 
		m_rbCFItem1.setTextColor(piColor);
		m_rbCFItem2.setTextColor(piColor);
	}

	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.btnSCSaveStart:
				SaveSettings(true);
				break;
			case R.id.btnSCSave:
				SaveSettings(false);
				break;
			case R.id.btnSCCancel:
				QuitDialog();
				break;
		}
	}

	private void QuitDialog()
	{
		dismiss();
		// Mode 1 with a null location tells the listener the dialog has closed, whether or not
		// anything was saved.
		if (m_CallLocation != null)
			m_CallLocation.OnGetLocation(null, 1);
	}

	private void SaveSettings(boolean pbStartCall)
	{
		String psName = m_edPosname.getText().toString().trim();
		
		// A blank name shows a message and returns focus to the name field; the dialog stays open
		// and nothing is written.
		if (psName.equals(""))
		{
			CDialog.ShowMessage(m_Context, R.string.sc_title, R.string.sc_cfm_msg, R.drawable.ic_launcher);
			m_edPosname.requestFocus();
		}
		else
		{
			// Without m_DBase nothing is stored, but the dialog still closes and notifies as if it
			// had saved.
			if (m_DBase != null)
			{
				// calltype is 2 when the note call is ticked and 1 otherwise; setcall takes that
				// value only for Save and start, and 0 for plain Save.
				int piCallType = (m_ckbNoteCall.isChecked())?2:1;
				int piSetcall = (pbStartCall)?piCallType:0;
				ContentValues pValues = new ContentValues();
				pValues.put("name", psName);
				pValues.put("calltype", piCallType);
				// Editing an existing row with plain Save gives piSetcall 0 and an m_ModifiedID of
				// 0 or more, so setcall is left out and the row keeps its stored state. New rows
				// always get setcall, either 0 or the call type.
				if ((m_ModifiedID < 0) || (piSetcall > 0))
					pValues.put("setcall", piSetcall);
				pValues.put("latitude", m_Location.getLatitude());
				pValues.put("longitude", m_Location.getLongitude());
				pValues.put("altitude", m_Location.getAltitude());
				pValues.put("loc_toler", m_Progress);
				// 0 when the first option is checked and 1 in every other case, including when
				// nothing is checked.
				int piIndex = (m_rgCallMethod.getCheckedRadioButtonId() == R.id.rbCMItem1)?0:1;
				pValues.put("callmethod", piIndex);
				piIndex = (m_rgCallFor.getCheckedRadioButtonId() == R.id.rbCFItem1)?0:1;
				pValues.put("callfor", piIndex);
				// Initial fields
				pValues.put("iscall", 0);
				// iscall and calltime are reset on every save, for new and edited rows alike.
				pValues.put("calltime", "");
				pValues.put("memoinfo", m_edMemoInfo.getText().toString().trim());

				SQLiteDatabase db = m_DBase.getWritableDatabase();
				// Updates the row whose _id matches m_ModifiedID; a new record is inserted
				// instead.
				if (m_ModifiedID >= 0 )
				{
	            	String psWhereStr = BaseColumns._ID + "=?";
					String[] whereArgs = { String.valueOf(m_ModifiedID) };
					db.update(DBHelper.TABLE_NAME, pValues, psWhereStr, whereArgs);
				}
				else
					db.insert(DBHelper.TABLE_NAME, null, pValues);

				// Each save opens and closes its own database handle.
				db.close();
			}

			QuitDialog();
		}
	}

	public boolean SetModifyCallData(int piTB_ID)
	{
		boolean pbResult = false;

		// With a negative id or no m_DBase, the dialog stays unchanged and the method returns
		// false.
		if ((m_DBase != null) && (piTB_ID >= 0))
		{	
			m_ModifiedID = piTB_ID;
	
			SQLiteDatabase db = m_DBase.getReadableDatabase();
	        // Columns are read by position in DBHelper's CREATE TABLE order: 1 name, 2 calltype, 4
	        // to 6 coordinates, 7 loc_toler, 9 callmethod, 10 callfor, 12 memoinfo.
	        Cursor pTable = db.rawQuery("select * from "+ DBHelper.TABLE_NAME +" where _id=" +
	                				    String.valueOf(m_ModifiedID), null);
	        if (pTable.getCount() != 0)
			{
				pTable.moveToFirst();
				// The stored name becomes the Location's provider string, which is how the name
				// field gets filled below.
				m_Location = new Location(pTable.getString(1));
				m_Location.setLatitude(pTable.getDouble(4));
				m_Location.setLongitude(pTable.getDouble(5));
				m_Location.setAltitude(pTable.getDouble(6));

				m_edPosname.setText(m_Location.getProvider().trim());

				m_txtPoscoord.setText(String.format("(%s , %s)",
													m_Location.getLatitude(), m_Location.getLongitude()));

				// Rounded off
				m_sbToler.setProgress((int)(pTable.getDouble(7) + 0.5));
				// The stored tolerance is rounded to the nearest integer (29.6 + 0.5 gives 30),
				// and m_Progress then takes the seek bar's progress as it stands.
				m_Progress = m_sbToler.getProgress();
				m_txtTolerUnit.setText(String.valueOf(m_Progress));

				if (pTable.getInt(9) == 0)
					m_rbCMItem1.setChecked(true);
				else
					m_rbCMItem2.setChecked(true);

				if (pTable.getInt(10) == 0)
					m_rbCFItem1.setChecked(true);
				else
					m_rbCFItem2.setChecked(true);
				
				// calltype 2 marks a note call: the memo is loaded, the checkbox is ticked and the
				// note fields are enabled.
				if (pTable.getInt(2) == 2)
				{
					m_edMemoInfo.setText(pTable.getString(12));

					m_ckbNoteCall.setChecked(true);
					SetNoteCallEnabled(true);
				}
				else
				{
					m_ckbNoteCall.setChecked(false);
					SetNoteCallEnabled(false);					
				}

				pbResult = true;
			}
			pTable.close();
		}
		
		// True only when a row with that id was found and loaded.
		return pbResult;
	}

	// implements ICallLocation
	public void OnGetLocation(Location location, int piProcMode) { }
	
	// implements TextView.OnEditorActionListener
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Done hides the soft keyboard; returning false lets the default editor handling run as
		// well.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			InputMethodManager imm = (InputMethodManager) 
									m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		return false; // Event Bubbling
	}
}
