/*
 * An airport with name, IATA and ICAO codes, position and runways, read from a JSON object and
 * written back out as JSON. fromJson walks the object's entries, so key order does not matter and
 * unknown keys are skipped; each element of the runways array goes to RDXrunway.fromJson. A static
 * registry keyed by ICAO code collects airports through add, and getAll returns its values.
 */
package com.zennovan.osm.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennovan.base.domain.DomainBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RDXairport extends DomainBase
{
	private static Map<String, RDXairport> map = new HashMap<>();

	public static void add(RDXairport airport)
	{
		// A second airport with the same code replaces the first, and one parsed without an icao
		// key is stored under the null key.
		map.put(airport.getIcao(), airport);
	}

	public static RDXairport fromJson(JsonObject rootObj)
	{
		Set<Map.Entry<String, JsonElement>> entries = rootObj.entrySet();

		String name = null;
		String iata = null;
		String icao = null;
		// A missing name, iata or icao stays null, and a missing lat or lon stays 0.0.
		float lat = 0.0f;
		float lon = 0.0f;
		List<RDXrunway> runways = new ArrayList<>();

		for (Map.Entry<String, JsonElement> entry : entries)
		{
			String key = entry.getKey();

			if ("name".equals(key))
				name = entry.getValue().getAsString();
			else if ("iata".equals(key))
				iata = entry.getValue().getAsString();
			else if ("icao".equals(key))
				icao = entry.getValue().getAsString();
			else if ("lat".equals(key))
				lat = entry.getValue().getAsFloat();
			else if ("lon".equals(key))
				lon = entry.getValue().getAsFloat();
			else if ("runways".equals(key))
			{
				JsonArray rways = entry.getValue().getAsJsonArray();
				int size = rways.size();
				for (int i = 0; i < size; i++)
				{
					// Each array element must be a JSON object, otherwise getAsJsonObject throws
					// IllegalStateException.
					JsonObject rway = rways.get(i).getAsJsonObject();
					runways.add(RDXrunway.fromJson(rway));
				}
			}

		}
		// Runways are attached after construction, since the constructor starts with an empty
		// list.
		RDXairport ret = new RDXairport(name, iata, icao, lat, lon);

		for (RDXrunway rwy : runways)
			ret.addRunway(rwy);

		return ret;
	}

	public static Collection<RDXairport> getAll()
	{
		// Returns the map's live view, which reflects later adds.
		return map.values();
	}

	private String name;
	private String iata;
	private String icao;
	private float lat;
	private float lon;
	private List<RDXrunway> runways;

	public RDXairport(String name, String iata, String icao, float lat, float lon)
	{
		runways = new ArrayList<>();
		this.name = name;
		this.iata = iata;
		this.icao = icao;
		this.lat = lat;
		this.lon = lon;
	}

	public void addRunway(RDXrunway runway)
	{
		runways.add(runway);
	}

	public String getIata()
	{
		return iata;
	}

	public String getIcao()
	{
		return icao;
	}

	public float getLat()
	{
		return lat;
	}

	public float getLon()
	{
		return lon;
	}

	public String getName()
	{
		return name;
	}

	public List<RDXrunway> getRunways()
	{
		// Returns the live list rather than a copy.
		return runways;
	}

	@Override
	public String toJson()
	{
		return toJson(true);
	}

	@Override
	protected String toJson(boolean isEnclosed)
	{
		String ret = isEnclosed ? //
				jsonBuilder.object(//
						jsonBuilder.pair("name", name), //
						jsonBuilder.pair("iata", iata), //
						jsonBuilder.pair("icao", icao), //
						jsonBuilder.pair("lat", lat), //
						jsonBuilder.pair("lon", lon), //
						jsonBuilder.pair("runways", jsonBuilder.array(runways)) //
				)
				: jsonBuilder.chain(//
						jsonBuilder.pair("name", name), //
						jsonBuilder.pair("iata", iata), //
						jsonBuilder.pair("icao", icao), //
						jsonBuilder.pair("lat", lat), //
						jsonBuilder.pair("lon", lon), //
						jsonBuilder.pair("runways", jsonBuilder.array(runways)) //
				);
		return ret;
	}
}
