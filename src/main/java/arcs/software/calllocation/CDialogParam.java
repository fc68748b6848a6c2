/*
 * Holds resource ids for CDialog.ShowConfirm, each defaulting to 0.
 */
package arcs.software.calllocation;

public class CDialogParam {

	public int		TitleTextID = 0;
	public int  	MsgTextID   = 0;
	public int  	IconImgID   = 0;
	public int		OkBtnTextID	= 0;

}
