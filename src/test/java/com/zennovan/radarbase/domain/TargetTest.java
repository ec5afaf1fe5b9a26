/*
 * Tests the JSON reading, writing and hashing of Target, then the join of two reports for one
 * aircraft in RadarTarget, and its distance, azimuth and elevation from a static user location and
 * time.
 */
package com.zennovan.radarbase.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetTest {

	@Test
	public void fullTargetWrittenByToJsonReadsBackTheSame() throws Exception {
		JSONObject json = new JSONObject("{\"tr\":\"abc123\",\"cs\":\"XYZ42\",\"lat\":52.1234,\"lon\":4.5678,"
				+ "\"alt\":12000,\"spd\":320,\"dir\":45,\"time\":2000,\"cr\":1000,\"chg\":1500,\"sr\":-700,\"ecat\":\"HEAVY\","
				+ "\"grnd\":true,\"ac\":{\"tr\":\"abc123\",\"reg\":\"PH-XYZ\",\"al\":{\"icao\":\"XYZ\",\"name\":\"Xyz Air\","
				+ "\"iata\":\"XY\",\"cntry\":\"Nowhere\"},\"actype\":{\"icao\":\"ZZ99\",\"name\":\"Zeppelin\"}}}");
		// Parses the short keys, writes the result with toJson and parses that again; both objects
		// must agree on every checked attribute.
		Target target = Target.fromJsonTarget(json);
		Target back = Target.fromJsonTarget(new JSONObject(target.toJson()));

		for (Target t : new Target[] { target, back }) {
			// The Mode S code comes back upper-cased, "abc123" as "ABC123".
			assertEquals("ABC123", t.getModeScode());
			assertEquals("XYZ42", t.getCallsign());
			assertEquals(52.1234, t.getLat(), 1e-9);
			assertEquals(4.5678, t.getLon(), 1e-9);
			assertEquals(12000, t.getAltitude());
			assertEquals(320, t.getSpeed());
			assertEquals(45, t.getHeading());
			// updated is read from time and created from cr, while changed reads 2000 rather than
			// the 1500 of chg.
			assertEquals(2000, t.getUpdated());
			assertEquals(1000, t.getCreated());
			assertEquals(2000, t.getChanged());
			assertEquals(-700, t.getSinkrate());
			assertEquals(EmitterCatEnum.HEAVY, t.getEmitterCat());
			assertEquals(true, t.isOnGround());
			assertEquals("PH-XYZ", t.getReg());
			assertEquals("Xyz Air", t.getAirlineName());
			assertEquals("Zeppelin", t.getAcType());
			assertEquals("XYZ", t.getAircraft().getAirline().getIcaoCode());
			assertEquals("Nowhere", t.getAircraft().getAirline().getCountry());
			assertEquals("ZZ99", t.getAircraft().getAcType().getIcaoCode());
			// The aircraft text puts registration, type, and airline with country on separate
			// lines, with a trailing space after the type and after the country.
			assertEquals("PH-XYZ\nZeppelin \nXyz Air / Nowhere ", t.getAircraft().toString());
		}
	}

	@Test
	public void aTargetWithoutAModeSCodeCanBeHashed() {
		// A target built without a Mode S code must still hash and be found in a HashSet.
		Target target = new Target("XYZ42", null, 52.0, 4.0, 0, 0, 0, 0, 0, 0, 0, null, EmitterCatEnum.UNKNOWN, false);
		assertTrue(new HashSet<Target>(List.of(target)).contains(target));
	}

	@Test
	public void joinTakesThePositionOfTheLaterReportAndTheBestOfEachAttribute() {
		// Both reports share one code; exist was updated at 1000 and newer at 2000.
		RadarTarget exist = new RadarTarget("KLM1", "KL1", "484506", 52.0, 4.0, 90, 10000, 300, "B738", "PH-BXA", null, "AMS-LHR",
				1000, 500, RadarTargetSourceEnum.NETWORK);
		RadarTarget newer = new RadarTarget(null, "", "484506", 52.5, 4.5, 180, 11000, 310, "A320", null, "KLM", null, 2000, 1500,
				RadarTargetSourceEnum.LOCAL);

		RadarTarget joined = RadarTarget.join(exist, newer);
		// The later report supplies position, heading, altitude, update time and source.
		assertEquals(52.5, joined.getLat(), 0);
		assertEquals(4.5, joined.getLon(), 0);
		assertEquals(180, joined.getHeading());
		assertEquals(11000, joined.getAltitude());
		assertEquals(2000, joined.getUpdated());
		// Text attributes keep the existing value where it is non-empty, as B738 over A320 shows,
		// and are filled from the newer report where the existing one is null, as the airline KLM
		// shows.
		assertEquals("KL1", joined.getFlightnumber());
		assertEquals("KLM1", joined.getCallsign());
		assertEquals("AMS-LHR", joined.getRoute());
		assertEquals("PH-BXA", joined.getReg());
		assertEquals("KLM", joined.getAirlineName());
		assertEquals("B738", joined.getAcType());
		assertEquals(RadarTargetSourceEnum.LOCAL, joined.getSource());

		// On equal times the existing report's position set is kept.
		RadarTarget same = new RadarTarget(null, null, "484506", 53.0, 5.0, 0, 0, 0, null, null, null, null, 1000, 0,
				RadarTargetSourceEnum.NETWORK);
		RadarTarget kept = RadarTarget.join(exist, same);
		assertEquals(52.0, kept.getLat(), 0);
		assertEquals(90, kept.getHeading());
		assertEquals(RadarTargetSourceEnum.NETWORK, kept.getSource());
		// Joining a report with itself leaves a null callsign null.
		assertNull(RadarTarget.join(same, same).getCallsign());
	}

	@Test
	public void distanceAzimuthAndElevationFromTheUserLocation() {
		// The user location and time are static, so setting the time below also applies to targets
		// built before it.
		Location user = new Location("test");
		user.setLatitude(52.0);
		user.setLongitude(4.0);
		RadarTarget.setUserLocation(user);
		RadarTarget.setUserTime(new java.util.Date(1000));
		// 0.1 degrees north, at 32808 ft (10 km), not moving.
		RadarTarget north = new RadarTarget("A", null, "1", 52.1, 4.0, 0, 32808, 0, null, null, null, null, 1000, 1000,
				RadarTargetSourceEnum.LOCAL);
		// 0.1 degrees of latitude is about 11.119 km, so the distance is hypot(11.119, 10) ≈ 14.96
		// km, and the elevation is about atan(10 / 11.119), near 42 degrees.
		assertEquals(Math.hypot(11.119, 10.0), north.getDistanceToUserLocation(), 0.01);
		assertEquals(0.0, north.getAzimuthFromUserLocation(), 0.01);
		assertEquals(41.9, north.getElevationFromUserLocation(), 0.1);

		// Heading east at 360 kts: after 60 s it has flown 11.1 km and lies east of the user.
		RadarTarget moving = new RadarTarget("B", null, "2", 52.0, 4.0, 90, 0, 360, null, null, null, null, 1000, 1000,
				RadarTargetSourceEnum.LOCAL);
		// The time moves from 1000 to 61000 ms, hence the 60 s; 360 kts for one minute is 6 nm, or
		// 11.11 km.
		RadarTarget.setUserTime(new java.util.Date(61000));
		assertEquals(11.11, moving.getDistanceToUserLocation(), 0.01);
		assertEquals(90.0, moving.getAzimuthFromUserLocation(), 0.1);
		// The -0.05 degrees matches the Earth's surface falling about 9.7 m below the horizontal
		// over 11.11 km, at zero altitude.
		assertEquals(-0.05, moving.getElevationFromUserLocation(), 0.01);
	}
}
