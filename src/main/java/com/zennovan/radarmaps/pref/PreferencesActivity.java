/*
 * Shows the app's settings screen and keeps two copies of each setting in step: the in-memory
 * values held in UserPrefs and the values saved in the private SharedPreferences file named by
 * UserPrefs.PREFS_RADARMAPS. onCreate inflates the preference screen, then each init method reads
 * the saved value into one widget and attaches a change listener. List listeners turn the chosen
 * entry into an index and hand it to a static store method, which updates UserPrefs and commits
 * the index. Lists are saved as int indexes and checkboxes as booleans, so each key must be read
 * back with the same type.
 */
package com.zennovan.radarmaps.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.domain.TargetStyleEnum;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Updates the in-memory style first, then persists the position from indexOf rather than the
	 * enum name, e.g. ICAO is written as 2 and read back by atIndex(2).
	 */
	public static void storeAirportLabelStylePrefs(SharedPreferences prefs, AirportLabelStyleEnum airportLabelStyle) {
		UserPrefs.setAirportLabelStyle(airportLabelStyle);
		int index = AirportLabelStyleEnum.indexOf(airportLabelStyle);
		storeListPrefs(prefs, UserPrefs.PREF_KEY_AIRPORT_LABEL_STYLE, index);
	}
	
	/**
	 * Writes one boolean and commits it; it does not touch UserPrefs, so callers that need the
	 * in-memory value changed, such as storeFilterGroundPrefs, set it themselves before calling
	 * this.
	 */
	public static void storeBooleanPrefs(SharedPreferences prefs, String prefKey, boolean booleanValue) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(prefKey, booleanValue);
		prefsEditor.commit();
	}

	/**
	 * The same index is both mapped to a DistanceUnitsEnum for UserPrefs and saved raw, so the
	 * saved int and the in-memory value stay paired.
	 */
	public static void storeDistanceUnitPrefs(SharedPreferences prefs, int index) {
		UserPrefs.setDistanceUnits(DistanceUnitsEnum.atIndex(index));
		storeListPrefs(prefs, UserPrefs.PREF_KEY_DISTANCE_UNITS, index);
	}
	
	/**
	 * The four filter stores share this pattern: set the in-memory flag, then commit a boolean
	 * under the matching key.
	 */
	public static void storeFilterGroundPrefs(SharedPreferences prefs, boolean isChecked) {
		UserPrefs.setFilterGround(isChecked);
		storeBooleanPrefs(prefs, UserPrefs.PREF_KEY_FILTER_GROUND, isChecked);
	}
	
	public static void storeFilterLowerAirPrefs(SharedPreferences prefs, boolean isChecked) {
		UserPrefs.setFilterLowerAir(isChecked);
		storeBooleanPrefs(prefs, UserPrefs.PREF_KEY_FILTER_LOWER_AIR, isChecked);
	}
	
	public static void storeFilterUpperAirPrefs(SharedPreferences prefs, boolean isChecked) {
		UserPrefs.setFilterUpperAir(isChecked);
		storeBooleanPrefs(prefs, UserPrefs.PREF_KEY_FILTER_UPPER_AIR, isChecked);
	}
	
	public static void storeFilterVehiclesPrefs(SharedPreferences prefs, boolean isChecked) {
		UserPrefs.setFilterVehicles(isChecked);
		storeBooleanPrefs(prefs, UserPrefs.PREF_KEY_FILTER_VEHICLES, isChecked);
	}

	public static void storeLevelUnitPrefs(SharedPreferences prefs, int index) {
		UserPrefs.setLevelUnits(LevelUnitsEnum.atIndex(index));
		storeListPrefs(prefs, UserPrefs.PREF_KEY_LEVEL_UNITS, index);
	}
	
	/**
	 * Shared by all list stores; commit() writes before returning, so a read right after sees the
	 * new index, and its boolean result is not checked.
	 */
	private static void storeListPrefs(SharedPreferences prefs, String prefKey, int index) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(prefKey, index);
		prefsEditor.commit();
	}
	
	public static void storeTargetStylePrefs(SharedPreferences prefs, TargetStyleEnum targetStyle) {
		UserPrefs.setTargetStyle(targetStyle);
		int index = TargetStyleEnum.indexOf(targetStyle);
		storeListPrefs(prefs, UserPrefs.PREF_KEY_TARGET_STYLE, index);
	}
	
	/**
	 * When nothing is saved the list starts at index 0, which atIndex maps to NONE, while
	 * UserPrefs itself starts as NAME.
	 */
	private void initAirportLabelStylePrefs(final SharedPreferences userPrefs) {
		// Any exception inside, such as from a missing or differently typed preference, a saved
		// value of another type, or a saved index outside the entry range, skips the rest and
		// leaves the list without its listener.
		try {
			final ListPreference listPref = (ListPreference) findPreference("prefAirportLabelStyle");
			int index = userPrefs.getInt(UserPrefs.PREF_KEY_AIRPORT_LABEL_STYLE, 0);
			listPref.setValueIndex(index);
			listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// findIndexOfValue gives -1 for a value not among the entry values; atIndex
					// treats that, like any index outside 0 to 3, as NAME.
					int index = listPref.findIndexOfValue(newValue.toString());
					storeAirportLabelStylePrefs(userPrefs, AirportLabelStyleEnum.atIndex(index));
					// Returning true lets the ListPreference accept and display the new choice.
					return true;
				}
			});
		} catch (Exception e) {
			// If this doesn't work, just bail on the pref setup as it
			// isn't fatal
		}
	}

	/**
	 * Loads the saved boolean, falling back to defaultValue, and on change commits the new one
	 * under userPrefKey. There is no catch here, so a missing preference id or a non-checkbox
	 * preference throws out of onCreate.
	 */
	private void initCheckboxPreference(String prefId, final SharedPreferences userPrefs, final String userPrefKey,
			boolean defaultValue) {
		final CheckBoxPreference cbPref = (CheckBoxPreference) findPreference(prefId);
		cbPref.setChecked(userPrefs.getBoolean(userPrefKey, defaultValue));
		cbPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A CheckBoxPreference reports its new state as a Boolean, so the cast holds and
				// the value auto-unboxes.
				storeBooleanPrefs(userPrefs, userPrefKey, (Boolean) newValue);
				return true;
			}
		});
	}
	
	/**
	 * Same flow as initAirportLabelStylePrefs, but the raw index goes to storeDistanceUnitPrefs,
	 * which maps it with DistanceUnitsEnum.atIndex.
	 */
	private void initDistanceUnitsPrefs(final SharedPreferences userPrefs) {
		try {
			final ListPreference listPref = (ListPreference) findPreference("prefListDistanceUnits");
			int index = userPrefs.getInt(UserPrefs.PREF_KEY_DISTANCE_UNITS, 0);
			listPref.setValueIndex(index);
			listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = listPref.findIndexOfValue(newValue.toString());
					storeDistanceUnitPrefs(userPrefs, index);
					return true;
				}
			});
		} catch (Exception e) {
			// If this doesn't work, just bail on the pref setup as it
			// isn't fatal
		}
	}
	
	/**
	 * Same flow again; storeLevelUnitPrefs maps the index with LevelUnitsEnum.atIndex.
	 */
	private void initLevelUnitsPrefs(final SharedPreferences userPrefs) {
		try {
			final ListPreference listPref = (ListPreference) findPreference("prefListLevelUnits");
			int index = userPrefs.getInt(UserPrefs.PREF_KEY_LEVEL_UNITS, 0);
			listPref.setValueIndex(index);
			listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = listPref.findIndexOfValue(newValue.toString());
					storeLevelUnitPrefs(userPrefs, index);
					return true;
				}
			});
		} catch (Exception e) {
			// If this doesn't work, just bail on the pref setup as it
			// isn't fatal
		}
	}

	/**
	 * Each checkbox default passed here and below matches the initial value of the matching
	 * UserPrefs field, e.g. true for location warnings and false for compass lock.
	 */
	private void initLocationWarningPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxLocationWarning", userPrefs, UserPrefs.PREF_KEY_SHOW_LOCATION_WARNINGS, true);
	}

	private void initLockCompassPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxLockCompass", userPrefs, UserPrefs.PREF_KEY_LOCK_COMPASS, false);
	}

	private void initNoInternetWarningPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxNoInternetWarning", userPrefs, UserPrefs.PREF_KEY_SHOW_INTERNET_WARNINGS, true);
	}

	private void initShowAirlineLogosPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowAirlineLogos", userPrefs, UserPrefs.PREF_KEY_SHOW_AIRLINE_LOGOS, true);
	}

	private void initShowAirportsPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowAirports", userPrefs, UserPrefs.PREF_KEY_SHOW_AIRPORTS, true);
	}

	private void initShowGrassRunwaysPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowGrassRunways", userPrefs, UserPrefs.PREF_KEY_SHOW_GRASS_RUNWAYS, false);
	}

	private void initShowNavaidsPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowNavAids", userPrefs, UserPrefs.PREF_KEY_SHOW_NAVAIDS, true);
	}

	private void initShowRegistrationLabelsPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowRegistrationLabels", userPrefs, UserPrefs.PREF_KEY_SHOW_REGISTRATION_LABELS, false);
	}

	private void initShowRoutesPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowRoutes", userPrefs, UserPrefs.PREF_KEY_SHOW_ROUTES, true);
	}
	
	private void initShowRunwaysPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowRunways", userPrefs, UserPrefs.PREF_KEY_SHOW_RUNWAYS, true);
	}

	private void initShowWaypointsPrefs(SharedPreferences userPrefs) {
		initCheckboxPreference("prefCheckboxShowWaypoints", userPrefs, UserPrefs.PREF_KEY_SHOW_WAYPOINTS, true);
	}
	
	/**
	 * The index is turned into a TargetStyleEnum before storing, and storeTargetStylePrefs turns
	 * it back into an index with indexOf.
	 */
	private void initTargetStylePrefs(final SharedPreferences userPrefs) {
		try {
			final ListPreference listPref = (ListPreference) findPreference("prefTargetStyle");
			int index = userPrefs.getInt(UserPrefs.PREF_KEY_TARGET_STYLE, 0);
			listPref.setValueIndex(index);
			listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = listPref.findIndexOfValue(newValue.toString());
					storeTargetStylePrefs(userPrefs, TargetStyleEnum.atIndex(index));
					return true;
				}
			});
		} catch (Exception e) {
			// If this doesn't work, just bail on the pref setup as it
			// isn't fatal
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen must be inflated before any init method, since findPreference only finds
		// entries loaded from R.xml.preferences.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Every init method below reads and writes through this one file.
		SharedPreferences userPrefs = getSharedPreferences(UserPrefs.PREFS_RADARMAPS, Context.MODE_PRIVATE);

		// A failing list initialiser is caught and the rest still run, but a failing checkbox
		// initialiser is not caught, so it stops every call after it.
		initLocationWarningPrefs(userPrefs);
		initNoInternetWarningPrefs(userPrefs);
		initDistanceUnitsPrefs(userPrefs);
		initLevelUnitsPrefs(userPrefs);
		initTargetStylePrefs(userPrefs);
		initShowAirlineLogosPrefs(userPrefs);
		initShowRegistrationLabelsPrefs(userPrefs);
		initLockCompassPrefs(userPrefs);
		initShowAirportsPrefs(userPrefs);
		initAirportLabelStylePrefs(userPrefs);
		initShowRunwaysPrefs(userPrefs);
		initShowGrassRunwaysPrefs(userPrefs);
		initShowWaypointsPrefs(userPrefs);
		initShowNavaidsPrefs(userPrefs);
		initShowRoutesPrefs(userPrefs);
	}
}
