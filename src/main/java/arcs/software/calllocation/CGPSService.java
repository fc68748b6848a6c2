/*
 * Bound service that owns the app's location updates. A client binds, gets the instance through
 * LocalBinder.getService, calls ServiceInit with a Context (used for preferences and toasts), then
 * calls LocationServiceInitial. onCreate must already have run, because it fetches the
 * LocationManager. Each fix is rebroadcast inside the app's own package as a "GPSFilter" intent,
 * with the Location under the "Location" extra that CGPSReceiver reads. Interval and distance are
 * static fields saved in the "ARCSCallLocation" preferences, which CSetLoc edits.
 */
package arcs.software.calllocation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

/* Add <service android:name=".CGPSService" /> to manifest for use Service */
public class CGPSService extends Service {

	private Context m_Context = null;
	private LocationManager m_LocationManager = null; // 取得系統的定位服務

	/////////////////////
	private final IBinder binder = new LocalBinder();
	/**
	 * Empty until a provider is chosen; RemoveLocationUpdates relies on that to skip unregistering
	 * when nothing was registered.
	 */
	private String m_BestProvider = "";

	/**
	 * CSetLoc changes these statics directly; a new value is used the next time
	 * LocationServiceInitial registers.
	 */
	public static int m_GPSCheckTime = 2000;  // 更新時間 (單位: milli sec)
	public static int m_GPSCheckDist = 2;     // 更新距離 (單位: meter)

	@Override
	public void onCreate() 
	{
		// 從系統服務中取得定位管理器
		m_LocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	public void ServiceInit(Context context)
	{
		m_Context = context;
		// Overlays the saved values on the defaults; without this call the service keeps 2000 ms
		// and 2 m.
		ReadParam(m_Context);
	}
	
	public static void ReadParam(Context context) {
		SharedPreferences pPre = context.getSharedPreferences("ARCSCallLocation", Context.MODE_PRIVATE);

		m_GPSCheckTime = pPre.getInt("GPSCheckTime", m_GPSCheckTime);
        m_GPSCheckDist = pPre.getInt("GPSCheckDist", m_GPSCheckDist);
	}

	public static void WriteParam(Context context) {
		SharedPreferences pPre = context.getSharedPreferences("ARCSCallLocation", Context.MODE_PRIVATE);

		// 取得編輯器物件
		SharedPreferences.Editor preEdit = pPre.edit();
  
        preEdit.putInt("GPSCheckTime", m_GPSCheckTime);
        preEdit.putInt("GPSCheckDist", m_GPSCheckDist);
        
        preEdit.commit(); // 這裡才會做資料儲存
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		return super.onStartCommand(intent, flags, startId); 
	}  


	@Override
	public void onDestroy() 
	{
		// 移除舊的定位監聽
		RemoveLocationUpdates();
		m_LocationManager = null;
		
		super.onDestroy();
	}

    //////////////////////////////

	public void LocationServiceInitial()
	{
		// The toast uses m_Context, so ServiceInit has to be called before this method.
		if (!m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
			!m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			Toast.makeText(m_Context, R.string.gps_nonstart, Toast.LENGTH_LONG).show();
		}
		else
		{
			// 移除舊的定位監聽
			RemoveLocationUpdates();
		
			// 取得定位資訊設定物件
			Criteria criteria = new Criteria();
			// 設為高精度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);

			// 依據設定取得最適合的定位提供者
			m_BestProvider = m_LocationManager.getBestProvider(criteria, true);
			// 取得已知的最佳定位
			m_LocationManager.getLastKnownLocation(m_BestProvider);
			// Any registration exception leads to the same toast as disabled providers, and the
			// listener stays unregistered.
			try 
			{
				// 向系統註冊定位監聽
				m_LocationManager.requestLocationUpdates(m_BestProvider, m_GPSCheckTime,
														 m_GPSCheckDist, m_LocationListener);
			}
			catch (Exception e) 
			{
				Toast.makeText(m_Context, R.string.gps_nonstart, Toast.LENGTH_LONG).show();
			}
		} 
	}

	/**
	 * 定位資訊監聽器
	 */
	private final LocationListener m_LocationListener = new LocationListener() {
		// location Changed 事件
		@Override
		public void onLocationChanged(Location location) 
		{
			// Every fix re-runs LocationServiceInitial, which unregisters and registers again with
			// the current static interval and distance, so values saved in CSetLoc take effect
			// from the next fix onward.
			if (location != null)
			{
				LocationServiceInitial();

				Intent pLocIntent = new Intent("GPSFilter");
				// Setting the package limits delivery to receivers inside this app.
				pLocIntent.setPackage(getPackageName());
				pLocIntent.putExtra("Location", location);
				sendBroadcast(pLocIntent);
			}
		}

		// provider Disabled 事件
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};


	public void RemoveLocationUpdates()
	{
		if (!m_BestProvider.equals(""))
		{
			try
			{
				m_LocationManager.removeUpdates(m_LocationListener);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
	}

	//////////////////////////////
	/// Service Binder
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every client gets the same binder, and all it exposes is the service instance.
		return binder;
	} 

	/** Interface for clients: access to service's public method */
	public class LocalBinder extends Binder 
	{
		/**
		 * Package-private, so only classes in this package can reach the service object through
		 * the binder.
		 */
		CGPSService getService() 
		{
			return CGPSService.this;
		}
	} 
}
