/*
 * Returns a Location on request; the source depends on the implementation.
 */
package com.zennovan.base.location;

import android.location.Location;

public interface ILocationProvider {
	public Location getLocation();
}
