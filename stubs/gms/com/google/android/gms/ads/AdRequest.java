/* Stand-in for AdMob's AdRequest (not served): a request that lists its test devices. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private final List<String> m_TestDevices;

	private AdRequest(List<String> testDevices) { m_TestDevices = testDevices; }

	public static final class Builder
	{
		private final List<String> m_TestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId)
		{
			m_TestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() { return new AdRequest(m_TestDevices); }
	}
}
