/*
 * Tests reading an airport with runways from Gson JSON, writing it back through toJson, and
 * reading that text again.
 */
package com.zennovan.osm.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RDXairportTest {

	@Test
	public void airportLayoutWithRunwaysAndTagsIsReadAndWrittenBack() {
		// The unknown field must be ignored; the second runway has tags but no nodes.
		String json = "{\"icao\":\"EHXX\",\"iata\":\"XXX\",\"name\":\"Test Field\",\"lat\":52.1,\"lon\":5.1,\"unknown\":1,\"runways\":["
				+ "{\"nodes\":[{\"lat\":52.1,\"lon\":5.1},{\"lat\":52.2,\"lon\":5.2}],"
				+ "\"tags\":[{\"k\":\"surface\",\"v\":\"asphalt\"},{\"k\":\"ref\",\"v\":\"09/27\"}]},"
				+ "{\"tags\":[{\"k\":\"surface\",\"v\":\"grass\"}]}]}";
		RDXairport airport = RDXairport.fromJson(JsonParser.parseString(json).getAsJsonObject());

		assertEquals("EHXX", airport.getIcao());
		assertEquals("XXX", airport.getIata());
		assertEquals(2, airport.getRunways().size());
		RDXrunway paved = airport.getRunways().get(0);
		// The runway label comes from the "ref" tag, and a "surface" of "grass" marks a grass
		// runway; without a ref the label is the empty string.
		assertEquals("09/27", paved.getLabel());
		assertFalse(paved.isGrassRwy());
		// The exact comparison with a float literal passes only if the coordinate is kept as a
		// float.
		assertEquals(52.2f, paved.getNodes().get(1).getLat(), 0);
		RDXrunway grass = airport.getRunways().get(1);
		assertTrue(grass.isGrassRwy());
		assertEquals("", grass.getLabel());
		assertEquals(0, grass.getNodes().size());

		// The round trip keeps the name, position, labels, nodes and grass flag.
		RDXairport back = RDXairport.fromJson(JsonParser.parseString(airport.toJson()).getAsJsonObject());
		assertEquals("Test Field", back.getName());
		assertEquals(5.1f, back.getLon(), 0);
		assertEquals("09/27", back.getRunways().get(0).getLabel());
		assertEquals(5.2f, back.getRunways().get(0).getNodes().get(1).getLon(), 0);
		assertTrue(back.getRunways().get(1).isGrassRwy());
	}
}
