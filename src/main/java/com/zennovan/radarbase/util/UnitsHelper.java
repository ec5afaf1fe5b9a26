/*
 * Converts distances and vertical levels between units and formats them with a unit suffix, and
 * formats radians as degrees, minutes and seconds and a second count as minutes. Each conversion
 * switch has a default branch for the remaining unit (kilometres or flight level), so the named
 * cases handle only the others. getDistanceString relies on the static metric flag set through
 * setMetric, which affects all callers.
 */
package com.zennovan.radarbase.util;

import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;

public class UnitsHelper {

    private static final double FEET_PER_METER = 3.2808;

    private static final double MILES_PER_KM = 0.621371192;

    private static final double NM_PER_KM = 0.5399568034557235;

    private static final double NM_PER_MILE = 0.8689762422325551;


    /**
     * Static and shared by all callers; metric until setMetric changes it.
     */
    private static boolean isMetric = true;

    /**
     * The input must be in kilometres; the flag picks kilometres or miles for output.
     */
    public static String getDistanceString(double valueInKmUnits, int numberOfCommaDigits) {
        return isMetric ? UnitsHelper.toDistanceString(valueInKmUnits, numberOfCommaDigits, DistanceUnitsEnum.KILOMETERS, DistanceUnitsEnum.KILOMETERS) :
                UnitsHelper.toDistanceString(valueInKmUnits, numberOfCommaDigits, DistanceUnitsEnum.KILOMETERS, DistanceUnitsEnum.MILES);
    }

    public static void setMetric(boolean isMetric) {
        UnitsHelper.isMetric = isMetric;
    }

    /**
     * Example: 10 km to NM with 2 digits gives 10*0.5399568 = 5.399568, round(539.9568) = 540,
     * /100 = 5.4, so "5.4nm".
     */
    public static String toDistanceString(double val, int commaDigits, DistanceUnitsEnum unitsFrom, DistanceUnitsEnum unitsTo) {

        // convert directly into the target units
        switch (unitsFrom) {
            case NM:
                switch (unitsTo) {
                    case MILES:
                        val= val/  NM_PER_MILE;
                        break;
                    case NM:
                        // NOP
                        break;
                    default:
                        val= val/  NM_PER_KM;
                        break;
                }
                break;
            case MILES:
                switch (unitsTo) {
                    case MILES:
                        // NOP
                        break;
                    case NM:
                        val =val * NM_PER_MILE;
                        break;
                    default:
                        val = val/ MILES_PER_KM;
                        break;
                }
                break;
            default :
                // it's km - harvest this one ;)
                switch (unitsTo) {
                    case MILES:
                        val=val* MILES_PER_KM;
                        break;
                    case NM:
                        val =val*  NM_PER_KM;
                        break;
                    default:
                        // NOP
                        break;
                }
                break;
        }

        // Zero or negative commaDigits rounds to a whole number, e.g. 5.399568 becomes "5.0nm".
        double digits = 1;
        if (commaDigits > 0) {
            digits = Math.pow(10, commaDigits);
        }

        val = Math.round(val*digits)/digits;

        String ret = null;
        switch (unitsTo) {
            case MILES:
                ret = Double.valueOf(val).toString()+"mi";
                break;
            case NM:
                ret =  Double.valueOf(val).toString()+"nm";
                break;
            default:
                ret =  Double.valueOf(val).toString()+"km";
                break;
        }

        return ret;
    }

    /**
     * Flight level counts hundreds of feet. Example: 10000 m to flight level gives 10000*0.032808
     * = 328.08, round(32.808) = 33, times 10, so "fl330".
     */
    public static String toLevelString(double val, int round, LevelUnitsEnum unitsFrom, LevelUnitsEnum unitsTo) {
        // convert directly into the target units
        switch (unitsFrom) {
            case FEET:
                switch (unitsTo) {
                    case FEET:
                        // NOP
                        break;
                    case METER:
                        val= val/  FEET_PER_METER;
                        break;
                    default:
                        val= val/ 100d;
                        break;
                }
                break;
            case METER:
                switch (unitsTo) {
                    case FEET:
                        val =val * FEET_PER_METER;
                        break;
                    case METER:
                        // NOP
                        break;
                    default:
                        val = val* (FEET_PER_METER/100d);
                        break;
                }
                break;
            default :
                // it's fl harvest this one ;)
                switch (unitsTo) {
                    case FEET:
                        val=val*100d;
                        break;
                    case METER:
                        val =val*  (100d / FEET_PER_METER);
                        break;
                    default:
                        // NOP
                        break;
                }
                break;
        }

        String ret = null;
        switch (unitsTo) {
            case FEET:
                // Rounds to the nearest multiple of round, e.g. 1234 ft with round 100 gives
                // round(12.34) = 12, so "1200ft".
                int feet = (int)(Math.round(val/round))*round;
                ret = feet+"ft";
                break;
            case METER:
                int meters = (int)(Math.round(val/round))*round;
                ret = meters+"m";
                break;
            default:
                // Flight levels always round to tens; the round argument is not used here.
                int level = (int)(Math.round(val/10))*10;
                ret = "fl"+level;
                break;
        }

        return ret;
    }

    /**
     * Example: 0.5 rad is 28.6479°, minutes 0.6479*60 = 38.87 truncated to 38, seconds
     * (0.6479-38/60)*3600 = 52.4 truncated to 52, so "28°38'52''".
     */
    public static String toLocationFormat(double radians) {
        Double d = radians/Math.PI*180d;

        String sign = "";
        // The sign is split off first so a negative angle gives the same parts with a leading "-".
        if (d<0) {
            sign = "-";
            d = -d;
        }

        int degs = d.intValue();

        Double rest = (d-degs)*60d;
        int minutes = rest.intValue();

        int seconds = (int)(((d-degs)-minutes/60d)*3600d);

        String minutesS = minutes+"";
        if (minutes < 10) {
            minutesS = "0"+minutesS;
        }
        String secondsS = seconds+"";
        if (seconds < 10) {
            secondsS = "0"+secondsS;
        }



        return sign+degs+"°"+minutesS+"'"+secondsS+"''";
    }

    /**
     * Example: -75 gives "-1:15min" and 5 gives "0:05min"; seconds are zero-padded, minutes are
     * not.
     */
    public static String toMinutesSecondsStr(int seconds) {

        String sign = "";
        if (seconds < 0) {
            sign = "-";
            seconds = -seconds;
        }
        int mins = seconds/60;

        seconds = seconds-mins*60;

        String secondsS = "";
        if (seconds < 10) {
            secondsS="0";
        }

        return sign+mins+":"+secondsS+seconds+"min";
    }
}
