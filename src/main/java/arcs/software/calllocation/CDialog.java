/*
 * Shows a simple alert with a title, a message, an icon and one button, either from a filled
 * CDialogParam (ShowConfirm) or from three resource ids plus the standard OK label (ShowMessage).
 */
package arcs.software.calllocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public final class CDialog {

	/**
	 * Every field of pParam is used as a resource id, so each must refer to an existing resource.
	 */
	public static void ShowConfirm(Context context, CDialogParam pParam)
	{
		Resources res = context.getResources();
    	AlertDialog pAlertDialog = new AlertDialog.Builder(context).create();
    	
    	pAlertDialog.setTitle(pParam.TitleTextID);
    	pAlertDialog.setMessage(res.getString(pParam.MsgTextID));
    	pAlertDialog.setIcon(pParam.IconImgID);
    	pAlertDialog.setCancelable(false);
    	// The empty listener does nothing; pressing the button just closes the alert.
    	pAlertDialog.setButton(res.getString(pParam.OkBtnTextID), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			
    		}
    	});
    	pAlertDialog.show();
	}
	
	/**
	 * Fills a CDialogParam with the OK text and passes it to ShowConfirm.
	 */
	public static void ShowMessage(Context context, int piTitleTextID, int piMsgTextID, int piIconImgID)
	{
    	CDialogParam pParam = new CDialogParam();
    	pParam.TitleTextID = piTitleTextID;
    	pParam.MsgTextID   = piMsgTextID;
    	pParam.IconImgID   = piIconImgID;
    	pParam.OkBtnTextID = R.string.txt_ok;
    	ShowConfirm(context, pParam);
	}
	
}
