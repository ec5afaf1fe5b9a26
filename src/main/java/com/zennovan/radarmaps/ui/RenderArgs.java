/*
 * One frame's worth of rendering input, built in a single constructor call and then only read. It
 * holds the map parameters, the targets, the user position, unit choices, display toggles and a
 * bit mask that selects traffic classes. getClone gives a copy with its own list of cloned
 * targets, while the other referenced objects stay shared.
 */
package com.zennovan.radarmaps.ui;

import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.MapParams;
import com.zennovan.radarmaps.domain.MapTarget;
import com.zennovan.radarmaps.domain.TargetStyleEnum;

import java.util.ArrayList;
import java.util.Collection;

public class RenderArgs implements Cloneable {
	private Collection<MapTarget> targets;
	private MapParams mapParams;
	MapPair userPosition;

	private DistanceUnitsEnum distanceUnits;
	private LevelUnitsEnum levelUnits;
	private boolean isShowVehicle;
	private TargetStyleEnum targetStyle;
	private boolean isShowGrassRunways;
	private boolean isShowAirlineLogos;
	private boolean isShowRegistrationLabel;

	/**
	 * Bit flags meant to be OR-ed together into the filter value, for example 1 | 4 = 5.
	 */
	public static final int FILTER_GROUND_TRAFFIC = 1;
	public static final int FILTER_LOWER_AIRSPACE = 2;
	public static final int FILTER_UPPER_AIRSPACE = 4;

	/**
	 * A value of 0 selects none of the traffic classes, so all three traffic checks return false.
	 */
	int filterValue = 0;

	public RenderArgs(MapParams mapParams, Collection<MapTarget> targets, MapPair userPosition, boolean isShowVehicle, int filter,
					  TargetStyleEnum targetStyle, boolean isShowGrassRunways, DistanceUnitsEnum distanceUnits, LevelUnitsEnum levelUnits, boolean showAirlineLogos, boolean showRegistrationLabels) {
		this.targets = targets;
		this.mapParams = mapParams;
		this.userPosition = userPosition;
		this.distanceUnits = distanceUnits;
		this.levelUnits = levelUnits;
		this.isShowVehicle = isShowVehicle;
		this.filterValue = filter;
		this.targetStyle = targetStyle;
		this.isShowGrassRunways = isShowGrassRunways;
		this.isShowAirlineLogos = showAirlineLogos;
		this.isShowRegistrationLabel = showRegistrationLabels;
	}

	/**
	 * super.clone copies every field by reference, and then targets is replaced by a new list of
	 * per-target clones. Afterwards the copy's target list no longer follows changes to the source
	 * collection, but mapParams and userPosition stay shared.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		RenderArgs ret = (RenderArgs)super.clone();

		final ArrayList<MapTarget> targetClones = new ArrayList<MapTarget>(targets.size());
		for (MapTarget target : targets) {
			MapTarget clone = target.getClone();
			targetClones.add(clone);
		}
		ret.targets = targetClones;
		return ret;
	}

	/**
	 * Swallows any cloning failure and returns null, so callers get null instead of an exception.
	 */
	public RenderArgs getClone() {
		RenderArgs ret = null;
		try {
			ret = (RenderArgs)clone();
		} catch (final Exception e) {
		}
		return ret;
	}

	public DistanceUnitsEnum getDistanceUnits() {
		return distanceUnits;
	}

	public int getFilterValue() {
		return filterValue;
	}

	/**
	 * Reads through to mapParams, so it fails if the arguments were built without map parameters.
	 */
	public double getHeight() {
		return mapParams.getHeight();
	}

	public LevelUnitsEnum getLevelUnits() {
		return levelUnits;
	}

	public MapParams getMapParams() {
		return mapParams;
	}

	public Collection<MapTarget> getTargets() {
		return targets;
	}

	public TargetStyleEnum getTargetStyle() {
		return targetStyle;
	}

	public MapPair getUserPosition() {
		return userPosition;
	}

	public double getWidth() {
		return mapParams.getWidth();
	}

	public boolean isShowAirlineLogos() {
		return isShowAirlineLogos;
	}

	public boolean isShowGrassRunways() {
		return isShowGrassRunways;
	}

	/**
	 * Tests a single bit: with filter 5, ground and upper traffic are shown and lower traffic is
	 * not.
	 */
	public boolean isShowGroundTraffic() {
		return (filterValue & FILTER_GROUND_TRAFFIC) > 0;
	}

	public boolean isShowLowerAirTraffic() {
		return (filterValue & FILTER_LOWER_AIRSPACE) > 0;
	}

	public boolean isShowRegistrationLabel() {
		return isShowRegistrationLabel;
	}

	public boolean isShowUpperAirTraffic() {
		return (filterValue & FILTER_UPPER_AIRSPACE) > 0;
	}

	public boolean isShowVehicle() {
		return isShowVehicle;
	}
}
