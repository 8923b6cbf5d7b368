/*
 * Builds a WGoogleMaps widget with three POIs and no cluster image, waits until its clusters are
 * loaded, and checks the markers at the displayed zoom level. Two POIs lie close together near
 * Bern and one is far away in Sydney. The map must therefore show two clusters, each with a map
 * marker.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WGoogleMapsTest {

	@Test
	public void mapWithoutAClusterImageShowsItsPoiAndClusterMarkers() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WGoogleMaps id='IDMap' positionX='0' positionY='0' width='300' height='400'>"
				+ "<WGoogleMapsPOI id='IDPOI1' latitude='46.95' longitude='7.45' title='Bern'/>"
				+ "<WGoogleMapsPOI id='IDPOI2' latitude='47.0' longitude='7.5' title='Near Bern'/>"
				+ "<WGoogleMapsPOI id='IDPOI3' latitude='-33.87' longitude='151.2' title='Sydney'/>"
				+ "</WGoogleMaps></WUIView>").show("IDVRoot", new ArrayList<String>());
		WGoogleMaps map = w.widget("IDMap");
		// The map stand-in comes once its fragment is attached; the markers follow the clustering.
		for (int i = 0; i < 100 && !map.m_bClustersLoaded; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(map.m_bClustersLoaded);
		// At the stand-in's zoom 2 the two POIs near Bern form one cluster, and Sydney stays alone.
		List<WGoogleMaps.NSMACluster> shown = map.m_lClusteredMapList.get(map.m_iDisplayedZoomLevel).nsmacClusters;
		assertEquals(2, shown.size());
		for (WGoogleMaps.NSMACluster cluster : shown)
			assertNotNull(cluster.mMapMarker);
	}
}
