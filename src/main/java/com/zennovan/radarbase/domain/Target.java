/*
 * Extends a radar target with a change time, an emitter category, an on-ground flag, a sink rate
 * and an optional aircraft record, built either from JSON or from explicit values. fromJsonTarget
 * lets RadarTarget.fromJson read the base fields, reads the extra keys with defaults, and hands
 * everything to the main constructor. That constructor raises the change time to at least the
 * updated and created times and then runs init, which upper-cases the mode S code and copies
 * registration, type name and airline name from the aircraft into inherited fields. toJson writes
 * the extra keys back under the same names the parser reads.
 */
package com.zennovan.radarbase.domain;

import com.zennovan.base.md.domain.Aircraft;
import com.zennovan.base.md.domain.AircraftType;
import com.zennovan.base.md.domain.AirlineFlat;

import java.util.Locale;

import org.json.JSONObject;

/**
 * a target entity
 */
public class Target extends RadarTarget {
    /**
     * JSON keys shared by parsing and serialisation; renaming one breaks reading back what toJson
     * wrote.
     */
    private static final String STR_CHANGED = "chg";
    private static final String STR_EMITTERCAT = "ecat";

    /**
     * creates this from json
     * @param json the target in json format
     * @return initialized entity instance
     */
    public static RadarTarget fromJson(JSONObject json) {
        return fromJsonTarget(json);
    }

    private static final String STR_ONGROUND = "grnd";
    private static final String STR_SINKRATE = "sr";

    private long changed;

    private EmitterCatEnum emitterCat = EmitterCatEnum.UNKNOWN;

    private boolean isOnGround;

    private int sinkRate;

    private Aircraft airplane;

    public static Target fromJsonTarget(JSONObject json) {

        RadarTarget aT = RadarTarget.fromJson(json);

        // With no change key, the change time falls back to the base target's updated time.
        long chg = json.optLong(STR_CHANGED, aT.getUpdated());
        boolean grnd = json.optBoolean(STR_ONGROUND, false);
        int sr = json.optInt(STR_SINKRATE, 0);
        // A missing key gives UNKNOWN, but a present name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        EmitterCatEnum ecat = EmitterCatEnum.valueOf(json.optString(STR_EMITTERCAT, EmitterCatEnum.UNKNOWN.name()));
        Aircraft ac = null;
        JSONObject acJson = json.optJSONObject("ac");
        if (acJson != null) {
            ac = Aircraft.fromJsonAircraft(acJson);
        }

        // Only the listed base values carry over; the constructor passes null for the other
        // superclass arguments and fixes the source to LOCAL.
        Target ret = new Target(aT.getCallsign(), aT.getModeScode(), aT.getLat(), aT.getLon(),
                aT.getHeading(), aT.getAltitude(),aT.getSpeed(), aT.getUpdated(), aT.getCreated(), chg, sr, ac, ecat, grnd);
        return ret;
    }

    public Target(String callsign, String modeScode, double lat, double lon, int heading, int altitude, int speed,
                  long updated, long created, long changed, int sinkrate, Aircraft ac, EmitterCatEnum ecat, boolean isOnGround) {
        // The source is LOCAL for every target built here, including those parsed from JSON or
        // copied.
        super(callsign, null, modeScode, lat, lon, heading, altitude, speed, null, null, null, null, updated, created, RadarTargetSourceEnum.LOCAL);

        this.emitterCat = ecat;
        this.airplane = ac;
        this.sinkRate = sinkrate;
        // Changed can never be earlier than updated or created, e.g. changed 100, updated 250,
        // created 200 gives 250.
        this.changed = Math.max(Math.max(changed, updated), created);
        this.isOnGround = isOnGround;

        // Must run after airplane is assigned, since init copies attributes from it.
        init();
    }

    public Target(Target aT) {
        // The copy shares the same Aircraft reference and runs init again on the copied values.
        this(aT.callsign, aT.modeScode, aT.lat, aT.lon, aT.heading,
                aT.altitude, aT.speed, aT.updated, aT.created, aT.changed, aT.sinkRate, aT.airplane, aT.emitterCat, aT.isOnGround);
    }

    public Aircraft getAircraft() {
        return airplane;
    }

    /**
     * Prefers the aircraft's airline code and falls back to the first three callsign characters,
     * e.g. "DLH4AB" gives "DLH"; a callsign shorter than three characters yields null.
     */
    public String getAirlineIcao() {
        // try the registered value first
        String ret = null;
        if (airplane  != null) {
            ret = airplane.getAirlineIcao();
        }

        // try to retrieve the icao from the callsign
        if (ret == null) {
            String ident = getCallsign();
            if (ident != null && ident.length() >= 3) {
                ret = ident.substring(0, 3);
            }
        }

        return ret;
    }

    public long getChanged() {
        return changed;
    }

    public EmitterCatEnum getEmitterCat() {
        return emitterCat;
    }

    /**
     * Falls back from callsign to the aircraft registration, and only without an aircraft to "0x"
     * plus the mode S code.
     */
    public String getIdentificationLabel() {
        String ret = callsign;
        if (ret == null) {
            if (airplane==null) {
                ret = "0x"+modeScode;
            }
            else {
                ret = airplane.getRegis();
            }
        }
        return ret;
    }

    @Override
    public double getLatRadians(long offSecs) {
        // Vehicles and ground targets ignore the time offset and report the position without it;
        // only airborne targets pass the offset on.
        return (isVehicle() || isOnGround()) ? super.getLatRadians() : super.getLatRadians(offSecs);
    }

    @Override
    public double getLonRadians(long offSecs) {
        return (isVehicle() || isOnGround()) ? super.getLonRadians() : super.getLonRadians(offSecs);
    }

    public int getSinkrate() {
        return sinkRate;
    }

    /**
     * Returns UNKNOWN when there is no aircraft or the aircraft has no type.
     */
    public AircraftType.WakeVortexCatEnum getWakeVortexCat() {
        AircraftType.WakeVortexCatEnum ret = AircraftType.WakeVortexCatEnum.UNKNOWN;

        if (airplane != null) {
            AircraftType aType = airplane.getAcType();
            if (aType != null) {
                ret = aType.getWakeVortexCategory();
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes on the mode S code alone; init upper-cases it, so input case does not change the
        // hash. A target without a mode S code hashes to 0.
        return modeScode != null ? modeScode.hashCode() : 0;
    }

    /**
     * Upper-casing keeps hashCode and labels independent of input case.
     */
    private void init() {
        if (modeScode != null) {
            modeScode = modeScode.toUpperCase(Locale.US);
        }

        if (airplane != null) {
            // transfer some attributes to ease stuff
            this.reg = airplane.getRegis();

            AircraftType acT = airplane.getAcType();
            if (acT != null) {
                this.acType = acT.getName();
            }
            AirlineFlat aL = airplane.getAirline();
            if (aL != null) {
                this.airlineName = aL.getName();
            }
        }
    }

    public boolean isOnGround() {
        return isOnGround;
    }

    public boolean isVehicle() {
        // Both ordinary and emergency vehicles count; TargetFilter applies the same pair of
        // categories.
        return EmitterCatEnum.VEHICLE.equals(emitterCat) || EmitterCatEnum.EMERGENCY_VEHICLE.equals(emitterCat);
    }

    @Override
    public String toJson(boolean isEnclosed) {
        return toJson(isEnclosed, false);
    }

    /**
     * The short format differs only in leaving out the nested aircraft object.
     */
    private String toJson(boolean isEnclosed, boolean isShortFormat) {
        // The base fields are requested unenclosed so they can be merged with the extra pairs
        // below.
        String superJs = super.toJson(false);

        String acStr = null;
        if (!isShortFormat && airplane != null) {
            acStr = jsonBuilder.pair("ac", airplane.toJson(true));
        }
        String ecatStr = jsonBuilder.pair(STR_EMITTERCAT, emitterCat.name());
        String changedStr = jsonBuilder.pair(STR_CHANGED, changed);
        String ongroundStr = null;
        // The ground flag is written only when true; the parser defaults it to false, so the round
        // trip holds.
        if (isOnGround) {
            ongroundStr = jsonBuilder.pair(STR_ONGROUND, isOnGround);
        }
        String sinkrateStr = null;
        // Zero sink rate is left out for the same reason, since the parser defaults it to 0.
        if (sinkRate != 0) {
            sinkrateStr = jsonBuilder.pair(STR_SINKRATE, sinkRate);
        }


        // isEnclosed chooses a full JSON object or a bare chain of pairs for embedding in another
        // object.
        return isEnclosed ? jsonBuilder.object(superJs, acStr, sinkrateStr, ecatStr, changedStr, ongroundStr) :
                jsonBuilder.chain(superJs, acStr, sinkrateStr, ecatStr, changedStr, ongroundStr);
    }

    public String toShortJson(boolean isEnclosed) {
        return toJson(isEnclosed, true);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Registration is preferred as the prefix; otherwise the mode S code is shown with "0x".
        if (reg != null) {
            b.append(reg).append(": ");
        }
        else {
            b.append("0x").append(modeScode).append(": ");
        }
        if (getAltitude() > 0) {
            b.append(getAltitude()).append("ft ");
        }
        if (isValidLocation()) {
            b.append(String.format("%2.2f", getLat())).append("/").append(String.format("%2.2f", getLon())).append(" ");
        }
        // Heading is printed only together with a positive speed.
        if (getSpeed() > 0) {
            b.append(getHeading()).append("\u00b0 ").append(getSpeed()).append("kts ");
        }
        if (airplane != null) {
            b.append(airplane.toString());
        }
        return b.toString();
    }
}
