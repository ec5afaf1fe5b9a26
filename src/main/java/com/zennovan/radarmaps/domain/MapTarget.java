package com.zennovan.radarmaps.domain;

import android.location.Location;

import com.zennovan.base.md.domain.Aircraft;
import com.zennovan.base.md.domain.AircraftType;
import com.zennovan.radarbase.domain.EmitterCatEnum;
import com.zennovan.radarbase.domain.RadarTarget;
import com.zennovan.radarbase.domain.RadarTargetSourceEnum;
import com.zennovan.radarbase.domain.Target;

import java.util.Date;

/** Extends the {@link Target} by map data and functionality. */
public class MapTarget {
	/**
	 * Shared by every MapTarget. It must be set before getMapPosition, getLastMapPosition or
	 * getLabelPosition need a projection, because getMapPosition dereferences it without a check.
	 */
	private static MapParams mapParams;

	public static MapParams getMapParams() {
		return mapParams;
	}

	public static void setMapParams(MapParams mapParams) {
		MapTarget.mapParams = mapParams;
	}

	/**
	 * this is used for all target related calculations.
	 * 
	 * @param userLocation
	 *            the user location is needed in {@link Target#getAzimuthFromUserLocation} and
	 *            {@link Target#getDistanceToUserLocation()}
	 */
	public static void setUserLocation(Location userLocation) {
		// The location is kept statically in RadarTarget, so it applies to every target at once.
		RadarTarget.setUserLocation(userLocation);
	}

	/**
	 * this is the universal way to get date and time for all target related calculations. usually it's the systems time, but maybe this is
	 * set to a replay.
	 */
	public static void setUserTime(Date date) {
		// Static in RadarTarget, so setting a replay time moves every target's extrapolated
		// position together.
		RadarTarget.setUserTime(date);
	}

	/** Every target has a {@link MapPair} that represents the last position of the aircraft on the map. */
	private MapPair lastMapPosition;
	/** label position may be moved manually by touch move. */
	private MapPair labelPosition;
	/** defines whether a target is selected therefore shows a circle around the target. */
	boolean isSelected = false;
	private Target target;

	public MapTarget(Target target) {
		this.target = target;
	}

	/** Creates a target from values of normal target length. */
	@Deprecated
	public MapTarget(String modeScode, String callsign, double lat, double lon, int heading, int altitude, int speed, long updated, long created) {
		this.target = new Target(callsign, modeScode, lat, lon, heading, altitude, speed, updated, created, updated, 0, null,
				EmitterCatEnum.UNKNOWN, false);
	}

	public int compareTo(RadarTarget another) {
		return target.compareTo(another);
	}

	@Override
	public boolean equals(Object o) {
		// Two map targets are equal when their wrapped targets are, so the result depends on
		// Target.equals. Selection and cached positions play no part, and hashCode likewise uses
		// only the target.
		return o instanceof MapTarget && target.equals(((MapTarget) o).target);
	}

	// -------------------------------
	// first set of wrapping methods
	// -------------------------------
	public String getAcType() {
		return target.getAcType();
	}

	public Aircraft getAircraft() {
		return target.getAircraft();
	}

	/** ATC airline icao not the zennovan ID. */
	public String getAirlineIcao() {
		return target.getAirlineIcao();
	}

	/** ATC airline icao not the zennovan ID. */
	public String getAirlineICAO() {
		return target.getAirlineICAO();
	}

	public String getAirlineName() {
		return target.getAirlineName();
	}

	public int getAltitude() {
		return target.getAltitude();
	}

	/** @return azimuth in degrees with north = 0. This value is calculated on demand linear extrapolated for the current userTime. */
	public double getAzimuthFromUserLocation() {
		return target.getAzimuthFromUserLocation();
	}

	/** @return azimuth in degrees with north = 0. This value is calculated on demand linear extrapolated for the current userTime. */
	public double getAzimuthFromUserLocation(int timeShiftSeconds) {
		return target.getAzimuthFromUserLocation(timeShiftSeconds);
	}

	public String getCallsign() {
		return target.getCallsign();
	}

	/** Cached value. */
	public String getCallsignStr() {
		return target.getCallsignStr();
	}

	/** Data changed */
	public long getChanged() {
		return target.getChanged();
	}

	/**
	 * Created a deep copy of the MapTarget.
	 */
	public MapTarget getClone() {
		// Positions are copied into new MapPair objects, so moving the clone's label or position
		// leaves this instance untouched.
		Target targetClone = new Target(this.target);
		MapTarget ret = new MapTarget(targetClone);
		ret.setSelected(isSelected());
		if (labelPosition != null) {
			ret.labelPosition = new MapPair(labelPosition);
		}
		if (lastMapPosition != null) {
			ret.lastMapPosition = new MapPair(lastMapPosition);
		}

		return ret;
	}

	/**
	 * Data first created
	 */
	public long getCreated() {
		return target.getCreated();
	}

	/**
	 * Distance from user location.
	 */
	public double getDistanceToUserLocation() {
		return target.getDistanceToUserLocation();
	}

	/**
	 * @return Distance when travelling with this target the distance from the userLocation and the user time.
	 */
	public double getDistanceTravelled(long timestamp) {
		return target.getDistanceTravelled(timestamp);
	}

	/**
	 * Elevation from user location.
	 * 
	 * @return elevation to the target in degrees
	 */
	public double getElevationFromUserLocation() {
		return target.getElevationFromUserLocation();
	}

	/**
	 * 
	 * @return elevation to the target in degrees
	 */
	public double getElevationFromUserLocation(int timeShiftSeconds) {
		return target.getElevationFromUserLocation(timeShiftSeconds);
	}

	public EmitterCatEnum getEmitterCat() {
		return target.getEmitterCat();
	}

	/** Cached value. */
	public String getFeetLevelStr() {
		return target.getFeetLevelStr();
	}

	public String getFlightnumber() {
		return target.getFlightnumber();
	}

	public int getHeading() {
		return target.getHeading();
	}

	public String getHeadingStr() {
		return target.getHeadingStr();
	}

	/** Cached label. Like GABCD. */
	public String getIdentificationLabel() {
		return target.getIdentificationLabel();
	}

	/**
	 * @return position of the target label. This value is only changed, if it is moved by hand. Initialized in the first call with the
	 *         lastMapPosition.
	 */
	public MapPair getLabelPosition() {
		if (labelPosition == null) {
			// The label starts out sharing the same MapPair object as lastMapPosition.
			// getMapPosition assigns a new object rather than mutating it, so later updates do not
			// move the label.
			labelPosition = getLastMapPosition();
		}
		return labelPosition;
	}

	/**
	 * Ensures the map position.
	 * 
	 * @return Last seen map position.
	 */
	public MapPair getLastMapPosition() {
		if (lastMapPosition == null) {
			final MapPair pos = getMapPosition();
			// getMapPosition has just stored the projected position. This replaces it with a copy.
			lastMapPosition = new MapPair(pos);
		}
		return lastMapPosition;
	}

	public Double getLat() {
		return target.getLat();
	}

	public double getLatRadians() {
		return target.getLatRadians();
	}

	/** Creates the LatRadians at the given timestamp. Suitable for simulation. */
	public double getLatRadians(long timestamp) {
		return target.getLatRadians(timestamp);
	}

	public double getLon() {
		return target.getLon();
	}

	public double getLonRadians() {
		return target.getLonRadians();
	}

	public double getLonRadians(long timestamp) {
		return target.getLonRadians(timestamp);
	}

	/**
	 * Calculated position on map. From the last seen position linear extrapolated to the user time.
	 * 
	 * @return map position of target. Retrieved on demand.
	 */
	public MapPair getMapPosition() {
		// Extrapolated to RadarTarget's user time, not the wall clock. Every call also overwrites
		// lastMapPosition.
		final double latTarget = target.getLatRadians(RadarTarget.getUserTime());
		final double lonTarget = target.getLonRadians(RadarTarget.getUserTime());
		lastMapPosition = mapParams.getMapPosition(latTarget, lonTarget);
		return lastMapPosition;
	}

	/** 6 character hexadecimal ICAO transponder ID. */
	public String getModeScode() {
		return target.getModeScode();
	}

	/** Aircraft registration like N143AS. */
	public String getReg() {
		return target.getReg();
	}

	public String getRoute() {
		return target.getRoute();
	}

	// -------------------------------
	// end of first set of wrapping methods
	// -------------------------------

	public int getSinkrate() {
		return target.getSinkrate();
	}

	public RadarTargetSourceEnum getSource() {
		return target.getSource();
	}

	public int getSpeed() {
		return target.getSpeed();
	}

	public Target getTarget() {
		return target;
	}

	public String getTargetId() {
		return target.getTargetId();
	}

	/** Cached label. Like GABCD. */
	public String getTargetLabel() {
		return target.getTargetLabel();
	}

	public long getUpdated() {
		return target.getUpdated();
	}

	public AircraftType.WakeVortexCatEnum getWakeVortexCat() {
		return target.getWakeVortexCat();
	}

	@Override
	public int hashCode() {
		return target.hashCode();
	}

	public boolean isOnGround() {
		return target.isOnGround();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isValidLocation() {
		return target.isValidLocation();
	}

	public boolean isVehicle() {
		return target.isVehicle();
	}

	public boolean isVisible() {
		boolean ret = false;
		// Checked first because getLastMapPosition may need mapParams for its first projection.
		if (mapParams == null) { // view initialized?
			return false;
		}
		final MapPair last = getLastMapPosition();
		// Uses the cached position and no margin, unlike isInViewBounds. Only 0 to width and 0 to
		// height, edges included, count as visible.
		if (last.getX() < 0 || last.getY() < 0) {
			ret = false;
		} else if (last.getX() > mapParams.getWidth()) {
			ret = false;
		} else if (last.getY() > mapParams.getHeight()) {
			ret = false;
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * 
	 * @param x the new label position on screen in pixel
	 * @param y
	 */
	public void setLabelPosition(double x, double y) {
		// Assigns a new object, so the label no longer shares its MapPair with lastMapPosition.
		labelPosition = new MapPair(x, y);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Swaps the wrapped target but keeps selection and cached positions.
	 */
	public void setTarget(Target target) {
		this.target = target;
	}
}
