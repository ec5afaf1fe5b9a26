/*
 * Splash screen that waits for a location signal and then opens MainActivity. onCreate starts a
 * LocationNotifier with this activity as listener. The first of an availability callback, a
 * location fix or emulation mode calls startMainActivity, whose one-shot flag lets MainActivity
 * open once, one second later, after which this screen finishes. onStop stops and drops the
 * notifier, and onRestart builds a new one, so listening runs from onCreate or onRestart until the
 * next onStop.
 */
package com.zennovan.radarmaps;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zennovan.base.BaseActivity;
import com.zennovan.base.location.ILocationChangeListener;
import com.zennovan.base.location.LocationNotifier;

public class StartActivity extends BaseActivity implements ILocationChangeListener {
	private static final String TAG = StartActivity.class.getSimpleName();
	private LocationNotifier locationNotifier;
	private boolean isMainActivityStarted = false;

	/**
	 * Builds a new notifier on each call, replacing the reference held before. onCreate and
	 * onRestart call it after onStop has cleared the old one.
	 */
	protected void initLocationNotifier() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationNotifier = new LocationNotifier(locationManager, this);
		locationNotifier.startListening();
	}

	@Override
	public void onBackPressed() {
		super.exitApplication(500L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initLocationNotifier();
		// Emulation skips waiting for a fix. The notifier keeps listening, but later callbacks
		// stop at the started flag.
		if (isEmulated()) {
			startMainActivity();
			Log.i(TAG, "OMIT location. starting in emulation mode.");
		}
	}

	@Override
	public void onLocationAvailable() {
		startMainActivity();
	}

	@Override
	public void onLocationChanged(Location location) {
		startMainActivity();
	}

	/**
	 * With no location nothing is opened, and the screen waits for a later callback.
	 */
	@Override
	public void onLocationNotAvailable() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the background listens again, as onStop has stopped it.
		initLocationNotifier();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check makes a repeated onStop harmless. onRestart starts listening again.
		if (locationNotifier != null) {
			locationNotifier.stopListening();
			locationNotifier = null;
		}
	}

	private void startMainActivity() {
		// The first fix, availability change or emulation start opens MainActivity; later ones
		// are ignored.
		if (isMainActivityStarted) {
			return;
		}
		isMainActivityStarted = true;
		// A Handler built without arguments uses the looper of the current thread, here the main
		// thread, so run executes on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				StartActivity.this.startActivity(intent);
				// Finishing keeps back navigation from MainActivity from returning to this screen.
				StartActivity.this.finish();
			}
		}, 1000L);
	}
}
