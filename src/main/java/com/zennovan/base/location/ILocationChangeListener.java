/*
 * Receives new location fixes and changes in whether location is available.
 */
package com.zennovan.base.location;

import android.location.Location;

public interface ILocationChangeListener {
	public void onLocationAvailable();
	public void onLocationChanged(Location location);
	public void onLocationNotAvailable();
}
