package com.zennovan.base.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Forwards only fixes that beat the last accepted one, and reports provider availability only when
 * it flips.
 */
public class LocationNotifier implements LocationListener {
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int THIRTY_SECONDS = 1000 * 30;
	/**
	 * Starts true, so the first check fires only if both providers are off; being available at
	 * start fires nothing.
	 */
	private boolean isLocationAvailable = true;
	private Location lastLocation;
	LocationManager locationManager;
	ILocationChangeListener listener;

	public LocationNotifier(final LocationManager locationManager, 
			final ILocationChangeListener listener) {
		this.locationManager = locationManager;
		this.listener = listener;
	}
	
	public void checkAndNotifyStatus() {
		boolean avail = isLocationAvailable();
		// Listener is told only on a transition, not on every provider event.
		if (avail != this.isLocationAvailable) {
			if (avail) {
				listener.onLocationAvailable();
			} else {
				listener.onLocationNotAvailable();
			}
			
			isLocationAvailable = avail;
		}
	}
	
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // A new location is always better than no location
	    if (currentBestLocation == null) {
	        return true;
	    }
	
	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > THIRTY_SECONDS;
	    boolean isSignificantlyOlder = timeDelta < -THIRTY_SECONDS;
	    boolean isNewer = timeDelta > 0;
	    
	    // If it's been more than thirty seconds since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) {
	        return true;
	    // If the new location is more than thirty seconds older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }
	
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());
	
	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}
	
	public boolean isLocationAvailable() {
		boolean isGpsEnabled = false;
		boolean isNetworkEnabled = false;

		// A throwing query counts as that provider being disabled.
		try {
			isGpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			isGpsEnabled = false;
		}

		try {
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			isNetworkEnabled = false;
		}
		
		return isGpsEnabled || isNetworkEnabled;
	}
	
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only fixes that beat lastLocation are stored and forwarded.
		if (isBetterLocation(location, lastLocation)) {
			lastLocation = location;
			if (location != null && listener != null) {
				listener.onLocationChanged(location);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		checkAndNotifyStatus();
	}

	@Override
	public void onProviderEnabled(String provider) {
		checkAndNotifyStatus();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		checkAndNotifyStatus();
	}

	/**
	 * Registers for callbacks
	 */
	public void startListening() {
		// Seed with the last known GPS fix, falling back to network, so listeners can get a
		// position before the first live update.
		Location lastKnownGpsPosition = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnownGpsPosition == null) {
			lastKnownGpsPosition = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (lastKnownGpsPosition != null) {
			onLocationChanged(lastKnownGpsPosition);
		}
		
		// Drops any earlier registration so repeated starts don't stack duplicate requests.
		stopListening();
		startListening(TWO_MINUTES);
	}

	/**
	 * Providers are requested separately so a failure for one still registers the other; updates
	 * are at most every waitDelay ms and 200 m.
	 */
	private void startListening(final long waitDelay) {					
		try {
			this.locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, waitDelay, 200, this);
		} catch (final Exception ex) {
			// Do nothing!
		}		
		
		try {
			this.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, waitDelay, 200, this);
		} catch (final Exception ex) {
			// Do nothing!
		}		
	}
	
	public void stopListening() {
		locationManager.removeUpdates(this);
	}
}
