/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

public abstract class AbstractShape {
	private final ShapeType shapeType;

	protected AbstractShape(ShapeType shapeType) {
		this.shapeType = shapeType;
	}

	public ShapeType getShapeType() {
		return shapeType;
	}
}
