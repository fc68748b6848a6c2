/*
 * Shows a map where the user can search a place by name, long-press a spot to name it, or tap a
 * marker to set up a call location stored in the calldata table. It starts and binds a location
 * service and registers a receiver for the "GPSFilter" action. The receiver, the dialogs and the
 * call list all hold this activity as m_CallLocation, and the ICallLocation method OnGetLocation
 * is their shared entry point. That method either runs a numbered command or checks a new position
 * against each row of the cached cursor m_Table. A row in range is updated in the database and
 * raises vibration, a sound notification and a timer that swaps the persistent status-bar icon
 * every second until ExitNotifyTimer runs.
 */
package arcs.software.calllocation;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements ICallLocation, View.OnKeyListener, AdapterView.OnItemClickListener, GoogleMap.OnCameraChangeListener
{
	private static final boolean APP_DEBUG = false;
	private static final float GPSDeviation 		 = 100f;
	/**
	 * The persistent status-bar notification always uses this ID, so each notify with it replaces
	 * the previous icon; call alerts use m_NotifyFlag, which starts at 1, so they never overwrite
	 * it.
	 */
	private static final int NOTIFICATION_APP 		 = 0;    //Notification ID

	private GoogleMap m_Map 						 = null;
	private PopupWindow m_PopupMenu	 		   		 = null;
	/**
	 * Any value below -1000 means no camera change has been seen yet; onCameraChange then replaces
	 * it with 16 and after that tracks the user's zoom.
	 */
	private float m_MapZoom 				   		 = -1001f;
	/**
	 * onDestroy sets -1, which stops both the icon timer ticks and the row loop in OnGetLocation.
	 */
	private int m_MapProcFlag				   		 = 0 ;   //-1:Exit 0:CurPos 1:Address Name
	/**
	 * Passed to GetAddrNameFromLatLng: 1 appends the locality to a long-pressed point's name.
	 */
	private int m_MapAddrType						 = 1;    //0:Name 1:+City 2:+Country
	/**
	 * Cleared by the first onMapLoaded so only the first map load centres on the current position.
	 */
	private boolean m_MapStart				   		 = true;
	private CGPSListener m_GPSListener		   		 = null;
	private Intent GPSIntent						 = null;
	private CGPSReceiver m_GPSReceiver				 = null; //Location Receiver
	private CGPSService m_GPSService    		   	 = null; //Location Server
	private NotificationManager m_Manager 		   	 = null;
	public  Notification m_Notification 			 = null;
	/**
	 * ID for the next call alert notification, incremented after each alert so every alert stays
	 * as its own entry instead of replacing the last.
	 */
	private int m_NotifyFlag						 = 1;    //1~
	/**
	 * Copied from column 9 of the matching row just before the alert; MakeVibration plays the
	 * pattern once for 0 and repeats it otherwise.
	 */
	private int m_VibrateFlag					     = 0;	 //0:single 1:continuous
	private TextView m_MenuText   		  	  		 = null;
	private TextView m_txtPmt     		  	  		 = null; //Prompt
	private EditText m_edName     		  	  		 = null;
	private Timer m_Timer 							 = null;
	/**
	 * -1 means blinking is off; 0 and 1 pick which icon the next timer tick swaps away from.
	 */
	private int m_NotifyIcon						 = -1;
	
	private CCallList m_CallList					 = null;
	
	private	LinearLayout admod_layout				 = null;	//admob布局  
	private MyAdMob myAds							 = null;	//广告加载控制器  
	
	//Activity Create
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The manager and notification object must exist before ShowToTaskbar, which fills and
		// posts them.
		m_Manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		m_Notification = new Notification();
		
		ShowToTaskbar();
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		//Title Bar Button OnClickListener
    	m_MenuText = (TextView)findViewById(R.id.title_right_text);
    	m_MenuText.setOnClickListener(new View.OnClickListener() 
    	{
            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) 
            {
            	v.setEnabled(false);
            	// The menu text turns white while the popup is open; onItemClick and the back key
            	// in onKey set it back to red.
            	m_MenuText.setTextColor(Color.WHITE);
            	ShowMenuWindow(v);
                v.setEnabled(true);
            }
        });
		
    	//Prompt TextView
    	m_txtPmt = (TextView)findViewById(R.id.txtPmt);
    	m_edName = (EditText)findViewById(R.id.edName);
    	Button pBtnSetCall = (Button)findViewById(R.id.btnSearch);
    	pBtnSetCall.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
		        v.setEnabled(false);
				// Mode 1 geocodes the typed name and marks it; see MapSearch.
				MapSearch(1);
                v.setEnabled(true);
			}
    		
    	});
    	
    	//PopupWindow Menu
    	GridView gvPopupWindow = (GridView)getLayoutInflater().inflate(R.layout.popup_window, null);
        CGridAdapter gridAdapter = new CGridAdapter(this);
        gvPopupWindow.setAdapter(gridAdapter);
        gvPopupWindow.setOnKeyListener(this);
        gvPopupWindow.setOnItemClickListener(this);
        
        m_PopupMenu = new PopupWindow(gvPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the grid receives key events, which routes the back key to onKey.
        m_PopupMenu.setFocusable(true);  
        
        //数据库操作对象
	    m_DBase = new DBHelper(this);
	    
        //启动定位Service
        GPSIntent = new Intent();
        GPSIntent.setClass(this, CGPSService.class);
	    // Started as well as bound so the service is not tied only to the binding; the binding
	    // supplies m_GPSService through serviceConnection.
	    startService(GPSIntent);
	    bindService(GPSIntent, serviceConnection, BIND_AUTO_CREATE);
	    
	    //启动定位Receiver
	    m_GPSReceiver = new CGPSReceiver(this);
	    m_GPSReceiver.m_CallLocation = this;
	    IntentFilter filter = new IntentFilter("GPSFilter");
	    registerReceiver(m_GPSReceiver, filter);
	    
	    // The map may not be ready yet; onResume calls this again.
	    setUpMapIfNeeded();
	    
	    //------------加载admob---------------------
        //初始化Admob布局  
        View viewControl = LayoutInflater.from(getBaseContext()).inflate(R.layout.adview_bottom, null);  
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        addContentView(viewControl, layoutParamsControl);  
        admod_layout = (LinearLayout)viewControl.findViewById(R.id.admod_layout); 
        
        //初始化admob广告  
        myAds = new MyAdMob();   
        myAds.InitAdMob(this,admod_layout);    //启动广告调用
	}
	
	//地图查找
	private void MapSearch(int piMapProcFlag)
	{
		// m_MapProcFlag takes the requested mode even when a name search finds nothing; in that
		// case the map centres on the current position without a marker while the prompt still
		// shows search mode.
		if(m_Map != null)
		{
			LatLng pLatLng = null;
			m_MapProcFlag = piMapProcFlag;
			
			String psName = "";
			float hue = BitmapDescriptorFactory.HUE_BLUE;
			// Mode 1 geocodes the text box with a green marker; any other mode only re-centres on
			// the device location, so its rose hue is never drawn.
			if(piMapProcFlag == 1)
			{
				psName = m_edName.getText().toString().trim();
				pLatLng = GetLocationFromName(psName);
				hue = BitmapDescriptorFactory.HUE_GREEN;
				
				if(pLatLng == null)
				{
					Toast.makeText(MainActivity.this, R.string.sh_noresult, Toast.LENGTH_LONG).show();
					piMapProcFlag = 0; //No marker
				}
			}
			else
			{
				//Get Cur pos
				psName = getResources().getString(R.string.map_curpos); 
				hue = BitmapDescriptorFactory.HUE_ROSE;
			}
				
			//Use cur pos
			if(pLatLng == null)
			{
				Location location = m_Map.getMyLocation();
				// getMyLocation is null until the map has a fix; returning here leaves the map and
				// prompt as they were.
				if(location == null) return; //error
				
				pLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			}
			
			// Clearing drops markers from any earlier search or long press before the new one is
			// placed.
			m_Map.clear();
			m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(pLatLng, m_MapZoom));
			if(piMapProcFlag == 1)
			{
				m_Map.addMarker(new MarkerOptions()
					.position(pLatLng)
					.title(psName)
					.icon(BitmapDescriptorFactory
					.defaultMarker(hue)));
				
				//关闭软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed only after a name search so the result is visible.
				imm.hideSoftInputFromWindow(m_edName.getWindowToken(),0);
			}
			
			ShowPrompt();
		}
	}
	
	private void ShowMenuWindow(View v) 
    {
        if (m_PopupMenu != null) 
        {
            if (m_PopupMenu.isShowing()) 
            {
                m_PopupMenu.dismiss();
            }
            else 
            {
                m_PopupMenu.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        }
    }
	
	//重显提示语句
	private void ShowPrompt()
	{
		// Only modes 0 and 1 change the prompt; -1 during shutdown leaves it untouched.
		switch(m_MapProcFlag)
    	{
        	case 0:  //显示现在位置及收藏列表
        		m_txtPmt.setText(R.string.func_pmt1);
        		m_txtPmt.setBackgroundColor(Color.rgb(90, 112, 221));
        		m_txtPmt.setTextColor(Color.YELLOW);
        		m_edName.setText("");
        		break;
        	case 1:  //取出并定位地址
        		m_txtPmt.setText(R.string.func_pmt2);
        		m_txtPmt.setBackgroundColor(Color.RED);
        		m_txtPmt.setTextColor(Color.WHITE);
        		break;
    	}
	}
	
	//PopupMenu Item Click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
		m_PopupMenu.dismiss();
		m_MenuText.setTextColor(Color.RED);
		// Positions follow the grid order in CGridAdapter; the two CCallLoc dialogs differ only by
		// the mode value 1 or 2 passed in.
		switch(position)
		{
			case 0: //Call me
				CCallLoc pCallLoc = new CCallLoc(getWindow().getContext(), this.m_DBase, 1);
				pCallLoc.m_CallLocation = this;
				pCallLoc.show();
				break;
			case 1: //Note me
				pCallLoc = new CCallLoc(getWindow().getContext(), this.m_DBase, 2);
				pCallLoc.m_CallLocation = this;
				pCallLoc.show();
				break;
			case 2: //Call list
				PopupCallList(true);
				break;
			case 3: //Set call
				CSetLoc pSetLoc = new CSetLoc(getWindow().getContext());
				pSetLoc.m_CallLocation = this;
				pSetLoc.show();
				break;
			case 4: //Minimize
				moveTaskToBack(true);
				break;
			case 5: //exit
				ExitSystem();
				break;
		}
    }
	
	//Notification Timer
	private void TimerMethod()
	{
		// The Timer runs on its own thread, so the icon swap is posted to the UI thread.
		this.runOnUiThread(WaitTimer_Tick);
	}

	private Runnable WaitTimer_Tick = new Runnable()
	{
		@Override
		public void run()
		{
			// Each tick flips 0 to 1 and 1 to 0, so the icon alternates every second; -1 from
			// ExitNotifyTimer or a map flag of -1 stops the swaps without cancelling the timer
			// here.
			if(m_NotifyIcon >= 0 && m_MapProcFlag >= 0)
			{
				m_NotifyIcon = 1 - m_NotifyIcon;
				if(m_NotifyIcon == 0 || m_NotifyIcon == 1)
				{
					m_Notification.icon = (m_NotifyIcon==0 ? R.drawable.ic_launcher : R.drawable.appcall);
					m_Manager.notify(NOTIFICATION_APP, m_Notification);
				}
			}
		}
	};
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Returning false afterwards still lets the key reach other handlers.
				if (m_PopupMenu.isShowing()) 
				{
					m_PopupMenu.dismiss();
					m_MenuText.setTextColor(Color.RED);
				}
		}
		return false;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Coming back to the activity ends the blinking and vibration, reloads the table and opens
		// the call list if it has rows.
		ExitNotifyTimer();
		PopupCallList(false);
		setUpMapIfNeeded();
	}
	
	//Clear Notification
	private void ExitNotifyTimer()
	{
		if(m_Timer != null)
		{
			m_NotifyIcon = -1;
			m_Timer.cancel();
			m_Timer = null;
    		m_Notification.icon = R.drawable.ic_launcher;
    		m_Manager.notify(NOTIFICATION_APP, m_Notification);
		}
		
		StopVibration();
	}
	
	//Show the call location list if exists, else show no data prompt
	private boolean PopupCallList(boolean pbShowToast)
	{
		// A null cursor and an empty one lead to different toasts, and both only when pbShowToast
		// is true; the method returns true only when the list was shown or refreshed.
		GetCallListTable();
		if(m_Table == null)
		{
			if(pbShowToast) Toast.makeText(this, "Table create error.", Toast.LENGTH_LONG).show();
		}
		else if(m_Table.getCount() == 0)
		{
			if(pbShowToast) Toast.makeText(this, R.string.sl_nodata, Toast.LENGTH_LONG).show();
		}
		else
		{
			//call list ui
			if(m_CallList != null && m_CallList.isShowing())
			{
				m_CallList.RefreshCallList();
			}
			else 
			{
				m_CallList = new CCallList(getWindow().getContext(), m_DBase);
				m_CallList.m_CallLocation = this;
				m_CallList.show();
			}
			
			return true;
		}

		return false;
	}
	
	private Cursor m_Table			 		= null;
	/**
	 * True only while the query below runs; OnGetLocation skips the distance check while it is
	 * set.
	 */
	private boolean m_TableIsGetting 		= false;
	private DBHelper m_DBase		 		= null;
	private void GetCallListTable()
	{
		m_TableIsGetting = true;
		// The old cursor is closed before being replaced, so only one stays open.
		if(m_Table != null) m_Table.close();
		// Only rows with setcall above 0 are loaded, ordered by iscall descending, so alerted rows
		// (2) come before 1 and 0.
		m_Table = m_DBase.getReadableDatabase().rawQuery("select * from calldata " + "where setcall > 0 order by iscall DESC", null);	
		m_TableIsGetting = false;
	}
	
	private void setUpMapIfNeeded() 
	{
	    if(m_Map == null) 
	    {
	    	// getMap can return null when the map is not available, leaving m_Map null so the next
	    	// onResume tries again.
	    	m_Map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	        if(m_Map != null) 
	        {
	            setUpMap();
	        }
	    }
	}
	
	private void setUpMap() 
	{
		m_Map.setOnCameraChangeListener(this);
		m_Map.setMyLocationEnabled(true);

		//Set the left-operate button not drop down the button
		m_Map.setPadding(0, 0, 0, 200);
		
		//Map loaded, than request for my location, and search it.
		m_Map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() 
		{
            @Override
            public void onMapLoaded() 
            {
                // Runs MapSearch(0) once, on the first load, to centre on the device position.
                if(m_Map != null && m_MapStart) 
                {
                	m_MapStart = false;
                	MapSearch(0);
                }
            }
		});
		
		m_Map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
		{
			@Override
			public void onMapLongClick(LatLng pLatLng) 
			{
				//Clear all
				m_Map.clear();
				//Get the Name of the Coordiantion and show it
				m_Map.addMarker(new MarkerOptions()
					.position(pLatLng)
					.title(GetAddrNameFromLatLng(pLatLng, m_MapAddrType))
					.icon(BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
			}
		});
		
		m_Map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
        {    
            @SuppressLint("DefaultLocale")
			@Override
            public boolean onMarkerClick(Marker pPosMarker) 
            {   
            	LatLng pLatLng = pPosMarker.getPosition();
            	// The marker title is stored as the Location provider string, carrying the place
            	// name into CSetCall.
            	Location pPos = new Location(pPosMarker.getTitle());
				pPos.setLatitude(pLatLng.latitude);
				pPos.setLongitude(pLatLng.longitude);
				pPos.setAltitude(0);
				
            	//Call Location set window
				CSetCall pSetCall = new CSetCall(MainActivity.this.getWindow().getContext(), pPos);
				pSetCall.m_CallLocation = MainActivity.this;
				pSetCall.m_DBase = m_DBase;
				pSetCall.show();
            	// Returning false keeps the map's default marker behaviour of showing the info
            	// window and moving the camera.
            	return false;
            }
        });
	}
	
	//Get Location by Address
	private LatLng GetLocationFromName(String paName)
	{
		// Takes only the first geocoder match; an IOException or no match returns null, which
		// MapSearch shows as a no-result toast.
		LatLng pLatLng = null;
		Geocoder geocoder = new Geocoder(this);
		List<Address> addresses = null;
	    
	    try 
	    {
	        addresses = geocoder.getFromLocationName(paName,1);
	    } 
	    catch (IOException e) 
	    {
	       
	    }
	    if(addresses != null && addresses.size() > 0)
	    {
	        Address pAddress = addresses.get(0);
	        pLatLng = new LatLng(pAddress.getLatitude(), pAddress.getLongitude());
	    }
	    
	    return pLatLng;
	}
	
	//根据LatLng获取地址名称
	private String GetAddrNameFromLatLng(LatLng pLatLng,int piType)
	{
		String pName = "";
		Geocoder pCoder = new Geocoder(this);
		List<Address> addresses = null;
		
		//根据经纬度获取地址信息
		try 
		{
			addresses = pCoder.getFromLocation(pLatLng.latitude, pLatLng.longitude, 1);
		} 
		catch (IOException e) 
		{
		}
		
		if(addresses != null && addresses.size() > 0)
		{
			Address pAddress = addresses.get(0);
			
			if(pAddress.getMaxAddressLineIndex() > 0)
				pName = pAddress.getAddressLine(0).toString();
			else if(pAddress.getFeatureName() == null)
				pName = "";
			else
				pName = pAddress.getFeatureName();
			
			if(piType > 0 && pAddress.getLocality() != null) pName += ", " + pAddress.getLocality();
			if(piType > 1 && pAddress.getCountryName() != null) pName += ", " + pAddress.getCountryName();
		}
		if(pName.equals("")) pName = getResources().getText(R.string.func_nonaddr).toString();
		
		return pName;
	}
	
	
	private void ExitSystem()
	{
		LNDialog pDialog = new LNDialog(MainActivity.this);
		pDialog.show();
	}
	
	@Override
    protected void onStart() 
	{
        super.onStart();
    }
	
	public void ShowToTaskbar() 
	{
		// Ongoing and no-clear flags keep this entry in the status bar until onDestroy cancels it.
		m_Notification.icon = R.drawable.ic_launcher;

		Resources resource = getResources();
		//message in status bar
		CharSequence contentTitle = resource.getText(R.string.app_name);
		m_Notification.tickerText = contentTitle.toString();
		m_Notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		Intent notificationIntent = new Intent(this, MainActivity.class);
		// SINGLE_TOP reuses the running activity when it is on top instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		//message in drop list
		CharSequence summary = resource.getText(R.string.notify_info);

		m_Notification.setLatestEventInfo(this, contentTitle.toString(), summary.toString(),pendIntent);
		m_Manager.notify(NOTIFICATION_APP, m_Notification);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Set first so a pending timer tick or an OnGetLocation loop in progress stops touching
		// the UI.
		m_MapProcFlag = -1;
		if (m_GPSService != null)
		{
			//Stop service
			m_GPSService.stopSelf();
			unbindService(serviceConnection);
			
			m_GPSService = null;
			serviceConnection = null;
		}
		
		if(GPSIntent != null)
		{
			stopService(GPSIntent);
			GPSIntent = null;
		}
		
		if (m_GPSReceiver!= null)
		{
			unregisterReceiver(m_GPSReceiver);
			m_GPSReceiver = null;
		}
		
		if(m_Timer != null)
		{
			m_NotifyIcon = -1;
			m_Timer.cancel();
			m_Timer = null;
		}
		
		// Only the persistent entry is cancelled; call alerts with IDs from 1 up are not cancelled
		// here.
		m_Manager.cancel(NOTIFICATION_APP);
		
		//关闭游标
		if(m_Table != null) m_Table.close(); 
		
		//关闭数据库
		if(m_DBase != null) m_DBase.close(); 
		
		//注销广告
		if(myAds != null) myAds.QuitAdMob();
    
	    super.onDestroy();
	    
	    // Ends the whole process once cleanup is done.
	    System.exit(0);
	}

	@Override
	protected void onPause() 
	{
		//Stop vibration
		StopVibration();
		
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK )  
		{  
			// In search mode, back returns to the current position and keeps the activity;
			// otherwise the task moves to the background instead of finishing, so the service
			// keeps running.
			if(m_MapProcFlag != 0)
			{
				//Cancel search, return to current position
				MapSearch(0);
				ShowPrompt();
				return false;
			}
			else
			{
				//Minimize it.
				moveTaskToBack(true);
				return true;
	        }
			
	    }  
	    return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void OnGetLocation(Location location, int piProcMode)    
	{
		// Commands 13, 21 and 22 carry their integer argument in the Location's provider string.
		// -2 swaps in the map's own fix and then runs as mode 0. -1 passes the switch but fails
		// the piProcMode == 0 test below, so it does nothing; unknown codes return.
		if(m_Map == null) return;
		
		//Search GPS Position Mode
		switch(piProcMode)
		{
			case -2: //Use the map's current location
				location = m_Map.getMyLocation();
				if(location == null) return;
				piProcMode = 0;
				break;
				
			case 1: //Search Position
				MapSearch(0);
				ShowPrompt();
				GetCallListTable();
				return;
			case 11: //Clear all isCalled
				ClearAllIsCalled();
				GetCallListTable();
				ExitNotifyTimer();
				return;
				
			case 12: //Clear all SetCall
				ClearAllSetCall();
				GetCallListTable();
				ExitNotifyTimer();
				return;
				
			case 13: //Cancel settting call
				int piID = Integer.parseInt(location.getProvider().trim());
				CancelSetCall(piID);
				GetCallListTable();
				return;
				
			case 21: //Delete all call data by type
				int piCallType = Integer.parseInt(location.getProvider().trim());
				DeleteAllCallData(piCallType);
				GetCallListTable();
				return;
				
			case 22: //Edit Call Location
				piID = Integer.parseInt(location.getProvider().trim());
				//Call Location set window
				CSetCall pSetCall = new CSetCall(this.getWindow().getContext(), location);
				pSetCall.m_CallLocation = this;
				pSetCall.m_DBase = m_DBase;
				pSetCall.SetModifyCallData(piID);
				pSetCall.show();
				return;
				
			case 23: //Refresh call location list table
				GetCallListTable();
				return;
				
			case 31: //Service Initial
				// Re-runs the service's location setup, the same call made when the binding
				// connects.
				if(m_GPSService != null) m_GPSService.LocationServiceInitial();
				return;
				
			case -1:
			case 0:
				break;
			
			default:
				return;
		}
		
		//Check the stored call locations against the new position
		if(piProcMode == 0 && m_Table != null && m_TableIsGetting == false)
		{
			int rows_num = m_Table.getCount();
			if(rows_num > 0)   
			{     
				boolean pbCallChange = false;
			    
				if(m_Table.moveToFirst()) 
				{
					for(int i = 0; i < rows_num && m_MapProcFlag >= 0 ; i++)
			    	{     
						//Get the Call Location
						Location pCallPos = new Location(m_Table.getString(1));
						pCallPos.setLatitude(m_Table.getDouble(4));
						pCallPos.setLongitude(m_Table.getDouble(5));
						pCallPos.setAltitude(m_Table.getDouble(6));
						
						//Search the distance
						float d = location.distanceTo(pCallPos);
						
						//Compute GPSDeviation
						float t = (float)m_Table.getDouble(7) + ((float)m_Table.getDouble(7)/100f * (100f - location.getAccuracy()) % 100f);
						
			    		if (d <= t)
			    		{
			    			// Entering range with iscall 0: a type-2 row with column 10 set to 1
			    			// only moves to iscall 1 silently; any other row alerts and moves to
			    			// iscall 2.
			    			if(m_Table.getInt(8) == 0)
			    			{
			    				//Already arrived,first call
			    				if(m_Table.getInt(2) == 2 && m_Table.getInt(10) == 1)
				    			{
			    					//Has been notified and Re-In code spanner!
				    				pbCallChange = true;
				    				SetTableIntoCall(m_Table.getInt(0));
				    			}
				    			else
				    			{
				    				//Not arrived before, first arrive now.
					    			pbCallChange = true;
					    			SetTableCallNotify(m_Table.getInt(0));
					    			
					    			//Call or Note me
					    			m_VibrateFlag = m_Table.getInt(9);
					    			NotifyCallLocation(m_Table.getInt(2), m_Table.getString(1), m_NotifyFlag);
					    			m_NotifyFlag++;
			    				}
			    			}
			    		}
			    		else
			    		{
			    			// Out of range, a type-2 row with column 10 set to 1 that was silently
			    			// entered (iscall 1) now alerts and moves to iscall 2, so such rows
			    			// alert on leaving.
			    			if(m_Table.getInt(2) == 2 && m_Table.getInt(10) == 1 && m_Table.getInt(8) == 1)
			    			{
			    				//Call Re-In spanner
			    				pbCallChange = true;	
				    			SetTableCallNotify(m_Table.getInt(0));
				    			
				    			//Call or Note me
				    			m_VibrateFlag = m_Table.getInt(9);
				    			NotifyCallLocation(m_Table.getInt(2), m_Table.getString(1), m_NotifyFlag);
				    			m_NotifyFlag++;
			    			}
			    		}
			    		// Stops early if the cursor ends before rows_num steps.
			    		if(m_Table.moveToNext() == false)
			    			break;
			    	}
				}
				
				// The cursor still holds the old iscall values, so it is queried again before the
				// list is refreshed.
				if(pbCallChange && m_MapProcFlag >= 0)
				{
					//Re-Search iscall column
					GetCallListTable();
					//refresh call list table
					PopupCallList(false);
				}
			}     
		}
	}

	private void SetTableCallNotify(int piID)
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		// iscall 2 marks the row as alerted and records the time; an open call list is refreshed
		// so it shows the change at once.
		db.execSQL("update calldata set iscall=2,calltime='" + GetCurDateTimeString()  + "' where _id="+ String.valueOf(piID));
		//call list ui
		if(m_CallList != null && m_CallList.isShowing())
			m_CallList.RefreshCallList();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String GetCurDateTimeString()
	{
		Calendar c = Calendar.getInstance();
		// Day first, with 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return  sdf.format(c.getTime());
	}
	
	private void SetTableIntoCall(int piID)
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		db.execSQL("update calldata set iscall=1 where _id="+ String.valueOf(piID));
	}
	
	private void ClearAllIsCalled()
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		// Resets only alerted rows; setting setcall to 0 also drops them from the GetCallListTable
		// query.
		db.execSQL("update calldata set iscall=0,setcall=0,calltime='' where iscall=2");
	}
	
	private void ClearAllSetCall()
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		// Resets every armed row, so the next query returns no rows.
		db.execSQL("update calldata set iscall=0,setcall=0,calltime='' where setcall > 0");
	}
	
	private void CancelSetCall(int piID)
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		// Disarms one row by its _id, as parsed from the provider string in command 13.
		db.execSQL("update calldata set iscall=0,setcall=0,calltime='' where _id = " + String.valueOf(piID));
	}
	
	private void DeleteAllCallData(int piCallType)
	{
		SQLiteDatabase db = m_DBase.getWritableDatabase();
		// Deletes rows outright, not just disarms them, for the call type parsed in command 21.
		db.execSQL("delete from calldata where calltype =" + String.valueOf(piCallType));
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		// The first camera change only swaps the sentinel for zoom 16 and animates to it; later
		// changes record the user's zoom so MapSearch keeps it.
		if(m_MapZoom < -1000f)
		{
			//First camera change: set the default zoom
    		m_MapZoom = 16;
    		
    		m_Map.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, m_MapZoom));
		}
		else
		{
			m_MapZoom = position.zoom;
		}
	}
	
	//Vibration
	private void MakeVibration(long[] patterntime_ms,int piRepeatFlag)
	{
		Vibrator pVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// The first pattern value is the delay, then on and off alternate, so six 500 ms values
		// give three seconds; repeat index 2 loops from the third value until StopVibration
		// cancels it.
		pVibrator.vibrate(patterntime_ms, piRepeatFlag == 0 ? -1 : 2);
	}
	
	//Stop vibration
	private void StopVibration()
	{
		Vibrator pVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		pVibrator.cancel();
	}
	
	//Show notification
	private void NotifyCallLocation(int piCallFlag,String psLocation,int piNotifyFlag)
	{
		//Stop 
		StopVibration();
		
		//Vibrate
		MakeVibration(new long[]{500, 500, 500, 500, 500, 500},m_VibrateFlag);
		
		//Notification
		Notification pNotification = new Notification();
		pNotification.icon = R.drawable.appcall;
		
		Resources resource = getResources();
		String psCallStr;
		if(piCallFlag == 1)
		{
			psCallStr = resource.getText(R.string.menu_call).toString();
		}
		else
		{
			psCallStr = resource.getText(R.string.menu_note).toString();
		}
		
		pNotification.tickerText = psCallStr + "：" + psLocation;
		pNotification.defaults = Notification.DEFAULT_SOUND;
		pNotification.audioStreamType = Notification.STREAM_DEFAULT;
		pNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// From Gingerbread on "when" is set to minus the largest long, otherwise to the largest
		// long.
		pNotification.when = (GetSDKVersion() >= Build.VERSION_CODES.GINGERBREAD ? -Long.MAX_VALUE : Long.MAX_VALUE);
		pNotification.setLatestEventInfo(this, psCallStr, psLocation, null);
		// Posted under piNotifyFlag so this alert does not replace the persistent entry or earlier
		// alerts.
		m_Manager.notify(piNotifyFlag, pNotification);
		
		// Only one blink timer exists at a time: the first swap comes after 5 seconds, then one
		// every second until ExitNotifyTimer or onDestroy cancels it.
		if(m_Timer == null)
		{
			m_NotifyIcon = 0;
			m_Timer = new Timer();
			m_Timer.schedule(new TimerTask() 
	        {
	    		public void run() 
	    		{
	    			TimerMethod();
	    		}
	        }, 5000, 1000);
		}
	}
	
	private int GetSDKVersion() 
	{ 
	    // Reads SDK_INT by reflection and returns 3 when the field cannot be read.
	    int sdk_version = 3;
		try
		{
			Class<?> cl = Build.VERSION.class;
	      
	        Field fld = cl.getField("SDK_INT"); 
	        sdk_version = fld.getInt(cl); 
		}catch (Exception e){} 
		return sdk_version; 
	} 
	
	//--------------------------------------Service---------------------------------------------------------
			
	//服务接口
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
	    {
			//获取服务实例
	        CGPSService.LocalBinder binder = (CGPSService.LocalBinder)service;
	        
	        //服务实例句柄
	        m_GPSService = binder.getService();
	        
	        // The service gets this activity before its location setup starts; command 31 in
	        // OnGetLocation repeats only the second call.
	        m_GPSService.ServiceInit(MainActivity.this);
	        //启动定位Service
	        m_GPSService.LocationServiceInitial();
	    }

		public void onServiceDisconnected(ComponentName className) 
		{
			
		}
	};
}
