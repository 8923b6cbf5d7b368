/*
 * Checks under Robolectric that constructing CUserLocation with 50000 ms and 100 m registers
 * updates with both the GPS and the network provider, using exactly that interval and distance.
 * Both location permissions are granted and both providers enabled before the constructor runs.
 */
package net.renveno.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.location.LocationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CUserLocationTest {

	@Test
	public void updatesAreRequestedAtTheGivenTimeAndDistance() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = application.getSystemService(LocationManager.class);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers)
			shadowOf(manager).setProviderEnabled(provider, true);

		new CUserLocation(application, null, 50000L, 100.0F);

		for (String provider : providers) {
			// Takes the first request recorded for each provider; the provider name is the
			// assertion message, so a failure says which provider was wrong.
			LocationRequest request = shadowOf(manager).getLocationRequests(provider).get(0);
			assertEquals(provider, 50000L, request.getIntervalMillis());
			assertEquals(provider, 100.0F, request.getMinUpdateDistanceMeters(), 0.0F);
		}
	}
}
