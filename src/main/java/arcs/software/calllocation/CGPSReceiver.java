/*
 * Takes the Location that CGPSService broadcasts under the "Location" extra and passes it to
 * m_CallLocation with mode 0; intents without that extra are ignored, and so is everything while
 * no listener is set.
 */
package arcs.software.calllocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * GPS 定位更新
 *
 */
class CGPSReceiver extends BroadcastReceiver {

    private Context m_Context;
    public ICallLocation m_CallLocation = null;

    protected CGPSReceiver(Context context) {
        m_Context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra("Location");
        if ((location != null) && (m_CallLocation != null))
            m_CallLocation.OnGetLocation(location, 0);
    }
}
