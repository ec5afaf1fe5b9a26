/*
 * Decides which targets to show on the map from four flags, where a true flag makes that category
 * visible. Vehicles are judged only by the vehicle flag; every other target is visible when any
 * band it falls in (ground, lower or upper airspace) is enabled. The static helpers just delegate
 * to an instance.
 */
package com.zennovan.radarbase.util;

import com.zennovan.radarbase.domain.EmitterCatEnum;
import com.zennovan.radarbase.domain.Target;

import java.util.ArrayList;
import java.util.Collection;

/**
 * a generic filter to determine which targets to show in the map
 */
public class TargetFilter {
    /**
     * The boundary belongs to lower airspace: 24500 ft is lower, 24501 ft is upper.
     */
    public static final int LOWER_AIRSPACE_LIMIT_FT = 24500;

    public static Collection<Target> applyFilter(Collection<Target> acList, TargetFilter aFilter) {
        return aFilter.applyFilter(acList);
    }
    public static boolean isVisible(Target t, TargetFilter aFilter) {
        return aFilter.isVisible(t);
    }

    private boolean filterGround;
    private boolean filterLowerAir;
    private boolean filterUpperAir;
    private boolean filterVehicles;

    public TargetFilter(boolean filterVehicles, boolean filterGround, boolean filterLowerAir, boolean filterUpperAir) {
        super();

        this.filterVehicles = filterVehicles;
        this.filterGround = filterGround;
        this.filterLowerAir = filterLowerAir;
        this.filterUpperAir = filterUpperAir;
    }

    /**
     * Builds a new list in iteration order and leaves the input collection unchanged.
     */
    public Collection<Target> applyFilter(Collection<Target> acList) {
        Collection<Target> ret = new ArrayList<Target>();

        for (Target aT : acList) {
            if (isVisible(aT)) {
                ret.add(aT);
            }
        }

        return ret;
    }

    public boolean isFilterGround() {
        return filterGround;
    }

    public boolean isFilterLowerAir() {
        return filterLowerAir;
    }

    public boolean isFilterUpperAir() {
        return filterUpperAir;
    }

    public boolean isFilterVehicles() {
        return filterVehicles;
    }

    public boolean isVisible(Target aT) {
        boolean ret = false;
        if (EmitterCatEnum.EMERGENCY_VEHICLE.equals(aT.getEmitterCat()) ||
            EmitterCatEnum.VEHICLE.equals(aT.getEmitterCat())) {
            ret = filterVehicles;
        }
        else {
            // Example: a target at 30000 ft with only the upper-air flag set is visible; a target
            // at negative altitude that is not on ground matches no band and is never visible.
            ret = (aT.isOnGround() && filterGround ||
                   aT.getAltitude() >= 0 && aT.getAltitude() <= LOWER_AIRSPACE_LIMIT_FT && filterLowerAir ||
                   aT.getAltitude() > LOWER_AIRSPACE_LIMIT_FT && filterUpperAir);
        }
        return ret;
    }
}
