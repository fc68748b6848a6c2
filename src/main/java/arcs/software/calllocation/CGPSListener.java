/*
 * Receives location fixes straight from the system LocationManager and passes each non-null fix to
 * the ICallLocation held in m_CallLocation, tagged with process mode 0. The update interval and
 * distance are static fields shared by all instances. The constructor loads them from the
 * "ARCSCallLocation" preferences, the same file and keys CGPSService uses, so both classes see the
 * same saved values. Updates start only when LocationServiceInitial is called: it drops any
 * earlier registration, picks a provider, then registers this object as the listener.
 * RemoveLocationUpdates stops them.
 */
package arcs.software.calllocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Timer;

/**
 * GPS 定位更新
 *
 */
class CGPSListener implements ICallLocation, LocationListener {

    /**
     * Because these are static, every instance shares them; ReadParam overwrites them with saved
     * values, and 2000 ms and 2 m remain only when nothing was saved.
     */
    public static int m_GPSCheckTime = 2000;  // 更新時間 (單位: milli sec)
    public static int m_GPSCheckDist = 2;     // 更新距離 (單位: meter)

    private Context m_Context;
    private LocationManager m_LocationManager = null; // 取得系統的定位服務
    /**
     * Stays empty until LocationServiceInitial has chosen a provider; RemoveLocationUpdates takes
     * an empty value to mean nothing was ever registered.
     */
    private String m_BestProvider = "";

    /**
     * Target for forwarded fixes; while it is null, incoming fixes are dropped.
     */
    public ICallLocation m_CallLocation = null;
    private Timer m_Timer = null;

    /**
     * Construction
     *
     * @param context
     */
    protected CGPSListener(Context context) {
        m_Context = context;
        // Loaded before any registration, so requestLocationUpdates uses the saved interval and
        // distance rather than the defaults.
        ReadParam(m_Context);

        // 從系統服務中取得定位管理器
        m_LocationManager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void ReadParam(Context context) {
        SharedPreferences pPre = context.getSharedPreferences("ARCSCallLocation", Context.MODE_PRIVATE);

        // The current static value serves as the default, so a missing key leaves the field
        // unchanged.
        m_GPSCheckTime = pPre.getInt("GPSCheckTime", m_GPSCheckTime);
        m_GPSCheckDist = pPre.getInt("GPSCheckDist", m_GPSCheckDist);
    }

    public static void WriteParam(Context context) {
        SharedPreferences pPre = context.getSharedPreferences("ARCSCallLocation", Context.MODE_PRIVATE);

        // 取得編輯器物件
        SharedPreferences.Editor preEdit = pPre.edit();
        preEdit.putInt("GPSCheckTime", m_GPSCheckTime);
        preEdit.putInt("GPSCheckDist", m_GPSCheckDist);
        // commit writes synchronously, so a following ReadParam from any class sees the new
        // values.
        preEdit.commit(); // 這裡才會做資料儲存
    }

    public void LocationServiceInitial() {
        // With both GPS and network providers off, only a toast is shown and no registration is
        // attempted.
        if (!m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Toast.makeText(m_Context, R.string.gps_nonstart, Toast.LENGTH_LONG).show();
        } else {
            // 移除舊的定位監聽
            RemoveLocationUpdates();

            // 取得定位資訊設定物件
            Criteria criteria = new Criteria();
            // 設定定位資訊需要多少電力: 設為高耗電
            criteria.setPowerRequirement(Criteria.POWER_HIGH);

            // 依據設定取得最適合的定位提供者
            m_BestProvider = m_LocationManager.getBestProvider(criteria, true);
            // 取得已知的最佳定位
            m_LocationManager.getLastKnownLocation(m_BestProvider);
            // Any exception from registering is reported with the same toast as disabled
            // providers; the earlier registration was already removed, so no listener stays
            // active.
            try {
                // 向系統註冊定位監聽
                m_LocationManager.requestLocationUpdates(m_BestProvider, m_GPSCheckTime, m_GPSCheckDist, this);
            } catch (Exception e) {
                Toast.makeText(m_Context, R.string.gps_nonstart, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 移除舊的定位監聽
     */
    public void RemoveLocationUpdates() {
        // Skips removal when no provider was ever chosen, and ignores an IllegalArgumentException
        // thrown by removeUpdates.
        if (!m_BestProvider.equals("")) {
            try {
                m_LocationManager.removeUpdates(this);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Reads the cached fix of the provider chosen last; before LocationServiceInitial has run, the
     * provider name is still empty.
     */
    public Location GetlastLocation() {
        return m_LocationManager.getLastKnownLocation(m_BestProvider);
    }

    // implements ICallLocation
    public void OnGetLocation(Location location, int piProcMode) {
    }

    // interface LocationListener's override
    public void onLocationChanged(Location location) {
        // Mode 0 marks a real location fix; the dialogs send mode 1 (call dialog closed) and mode
        // 31 (GPS settings saved) with a null location.
        if ((location != null) && (m_CallLocation != null)) {
            m_CallLocation.OnGetLocation(location, 0);
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
