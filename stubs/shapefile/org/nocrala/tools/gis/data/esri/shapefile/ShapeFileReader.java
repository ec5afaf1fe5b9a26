/*
 * Stand-in for the ESRI shapefile reader (org.nocrala.tools.gis.data.esri.shapefile), which no
 * package registry serves. Written from MapLayerView's calls and the public .shp format.
 */
package org.nocrala.tools.gis.data.esri.shapefile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;

/**
 * Reads the records of a .shp stream one by one. Polylines and polygons are read; other records
 * are skipped.
 */
public class ShapeFileReader {
	private static final int FILE_CODE = 9994;
	private static final int HEADER_SIZE = 100;

	private final DataInputStream in;
	private final ValidationPreferences prefs;

	/**
	 * Reads and checks the 100-byte file header.
	 */
	public ShapeFileReader(InputStream is, ValidationPreferences prefs) throws InvalidShapeFileException, IOException {
		this.in = new DataInputStream(is);
		this.prefs = prefs;
		byte[] header = new byte[HEADER_SIZE];
		in.readFully(header);
		if (ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN).getInt(0) != FILE_CODE) {
			throw new InvalidShapeFileException("Not a shapefile: wrong file code.");
		}
	}

	/**
	 * Returns the next polyline or polygon, or null at the end of the file.
	 */
	public AbstractShape next() throws InvalidShapeFileException, IOException {
		while (true) {
			int contentWords;
			try {
				in.readInt(); // record number, big endian
				contentWords = in.readInt();
			} catch (EOFException e) {
				return null;
			}
			byte[] content = new byte[contentWords * 2];
			in.readFully(content);
			ByteBuffer buf = ByteBuffer.wrap(content).order(ByteOrder.LITTLE_ENDIAN);
			ShapeType type = ShapeType.fromId(buf.getInt());
			if (type != null && prefs.getForceShapeType() != null) {
				type = prefs.getForceShapeType();
			}
			if (type == ShapeType.POLYLINE || type == ShapeType.POLYGON) {
				return readMultiPart(buf, type);
			}
		}
	}

	private PolylineShape readMultiPart(ByteBuffer buf, ShapeType type) throws InvalidShapeFileException {
		double minX = buf.getDouble();
		double minY = buf.getDouble();
		double maxX = buf.getDouble();
		double maxY = buf.getDouble();
		int numParts = buf.getInt();
		int numPoints = buf.getInt();
		if (!prefs.isAllowUnlimitedNumberOfPointsPerShape() && numPoints > prefs.getMaxNumberOfPointsPerShape()) {
			throw new InvalidShapeFileException("Shape has " + numPoints + " points, more than allowed.");
		}
		int[] parts = new int[numParts];
		for (int i = 0; i < numParts; i++) {
			parts[i] = buf.getInt();
		}
		double[] xy = new double[numPoints * 2];
		for (int i = 0; i < xy.length; i++) {
			xy[i] = buf.getDouble();
		}
		return new PolylineShape(type, minX, minY, maxX, maxY, parts, xy);
	}
}
