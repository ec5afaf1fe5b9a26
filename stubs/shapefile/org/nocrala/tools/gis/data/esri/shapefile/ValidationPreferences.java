/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile;

import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * How a reader checks the records: the point limit per shape, and a type that every record is
 * read as.
 */
public class ValidationPreferences {
	private boolean isAllowUnlimitedNumberOfPointsPerShape = false;
	private int maxNumberOfPointsPerShape = 10000;
	private ShapeType forceShapeType;

	public ShapeType getForceShapeType() {
		return forceShapeType;
	}

	public int getMaxNumberOfPointsPerShape() {
		return maxNumberOfPointsPerShape;
	}

	public boolean isAllowUnlimitedNumberOfPointsPerShape() {
		return isAllowUnlimitedNumberOfPointsPerShape;
	}

	public void setAllowUnlimitedNumberOfPointsPerShape(boolean isAllowUnlimited) {
		this.isAllowUnlimitedNumberOfPointsPerShape = isAllowUnlimited;
	}

	public void setForceShapeType(ShapeType forceShapeType) {
		this.forceShapeType = forceShapeType;
	}
}
