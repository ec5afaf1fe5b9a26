/*
 * Abstract base for entities with a numeric id, plus a static registry keyed by id that add fills
 * and get and getAll read.
 */
package com.zennovan.osm.domain;

import com.zennovan.base.domain.DomainBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class OSMbase extends DomainBase
{
	private static Map<Long, OSMbase> map = new HashMap<>();

	public static void add(OSMbase entity)
	{
		// An entity whose id is already present replaces the earlier one.
		map.put(entity.id, entity);
	}

	public static OSMbase get(long id)
	{
		OSMbase ret = null;

		if (map.containsKey(id))
			ret = map.get(id);

		return ret;
	}

	public static Collection<OSMbase> getAll()
	{
		return map.values();
	}

	protected long id;

	protected OSMbase(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}
}
