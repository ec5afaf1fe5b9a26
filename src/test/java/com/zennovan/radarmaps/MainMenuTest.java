/*
 * Exercises MainActivity's welcome dialog, options menu, preference screen and location warning
 * under Robolectric. Installed companion packages and network state are set through shadows before
 * each activity is built, because the dialog reads them during setup. Dialogs and toasts are read
 * back through Robolectric's shadow registries, and settings through the "radarmapsPrefs"
 * SharedPreferences file, which UserPrefs and PreferencesActivity both use. Idling the looper lets
 * posted clicks, delayed closing and provider callbacks run before the asserts.
 */
package com.zennovan.radarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarmaps.domain.TargetStyleEnum;
import com.zennovan.radarmaps.pref.PreferencesActivity;
import com.zennovan.radarmaps.pref.UserPrefs;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Returns the last AlertDialog shown in the test, whichever activity showed it.
	 */
	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A PackageInfo carrying only a package name is enough for the app's installed check by name
	 * to succeed.
	 */
	private static void installCompanion(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void startupNoticeOffersWhatIsNotInstalled() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog notice = latestDialog();
		assertEquals("Welcome", shadowOf(notice).getTitle());
		assertEquals("Install Radar Stick", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Install Radar Spotter", notice.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Explore", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The neutral button leads to a store details intent for the second companion; the idle
		// lets the click handler run before the intent is read.
		notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.zennovan.radarspotterpro", store.getDataString());

		// Radar Stick installed and no network: only Radar Spotter is offered, and installing it warns.
		installCompanion("com.zennovan.radarstick");
		// Clearing the active network before the second activity is built makes its install button
		// show a message instead of starting the store.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		notice = latestDialog();
		assertEquals("Install Radar Spotter", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		Button neutral = notice.getButton(AlertDialog.BUTTON_NEUTRAL);
		// The neutral button may either be missing or merely hidden; both count as not offered.
		assertTrue(neutral == null || neutral.getVisibility() != android.view.View.VISIBLE);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No intent was started: without a network the store link is withheld, and the latest
		// dialog is the no-connection message instead.
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals("There is no internet connection.", shadowOf(latestDialog()).getMessage());

		// Both companions installed: only Explore.
		installCompanion("com.zennovan.radarspotter");
		// With both packages installed, a third build is expected to offer only the negative
		// Explore button.
		Robolectric.buildActivity(MainActivity.class).setup();
		notice = latestDialog();
		assertEquals("Explore", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertFalse(notice.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE);
	}

	@Test
	public void menuShowsAboutSetsTargetStyleOpensPreferencesAndExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("port", -2)).setup().get();
		shadowOf(main).clickMenuItem(R.id.menuitem_about);
		assertEquals("About", shadowOf(latestDialog()).getTitle());
		// The about text is compared exactly, including version, build number and locale, so
		// changing any of those means updating this string.
		assertEquals("Radar Maps - 1.0 build #1 en_US\n© Zennovan", shadowOf(latestDialog()).getMessage());

		shadowOf(main).clickMenuItem(R.id.menuitem_target_style_modern);
		assertEquals(TargetStyleEnum.MODERN_STYLE, UserPrefs.getTargetStyle());
		// The modern style is stored as int 1 under "targetStyle"; the -1 default would show up if
		// the key had not been written at all.
		assertEquals(1, main.getSharedPreferences("radarmapsPrefs", Context.MODE_PRIVATE).getInt("targetStyle", -1));
		// A PopupMenu supplies a fresh Menu so that the activity's own create and prepare
		// callbacks can be run on it and the checked items read back.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.main_mapframe)).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuitem_target_style_modern).isChecked());
		assertFalse(menu.findItem(R.id.menuitem_target_style_classical).isChecked());

		shadowOf(main).clickMenuItem(R.id.menuitem_preferences);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Exit shows the toast at once but delays finishing and the kill: the process is still
		// alive at 500 ms and killed by 1100 ms, so the delay falls between those two times.
		shadowOf(main).clickMenuItem(R.id.menuitem_exit);
		assertEquals("Radar Maps is closing.", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void preferencesShowStoredValuesSaveChangesAndTheMapAppliesThemOnResume() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("radarmapsPrefs", Context.MODE_PRIVATE);
		// These values are written before any activity exists. Level units 2 must show as "fl" in
		// the list and showRoutes false as unchecked, while showAirports, never written, must show
		// as checked, so its default is true.
		prefs.edit().putInt("levelUnits", 2).putBoolean("showRoutes", false).commit();

		ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("port", -2)).setup();
		// The map is paused while the preference screen is open, as it would be when opened from
		// the menu, so the later resume has to re-read the stored settings.
		map.pause();
		PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		ListPreference levels = (ListPreference) screen.findPreference("prefListLevelUnits");
		assertEquals("fl", levels.getValue());
		assertFalse(((CheckBoxPreference) screen.findPreference("prefCheckboxShowRoutes")).isChecked());
		assertTrue(((CheckBoxPreference) screen.findPreference("prefCheckboxShowAirports")).isChecked());

		ListPreference distance = (ListPreference) screen.findPreference("prefListDistanceUnits");
		// Calling the change listeners directly stores converted values: "nm" is saved as int 1
		// under distanceUnits, and the airports box as false.
		distance.getOnPreferenceChangeListener().onPreferenceChange(distance, "nm");
		CheckBoxPreference airports = (CheckBoxPreference) screen.findPreference("prefCheckboxShowAirports");
		airports.getOnPreferenceChangeListener().onPreferenceChange(airports, Boolean.FALSE);
		assertEquals(1, prefs.getInt("distanceUnits", -1));
		assertFalse(prefs.getBoolean("showAirports", true));

		// Setting true in memory just before resume proves that resume reloads from storage
		// instead of keeping the in-memory value.
		UserPrefs.setShowAirports(true);
		map.resume();
		assertEquals(DistanceUnitsEnum.NM, UserPrefs.getDistanceUnits());
		assertFalse(UserPrefs.isShowAirports());
		assertFalse(UserPrefs.isShowRoutes());
	}

	@Test
	public void noLocationWarningShowsOnceUntilLocationComesBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("port", -2)).setup().get();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		int before = ShadowDialog.getShownDialogs().size();
		// Turning off both providers yields exactly one new dialog, compared against the count
		// taken before.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Location is switched off. Turn on GPS or network location to see your position.",
				shadowOf(latestDialog()).getMessage());

		// Disabling GPS again while every provider is already off must not show a second warning.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size());

		// Re-enabling and then disabling GPS shows the warning again, so it rearms once a provider
		// comes back.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
	}
}
