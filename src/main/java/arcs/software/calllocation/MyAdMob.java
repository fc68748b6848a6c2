/*
 * Adds an optional banner ad to a layout and loads it, only when the ads-enabled resource flag is
 * true; the other three methods pass activity lifecycle events on to that banner.
 */
package arcs.software.calllocation;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyAdMob
{
	/**
	 * Stays null when ads are disabled or after QuitAdMob, so each lifecycle method checks it
	 * first.
	 */
	private AdView m_adView = null;
	
	public void InitAdMob( Context act, LinearLayout layout )
	{
		if(act.getResources().getBoolean(R.bool.ads_mgr_enable))
		{
		    // Create the adView.
		    m_adView = new AdView(act);
		    m_adView.setAdSize(AdSize.SMART_BANNER);
		    m_adView.setAdUnitId(act.getResources().getString(R.string.ads_mgr_google_ad_id));
		    layout.addView(m_adView);
		    
		    // Initiate a generic request to load it with an ad.
		    AdRequest adRequest;
		    // In testing mode the emulator and one configured device are registered to receive
		    // test ads.
		    if( act.getResources().getBoolean(R.bool.ads_mgr_in_testing) )
		    {
		    	adRequest = new AdRequest.Builder()
			        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			        .addTestDevice( act.getResources().getString(R.string.ads_mgr_test_device_id) )
			        .build();        
		    }
		    else
		    {
		    	adRequest = new AdRequest.Builder()
		        .build();
		    }

		    m_adView.loadAd(adRequest);
		}
	}
	
    public void ResumeAdMob()
    {
    	if( m_adView != null )
    		m_adView.resume();
    		
    }
	
    public void PauseAdMob()
    {
    	if( m_adView != null )
    		m_adView.pause();
    }
    
    public void QuitAdMob()
    {
    	if( m_adView != null )
    	{
    		m_adView.destroy();
    		// Clearing the reference turns later resume or pause calls into no-ops.
    		m_adView = null;
    	}
    }
}
