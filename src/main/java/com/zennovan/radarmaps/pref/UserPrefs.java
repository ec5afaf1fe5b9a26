/*
 * Holds the current value of every user setting in static fields, so any code can read it with a
 * plain getter without touching storage. The fields start at built-in defaults and change only
 * through the setters; PreferencesActivity's store methods call a setter and then persist the same
 * value under one of the PREF_KEY names in the file named by PREFS_RADARMAPS. Nothing here loads
 * saved values, so the fields hold their defaults until some setter runs. The two getDefault
 * methods pick units from the device locale and do not read or change the fields.
 */
package com.zennovan.radarmaps.pref;

import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarmaps.domain.TargetStyleEnum;

import java.util.Locale;

public final class UserPrefs {
	/**
	 * Name of the private SharedPreferences file that PreferencesActivity opens in onCreate.
	 */
	public static final String PREFS_RADARMAPS = "radarmapsPrefs";

	/**
	 * The airport label style, distance, level and target style keys hold int indexes; the filter,
	 * show and compass keys hold booleans, as written by PreferencesActivity.
	 */
	public static final String PREF_KEY_AIRPORT_LABEL_STYLE = "airportLabelStyle";
	public static final String PREF_KEY_DISTANCE_UNITS = "distanceUnits";
	public static final String PREF_KEY_FILTER_GROUND = "filterGround";
	public static final String PREF_KEY_FILTER_UPPER_AIR = "filterUpperAir";
	public static final String PREF_KEY_FILTER_LOWER_AIR = "filterLowerAir";
	public static final String PREF_KEY_FILTER_VEHICLES = "filterVehicles";
	public static final String PREF_KEY_LEVEL_UNITS = "levelUnits";
	public static final String PREF_KEY_LOCK_COMPASS = "lockCompass";
	public static final String PREF_KEY_RAND_DEVICE_ID = "deviceID";
	public static final String PREF_KEY_SHOW_AIRLINE_LOGOS = "showAirlineLogos";
	public static final String PREF_KEY_SHOW_AIRPORTS = "showAirports";
	public static final String PREF_KEY_SHOW_GRASS_RUNWAYS = "showGrassRunways";
	public static final String PREF_KEY_SHOW_INTERNET_WARNINGS = "showInternetWarnings";
	public static final String PREF_KEY_SHOW_LOCATION_WARNINGS = "showLocationWarnings";
	public static final String PREF_KEY_SHOW_NAVAIDS = "showNavaids";
	public static final String PREF_KEY_SHOW_REGISTRATION_LABELS = "showRegistrationLabels";
	public static final String PREF_KEY_SHOW_ROUTES = "showRoutes";
	public static final String PREF_KEY_SHOW_RUNWAYS = "showRunways";
	public static final String PREF_KEY_SHOW_WAYPOINTS = "showWaypoints";
	public static final String PREF_KEY_TARGET_STYLE = "targetStyle";
	
	/**
	 * Defaults until a setter runs; NAME here differs from index 0 (NONE), which
	 * PreferencesActivity shows when nothing is saved.
	 */
	private static AirportLabelStyleEnum airportLabelStyle = AirportLabelStyleEnum.NAME;
	/**
	 * Fixed at KILOMETERS regardless of locale; getDefaultDistanceUnits is not used to seed it.
	 */
	private static DistanceUnitsEnum distanceUnits = DistanceUnitsEnum.KILOMETERS;
	private static boolean isFilterGround = true;
	private static boolean isFilterLowerAir = true;
	private static boolean isFilterUpperAir = true;
	private static boolean isFilterVehicles = true;
	/**
	 * Likewise fixed at FEET, even where getDefaultLevelUnits would give METER.
	 */
	private static LevelUnitsEnum levelUnits = LevelUnitsEnum.FEET;
	private static boolean isLockCompass = false;
	private static boolean isShowAirlineLogos = true;
	private static boolean isShowAirports = true;
	private static boolean isShowGrassRunways = false;
	private static boolean isShowingInternetWarning = true;
	private static boolean isShowingLocationWarning = true;
	private static boolean isShowNavaids = true;
	private static boolean isShowRegistrationLabels = false;
	private static boolean isShowRoutes = true;
	private static boolean isShowRunways = true;
	private static boolean isShowWaypoints = true;
	private static TargetStyleEnum targetStyle = TargetStyleEnum.MODERN_STYLE;


	public static AirportLabelStyleEnum getAirportLabelStyle() {
		return airportLabelStyle;
	}

	/**
	 * Compares the whole default Locale for equality, so only exact en_US or en_GB give MILES;
	 * en_CA, en_AU or either of those with a variant added falls to KILOMETERS.
	 */
	public static DistanceUnitsEnum getDefaultDistanceUnits() {
		Locale locale = Locale.getDefault();
		return Locale.US.equals(locale) || Locale.UK.equals(locale) ? DistanceUnitsEnum.MILES : DistanceUnitsEnum.KILOMETERS;
	}

	/**
	 * Same locale test as getDefaultDistanceUnits: en_US and en_GB give FEET, anything else METER.
	 */
	public static LevelUnitsEnum getDefaultLevelUnits() {
		Locale locale = Locale.getDefault();
		return Locale.US.equals(locale) || Locale.UK.equals(locale) ? LevelUnitsEnum.FEET : LevelUnitsEnum.METER;
	}

	public static DistanceUnitsEnum getDistanceUnits() {
		return distanceUnits;
	}

	public static LevelUnitsEnum getLevelUnits() {
		return levelUnits;
	}

	public static TargetStyleEnum getTargetStyle() {
		return targetStyle;
	}

	public static boolean isFilterGround() {
		return isFilterGround;
	}

	public static boolean isFilterLowerAir() {
		return isFilterLowerAir;
	}

	public static boolean isFilterUpperAir() {
		return isFilterUpperAir;
	}

	public static boolean isFilterVehicles() {
		return isFilterVehicles;
	}

	public static boolean isLockCompass() {
		return isLockCompass;
	}

	public static boolean isShowAirlineLogos() {
		return isShowAirlineLogos;
	}

	public static boolean isShowAirports() {
		return isShowAirports;
	}

	public static boolean isShowGrassRunways() {
		return isShowGrassRunways;
	}

	public static boolean isShowingInternetWarning() {
		return isShowingInternetWarning;
	}

	public static boolean isShowingLocationWarning() {
		return isShowingLocationWarning;
	}

	public static boolean isShowNavaids() {
		return isShowNavaids;
	}

	public static boolean isShowRegistrationLabels() {
		return isShowRegistrationLabels;
	}

	public static boolean isShowRoutes() {
		return isShowRoutes;
	}

	public static boolean isShowRunways() {
		return isShowRunways;
	}

	public static boolean isShowWaypoints() {
		return isShowWaypoints;
	}

	/**
	 * Setters store whatever they are given, including null, and do not persist;
	 * PreferencesActivity.storeAirportLabelStylePrefs pairs this call with a committed index.
	 */
	public static void setAirportLabelStyle(AirportLabelStyleEnum airportLabelStyle) {
		UserPrefs.airportLabelStyle = airportLabelStyle;
	}

	public static void setDistanceUnits(DistanceUnitsEnum distanceUnits) {
		UserPrefs.distanceUnits = distanceUnits;
	}

	/**
	 * PreferencesActivity's filter store methods call the filter setters before they commit the
	 * boolean.
	 */
	public static void setFilterGround(boolean isFilterGround) {
		UserPrefs.isFilterGround = isFilterGround;
	}

	public static void setFilterLowerAir(boolean isFilterLowerAir) {
		UserPrefs.isFilterLowerAir = isFilterLowerAir;
	}

	public static void setFilterUpperAir(boolean isFilterUpperAir) {
		UserPrefs.isFilterUpperAir = isFilterUpperAir;
	}

	public static void setFilterVehicles(boolean isFilterVehicles) {
		UserPrefs.isFilterVehicles = isFilterVehicles;
	}

	public static void setLevelUnits(LevelUnitsEnum levelUnits) {
		UserPrefs.levelUnits = levelUnits;
	}

	/**
	 * PreferencesActivity's checkbox listeners commit the boolean without calling this or the show
	 * and warning setters, so these fields change only when a setter is called directly.
	 */
	public static void setLockCompass(boolean isLockCompass) {
		UserPrefs.isLockCompass = isLockCompass;
	}

	public static void setShowAirlineLogos(boolean isShowLogos) {
		UserPrefs.isShowAirlineLogos = isShowLogos;
	}

	public static void setShowAirports(boolean isShowAirports) {
		UserPrefs.isShowAirports = isShowAirports;
	}

	public static void setShowGrassRunways(boolean isShowGrassRunways) {
		UserPrefs.isShowGrassRunways = isShowGrassRunways;
	}

	public static void setShowingInternetWarning(boolean isShowingInternetWarning) {
		UserPrefs.isShowingInternetWarning = isShowingInternetWarning;
	}

	public static void setShowingLocationWarning(boolean isShowingLocationWarning) {
		UserPrefs.isShowingLocationWarning = isShowingLocationWarning;
	}

	public static void setShowNavaids(boolean isShowNavaids) {
		UserPrefs.isShowNavaids = isShowNavaids;
	}

	public static void setShowRegistrationLabels(boolean isShowRegistrationLabels) {
		UserPrefs.isShowRegistrationLabels = isShowRegistrationLabels;
	}

	public static void setShowRoutes(boolean isShowRoutes) {
		UserPrefs.isShowRoutes = isShowRoutes;
	}

	public static void setShowRunways(boolean isShowRunways) {
		UserPrefs.isShowRunways = isShowRunways;
	}

	public static void setShowWaypoints(boolean isShowWaypoints) {
		UserPrefs.isShowWaypoints = isShowWaypoints;
	}

	/**
	 * PreferencesActivity.storeTargetStylePrefs saves the matching index from
	 * TargetStyleEnum.indexOf right after this call.
	 */
	public static void setTargetStyle(TargetStyleEnum targetStyle) {
		UserPrefs.targetStyle = targetStyle;
	}
}
