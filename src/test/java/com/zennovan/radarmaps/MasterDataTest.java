/*
 * Loads the shipped master and map data through MasterDataProvider and MapDataProvider from a bare
 * BaseActivity, then checks the lookups. These cover aircraft by hex id, aircraft types, airports
 * by ICAO code and geohash, waypoints and routes by geohash, and airport layouts through
 * MapRenderer. Loading happens in the background, so the test polls with sleeps until known
 * records appear before asserting. The expected counts tie this test to the shipped data files.
 */
package com.zennovan.radarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennovan.base.BaseActivity;
import com.zennovan.base.md.MasterDataProvider;
import com.zennovan.base.md.domain.Aircraft;
import com.zennovan.base.md.domain.AirportFlat;
import com.zennovan.osm.domain.RDXairport;
import com.zennovan.radarmaps.domain.Route;
import com.zennovan.radarmaps.domain.WayPoint;
import com.zennovan.radarmaps.map.MapDataProvider;
import com.zennovan.radarmaps.ui.MapRenderer;
import com.zennovan.radarmaps.ui.MapsBaseRenderer;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {

	@Test
	public void shippedDataIsFoundByTheProviders() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		MapDataProvider.init(activity);
		// Waits up to 100 times 50 ms until both an airport lookup and a route lookup return data.
		for (int i = 0; i < 100 && (MasterDataProvider.findAirportFlat("EHAM") == null || MapDataProvider.findRoutes(1418).isEmpty()); i++) {
			Thread.sleep(50);
		}

		Aircraft klm = MasterDataProvider.findAircraft("484506");
		assertEquals("PH-BXA", klm.getRegis());
		assertEquals("KLM Royal Dutch Airlines", klm.getAirline().getName());
		assertEquals("Boeing 737-800", klm.getAcType().getName());
		assertEquals("H", MasterDataProvider.findAircraftType("b77w").getWakeVortexClass());
		// An unknown id yields null rather than an exception.
		assertNull(MasterDataProvider.findAircraft("FFFFFF"));

		// A lower-case code finds the same airport, so the ICAO lookup ignores case.
		AirportFlat eham = MasterDataProvider.findAirportFlat("eham");
		assertEquals(52.3086f, eham.getLat(), 0);
		Collection<AirportFlat> near = MasterDataProvider.findAirports(AirportFlat.getGeoHash(52.08f, 4.93f));
		assertEquals(6, near.size());

		Collection<WayPoint> waypoints = MapDataProvider.findWayPoints(WayPoint.getGeoHash(52.08, 4.93));
		assertEquals(12, waypoints.size());
		assertEquals(5, MapDataProvider.findRoutes(WayPoint.getGeoHash(52.08, 4.93)).size());
		Route first = MapDataProvider.findRoutes(WayPoint.getGeoHash(52.08, 4.93)).iterator().next();
		assertEquals("L602", first.getName());
		assertEquals("ARTIP", first.getEnd().getName());

		// Every airport with an apt_ resource has its layout shipped.
		MapRenderer renderer = new MapRenderer(activity, null);
		for (int i = 0; i < 100 && MapsBaseRenderer.getAirportLayoutKey("EHAM") == null; i++) {
			Thread.sleep(50);
		}
		int layouts = 0;
		for (AirportFlat airport : near) {
			// Only airports that have a layout key must yield a layout; four of the six nearby
			// airports do.
			if (MapsBaseRenderer.getAirportLayoutKey(airport.getIcao()) != null) {
				assertNotNull(renderer.getAirportLayout(airport.getIcao()));
				layouts++;
			}
		}
		assertEquals(4, layouts);
		RDXairport layout = renderer.getAirportLayout("EHAM");
		assertEquals(6, layout.getRunways().size());
		assertEquals("18R/36L", layout.getRunways().get(0).getLabel());
		assertTrue(layout.getRunways().get(0).getNodes().size() > 1);
	}
}
