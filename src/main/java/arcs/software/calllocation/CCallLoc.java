/*
 * Lists the calldata rows of one call type (1 gives the call title, any other value the note
 * title) in a dialog that does not close on its own, and lets the user select, start, cancel or
 * delete entries. The constructor queries first, then sets up the buttons and the inner
 * AppAdapter, which reads the outer m_Table directly, so every re-query is seen by the next bind
 * without handing the cursor over. Row buttons write to the database through StartCall, CancelCall
 * and DeleteCall, and each of these re-queries. Results go to an ICallLocation listener as
 * OnGetLocation modes: 21 for delete-all with the call type, 22 for a tapped row with its id, and
 * 23 after a start, cancel or delete.
 */
package arcs.software.calllocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CCallLoc extends AlertDialog implements View.OnClickListener, ICallLocation 
{
	// Constants - none

	// Static Data - none
	
	// Data Members
	public ICallLocation	m_CallLocation = null;
	private Context 		m_Context;
	/**
	 * Selects both the query filter and the dialog titles. Only the value 1 picks the call title.
	 */
	private int				m_CallType;
	private View 			m_Layout;
	private DBHelper		m_DBase;
	/**
	 * Shared with AppAdapter, which reads this field directly, so reassigning it is enough for the
	 * next redraw to use the new rows.
	 */
	private Cursor			m_Table = null;
	private ListView		m_Listview = null;
	private AppAdapter		m_Adapter = null;
	//----------------------------------------
	
	protected CCallLoc(Context pContext, DBHelper pDBase, int piCallType) 
	{
		super(pContext);
		
		this.m_Context   = pContext;
		this.m_DBase     = pDBase;
		this.m_CallType  = piCallType;
		
		// Get call data
		this.GetCallListTable();
		
		// Titles use only the values 1 and not-1, while the query uses the exact type value.
		if (this.m_CallType == 1)
		{
			// 登録回線リスト
			this.setTitle(R.string.menu_call);
		}
		else
		{
			// 登録メモリスト
			this.setTitle(R.string.menu_note);
		}
		this.setCancelable(false);
		
		LayoutInflater inflater=(LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.m_Layout = inflater.inflate(R.layout.calllist, null);
		this.setView(m_Layout);
		// BACK is routed to QuitDialog. The listener returns false, so default key handling still
		// runs.
		this.setOnKeyListener(new OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface pDialog, int piKeyCode, KeyEvent pEvent) {
				
				switch(piKeyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						//事件処理
						QuitDialog();
					    break;
					    
					default:
				}
				return false;
			}
		});
		
		// Clear All Button
		Button pbtn = (Button) this.m_Layout.findViewById(R.id.btnClearAll);
		pbtn.setText(R.string.sl_deleteall);
		pbtn.setOnClickListener(this);
		// m_Table must already hold the query result here, which is why the query runs at the
		// start of the constructor. With no rows the delete-all button is disabled and a no-data
		// toast is shown instead of the prompt.
		if (this.m_Table.getCount() == 0)
		{
			// No data!
			pbtn.setEnabled(false);
			Toast.makeText(this.m_Context, R.string.sl_nodata, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Prompt to click a ListView item
			Toast.makeText(this.m_Context, R.string.sl_clickpmt, Toast.LENGTH_SHORT).show();
		}
		
		// Exit Button
		pbtn = (Button) this.m_Layout.findViewById(R.id.btnConfirm);
		pbtn.setText(R.string.sl_exit);
		pbtn.setOnClickListener(this);
		
		// Call List
		this.m_Listview = (ListView) this.m_Layout.findViewById(R.id.lvCallList);
		// No cursor is passed in, because the adapter reads the outer m_Table.
		this.m_Adapter = new AppAdapter(this.m_Context);
		this.m_Listview.setAdapter(this.m_Adapter);
	}
	
	private void GetCallListTable()
	{
		if (this.m_Table != null)
		{
			this.m_Table.close();
			this.m_Table = null;
		}
		
		SQLiteDatabase pDBRead;
		
		pDBRead = this.m_DBase.getReadableDatabase();
		// Filters by calltype equal to m_CallType, built into the SQL text. Rows keep database
		// order, since the query has no ORDER BY.
		this.m_Table = pDBRead.rawQuery("select * from calldata where calltype="+String.valueOf(this.m_CallType),null);
	}

	/**
	 * Unlike the call-list dialog, leaving here only dismisses and closes the cursor; it sends no
	 * mode to the listener.
	 */
	private void QuitDialog()
	{
		// Cancel this dialog
		this.dismiss();
		
		if (this.m_Table != null)
		{
			this.m_Table.close();
			this.m_Table = null;
		}
	}
	
	@Override
	public void OnGetLocation(Location location, int piProcMode) 
	{

	}
	
	@Override
	public void onClick(View v) 
	{
		Resources	res;
		AlertDialog pAlertDialog;
		Builder 	pAlertDialogBulider;
		
		switch (v.getId()) 
		{
	        case R.id.btnClearAll:
				{
				res = this.m_Context.getResources();

		  		// Confirm delete-all; the listener does the deleting
				pAlertDialogBulider = new AlertDialog.Builder(this.m_Context);
				if (this.m_CallType == 1)
				{
					// 登録回線リスト
					pAlertDialogBulider.setTitle(R.string.menu_call);
				}
				else
				{
					// 登録メモリスト
					pAlertDialogBulider.setTitle(R.string.menu_note);
				}
				pAlertDialogBulider.setMessage(res.getString(R.string.sl_cf_deleteall));
				pAlertDialogBulider.setCancelable(false);
				// On OK the dialog is left first, then mode 21 is sent with the call type as the
				// Location provider string. The listener is expected to perform the delete.
				pAlertDialogBulider.setPositiveButton(
					res.getString(R.string.txt_ok), 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface pDialog, int piWhich) 
						{
							// Cancel this dialog
							QuitDialog();
							Location pLocation = new Location(String.valueOf(m_CallType));
							
							if (m_CallLocation != null)
							{
								m_CallLocation.OnGetLocation(pLocation, 21);
							}
						}
					}
				);
				pAlertDialogBulider.setNegativeButton(
					res.getString(R.string.txt_cancel),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface pDialog, int piWhich) 
						{
							// Cancel this dialog
						}
					}
				);
				pAlertDialog = pAlertDialogBulider.create();
				pAlertDialog.show();
				}
				break;
				
	        case R.id.btnConfirm:
				// Cancel this dialog
	        	QuitDialog();
		        break;

		     default:
	         	break;
		}
	}
	
	
	class AppAdapter extends BaseAdapter
	{
		private Context m_Context;
		/**
		 * Set to true only while the ACTION_UP branch runs, and reset at its end.
		 */
		private boolean m_ClickToItem = false;
		
		AppAdapter(Context pContext)
		{
			this.m_Context = pContext;
		}

		@Override
		public int getCount() 
		{
			// The outer m_Table is read on every call, so a null cursor after QuitDialog gives an
			// empty list.
			return m_Table == null ? 0 : m_Table.getCount();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the boxed boolean from moveToPosition, or null when there are no rows. It
			// moves the shared cursor.
			return ((m_Table == null) || (m_Table.getCount() == 0)) ? null : m_Table.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				// Reuses the recycled view when one exists; every field and listener below is set
				// again on each bind.
				convertView = LayoutInflater.from(this.m_Context).inflate(R.layout.calllocdata, null);
			}

			if((m_Table != null) && (m_Table.getCount() != 0))
			{
				m_Table.moveToPosition(position);

				// Row id from column 0, captured final for the touch, start/cancel and delete
				// handlers, which run after the cursor has moved on.
				final int piTB_ID = m_Table.getInt(0);

				//-----------------------------------
				// set background color of list item
				//-----------------------------------
				int piItemFlag = position % 2;
				LinearLayout	playoutCallList;
				playoutCallList = (LinearLayout) convertView.findViewById(R.id.layoutCallList);
				// Stripe colour for this row, kept so the touch listener can put it back. Even
				// positions get rgb(255, 230, 50) and odd positions rgb(255, 245, 50).
				int piRestoreColor = (piItemFlag == 0) ? Color.rgb(255, 230, 50) : Color.rgb(255, 245, 50);
				playoutCallList.setBackgroundColor(piRestoreColor);
				// Making the row long-clickable lets its own touch handling claim the gesture, so
				// ACTION_UP still reaches the listener even though onTouch returns false.
				playoutCallList.setLongClickable(true);
				// Every touch event first restores the stripe colour, then ACTION_DOWN paints it
				// magenta; any later event undoes that highlight again.
				playoutCallList.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Restore background color
						if (!m_ClickToItem)
							v.setBackgroundColor(piRestoreColor);
						
				        switch (event.getAction())
				        {
					        case MotionEvent.ACTION_DOWN:
					        	// Highlight while pressed
					        	v.setBackgroundColor(Color.rgb(255, 0, 255));
					            break;
					            
					        // Releasing the finger counts as choosing the row: the dialog closes,
					        // but the cursor is not closed here, and mode 22 goes out with the row
					        // id.
					        case MotionEvent.ACTION_UP:
					        	// Select this entry
					        	m_ClickToItem = true;
					        	// Cancel this dialog
								dismiss();
					        	
			    				Location pLocation = new Location(String.valueOf(piTB_ID));
			    				
			    				if(m_CallLocation != null)
			    				{
			    					// Pass the selected entry's id to the listener
			    					m_CallLocation.OnGetLocation(pLocation, 22);
			    				}
			    				m_ClickToItem = false;
							    break;
				        }
			            
			            // Returns false so the event is not consumed and the view's normal touch
			            // handling continues.
			            return false;
					}
				});

				//-----------------------------------
				// Call Icon
				//-----------------------------------
				ImageView pivCallIcon;
				pivCallIcon = (ImageView)convertView.findViewById(R.id.ivCallIcon);
				// Column 2 drives both the icon choice and the note text; it is also passed to
				// StartCall as the value stored in setcall.
				int piCalltype = m_Table.getInt(2);
				if (piCalltype == 2)
				{
					// Note
					pivCallIcon.setBackgroundResource(R.drawable.note);
				}
				else
				{
					// Call
					pivCallIcon.setBackgroundResource(R.drawable.call);
				}

				//-----------------------------------
				// Call Name
				//-----------------------------------
				TextView txtItem;
				Resources res = this.m_Context.getResources();

				final String psName = m_Table.getString(1);
				txtItem = (TextView) convertView.findViewById(R.id.txtName);
				txtItem.setText(psName);

				//-----------------------------------
				// Note
				//-----------------------------------
				txtItem = (TextView) convertView.findViewById(R.id.txtNote);
				// Call rows also hide the note field, leaving its space empty, unlike the
				// call-list dialog, which only clears the text.
				if (piCalltype == 2)
				{
					// Note
					txtItem.setText(m_Table.getString(12));
					txtItem.setVisibility(View.VISIBLE);
				}
				else
				{
					// Call
					txtItem.setText("");
					txtItem.setVisibility(View.INVISIBLE);
				}

				//-----------------------------------
				// Call Tolerance
				//-----------------------------------
				txtItem = (TextView) convertView.findViewById(R.id.txtCallToler);
				// Label + column 7 + unit, for example a value of 30 shows as "30.0".
				String psTmp = res.getString(R.string.sl_calltoler) + String.valueOf(m_Table.getDouble(7)) + res.getString(R.string.sc_tolerunit);
				txtItem.setText(psTmp);

				//-----------------------------------
				// Call command button
				//-----------------------------------
				Button pbtn = (Button) convertView.findViewById(R.id.btnStart);
				
				// Column 3 equal to 0 means the button offers start; any other value means it
				// offers cancel.
				if (m_Table.getInt(3) == 0) 
				{
					// Not set yet: offer start
					SetCallButton(pbtn, true);
				} 
				else 
				{
					// Already set: offer cancel
					SetCallButton(pbtn, false);
				}
				
	    		// The button's tag records its current state, so the handler can toggle without
	    		// re-reading the cursor, which by now points at some other row.
	    		pbtn.setOnClickListener(new View.OnClickListener() 
	    		{
					@Override
					public void onClick(View v) {

						// Tag 0 means start and 1 means cancel, as set by SetCallButton. A button
						// that never passed through SetCallButton would have a null tag here.
						int piTag = Integer.parseInt(v.getTag().toString());
						
						if (piTag == 0)
						{
							// Set to waiting call command status
							StartCall(piTB_ID, piCalltype);
							SetCallButton((Button)v, false);
						}
						else
						{
							// Cancel call command
							CancelCall(piTB_ID);
							SetCallButton((Button)v, true);
						}
						
						// Mode 23 with a null location is sent after either change, since the
						// database already holds the new state.
						if(m_CallLocation != null)
						{
							// Notify the listener of the change
							m_CallLocation.OnGetLocation(null, 23);
						}
					}
	    		});
	    		
	    		//-----------------------------------
				// Delete button
				//-----------------------------------
				pbtn = (Button) convertView.findViewById(R.id.btnDelete);
				
				// Each delete asks for confirmation and names the entry in the message.
				pbtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						
		    			final Button pbtn = (Button)v;
		    			
		    			AlertDialog pAlertDialog;
		    			Builder 	pAlertDialogBulider;

		    			pAlertDialogBulider = new AlertDialog.Builder(m_Context);
		    			if (m_CallType == 1)
		    			{
		    				// 登録回線リスト
		    				pAlertDialogBulider.setTitle(R.string.menu_call);
		    			}
		    			else
		    			{
		    				// 登録メモリスト
		    				pAlertDialogBulider.setTitle(R.string.menu_note);
		    			}
		    			pAlertDialogBulider.setMessage(res.getString(R.string.sl_cf_delete) + "(" + psName + ")");
		    			pAlertDialogBulider.setCancelable(false);
		    			pAlertDialogBulider.setPositiveButton(
		    				res.getString(R.string.txt_ok), 
		    				new DialogInterface.OnClickListener() 
		    				{
		    					@Override
		    					public void onClick(DialogInterface pDialog, int piWhich) 
		    					{
		    						// DeleteCall already re-queries; the query below runs again
		    						// before invalidateViews redraws the rows from the new cursor.
		    						DeleteCall(piTB_ID);
		    						
		    						if(m_CallLocation != null)
		    						{
		    							// Notify the listener of the change
		    							m_CallLocation.OnGetLocation(null, 23);
		    						}
		    						GetCallListTable();
		    						m_Listview.invalidateViews();
		    					}
		    				}
		    			);
		    			pAlertDialogBulider.setNegativeButton(
		    				res.getString(R.string.txt_cancel),
		    				new DialogInterface.OnClickListener() 
		    				{
		    					@Override
		    					public void onClick(DialogInterface pDialog, int piWhich) 
		    					{
		    						// Cancel this dialog
		    					}
		    				}
		    			);
		    			pAlertDialog = pAlertDialogBulider.create();
		    			pAlertDialog.show();
					}
					
				});
			}
			return convertView;
		}
		
		/**
		 * Keeps the text, the colour and the tag in step. Start is blue with tag 0 and cancel is
		 * red with tag 1, and the click handler relies on that tag.
		 */
		private void SetCallButton(Button pbtn, boolean pbStart)
		{
			if (pbStart)
			{
				pbtn.setTextColor(Color.BLUE);
				pbtn.setText(R.string.sl_start);
		    	pbtn.setTag(Integer.valueOf(0));
			}
			else
			{
				pbtn.setTextColor(Color.RED);
				pbtn.setText(R.string.sl_cancel);
		    	pbtn.setTag(Integer.valueOf(1));
			}
		}
	}
	
	/**
	 * Marks the row as set by writing the row's call type into setcall, then re-queries so m_Table
	 * reflects the change.
	 */
	private void StartCall(int piTB_ID, int piCallType)
	{
		SQLiteDatabase pDBWrite = m_DBase.getWritableDatabase();
		pDBWrite.execSQL("update calldata set setcall="+String.valueOf(piCallType)+" where _id = "+String.valueOf(piTB_ID));
		GetCallListTable();
	}

	/**
	 * Clears iscall, setcall and calltime together, returning the row to its unset state, then
	 * re-queries.
	 */
	private void CancelCall(int piTB_ID)
	{
		SQLiteDatabase pDBWrite = m_DBase.getWritableDatabase();
		pDBWrite.execSQL("update calldata set iscall=0,setcall=0,calltime='' where _id = "+String.valueOf(piTB_ID));
		GetCallListTable();
	}

	/**
	 * Removes the row by _id and re-queries, so getCount drops by one on the next bind.
	 */
	private void DeleteCall(int piTB_ID)
	{
		SQLiteDatabase pDBWrite = m_DBase.getWritableDatabase();
		pDBWrite.execSQL("delete from calldata where _id = "+String.valueOf(piTB_ID));
		GetCallListTable();
	}
}
