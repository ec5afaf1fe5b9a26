/*
 * Drives StartActivity under Robolectric to check when it hands off to MainActivity: after a
 * location fix, after a fix that arrives once the activity has been backgrounded and resumed, and
 * on an emulator build with no fix at all. Fixes are fed in through the shadow LocationManager.
 * The main looper is advanced by hand so that posted or delayed work runs. Started intents are
 * then read back from the activity's shadow, and pressing back is checked to kill the process.
 */
package com.zennovan.radarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void fixOpensMainActivityOnceAndBackLeaves() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = controller.get();
		LocationManager lm = (LocationManager) start.getSystemService(StartActivity.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.08);
		fix.setLongitude(4.93);
		fix.setTime(System.currentTimeMillis());
		// Two fixes a minute apart are delivered, and the asserts below expect a single started
		// activity, so a second fix must not launch MainActivity again.
		shadowOf(lm).simulateLocation(fix);
		Location fix2 = new Location(fix);
		fix2.setTime(fix.getTime() + 60000);
		shadowOf(lm).simulateLocation(fix2);
		// Without this two-second idle, any hand-off the activity posts would not have run yet and
		// no intent would be recorded.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A null second intent proves that both fixes together produced only one start.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());

		// Back on the already finishing start screen is expected to kill the process once posted
		// work has had a second to run.
		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aFixAfterComingBackFromTheBackgroundOpensMainActivity() {
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		// The full pause, stop, restart, start, resume cycle means location updates must still be
		// active after returning, since the fix below is delivered only afterwards.
		controller.pause().stop().restart().start().resume();
		StartActivity start = controller.get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.08);
		fix.setLongitude(4.93);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) start.getSystemService(StartActivity.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emulatorOpensMainActivityWithoutAFix() {
		// The fingerprint is set before the activity is built so that StartActivity sees it during
		// creation; no location is simulated in this test.
		ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AE3A/1:userdebug/dev-keys");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
