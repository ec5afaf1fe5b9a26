/*
 * Checks MapParams' projection from latitude and longitude to screen pixels, along with its
 * bounds, rotation and clone, plus MapTarget's position under the static map params and
 * UnitsHelper's conversion and formatting. Expected numbers are worked out from about 111.19 km
 * per degree of latitude, longitude shrunk by the cosine of the latitude, and then times the
 * scale.
 */
package com.zennovan.radarmaps.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.zennovan.base.util.MapUtil;
import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.EmitterCatEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarbase.domain.Target;
import com.zennovan.radarbase.util.UnitsHelper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapParamsTest {

	@Test
	public void projectionPutsTheCenterMidScreenAndTheBoundsOnItsEdges() {
		Location center = new Location("test");
		center.setLatitude(52.0);
		center.setLongitude(5.0);
		// Scale 5, rotation 0 and a 720 by 1168 screen put the centre at half the width and
		// height, (360, 584).
		MapParams params = new MapParams(center, 5, 0, 720, 1168, false);

		MapPair middle = params.getMapPositionDegree(52.0, 5.0);
		assertEquals(360.0, middle.getX(), 1e-6);
		assertEquals(584.0, middle.getY(), 1e-6);
		MapPair east = params.getMapPositionDegree(52.0, 5.1);
		// 0.1 degree east at 52 degrees is 0.1 × 111.19 × cos 52° ≈ 6.85 km, which at scale 5 is
		// about 34.2 px right of the centre, within 0.5 px.
		assertEquals(0.1 * 111.19 * Math.cos(Math.toRadians(52)) * 5, east.getX() - 360, 0.5);

		MapBounds bounds = params.getMapBoundsLatLon();
		// Each bound projects to within 15 px of its screen edge.
		assertEquals(0.0, params.getMapPositionDegree(bounds.getLatMax(), 5.0).getY(), 15.0);
		assertEquals(1168.0, params.getMapPositionDegree(bounds.getLatMin(), 5.0).getY(), 15.0);
		assertEquals(720.0, params.getMapPositionDegree(52.0, bounds.getLonMax()).getX(), 15.0);
		// A map turned by 90 degrees with the last flag true has the same bounds, so neither
		// affects getMapBoundsLatLon.
		assertEquals(bounds, new MapParams(center, 5, 90, 720, 1168, true).getMapBoundsLatLon());

		// Turned by 90 degrees, north lies to the right.
		MapPair north = new MapParams(center, 5, 90, 720, 1168, false).getMapPositionDegree(52.1, 5.0);
		assertEquals(584.0, north.getY(), 1e-6);
		// 0.1 degree north is 11.119 km, or about 55.6 px at scale 5; at rotation 90 it sits that
		// far right of the centre, on y 584.
		assertEquals(360.0 + 11.119 * 5, north.getX(), 0.1);
		// Confirms the 111.19 km per degree that the expected values above rely on.
		assertEquals(111.19, MapUtil.getDistanceAlongBigCircle(0, 0, Math.toRadians(1), 0), 0.01);
	}

	@Test
	public void cloneKeepsANullCenterAndATargetSitsOnItsProjection() {
		MapParams noCenter = new MapParams(null, 5, 0, 720, 1168, false);
		// Cloning keeps a null centre and compares equal to the original.
		assertEquals(noCenter, noCenter.getClone());

		Location center = new Location("test");
		center.setLatitude(52.0);
		center.setLongitude(5.0);
		// MapTarget reads static map params and a user time, so both must be set before a
		// MapTarget is built.
		MapTarget.setMapParams(new MapParams(center, 5, 0, 720, 1168, false));
		MapTarget.setUserTime(new Date());
		long now = System.currentTimeMillis();
		MapTarget target = new MapTarget(new Target("KLM1", "484506", 52.0, 5.0, 0, 0, 0, now, now, now, 0, null, EmitterCatEnum.UNKNOWN, false));
		assertEquals(360.0, target.getLastMapPosition().getX(), 1e-6);
		assertEquals(584.0, target.getLabelPosition().getY(), 1e-6);
		assertTrue(target.equals(target));
		// A MapTarget never equals the Target it wraps.
		assertFalse(target.equals(target.getTarget()));
	}

	@Test
	public void unitsAreConvertedAndRounded() {
		// 10 nm is 11.51 mi at two decimals, and 10 km is 5.4 nm at one.
		assertEquals("11.51mi", UnitsHelper.toDistanceString(10, 2, DistanceUnitsEnum.NM, DistanceUnitsEnum.MILES));
		assertEquals("5.4nm", UnitsHelper.toDistanceString(10, 1, DistanceUnitsEnum.KILOMETERS, DistanceUnitsEnum.NM));
		assertEquals("16.0km", UnitsHelper.toDistanceString(9.94, 0, DistanceUnitsEnum.MILES, DistanceUnitsEnum.KILOMETERS));
		// 35000 ft becomes fl350 in steps of 100; 35000 ft ≈ 10668 m, which rounds to 10650 in
		// steps of 50; 10000 m ≈ 32808 ft, which rounds to 32800.
		assertEquals("fl350", UnitsHelper.toLevelString(35000, 100, LevelUnitsEnum.FEET, LevelUnitsEnum.FLIGHTLEVEL));
		assertEquals("10650m", UnitsHelper.toLevelString(35000, 50, LevelUnitsEnum.FEET, LevelUnitsEnum.METER));
		assertEquals("32800ft", UnitsHelper.toLevelString(10000, 100, LevelUnitsEnum.METER, LevelUnitsEnum.FEET));
		// Negative values keep their sign: -75 s is shown as -1:15min, and -π/4 radians as -45
		// degrees.
		assertEquals("-1:15min", UnitsHelper.toMinutesSecondsStr(-75));
		assertEquals("-45°00'00''", UnitsHelper.toLocationFormat(-Math.PI / 4));
	}
}
