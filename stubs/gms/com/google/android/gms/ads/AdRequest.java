/* Stand-in for AdMob's AdRequest (not served): a request that no ad service receives. */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest() { }

	public static final class Builder
	{
		public Builder addTestDevice(String deviceId) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
