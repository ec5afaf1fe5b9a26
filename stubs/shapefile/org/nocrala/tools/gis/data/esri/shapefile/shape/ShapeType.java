/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * The multi-part shape types, with their ids in the file.
 */
public enum ShapeType {
	POLYLINE(3), POLYGON(5);

	/**
	 * The type with the given id, or null for other types.
	 */
	public static ShapeType fromId(int id) {
		for (ShapeType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}

	private final int id;

	ShapeType(int id) {
		this.id = id;
	}
}
