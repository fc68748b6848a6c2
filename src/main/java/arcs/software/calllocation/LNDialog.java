/*
 * Confirmation dialog with OK and Cancel buttons; OK finishes the Activity it was created with,
 * and Cancel only closes the dialog.
 */
package arcs.software.calllocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LNDialog extends AlertDialog 
		implements DialogInterface.OnClickListener
{
	Context m_Context;

	/**
	 * The context must be an Activity, since OK casts it to one.
	 */
	protected LNDialog(Context context)
	{
		super(context);
		
		m_Context = context;
		
		setTitle(R.string.txt_msg);
		setIcon(android.R.drawable.ic_dialog_info);
		setButton(BUTTON_POSITIVE, context.getString(R.string.txt_ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.txt_cancel), this);
		setCancelable(false);
	}

	public void onClick(DialogInterface dialog, int whichbtn) 
	{
		switch (whichbtn) 
		{
			case BUTTON_POSITIVE:
				((Activity) m_Context).finish();
				break;
	 	}
	}
}
