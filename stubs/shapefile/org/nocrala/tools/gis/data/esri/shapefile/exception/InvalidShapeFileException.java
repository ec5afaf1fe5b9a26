/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile.exception;

public class InvalidShapeFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidShapeFileException(String message) {
		super(message);
	}
}
