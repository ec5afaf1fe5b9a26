/*
 * Drives the app in one scripted pass: run starts the launcher activity, feeds it a location fix,
 * starts MainActivity from whatever intent the launcher fired, and can then deliver companion
 * extras and a menu choice. It then gives each SurfaceView in the map frame a bitmap surface, can
 * pinch the frame, and lets the app run. Finally it paints the surfaces into one bitmap and saves
 * it as a PNG. idle is called between steps so queued main-thread work runs and drawing threads
 * get real time, and describe logs what is on screen at each stage.
 */
package com.zennovan.radarmaps.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennovan.radarmaps.MainActivity;
import com.zennovan.radarmaps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric the way a device would. It starts the launcher
 * activity, gives a location fix, hands on the activity the app starts, passes the companion
 * app's extras when a port is given, gives the map layers bitmap surfaces, lets the app run, and
 * writes the screen to target/radarmaps-screen.png. Not a test: run it with the README's command.
 * Settings (system properties): lat, lon, alt, port, demo, seconds, and the user's zoom (a pinch
 * by that factor) and style (the target style picked in the menu: classical or modern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HostRun {

	@Test
	public void run() throws Exception {
		// Each setting falls back to a default, and a malformed value throws NumberFormatException
		// before anything starts; the default port of -1 means no companion intent is sent.
		double lat = Double.parseDouble(System.getProperty("lat", "52.08"));
		double lon = Double.parseDouble(System.getProperty("lon", "4.93"));
		double alt = Double.parseDouble(System.getProperty("alt", "0"));
		int port = Integer.parseInt(System.getProperty("port", "-1"));
		int seconds = Integer.parseInt(System.getProperty("seconds", "8"));
		Context app = RuntimeEnvironment.getApplication();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the launcher through create, start and resume, so its location listeners
		// are registered before the fix below is simulated.
		Activity start = Robolectric.buildActivity(launcher, launch).setup().get();
		describe("started from the launcher", start);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAltitude(alt);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		System.out.println("[host] location fix " + lat + "/" + lon);
		// This gives the launcher 2 s, in 40 steps of 50 ms, to react to the fix and start its
		// next activity.
		idle(2000);

		// This is the intent the launcher started, recorded by Robolectric rather than acted on;
		// null means the launcher never moved on.
		Intent next = shadowOf(start).getNextStartedActivity();
		if (next == null) {
			throw new IllegalStateException(launcher.getSimpleName() + " opened no activity after the fix");
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		describe("opened by " + launcher.getSimpleName(), main.get());
		if (port > -1) {
			Intent companion = new Intent(app, MainActivity.class).putExtra("port", port).putExtra("lat", lat)
					.putExtra("lon", lon).putExtra("alt", alt).putExtra("demo", Boolean.getBoolean("demo"));
			// The extras arrive through onNewIntent on the already resumed MainActivity, not
			// through a new activity; demo is true only when the system property is the string
			// "true".
			main.newIntent(companion);
			System.out.println("[host] companion intent: port " + port + ", demo " + Boolean.getBoolean("demo"));
		}
		idle(200);
		if (System.getProperty("style") != null) {
			// Any style value other than "modern" selects the classical item.
			int item = "modern".equals(System.getProperty("style")) ? R.id.menuitem_target_style_modern : R.id.menuitem_target_style_classical;
			shadowOf(main.get()).clickMenuItem(item);
			System.out.println("[host] menu: target style " + System.getProperty("style"));
		}

		FrameLayout frame = (FrameLayout) main.get().findViewById(R.id.main_mapframe);
		List<ShadowBitmapSurfaceView.BitmapSurfaceHolder> layers = new ArrayList<ShadowBitmapSurfaceView.BitmapSurfaceHolder>();
		// The layers list is filled from the frame's last child to its first, and that is the
		// order in which they are painted below.
		for (int i = frame.getChildCount() - 1; i >= 0; i--) {
			View child = frame.getChildAt(i);
			if (child instanceof SurfaceView) {
				ShadowBitmapSurfaceView shadow = Shadow.extract(child);
				// create hands the view a bitmap the size of the frame and fires surfaceCreated
				// and surfaceChanged, which is what lets the view's drawing start.
				shadow.getBitmapHolder().create(frame.getWidth(), frame.getHeight());
				layers.add(shadow.getBitmapHolder());
				System.out.println("[host] surface created for " + child.getClass().getSimpleName() + " " + frame.getWidth() + "x"
						+ frame.getHeight());
			}
		}
		if (System.getProperty("zoom") != null) {
			pinch(frame, Float.parseFloat(System.getProperty("zoom")));
		}
		idle(seconds * 1000);

		Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		for (ShadowBitmapSurfaceView.BitmapSurfaceHolder layer : layers) {
			// snapshot copies the bitmap under the holder's lock, so a frame being drawn between
			// lockCanvas and unlockCanvasAndPost is not copied half done.
			canvas.drawBitmap(layer.snapshot(), 0, 0, null);
		}
		File png = new File("target/radarmaps-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Destroying the surfaces after the snapshot fires surfaceDestroyed, so the views stop
		// drawing before run returns.
		for (ShadowBitmapSurfaceView.BitmapSurfaceHolder layer : layers) {
			layer.destroy();
		}
		describe("after " + seconds + " s", main.get());
		System.out.println("[host] screen written to " + png.getAbsolutePath());
	}

	/**
	 * Two fingers spread apart across the middle of the frame, as a user zooms in.
	 */
	private static void pinch(FrameLayout frame, float factor) {
		// For a frame 720 px wide, span is 90 px, and a zoom of 2 spreads the fingers from 90 to
		// 180 px apart around the centre; a factor below 1 pinches inwards.
		float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f, span = frame.getWidth() / 8f;
		long now = SystemClock.uptimeMillis();
		// The first finger goes down alone at the left finger's spot, so the later two-pointer
		// events continue one gesture.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx - span / 2, cy, 0));
		// The pointer index 1 is packed into the action bits to mark the second finger as the one
		// going down; the same is done when it lifts.
		touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span);
		touch(frame, MotionEvent.ACTION_MOVE, cx, cy, span * factor);
		touch(frame, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span * factor);
		// The last finger lifts where the left finger ended after the spread.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx - span * factor / 2, cy, 0));
		System.out.println("[host] pinch: zoom x" + factor);
	}

	private static void touch(View view, int action, float cx, float cy, float span) {
		// Pointer ids 0 and 1 stay the same in every event, so a gesture detector can follow each
		// finger across the sequence.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = cy;
		}
		long now = SystemClock.uptimeMillis();
		// After the two pointers, the arguments set metaState and buttonState to 0, x and y
		// precision to 1, and deviceId, edgeFlags, source and flags to 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Runs the main looper for the given time, in real time, as a device's main thread would.
	 */
	private static void idle(long millis) throws InterruptedException {
		// The loop runs in 50 ms steps, so millis is rounded up to a multiple of 50; 200 gives 4
		// steps, and 0 or less runs none.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			// The real sleep gives drawing threads the same wall-clock time that the looper's
			// clock just advanced.
			Thread.sleep(50);
		}
	}

	/**
	 * Prints the activity in front, the texts it shows and the dialog over it.
	 */
	private static void describe(String when, Activity activity) {
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("[host] " + when + ": " + activity.getClass().getSimpleName() + " shows" + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is reported only while it is showing and only if it is an AlertDialog,
		// since only that kind has a title to print.
		if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
			System.out.println("[host] dialog: " + shadowOf((AlertDialog) dialog).getTitle());
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Texts are collected depth first in child order, and empty ones are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
