package com.zennovan.radarmaps.domain;

import android.location.Location;

import com.zennovan.base.util.MapUtil;

/**
 * Holds the coordinates of the map and it's actual status. This is all information, we need to become the position of an aircraft in
 * the 2D screen for a radar-like map.<br />
 * All calculations are done with this class. For all calculations it uses {@link MapPair} objects.
 */
public class MapParams implements Cloneable {
	/**
	 * Standard 2D rotation. On screen axes, where y points down, it turns clockwise. Example: (1,
	 * 0) rotated by π/2 gives (0, 1).
	 */
	public static MapPair rotate(double x, double y, double angleRad) {
		double xn = Math.cos(angleRad) * x - Math.sin(angleRad) * y;
		double yn = Math.sin(angleRad) * x + Math.cos(angleRad) * y;

		return new MapPair(xn, yn);
	}

	public static MapPair rotate(MapPair pair, double angleRad) {
		return rotate(pair.getX(), pair.getY(), angleRad);
	}

	/**
	 * Margin in pixels that isInViewBounds allows beyond each screen edge.
	 */
	private static int BOUND_LIMIT = 200;

	Location center;

	/**
	 * Both stay 0 when center is null, so 0/0 then acts as the map center.
	 */
	double centerLat = 0;
	double centerLon = 0;
	double scale;
	double rotation; // rotation of the map in degrees. north = 0
	double width, height;
	private boolean isChangingMapParams;

	public MapParams(Location center, double scale, double rotation, double width, double height, boolean isChangingMapParams) {
		this.center = center;
		if (center != null) {
			centerLat = center.getLatitude();
			centerLon = center.getLongitude();
		}
		this.scale = scale;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
		this.isChangingMapParams = isChangingMapParams;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The Location is copied, so changing the original's center does not move the clone. A null
		// center stays null.
		Location centerClone = center != null ? new Location(center) : null;
		return new MapParams(centerClone, this.scale, this.rotation, this.width, this.height, this.isChangingMapParams);
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof MapParams) {
			MapParams other = (MapParams) o;
			// Compares center, scale, rotation and size only. isChangingMapParams and the Location
			// object itself are ignored.
			if (other.centerLat == this.centerLat && other.centerLon == this.centerLon && other.scale == this.scale && other.rotation == this.rotation && other.width == this.width && other.height == this.height) {
				ret = true;
			}
		}
		return ret;
	}

	public double getCenterLat() {
		return centerLat;
	}

	public Location getCenterLocation() {
		return center;
	}

	public double getCenterLon() {
		return centerLon;
	}

	/** created a deep copy of the MapParams. */
	public MapParams getClone() {
		// Any exception from clone is swallowed, so callers must handle a null result.
		MapParams ret = null;
		try {
			ret = (MapParams) clone();
		} catch (Exception e) {
		}
		return ret;
	}

	public double getHeight() {
		return height;
	}

	public MapBounds getMapBoundsLatLon() {
		final double cLat = getCenterLat();
		final double cLon = getCenterLon();
		// Projects the point one degree north and east of center, without rotation. The offsets
		// give pixels per degree. dY is negative because screen y grows downward, so latMin is
		// below cLat. Example: h = 800 and dY = -100 give latMin = cLat - 4 and latMax = cLat + 4.
		final MapPair movedPos = getMapPosition(Math.toRadians(cLat + 1), Math.toRadians(cLon + 1), 0);
		final double w = getWidth();
		final double h = getHeight();
		final double dX = movedPos.getX() - w / 2;
		final double dY = movedPos.getY() - h / 2;
		final double latMin = cLat + h / dY / 2;
		final double latMax = cLat - h / dY / 2;
		final double lonMin = cLon - w / dX / 2;
		final double lonMax = cLon + w / dX / 2;
		return new MapBounds(latMin, latMax, lonMin, lonMax);
	}

	public MapPair getMapPosition(double latRad, double lonRad) {
		return getMapPosition(latRad, lonRad, rotation);
	}

	public MapPair getMapPosition(double latRad, double lonRad, double rot) {
		final MapPair relativePos = getPositionFromCenter(latRad, lonRad, rot);
		final double xFromCenter = relativePos.getX();
		final double yFromCenter = relativePos.getY();
		// Converts center-relative offsets to screen pixels with the origin at top-left. The map
		// center lands at (width/2, height/2).
		return new MapPair(xFromCenter + getWidth() / 2, yFromCenter + getHeight() / 2);
	}

	public MapPair getMapPositionDegree(double lat, double lon) {
		final MapPair ret = getMapPosition(Math.toRadians(lat), Math.toRadians(lon), rotation);
		return ret;
	}

	/**
	 * Calculates the ratio between mapKm and pixel on the map. Note that in screen vertical and horizontal km may be different. On the
	 * other hand in 3D view mapPixelPerKms is also different according to the rotation.
	 * 
	 * @return Map units to screen pixel ratio. On the x, y pixel.
	 */
	public MapPair getMapUnits() {
		// Uses rotation 0, so the result does not depend on the current map rotation.
		final MapPair movedPos = getMapPosition(Math.toRadians(getCenterLat() + 1), Math.toRadians(getCenterLon() + 1), 0);
		final double dX = movedPos.getX() - getWidth() / 2;
		final double dY = movedPos.getY() - getHeight() / 2;
		return new MapPair(dX, dY);
	}

	public MapPair getPositionFromCenter(double latRad, double lonRad) {
		return getPositionFromCenter(latRad, lonRad, rotation);
	}

	public MapPair getPositionFromCenter(double latRad, double lonRad, double rot) {
		final double latCenter = centerLat * MapUtil.PI_DIV_180; // degree to rad
		final double lonCenter = centerLon * MapUtil.PI_DIV_180;

		// Target arguments are already in radians. Only the stored center is converted from
		// degrees.
		double dist = MapUtil.getDistanceAlongBigCircle(latRad, lonRad, latCenter, lonCenter);
		double angle = MapUtil.getAzimuthFrom(latCenter, lonCenter, latRad, lonRad);
		// scale turns the distance returned by MapUtil into pixels.
		dist *= scale;
		// Azimuth and rot are in degrees. Adding 360 keeps the sum positive before the modulo as
		// long as it stays above -360. Example: 350 + 20 gives 10.
		angle = (angle + rot + 360.0) % 360.0;

		final double xFromCenter = dist * Math.sin(angle / 180.0 * Math.PI);
		final double yFromCenter = dist * Math.cos(angle / 180.0 * Math.PI);
		// Azimuth runs clockwise from north: sin gives the east offset and cos the north offset. y
		// is negated because screen y grows downward. Example: azimuth 90 gives (dist, 0).
		return new MapPair(xFromCenter, -yFromCenter);
	}

	public double getRotation() {
		return rotation;
	}

	public double getScale() {
		return scale;
	}

	public double getWidth() {
		return width;
	}

	public boolean isChangingMapParams() {
		return isChangingMapParams;
	}

	/**
	 * A point passes while it is within BOUND_LIMIT pixels outside any edge. Example: x may range
	 * from -200 to width + 200.
	 */
	public boolean isInViewBounds(int xc, int yc) {
		boolean ret = true;
		if (xc + BOUND_LIMIT < 0) {
			ret = false;
		} else if (xc - BOUND_LIMIT > width) {
			ret = false;
		} else if (yc + BOUND_LIMIT < 0) {
			ret = false;
		} else if (yc - BOUND_LIMIT > height) {
			ret = false;
		}
		return ret;
	}

	@Override
	public String toString() {
		String ret = "center [" + getCenterLat() + "/" + getCenterLon() + "] height " + getHeight() + " width " + getWidth()
				+ " scale " + getScale() + " rot " + getRotation();
		return ret;
	}

}
