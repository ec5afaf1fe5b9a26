/*
 * Shows a live map of radar targets that arrive as JSON over UDP and redraws it every 50 ms from a
 * Handler loop. Targets live in a static synchronized map keyed by Mode S code. The UDP listener
 * updates that map, and the refresh runnable recomputes positions, moves labels, clones every
 * target and hands a RenderArgs snapshot to the renderer. Touch gestures change the map center,
 * scale and angle that getMapParameters reads on each frame. The launch intent supplies the UDP
 * port, the demo flag and the user position; with no port a startup dialog offers companion apps.
 * Preferences are loaded in onResume and saved in onPause, which also switch drawing on and off
 * through isRunning.
 */
package com.zennovan.radarmaps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zennovan.base.BaseActivity;
import com.zennovan.base.location.ILocationChangeListener;
import com.zennovan.base.location.LocationNotifier;
import com.zennovan.base.util.AlertDialogHelper;
import com.zennovan.base.util.PackageSupport;
import com.zennovan.base.util.Util;
import com.zennovan.base.util.udp.UDPreceiver;
import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarbase.domain.RadarTarget;
import com.zennovan.radarbase.domain.Target;
import com.zennovan.radarmaps.domain.FindTargetResult;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.MapParams;
import com.zennovan.radarmaps.domain.MapTarget;
import com.zennovan.radarmaps.domain.TargetStyleEnum;
import com.zennovan.radarmaps.domain.attr.Attractor;
import com.zennovan.radarmaps.domain.attr.Distractor;
import com.zennovan.radarmaps.domain.attr.IAttractor;
import com.zennovan.radarmaps.map.MapDataProvider;
import com.zennovan.radarmaps.pref.AirportLabelStyleEnum;
import com.zennovan.radarmaps.pref.PreferencesActivity;
import com.zennovan.radarmaps.pref.UserPrefs;
import com.zennovan.radarmaps.ui.Irenderer;
import com.zennovan.radarmaps.ui.MapRenderer;
import com.zennovan.radarmaps.ui.NullRenderer;
import com.zennovan.radarmaps.ui.RenderArgs;
import com.zennovan.radarmaps.ui.util.RotationScaleGestureDetector;
import com.zennovan.radarmaps.ui.view.MapLayerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own listener for gestures, map progress, UDP messages and location changes, so every
 * callback works directly on the fields below.
 */
public class MainActivity extends BaseActivity implements RotationScaleGestureDetector.OnRotationScaleGestureListener, GestureDetector.OnGestureListener,
		MapLayerView.IProgressListener, UDPreceiver.IUDPlistener, ILocationChangeListener {
	protected static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Tap-to-select radius in dp; onSingleTapUp multiplies it by the display density to compare it
	 * with a pixel distance, so at density 2 a target must lie within 80 px.
	 */
	private final static double TARGET_SELECT_DISTANCE = 40.0;									// in dp

	/**
	 * Package names that the startup dialog checks to decide which install buttons to offer.
	 */
	private final static String PACKAGE_COM_ZENNOVAN_RADARSTICK = "com.zennovan.radarstick";
	private final static String PACKAGE_COM_ZENNOVAN_RADARSPOTTER = "com.zennovan.radarspotter";
	private final static String PACKAGE_COM_ZENNOVAN_RADARSPOTTERPRO = "com.zennovan.radarspotterpro";

	/**
	 * Static, so every instance shares it, and init() replaces it on each create. Iterating
	 * values() of a synchronizedMap still needs a manual lock, and each loop over it in this class
	 * runs inside synchronized (mapTargets).
	 */
	private static Map<String, MapTarget> mapTargets;
	/**
	 * Cycles through 0 to 7 on taps in the fourth top-left cell, starts at 7, and is passed to the
	 * renderer on every frame.
	 */
	private int filter = 7;
	private UDPreceiver localReceiver;
	/**
	 * Read from preferences in restorePreferences; stays null when no value is stored.
	 */
	private String deviceId;
	private Handler handler;
	/**
	 * Draws one frame. It re-posts itself in finally, so the loop keeps going after an exception
	 * and while paused; pausing only skips drawing.
	 */
	private class MapRefreshRunnable implements Runnable {
		@Override
		public void run() {
			try {
				if (isRunning) {
					// The static map parameters and user time are set first, so the getMapPosition
					// calls that follow use this frame's view and clock.
					MapParams params = getMapParameters();
					MapTarget.setMapParams(params);
					MapTarget.setUserTime(new Date());
					refreshTargetPositions();
					
					// The frame measures 0 by 0 before layout, so label layout and rendering are
					// skipped until it has a real size.
					if (params.getWidth() > 0 && params.getHeight() > 0) {
						refreshLabelPositions();
						// Clones are taken under the lock, so the renderer works on copies while
						// UDP messages can change the originals once the lock is released.
						Collection<MapTarget> targetList = new ArrayList<MapTarget>();
						synchronized (mapTargets) {
							Collection<MapTarget> targetCollection = mapTargets.values();
							for (MapTarget target : targetCollection) {
								MapTarget newT = target.getClone();
								targetList.add(newT);
							}
						}

						RenderArgs args = new RenderArgs(params, targetList, MainActivity.this.getUserMapPosition(), isShowVehicle,
								filter, UserPrefs.getTargetStyle(), UserPrefs.isShowGrassRunways(), UserPrefs.getDistanceUnits(), UserPrefs.getLevelUnits(),
								UserPrefs.isShowAirlineLogos(), UserPrefs.isShowRegistrationLabels());
						renderer.render(args);
					}
				}
			} finally {
				// Runs whether or not the frame succeeded, keeping the 50 ms cadence.
				handler.postDelayed(this, REFRESH_MAP_TIMESPAN);
			}
		}
	}

	/**
	 * Delay between frames, about 20 frames per second.
	 */
	private static final long REFRESH_MAP_TIMESPAN = 50L;

	private MapRefreshRunnable mapRefreshRunnable = new MapRefreshRunnable();

	/**
	 * True between onResume and onPause; the runnable checks it to decide whether to draw.
	 */
	private boolean isRunning;

	private LocationNotifier locationNotifier;
	private Location userLocation;

	/**
	 * Placeholder until initRenderer installs the real renderer in onCreate, so lifecycle calls
	 * never meet a null renderer.
	 */
	private Irenderer renderer = new NullRenderer();
	private Location currentMapCenter;
	/**
	 * Zoom factor, kept between 2 and 1000 by onRotationScale.
	 */
	private float mapScaleFactor = 5;
	private float mapAngle = 0.0f;
	/**
	 * True from finger down until ACTION_UP; copied into MapParams on every frame.
	 */
	private boolean isChangingMapParams;
	private boolean isShowVehicle = true;
	
	/**
	 * Limits the no-location dialog to one showing per outage; onLocationAvailable clears it.
	 */
	private boolean isNotifiedLocationUnavail = false;
	/**
	 * Set while a pinch is in progress so onScroll does not pan the map at the same time.
	 */
	private boolean isScalingMap;
	/**
	 * In demo mode GPS fixes are ignored, and the user position comes from the "loc" object of
	 * each UDP message.
	 */
	private boolean isDemoMode;


	/**
	 * Fixed position used for both the user and the map center when isEmulated() is true.
	 */
	private Location buildMockUserLocation() {
		Location ul = new Location("mock");
		ul.setAltitude(0);
		ul.setLatitude(52.08);
		ul.setLongitude(4.93);
		return ul;
	}


	/**
	 * Fallback user position at 0,0 for a device with no fix yet; the first onLocationChanged
	 * replaces it unless demo mode is on.
	 */
	private Location buildNullUserLocation() {
		Location ul = new Location("null");
		ul.setAltitude(0);
		ul.setLatitude(0.0);
		ul.setLongitude(0.0);
		return ul;
	}

	
	/**
	 * Applies launch extras: a port starts the UDP receiver, "demo" sets the mode, and a full
	 * alt/lon/lat triple sets both the user location and the map center. Called from onCreate and
	 * onNewIntent.
	 */
	private void checkExtraStart(Intent intent) {
		int port = -1;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			port = extras.getInt("port", -1);
			if (port > -1) {
				startUDPreceiver(port);
			}

			isDemoMode = extras.getBoolean("demo", false);
			
			double altitude = extras.getDouble("alt", -1);
			double longitude = extras.getDouble("lon", -1);
			double latitude = extras.getDouble("lat", -1);

			// Each extra uses -1 to mean absent, so all three must be supplied and differ from -1
			// for the position to apply.
			if (longitude != -1 && latitude != -1 && altitude != -1) {

				Location userLoc = new Location("udp");
				userLoc.setAltitude(altitude);
				userLoc.setLongitude(longitude);
				userLoc.setLatitude(latitude);
				userLoc.setAccuracy(100);

				// Two separate copies, so panning in onScroll moves the map center without moving
				// the user location.
				this.userLocation = new Location(userLoc);
				this.currentMapCenter = new Location(userLoc);
			}
		}

		// The notice appears whenever no port was given, including when the intent has no extras
		// at all.
		if (port == -1) {
			promptStartupNoticeDialog();
		}
	}


	/**
	 * Shows the exit toast, then asks BaseActivity to exit after the given delay.
	 */
	private void exit(int millis, boolean interem) {
		Toast.makeText(this, R.string.message_exit_app, Toast.LENGTH_LONG).show();
		exitApplication(millis);
	}


	/**
	 * Scans every target for the one whose projected screen position is closest to the point,
	 * comparing squared pixel distances and taking one square root at the end. With no targets it
	 * returns a null id and distance -1. The 1,000,000 start value means targets more than 1000 px
	 * away are never picked: one at 1100 px gives 1,210,000 and is skipped.
	 */
	private FindTargetResult findNearestTarget(float xs, float ys) {
		FindTargetResult ret = new FindTargetResult(null, -1);
		
		synchronized (mapTargets) {

			if (mapTargets.size() > 0) {
				// Sets the shared user time so the positions below are computed for the current
				// moment.
				RadarTarget.setUserTime(new Date());
				MapTarget nearestTarget = null;
				double distanceSmallest = 1000 * 1000.0;
	
				for (MapTarget t : mapTargets.values()) {
					MapPair targetPos = t.getMapPosition();
					double distSqr = (xs - targetPos.getX()) * (xs - targetPos.getX()) + (ys - targetPos.getY()) * (ys - targetPos.getY());
					if (distanceSmallest > distSqr) {
						distanceSmallest = distSqr;
						nearestTarget = t;
					}
				}

				if (nearestTarget != null) {
					ret = new FindTargetResult(nearestTarget.getModeScode(), Math.sqrt(distanceSmallest));
				}
				return ret;
			} else {
				return ret;
			}
		}
	}


	private MapTarget findTargetById(String targetId) {
		synchronized (mapTargets) {
			MapTarget ret = mapTargets.get(targetId);
			return ret;
		}
	}


	/**
	 * Lazily set to the emulator mock or to a copy of the user location, which may still be the
	 * 0,0 fallback. Returns the live object that onScroll mutates in place.
	 */
	public Location getCurrentMapCenter() {
		if (currentMapCenter == null) {
			if (isEmulated()) {
				currentMapCenter = buildMockUserLocation();
			} else {
				currentMapCenter = new Location(getUserLocation());
			}
		}
		return currentMapCenter;
	}


	private double getDensity() {
		return getResources().getDisplayMetrics().density;
	}


	/**
	 * Built fresh on each call from the frame's current size. With the compass locked, the map is
	 * drawn north-up while mapAngle keeps its value for when it is unlocked.
	 */
	private MapParams getMapParameters() {
		FrameLayout frame = (FrameLayout) findViewById(R.id.main_mapframe);

		float angle = mapAngle;
		if (UserPrefs.isLockCompass()) {
			angle = 0.0f;
		}

		MapParams ret = new MapParams(getCurrentMapCenter(), mapScaleFactor, angle, frame.getWidth(), frame.getHeight(), isChangingMapParams);
		return ret;
	}


	/**
	 * Never returns null; it fills in the mock or the 0,0 fallback on first use.
	 */
	private Location getUserLocation() {
		if (userLocation == null) {
			if (isEmulated()) {
				this.userLocation = buildMockUserLocation();
			} else {
				this.userLocation = buildNullUserLocation();
			}
		}
		return userLocation;
	}


	/**
	 * Calls getUserLocation first so userLocation is set before it is read; the pair is latitude
	 * then longitude.
	 */
	public MapPair getUserMapPosition() {
		getUserLocation();
		MapPair ret = new MapPair(userLocation.getLatitude(), userLocation.getLongitude());
		return ret;
	}


	/**
	 * Creates the target map here, before onResume starts the loop that iterates it. The location
	 * notifier is only built here; listening starts in onStart.
	 */
	private void init() {
		initLocationNotifier();
		mapTargets = Collections.synchronizedMap(new HashMap<String, MapTarget>());

		initRenderer();
		initListeners();

		MapDataProvider.init(this);
	}


	/**
	 * Each touch goes to both detectors. ACTION_UP is handled here because
	 * GestureDetector.OnGestureListener has no up callback, and that is what clears
	 * isChangingMapParams. Returning true keeps the rest of the gesture coming to this listener.
	 */
	private void initListeners() {
		FrameLayout frame = (FrameLayout) findViewById(R.id.main_mapframe);
		final GestureDetector gd = new GestureDetector(this, this);
		final RotationScaleGestureDetector rgd = new RotationScaleGestureDetector(this);

		frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gd.onTouchEvent(event);
				rgd.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					MainActivity.this.onUp();
				}
				return true;
			}
		});
	}


	/**
	 * Listening is started in onStart and stopped in onStop.
	 */
	protected void initLocationNotifier() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationNotifier = new LocationNotifier(locationManager, this);
	}


	/**
	 * Builds ten random targets within plus or minus 1 degree of a fixed point (2.0 times a value
	 * in -0.5 to 0.5), with keys ending in 0 to 9. The first two start selected.
	 */
	private void initMockData() {
		double scale = 2.0;
		for (int i = 0; i < 10; i++) {
			double xp = 52.2 + scale * (Math.random() - 0.5);
			double yp = 4.83 + scale * (Math.random() - 0.5);
			int track = (int) (360 * Math.random());
			int alt = (int) (5000 + 35000 * Math.random());
			int speed = (int) (50 + 500 * Math.random());
			long time = new Date().getTime();
			String registration = "MOCK00" + i;
			String modeScode = "00000" + i;

			MapTarget t = new MapTarget(modeScode, registration, xp, yp, track, alt, speed, time, time);
			if (i < 2) {
				t.setSelected(true);
			}
			mapTargets.put(modeScode, t);
		}
	}


	private void initRenderer() {
		renderer = new MapRenderer(this, this);
		renderer.init(this);
	}


	/**
	 * Back leaves the whole app after a 500 ms toast instead of only finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		toastMessage(getResources().getString(R.string.message_exit_app));
		exitApplication(500);
	}


	/**
	 * The layout must be set before init(), because init() looks up the map frame.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		init();

		Intent intent = getIntent();
		checkExtraStart(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}


	/**
	 * Marks the start of a map change; returning true makes GestureDetector go on to report
	 * scrolls and taps.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		isChangingMapParams = true;
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}


	@Override
	public void onLocationAvailable() {
		isNotifiedLocationUnavail = false;
	}


	/**
	 * A GPS fix replaces the user position only outside demo mode; the map center does not follow
	 * it.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (!isDemoMode) {
			userLocation = location;
		}
	}


	/**
	 * Shows the warning once, then stays silent until onLocationAvailable resets the flag.
	 */
	@Override
	public void onLocationNotAvailable() {
		if (!isNotifiedLocationUnavail) {
			AlertDialogHelper helper = AlertDialogHelper.get(this);
			helper.promptNoLocationWarningDialog();
			isNotifiedLocationUnavail = true;
		}
	}


	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public void onMapProgress(int progress) {
		ProgressBar bar = (ProgressBar) this.findViewById(R.id.main_progressBar);
		bar.setProgress(progress);
	}


	/**
	 * A repeat launch can bind a new UDP port and reset the user position and map center.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		checkExtraStart(intent);
	}


	/**
	 * Each item id is checked on its own, and every case still calls super. A style choice updates
	 * the in-memory preference and writes it to storage at once.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		
		if (itemId == R.id.menuitem_about) {
			promptAboutDialog();
		}

		SharedPreferences prefs = getSharedPreferences(UserPrefs.PREFS_RADARMAPS, MODE_PRIVATE);
		
		if (itemId == R.id.menuitem_target_style_classical) {
			UserPrefs.setTargetStyle(TargetStyleEnum.CLASSICAL_STYLE);
			PreferencesActivity.storeTargetStylePrefs(prefs, TargetStyleEnum.CLASSICAL_STYLE);
		}

		if (itemId == R.id.menuitem_target_style_modern) {
			UserPrefs.setTargetStyle(TargetStyleEnum.MODERN_STYLE);
			PreferencesActivity.storeTargetStylePrefs(prefs, TargetStyleEnum.MODERN_STYLE);
		}
		
		if (itemId == R.id.menuitem_preferences) {
			Intent prefsIntent = new Intent(this, PreferencesActivity.class);
			startActivity(prefsIntent);
		}
		
		if (itemId == R.id.menuitem_exit) {
			exit(1000, true);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver and the refresh loop would otherwise outlive this activity.
		if (localReceiver != null) {
			localReceiver.stop();
		}
		if (handler != null) {
			handler.removeCallbacks(mapRefreshRunnable);
		}
	}


	/**
	 * Saves preferences and stops drawing; the runnable keeps re-posting but skips frames until
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		storePreferences();
		isRunning = false;
		renderer.setRenderViewVisibility(false);
	}


	/**
	 * Checks the menu item for the current style; the array order must match TargetStyleEnum's
	 * index order, or the wrong item, or an out-of-range index, results.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int styleIndex = TargetStyleEnum.indexOf(UserPrefs.getTargetStyle());
		int[] menuItemIds = {R.id.menuitem_target_style_classical, R.id.menuitem_target_style_modern};
		menu.findItem(menuItemIds[styleIndex]).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Preferences are restored before isRunning is set, so the first frame drawn uses them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		restorePreferences();
		isRunning = true;
		startMapRefreshTimer();	
		renderer.setRenderViewVisibility(true);
	}


	/**
	 * Applies the pinch step only when both values are present. The scale multiplies and clamps:
	 * factor 5 with a relative scale of 0.3 gives 1.5, which is raised to 2. The angle adds up
	 * with no wrap.
	 */
	@Override
	public void onRotationScale(RotationScaleGestureDetector rotationDetector) {
		Float angle = rotationDetector.getRelativeAngle();
		Float scale = rotationDetector.getRelativeScale();
		
		if (angle != null && scale != null) {
			mapScaleFactor = Math.min(Math.max(mapScaleFactor * scale, 2), 1000);
			mapAngle += angle;
		}		
		
		isScalingMap = true;
	}


	@Override
	public void onRotationScaleFinished(RotationScaleGestureDetector rotationScaleGestureDetector) {
		isScalingMap = false;
	}


	/**
	 * Turns a finger drag into a new map center. The scroll distance is rotated back by the map
	 * rotation and divided by the per-axis map units to get a latitude and longitude offset. The
	 * center Location is changed in place, so the next frame picks it up.
	 */
	@Override
	public boolean onScroll(MotionEvent evS, MotionEvent evE, float xd, float yd) {
		if (!isScalingMap) {
			MapParams mapParams = getMapParameters();
			MapPair u = mapParams.getMapUnits();
			// transform per map rotation
			MapPair nc = MapParams.rotate(xd, yd, Math.toRadians(-mapParams.getRotation()));
			// transform from screen units to map degrees
			double templat = currentMapCenter.getLatitude() + nc.getY() / u.getY();
			double templon = currentMapCenter.getLongitude() + nc.getX() / u.getX();
			currentMapCenter.setLatitude(templat);
			currentMapCenter.setLongitude(templon);
		}

		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	/**
	 * Four 60 dp cells along the top edge reset the angle, recenter on the user, toggle the
	 * vehicle and cycle the filter; any other tap toggles selection of the nearest target. Edges
	 * are shared, so a tap at exactly 61 dp falls into the left cell. At density 2, a tap at x=130
	 * px is 65 dp and recenters the map.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		double density = getDensity();
		float x = ev.getX();
		float y = ev.getY();
		double xdp = x / density;
		double ydp = y / density;
		if (xdp >= 1.0 && xdp <= 61.0 && ydp >= 1.0 && ydp <= 61.0) {
			mapAngle = 0;
		} else if (xdp >= 61.0 && xdp <= 121.0 && ydp >= 1.0 && ydp <= 61.0) {
			currentMapCenter = new Location(getUserLocation());
		} else if (xdp >= 121.0 && xdp <= 181.0 && ydp >= 1.0 && ydp <= 61.0) {
			isShowVehicle = !isShowVehicle;
		} else if (xdp >= 181.0 && xdp <= 241.0 && ydp >= 1.0 && ydp <= 61.0) {
			// Wraps from 7 back to 0.
			filter = (filter + 1) % 8;
		} else {

			FindTargetResult nearest = findNearestTarget(x, y);
			String targetId = nearest.getTargetId();
			double dist = nearest.getDistance();

			// Both sides are in pixels. An empty map yields distance -1, which passes, but the
			// null id finds no target, so nothing toggles.
			if (dist < TARGET_SELECT_DISTANCE * getDensity()) {
				MapTarget target = findTargetById(targetId);
				if (target != null) {
					target.setSelected(!target.isSelected());
				}
			}
		}

		return true;
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (locationNotifier != null) {
			locationNotifier.startListening();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if (locationNotifier != null) {
			locationNotifier.stopListening();
		}
	}


	@Override
	public void onUDPexception(Throwable e) {
	}


	/**
	 * Parses an object with a "targets" array. Each target updates the MapTarget with the same
	 * Mode S code, keeping its selection and label, or adds a new one; this path never removes
	 * targets. The whole batch is applied under one lock, so a frame snapshot sees either none or
	 * all of it.
	 */
	@Override
	public void onUDPmessage(String response) {
		try {
			JSONTokener jToken = new JSONTokener(response);
			JSONObject root = (JSONObject) jToken.nextValue();
			JSONArray targetList = root.getJSONArray("targets");

			int size = targetList.length();

			synchronized (mapTargets) {

				for (int i = 0; i < size; i++) {
					JSONObject targetJson = targetList.getJSONObject(i);
					Target target = Target.fromJsonTarget(targetJson);
					String key = target.getModeScode();
					if (mapTargets.containsKey(key)) {
						MapTarget mapTarget = mapTargets.get(key);
						mapTarget.setTarget(target);
					} else {
						MapTarget mapTarget = new MapTarget(target);
						mapTargets.put(mapTarget.getModeScode(), mapTarget);
					}
				}
			
			}
			
			// A missing "loc" throws after the targets are already applied; the catch below logs
			// it.
			if (isDemoMode) {
				JSONObject loc = root.getJSONObject("loc");
				double latitude = loc.getDouble("lat");
				double longitude = loc.getDouble("lon");
				
				Location userLoc = new Location("local");
				userLoc.setLatitude(latitude);
				userLoc.setLongitude(longitude);
				userLoc.setAltitude(0.0);
				
				this.userLocation = userLoc; 
			}
		
		} catch (JSONException | ClassCastException e) {
			// A message that is not a JSON object is logged and dropped; the next one is read as
			// usual.
			Log.e(TAG, Util.getStackTrace(e));
		}
	}


	/**
	 * Ends the map change begun in onDown.
	 */
	protected void onUp() {
		isChangingMapParams = false;
	}


	private void promptAboutDialog() {
		String appName = getResources().getString(R.string.app_name);
		String company = getResources().getString(R.string.message_copyright);
		Locale currentLocale = getResources().getConfiguration().locale;
		String versionStr = getVersionIdentifier() + " build #" + getVersionNumber() + " " + currentLocale.toString();
		String message = appName + " " + "-" + " " + versionStr + "\n" + company;

		AlertDialog about = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.about_dialog_title)
				.setMessage(message).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		about.show();
	}


	/**
	 * Offers install buttons only for companion apps that are missing: no buttons when both kinds
	 * are installed, one when either kind is missing, and two when neither is present. Explore
	 * only closes the dialog. Installing first checks for a network and warns if there is none.
	 */
	@SuppressLint("InflateParams")
	private void promptStartupNoticeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_startup, null);

		DialogInterface.OnClickListener downloadRadarStickAppListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Util.isNetworkAvailable(MainActivity.this)) {
					AlertDialogHelper dialogHelper = AlertDialogHelper.get(MainActivity.this);
					dialogHelper.startInstallPackage(MainActivity.PACKAGE_COM_ZENNOVAN_RADARSTICK);
				} else {
					AlertDialogHelper dialogHelper = AlertDialogHelper.get(MainActivity.this);
					dialogHelper.promptNoInternetWarningDialog();
				}
			}
		};

		DialogInterface.OnClickListener downloadRadarSpotterAppListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Util.isNetworkAvailable(MainActivity.this)) {
					AlertDialogHelper dialogHelper = AlertDialogHelper.get(MainActivity.this);
					dialogHelper.startInstallPackage(MainActivity.PACKAGE_COM_ZENNOVAN_RADARSPOTTERPRO);
				} else {
					AlertDialogHelper dialogHelper = AlertDialogHelper.get(MainActivity.this);
					dialogHelper.promptNoInternetWarningDialog();
				}
			}
		};

		DialogInterface.OnClickListener exploreListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		AlertDialog startupDialog;
		PackageSupport packageSupport = new PackageSupport(this);

		if (packageSupport.hasPackage(PACKAGE_COM_ZENNOVAN_RADARSTICK)) {
			if (packageSupport.hasPackage(PACKAGE_COM_ZENNOVAN_RADARSPOTTER) || packageSupport.hasPackage(PACKAGE_COM_ZENNOVAN_RADARSPOTTERPRO)) {
				startupDialog = new AlertDialog.Builder(this).setIcon(R.drawable.radar_stick).setView(view).setTitle(R.string.alert_dialog_startup_title)
						.setNegativeButton(R.string.btn_label_explore_app, exploreListener).create();
			} else {
				startupDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.radar_stick)
						.setView(view)
						.setTitle(R.string.alert_dialog_startup_title)
						.setPositiveButton(R.string.btn_label_install_radarspotter_app,
								downloadRadarSpotterAppListener)
						.setNegativeButton(R.string.btn_label_explore_app, exploreListener).create();
			}
		} else {
			if (packageSupport.hasPackage(PACKAGE_COM_ZENNOVAN_RADARSPOTTER) || packageSupport.hasPackage(PACKAGE_COM_ZENNOVAN_RADARSPOTTERPRO)) {
				startupDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.radar_stick)
						.setView(view)
						.setTitle(R.string.alert_dialog_startup_title)
						.setPositiveButton(R.string.btn_label_install_radarstick_app,
								downloadRadarStickAppListener)
						.setNegativeButton(R.string.btn_label_explore_app, exploreListener).create();
			} else {
				startupDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.radar_stick)
						.setView(view)
						.setTitle(R.string.alert_dialog_startup_title)
						.setPositiveButton(R.string.btn_label_install_radarstick_app,
								downloadRadarStickAppListener)
						.setNeutralButton(R.string.btn_label_install_radarspotter_app,
								downloadRadarSpotterAppListener)
						.setNegativeButton(R.string.btn_label_explore_app, exploreListener).create();
			}
		}

		startupDialog.show();
	}


	/**
	 * Runs one step of a force-based label layout per frame. Each visible label gets an Attractor
	 * to its own target (weight 0.8), a Distractor tied to the screen center (weight -0.02, range
	 * ten times larger), and Distractors for every other visible target's label and position
	 * (weight 0.05). The summed force is added to the label position, so labels settle over
	 * successive frames. Work grows with the square of the target count. The range is 30 dp, which
	 * is 60 px at density 2.
	 */
	public void refreshLabelPositions() {
		double labelDistance = 30.0;
		if (mapTargets.size() == 0) {
			return;
		}
		MapParams mp = getMapParameters();
		MapPair mapCenter = new MapPair(mp.getWidth() / 2.0, mp.getHeight() / 2.0);
		
		labelDistance *= getDensity();
		
		synchronized (mapTargets) {			
			for (MapTarget t : mapTargets.values()) {
				if (t.isVisible()) {
					MapPair labelPos = t.getLabelPosition();
					List<IAttractor> atrList = new ArrayList<IAttractor>();
					atrList.add(new Attractor(t.getLastMapPosition(), 0.8, labelDistance));
					atrList.add(new Distractor(mapCenter, -0.02, labelDistance * 10));
	
					for (MapTarget t2 : mapTargets.values()) {
						if (t != t2 && t2.isVisible()) {
							atrList.add(new Distractor(t2.getLabelPosition(), 0.05, labelDistance));
							atrList.add(new Distractor(t2.getLastMapPosition(), 0.05, labelDistance));
						}
					}
	
					double xForce = 0;
					double yForce = 0;
					for (IAttractor a : atrList) {
						MapPair force = a.getForce(labelPos);
						xForce += force.getX();
						yForce += force.getY();
					}
					t.setLabelPosition(labelPos.getX() + xForce, labelPos.getY() + yForce);
				}
			}
		}
	}


	/**
	 * Calls getMapPosition on every target with the params and time just set and discards the
	 * result; the label layout that follows reads getLastMapPosition.
	 */
	public void refreshTargetPositions() {
		synchronized (mapTargets) {
			for (MapTarget t : mapTargets.values()) {
				t.getMapPosition();
			}
		}
	}

	/**
	 * Each key falls back to the current UserPrefs value or a fixed default when it is absent. Key
	 * names must match storePreferences exactly or values will not round-trip.
	 */
	protected void restorePreferences() {
		SharedPreferences prefs = getSharedPreferences(UserPrefs.PREFS_RADARMAPS, MODE_PRIVATE);
		
		UserPrefs.setShowingInternetWarning(prefs.getBoolean("showInternetWarnings", UserPrefs.isShowingInternetWarning()));
		UserPrefs.setShowingLocationWarning(prefs.getBoolean("showLocationWarnings", UserPrefs.isShowingLocationWarning()));

		UserPrefs.setFilterVehicles(prefs.getBoolean("filterVehicles", UserPrefs.isFilterVehicles()));
		UserPrefs.setFilterGround(prefs.getBoolean("filterGround", UserPrefs.isFilterGround()));
		UserPrefs.setFilterLowerAir(prefs.getBoolean("filterLowerAir", UserPrefs.isFilterLowerAir()));
		UserPrefs.setFilterUpperAir(prefs.getBoolean("filterUpperAir", UserPrefs.isFilterUpperAir()));

		UserPrefs.setLevelUnits(LevelUnitsEnum.atIndex(prefs.getInt("levelUnits", LevelUnitsEnum.indexOf(UserPrefs.getDefaultLevelUnits()))));
		UserPrefs.setDistanceUnits(DistanceUnitsEnum.atIndex(prefs.getInt("distanceUnits", DistanceUnitsEnum.indexOf(UserPrefs.getDefaultDistanceUnits()))));

		UserPrefs.setTargetStyle(TargetStyleEnum.atIndex(prefs.getInt("targetStyle", 0)));

		UserPrefs.setShowGrassRunways(prefs.getBoolean("showGrassRunways", false));
		UserPrefs.setShowRegistrationLabels(prefs.getBoolean("showRegistrationLabels", false));
		UserPrefs.setShowAirlineLogos(prefs.getBoolean("showAirlineLogos", true));

		UserPrefs.setAirportLabelStyle(AirportLabelStyleEnum.atIndex(prefs.getInt("airportLabelStyle", AirportLabelStyleEnum.indexOf(AirportLabelStyleEnum.NAME))));

		UserPrefs.setLockCompass(prefs.getBoolean("lockCompass", false));
		
		UserPrefs.setShowAirports(prefs.getBoolean("showAirports", true));
		UserPrefs.setShowNavaids(prefs.getBoolean("showNavaids", true));
		UserPrefs.setShowRoutes(prefs.getBoolean("showRoutes", true));
		UserPrefs.setShowRunways(prefs.getBoolean("showRunways", true));
		UserPrefs.setShowWaypoints(prefs.getBoolean("showWaypoints", true));
		
		this.deviceId = prefs.getString("deviceID", null);
	}

	
	/**
	 * The null check makes this a one-time start: the runnable re-posts forever, so later resumes
	 * only need to set isRunning.
	 */
	protected void startMapRefreshTimer() {
		if (handler == null) {
			handler = new Handler();
			handler.postDelayed(mapRefreshRunnable, REFRESH_MAP_TIMESPAN);
		}
	}


	private void startUDPreceiver(int port) {
		// A new port extra replaces the running receiver; the new one binds the same port while
		// the stopped one frees it.
		if (localReceiver != null) {
			localReceiver.stop();
		}
		localReceiver = new UDPreceiver(port);
		// The listener is added before start() so the first datagram is not missed.
		localReceiver.addListener(this);
		localReceiver.start();
	}


	/**
	 * Writes every setting that restorePreferences reads, except deviceID. commit() writes
	 * synchronously, so the values are stored before onPause returns.
	 */
	private void storePreferences() {
		SharedPreferences prefs = getSharedPreferences(UserPrefs.PREFS_RADARMAPS, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("showInternetWarnings", UserPrefs.isShowingInternetWarning());
		editor.putBoolean("showLocationWarnings", UserPrefs.isShowingLocationWarning());
		
		editor.putInt("distanceUnits", DistanceUnitsEnum.indexOf(UserPrefs.getDistanceUnits()));
		editor.putInt("levelUnits", LevelUnitsEnum.indexOf(UserPrefs.getLevelUnits()));
		editor.putBoolean("filterVehicles", UserPrefs.isFilterVehicles());
		editor.putBoolean("filterGround", UserPrefs.isFilterGround());
		editor.putBoolean("filterLowerAir", UserPrefs.isFilterLowerAir());
		editor.putBoolean("filterUpperAir", UserPrefs.isFilterUpperAir());
		editor.putBoolean("showAirlineLogos", UserPrefs.isShowAirlineLogos());
		editor.putBoolean("showRegistrationLabels", UserPrefs.isShowRegistrationLabels());
		editor.putInt("targetStyle", TargetStyleEnum.indexOf(UserPrefs.getTargetStyle()));
		editor.putBoolean("lockCompass", UserPrefs.isLockCompass());
		
		editor.putBoolean("showAirports", UserPrefs.isShowAirports());
		editor.putInt("airportLabelStyle", AirportLabelStyleEnum.indexOf(UserPrefs.getAirportLabelStyle())); 

		editor.putBoolean("showRunways", UserPrefs.isShowRunways());
		editor.putBoolean("showGrassRunways", UserPrefs.isShowGrassRunways());
		editor.putBoolean("showNavaids", UserPrefs.isShowNavaids());
		editor.putBoolean("showRoutes", UserPrefs.isShowRoutes());
		editor.putBoolean("showWaypoints", UserPrefs.isShowWaypoints());
		
		editor.commit();
	}
}
