/*
 * Shows, in a dialog that does not close on its own, the calldata rows whose setcall is above
 * zero, ordered by iscall descending, and reports the user's choices to an ICallLocation listener
 * through OnGetLocation. The constructor inflates the layout, wires the two buttons, runs the
 * query into the cursor m_Table and hands that cursor to the inner AppAdapter, which binds one row
 * per list item. Leaving through BACK or the confirm button reports mode 11, confirming clear-all
 * reports mode 12, and confirming the cancel of one entry reports mode 13 with that entry's row
 * id. RefreshCallList re-queries and passes the new cursor on, because the adapter holds its own
 * reference.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class CCallList extends AlertDialog implements View.OnClickListener, ICallLocation 
{
	// Constants - none

	// Static Data - none
	
	// Data Members
	public ICallLocation	m_CallLocation = null;
	/**
	 * Context used to load resources and to build the confirmation dialogs.
	 */
	private Context 		m_Context;
	private View 			m_Layout;
	/**
	 * Database helper; each query asks it for a readable database.
	 */
	private DBHelper		m_DBase;
	/**
	 * Cursor over the latest query result. GetCallListTable replaces it, and QuitDialog or a
	 * confirmed clear-all closes it and sets it to null.
	 */
	private Cursor			m_Table = null;
	private ListView		m_Listview = null;
	/**
	 * Adapter that keeps its own copy of the cursor reference, so it only sees a new query after
	 * AssignTable.
	 */
	private AppAdapter		m_Adapter = null;
	//----------------------------------------
	
	protected CCallList(Context pContext, DBHelper pDBase) 
	{
		super(pContext);
		
		this.m_Context = pContext;
		this.m_DBase   = pDBase;
		
		this.setTitle(R.string.menu_setmap);
		// With cancelable false, BACK and outside touches do not close the dialog by default;
		// leaving goes through QuitDialog, so the cursor is closed and the listener is told.
		this.setCancelable(false);
		
		LayoutInflater inflater=(LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.m_Layout = inflater.inflate(R.layout.calllist, null);
		this.setView(m_Layout);
		// BACK is routed to QuitDialog so it closes the cursor and sends mode 11 like the confirm
		// button.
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
				// Returns false for every key, BACK included, so the dialog's own key handling
				// still runs afterwards.
				return false;
			}
		});
		
		// Clear All Button
		Button pbtn = (Button) this.m_Layout.findViewById(R.id.btnClearAll);
		pbtn.setText(R.string.sl_clearall);
		pbtn.setOnClickListener(this);
		
		// Exit Button
		pbtn = (Button) this.m_Layout.findViewById(R.id.btnConfirm);
		pbtn.setText(R.string.sl_confirm);
		pbtn.setOnClickListener(this);
		
		// Call List
		GetCallListTable();
		this.m_Listview = (ListView) this.m_Layout.findViewById(R.id.lvCallList);
		// The adapter receives the cursor opened by the call just above, so that call must come
		// first or the list starts with a null cursor and shows no rows.
		this.m_Adapter = new AppAdapter(this.m_Context, this.m_Table);
		this.m_Listview.setAdapter(this.m_Adapter);
	}
	
	/**
	 * Closes any previous cursor before opening the new one, so a refresh never leaves an old
	 * cursor open.
	 */
	private void GetCallListTable()
	{
		if (this.m_Table != null)
		{
			this.m_Table.close();
			this.m_Table = null;
		}
		
		SQLiteDatabase pDBRead;
		
		pDBRead = this.m_DBase.getReadableDatabase();
		// Only rows with setcall > 0 are listed, with the highest iscall values first.
		this.m_Table = pDBRead.rawQuery("select * from calldata where setcall > 0 order by iscall DESC",null);
	}

	/**
	 * Dismisses, closes the cursor, then sends mode 11 with a null location. The listener is
	 * called last, so by then the dialog is gone and m_Table is null.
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

		if (this.m_CallLocation != null)
		{
			this.m_CallLocation.OnGetLocation(null, 11);
		}
	}
	
	/**
	 * Re-queries, gives the new cursor to the adapter, then redraws the visible rows. Without
	 * AssignTable the adapter would keep reading the cursor that GetCallListTable just closed.
	 */
	public void RefreshCallList()
	{
		this.GetCallListTable();
		if (this.m_Adapter != null)
			this.m_Adapter.AssignTable(this.m_Table);
		if (this.m_Listview != null)
			this.m_Listview.invalidateViews();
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
		
		// Dispatches by view id between the clear-all and confirm buttons. Both were registered in
		// the constructor.
		switch (v.getId()) 
		{
	        case R.id.btnClearAll:
				{
				res = this.m_Context.getResources();

		  		// Confirm clear-all; the listener does the clearing
				pAlertDialogBulider = new AlertDialog.Builder(this.m_Context);
				pAlertDialogBulider.setTitle(R.string.menu_setmap);
				pAlertDialogBulider.setMessage(res.getString(R.string.sl_cf_clearall));
				// Neither BACK nor an outside touch closes the confirmation; the user must choose
				// OK or cancel.
				pAlertDialogBulider.setCancelable(false);
				pAlertDialogBulider.setPositiveButton(
					res.getString(R.string.txt_ok), 
					new DialogInterface.OnClickListener() 
					{
						// On OK the call-list dialog itself is dismissed and its cursor closed
						// before mode 12 is sent with a null location.
						@Override
						public void onClick(DialogInterface pDialog, int piWhich) 
						{
							// Cancel this dialog
							dismiss();
							
							if (m_Table != null)
							{
								m_Table.close();
								m_Table = null;
							}
							
							if (m_CallLocation != null)
							{
								m_CallLocation.OnGetLocation(null, 12);
							}
						}
					}
				);
				// The negative listener is empty: the button only closes the confirmation, and the
				// list stays as it was.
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
				
	        // Confirm follows the same path as BACK.
	        case R.id.btnConfirm:
				// Cancel this dialog
	        	QuitDialog();
		        break;

		     default:
	         	break;
		}
	}
	
	/**
	 * Binds cursor rows to calllistdata views by position. It moves the cursor on every getItem or
	 * getView call, so the cursor's position always belongs to whichever row was asked for last.
	 */
	class AppAdapter extends BaseAdapter
	{
		private Context m_Context;
		/**
		 * Set in the constructor and replaced only through AssignTable.
		 */
		private Cursor  m_Table = null;
		
		AppAdapter(Context pContext,Cursor pTable)
		{
			this.m_Context = pContext;
			this.m_Table   = pTable;
		}

		@Override
		public int getCount() 
		{
			// A null cursor counts as an empty list, so the ListView shows no rows after the
			// cursor is cleared.
			return this.m_Table == null ? 0 : this.m_Table.getCount();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the boxed boolean result of moveToPosition rather than row data, or null
			// when there are no rows. It also moves the cursor as a side effect.
			return ((this.m_Table == null) || (this.m_Table.getCount() == 0)) ? null : this.m_Table.moveToPosition(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		public void AssignTable(Cursor pTable)
		{
			this.m_Table = pTable;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Inflates only when the ListView has no recycled view to reuse. A reused view is
			// fully rewritten below, except for listeners already set on it.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(this.m_Context).inflate(R.layout.calllistdata, null);
			}

			// With a null or empty cursor the view is returned unchanged.
			if((this.m_Table != null) && (this.m_Table.getCount() != 0))
			{
				this.m_Table.moveToPosition(position);

				//-----------------------------------
				// set background color of list item
				//-----------------------------------
				boolean pbIsCall = (this.m_Table.getInt(8) == 2);
				LinearLayout	playoutCallList;
				playoutCallList = (LinearLayout) convertView.findViewById(R.id.layoutCallList);
				// Rows whose column 8 equals 2 get red shades and the rest get green shades,
				// alternating by parity. For example, position 3 gives 3 % 2 = 1, so a called row
				// gets rgb(147, 0, 0).
				if (pbIsCall)
				{
					playoutCallList.setBackgroundColor(position % 2 == 0 ? Color.rgb(127, 0, 0) : Color.rgb(147, 0, 0));
				}
				else
				{
					playoutCallList.setBackgroundColor(position % 2 == 0 ? Color.rgb(38, 80, 0) : Color.rgb(38, 100, 0));
				}

				//-----------------------------------
				// Call Icon
				//-----------------------------------
				ImageView pivCallIcon;
				pivCallIcon = (ImageView)convertView.findViewById(R.id.ivCallIcon);
				// Column 2 selects the icon: value 2 gets the note drawable and any other value
				// gets the call drawable.
				int piCalltype = this.m_Table.getInt(2);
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

				final String psName = this.m_Table.getString(1);
				txtItem = (TextView) convertView.findViewById(R.id.txtName);
				txtItem.setText(psName);

				//-----------------------------------
				// Note
				//-----------------------------------
				txtItem = (TextView) convertView.findViewById(R.id.txtNote);
				// Only type-2 rows show the text from column 12. Other rows clear the field, so a
				// recycled view does not keep a note from another row.
				if (piCalltype == 2)
				{
					// Note
					txtItem.setText(this.m_Table.getString(12));
				}
				else
				{
					// Call
					txtItem.setText("");
				}

				//-----------------------------------
				// Call Tolerance
				//-----------------------------------
				txtItem = (TextView) convertView.findViewById(R.id.txtCallToler);
				// Builds label + column 7 + unit. A value of 50 appears as "50.0", because
				// String.valueOf(double) always prints a decimal part.
				String psTmp = res.getString(R.string.sl_calltoler) + String.valueOf(this.m_Table.getDouble(7)) + res.getString(R.string.sc_tolerunit);
				txtItem.setText(psTmp);

				//-----------------------------------
				// Call command button
				//-----------------------------------
				Button pbtnCancel = (Button) convertView.findViewById(R.id.btnCancel);
				txtItem = (TextView) convertView.findViewById(R.id.txtCalltime);
				// A called row shows the call time from column 11 and gets a disabled button, so
				// it takes no clicks.
				if (pbIsCall) 
				{
					// Already called: show the call time
					pbtnCancel.setText(R.string.sl_iscall);
					pbtnCancel.setEnabled(false);
					txtItem.setText(this.m_Table.getString(11));
				} 
				else 
				{
					// Not called yet: allow cancelling
					pbtnCancel.setText(R.string.sl_cancel);
					pbtnCancel.setEnabled(true);
					// The row id is captured now, because the shared cursor will have moved to
					// another position by the time the click happens.
					final int piTB_ID = this.m_Table.getInt(0);
					pbtnCancel.setOnClickListener(new View.OnClickListener() 
					{
			    		@Override
						public void onClick(View v) 
			    		{
			    			final Button pbtn = (Button)v;
			    			
			    			AlertDialog pAlertDialog;
			    			Builder 	pAlertDialogBulider;
			    			
			    			pAlertDialogBulider = new AlertDialog.Builder(m_Context);
			    			pAlertDialogBulider.setTitle(R.string.menu_setmap);
			    			// The message ends with the entry name in parentheses, for example
			    			// "...(Home)" for a row named Home.
			    			pAlertDialogBulider.setMessage(res.getString(R.string.sl_cf_cancel) + "(" + psName + ")");
			    			pAlertDialogBulider.setCancelable(false);
			    			pAlertDialogBulider.setPositiveButton(
			    				res.getString(R.string.txt_ok), 
			    				new DialogInterface.OnClickListener() 
			    				{
			    					@Override
			    					public void onClick(DialogInterface pDialog, int piWhich) 
			    					{
			    						// The row id is sent as the Location's provider string; no
			    						// coordinates are set, so the listener must read the id
			    						// from the provider.
			    						Location pLocation = new Location(String.valueOf(piTB_ID));
			    						
			    						if(m_CallLocation != null)
			    						{
			    							// Pass the cancelled entry's id to the listener
			    							m_CallLocation.OnGetLocation(pLocation, 13);
			    						}
			    						
			    						// Only this button shows the cancelled state. The cursor
			    						// is not re-queried here, so the next bind of the row sets
			    						// the button from cursor data again.
			    						pbtn.setText(R.string.sl_canceled);
			    			    		pbtn.setEnabled(false);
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

					// Clears the call time text left over from a recycled called row.
					txtItem.setText("");
				}
			}
			return convertView;
		}
	}
}
