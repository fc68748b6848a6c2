/*
 * Supplies the popup menu grid from one static array of string resource ids. getCount, getItem and
 * getView all index that array, and getItemId returns the position itself, so a position selects
 * both the label and the item.
 */
package arcs.software.calllocation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items of the popup menu grid, in the order MainActivity.onItemClick handles them.
 */
public class CGridAdapter extends BaseAdapter
{
	/**
	 * MenuTest checks these six labels in this order and taps items by position, so inserting or
	 * reordering an entry shifts every later position.
	 */
	private static final int[] m_ItemTextID = { R.string.menu_call, R.string.menu_note, R.string.menu_setmap,
												R.string.menu_setgps, R.string.menu_minimize, R.string.menu_exit };

	private Context m_Context;

	public CGridAdapter(Context pContext)
	{
		this.m_Context = pContext;
	}

	@Override
	public int getCount() 
	{
		return m_ItemTextID.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return Integer.valueOf(m_ItemTextID[position]);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The cast assumes every recycled view was built by this method. Styling is applied only
		// when a view is first created, so a reused view keeps it, while setText refreshes its
		// label each time.
		TextView txtItem = (TextView) convertView;
		if (txtItem == null)
		{
			txtItem = new TextView(this.m_Context);
			txtItem.setGravity(Gravity.CENTER);
			txtItem.setPadding(8, 24, 8, 24);
			txtItem.setTextColor(Color.WHITE);
		}
		txtItem.setText(m_ItemTextID[position]);
		return txtItem;
	}
}
