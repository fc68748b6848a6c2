/*
 * Dialog for choosing the GPS update interval in seconds and the distance in metres, each from a 0
 * to 10 spinner. It starts from CGPSService's static values. On Save it writes them back, saves
 * them to preferences and notifies m_CallLocation with a null location and mode 31; Cancel and
 * back only dismiss. The new values reach location updates only when CGPSService next registers.
 */
package arcs.software.calllocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * 設定GPS 定位更新參數
 *
 */
public class CSetLoc extends AlertDialog implements View.OnClickListener
{
	public ICallLocation m_CallLocation = null;

	private Context m_Context;
	private View m_Layout;

	/**
	 * Interval in whole seconds; m_Mindist holds the distance in metres. Both equal spinner
	 * positions.
	 */
	private int m_Mintime;
	private int m_Mindist;

	public CSetLoc(Context context) 
	{
		super(context);

		m_Context = context;
		setTitle(R.string.menu_setgps);
		setCancelable(false);

        LayoutInflater itor = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_Layout = itor.inflate(R.layout.setloc, null);
		setView(m_Layout);

		// listen for the pressing of the back key
		setOnKeyListener(new DialogInterface.OnKeyListener()
		{
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    {
		        switch (keyCode)
		        {
		        case KeyEvent.KEYCODE_BACK:
		        	QuitDialog();
		            break;
		        }
		        return false;
		    }
		});

		// Each item's text equals its index, so a spinner position is used directly as the value.
		final String[] psItem = {"0","1","2","3","4","5","6","7","8","9","10"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_Context,
										android.R.layout.simple_spinner_item, psItem);
		adapter.setDropDownViewResource(R.layout.spinner_layout);

		
		// Milliseconds to seconds by integer division: 2000 gives 2 and selects "2", while 2500
		// also gives 2.
		m_Mintime = CGPSService.m_GPSCheckTime / 1000;

		Spinner spinner = (Spinner)m_Layout.findViewById(R.id.spinMintime);
		spinner.setAdapter(adapter);
		spinner.setSelection(m_Mintime);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
		        public void onItemSelected(AdapterView< ?> adapterView, View view, int iPos, long id)
		        {
		        	m_Mintime = iPos;
		        }

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) 
				{ }
		    });

		
		m_Mindist = CGPSService.m_GPSCheckDist;

		spinner = (Spinner)m_Layout.findViewById(R.id.spinMindist);
		// Both spinners share one adapter with the same 0 to 10 items.
		spinner.setAdapter(adapter);
		spinner.setSelection(m_Mindist);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
		        public void onItemSelected(AdapterView< ?> adapterView, View view, int iPos, long id)
		        {
		        	m_Mindist = iPos;
		        }

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) 
				{ }
		    });

		Button pBtn = (Button) m_Layout.findViewById(R.id.btnSave);
		pBtn.setOnClickListener(this);

		pBtn = (Button) m_Layout.findViewById(R.id.btnCancel);
		pBtn.setOnClickListener(this);
	}

	private void QuitDialog()
	{
		dismiss();
	}

	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.btnSave:
				// Converted back to milliseconds: position 3 gives 3000.
				CGPSService.m_GPSCheckTime = m_Mintime * 1000;
				CGPSService.m_GPSCheckDist = m_Mindist;

				// Saved so that a later ReadParam restores these values.
				CGPSService.WriteParam(m_Context);

				// Mode 31 with a null location tells the listener the GPS settings were saved.
				if (m_CallLocation != null)
					m_CallLocation.OnGetLocation(null, 31);
				break;
			case R.id.btnCancel:
				break;
		}

		// Runs after both Save and Cancel, so either button closes the dialog.
		QuitDialog();
	}
}
