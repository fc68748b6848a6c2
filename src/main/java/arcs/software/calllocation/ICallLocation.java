/*
 * Callback that receives a location, or null, with a mode telling why.
 */
package arcs.software.calllocation;

import android.location.Location;

/**
 * 聲明OnGetLocation() 接收取得的物件定位資訊 
 * and (gps service)調用 
 *  
 *
 */
public interface ICallLocation 
{
	public void OnGetLocation(Location location, int piProcMode);
}
