/*
 * A way holding an ordered list of node ids and a list of tags; it cannot be written as JSON.
 */
package com.zennovan.osm.domain;

import java.util.ArrayList;
import java.util.List;

public class OSMway extends OSMbase
{
	List<Long> nodes = new ArrayList<>();
	List<OSMtag> tags = new ArrayList<>();

	public OSMway(long id)
	{
		super(id);
	}

	public void addNode(long id)
	{
		nodes.add(id);
	}

	public void addTag(OSMtag tag)
	{
		tags.add(tag);
	}

	/**
	 * Returns the live list, so a caller's changes alter the way.
	 */
	public List<Long> getNodes()
	{
		return nodes;
	}

	public List<OSMtag> getTags()
	{
		return tags;
	}

	@Override
	protected String toJson(boolean isEnclosed)
	{
		throw new RuntimeException("not supported");
	}
}
