/*
 * A runway described by its outline nodes and its tags, read from JSON and written back out as
 * JSON. fromJson turns each element of the nodes and tags arrays into OSMnode and OSMtag objects;
 * other keys are ignored, and a missing array gives an empty list. getLabel and isGrassRwy both
 * read the tags.
 */
package com.zennovan.osm.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennovan.base.domain.DomainBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RDXrunway extends DomainBase
{
	public static RDXrunway fromJson(JsonObject rootObj)
	{
		Set<Map.Entry<String, JsonElement>> entries = rootObj.entrySet();

		List<OSMnode> nodes = new ArrayList<>();
		List<OSMtag> tags = new ArrayList<>();

		for (Map.Entry<String, JsonElement> entry : entries)
		{
			String key = entry.getKey();

			if ("nodes".equals(key))
			{
				JsonArray rnodes = entry.getValue().getAsJsonArray();
				int size = rnodes.size();
				for (int i = 0; i < size; i++)
				{
					JsonObject rnode = rnodes.get(i).getAsJsonObject();
					nodes.add(OSMnode.fromJson(rnode));
				}
			}
			else if ("tags".equals(key))
			{
				JsonArray rtags = entry.getValue().getAsJsonArray();
				int size = rtags.size();
				for (int i = 0; i < size; i++)
				{
					JsonObject rtag = rtags.get(i).getAsJsonObject();
					tags.add(OSMtag.fromJson(rtag));
				}
			}
		}
		RDXrunway ret = new RDXrunway(nodes, tags);
		return ret;
	}

	protected List<OSMnode> nodes;
	protected List<OSMtag> tags;

	public RDXrunway(List<OSMnode> nodes, List<OSMtag> tags)
	{
		this.nodes = nodes;
		this.tags = tags;
	}

	/**
	 * Returns the value of the first tag in list order whose key is name, loc_name or ref, so tag
	 * order, not key, sets the priority: with tags ref=09/27 then name=Main it returns 09/27. If
	 * none of these keys is present, the result is an empty string.
	 */
	public String getLabel()
	{
		String ret = "";

		if (tags != null)
			for (OSMtag tag : tags)
				if ("name".equals(tag.getKey()))
				{
					ret = tag.getValue();
					break;
				}
				else if ("loc_name".equals(tag.getKey()))
				{
					ret = tag.getValue();
					break;
				}
				else if ("ref".equals(tag.getKey()))
				{
					ret = tag.getValue();
					break;
				}

		return ret;
	}

	public List<OSMnode> getNodes()
	{
		return nodes;
	}

	public List<OSMtag> getTags()
	{
		return tags;
	}

	public boolean isGrassRwy()
	{
		// True if any tag has key surface and value grass; a surface tag with another value does
		// not end the search.
		if (tags != null)
			for (OSMtag tag : tags)
				if ("surface".equals(tag.getKey()))
					if ("grass".equals(tag.getValue()))
						return true;

		return false;
	}

	@Override
	public String toJson(boolean isEnclosed)
	{
		String ret = isEnclosed ? //
				jsonBuilder.object( //
						jsonBuilder.pair("nodes", nodes), //
						jsonBuilder.pair("tags", tags) //

				)
				: jsonBuilder.chain( //
						jsonBuilder.pair("nodes", nodes), //
						jsonBuilder.pair("tags", tags) //
				);
		return ret;
	}
}
