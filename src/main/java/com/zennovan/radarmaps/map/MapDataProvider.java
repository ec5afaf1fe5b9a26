/*
 * Loads waypoints, navigation aids and airway route segments from two raw CSV resources into
 * static maps, on a low-priority background thread. Waypoints are indexed by name and by geo-hash
 * cluster, and route segments by the clusters of their endpoints, so a geo-hash lookup returns a
 * cluster plus its eight neighbours. Every map access locks on that map, because finds can run
 * while loading is still under way.
 */
package com.zennovan.radarmaps.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.zennovan.base.md.MasterDataProvider;
import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.NavigationPoint;
import com.zennovan.radarmaps.domain.Route;
import com.zennovan.radarmaps.domain.WayPoint;
import com.zennovan.radarmaps.domain.WayPointTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays")
public class MapDataProvider  extends MasterDataProvider{
	private final static String TAG = MapDataProvider.class.getSimpleName();
	private final static Pattern SEP = Pattern.compile(",");

	/**
	 * Route segments keyed by geo-hash cluster; a segment sits in the lists of both endpoints'
	 * clusters when they differ.
	 */
	private static Map<Long, List<Route>> routeClusters =
			new HashMap<Long, List<Route>>();
	private static Map<Long, List<WayPoint>> waypointClusters =
			new HashMap<Long, List<WayPoint>>();
	/**
	 * Waypoints by name; a name in both resources keeps the waypoints-resource entry, since that
	 * file loads first and navaid lines never replace an existing name.
	 */
	private static Map<String, WayPoint> waypoints =
			new HashMap<String, WayPoint>();

	/**
	 * Set before the loader thread starts, so later init calls do nothing.
	 */
	private static boolean isInit = false;

	/**
	 * Returns the stored list itself, so callers must hold the routeClusters lock as findRoutes
	 * does; an unknown cluster yields an empty list.
	 */
	private static Collection<Route> findRouteByCluster(long geoHash) {
		return routeClusters.containsKey(Long.valueOf(geoHash)) ?
				routeClusters.get(Long.valueOf(geoHash)) : Collections.<Route>emptyList();
	}
	public static Collection<Route> findRoutes(long geoHash) {
		// we also search in the neighbour clusters


		Collection<Route> ret = new ArrayList<Route>();
		// Reads the 3 by 3 block of keys around geoHash in steps of 100 and 1; for 512 that is
		// 411-413, 511-513 and 611-613. A segment filed in two of these clusters comes back twice.
		synchronized(routeClusters) {

			ret.addAll(findRouteByCluster(geoHash-100-1));
			ret.addAll(findRouteByCluster(geoHash-100));
			ret.addAll(findRouteByCluster(geoHash-100+1));

			ret.addAll(findRouteByCluster(geoHash-1));
			ret.addAll(findRouteByCluster(geoHash));
			ret.addAll(findRouteByCluster(geoHash+1));

			ret.addAll(findRouteByCluster(geoHash+100-1));
			ret.addAll(findRouteByCluster(geoHash+100));
			ret.addAll(findRouteByCluster(geoHash+100+1));
		}
		return ret;
	}
	/**
	 * Null for a name not present or not loaded yet.
	 */
	public static WayPoint findWaypoint(String name) {
		synchronized (waypoints) {
			return waypoints.get(name);	
		}
	}
	/**
	 * Method returns all {@link WayPoint} for the given geo-hash. The
	 * method also searches in possible neighbour locations in case we
	 * are crossing cluster boundaries.
	 * @param geoHash - the geo-hash to search for.
	 * @return - collection of found {@link WayPoint}s
	 */
	public static Collection<WayPoint> findWayPoints(long geoHash) {
		// we also search in the neighbour clusters
		Collection<WayPoint> ret = new ArrayList<WayPoint>();

		// Same nine-cluster sweep as findRoutes, under the lock that findWaypointsByCluster relies
		// on.
		synchronized(waypointClusters) {
			ret.addAll(findWaypointsByCluster(geoHash-100-1));
			ret.addAll(findWaypointsByCluster(geoHash-100));
			ret.addAll(findWaypointsByCluster(geoHash-100+1));

			ret.addAll(findWaypointsByCluster(geoHash-1));
			ret.addAll(findWaypointsByCluster(geoHash));
			ret.addAll(findWaypointsByCluster(geoHash+1));

			ret.addAll(findWaypointsByCluster(geoHash+100-1));
			ret.addAll(findWaypointsByCluster(geoHash+100));
			ret.addAll(findWaypointsByCluster(geoHash+100+1));
		}
		return ret;
	}
	/**
	 * Hands back the live list, so it is called only inside the waypointClusters lock.
	 */
	private static Collection<WayPoint> findWaypointsByCluster(long geoHash) {
		return waypointClusters.containsKey(Long.valueOf(geoHash)) ?
				waypointClusters.get(Long.valueOf(geoHash)) : Collections.<WayPoint>emptyList();
	}
	public static void init(Context context) {
		// Returns at once; the maps fill afterwards, so early finds see partial data.
		if (!isInit) {
			isInit = true;
			MasterDataProvider.init(context);
			Thread t = new Thread(new Initializer(context));
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	private static final class Initializer implements Runnable {
		private final Context context;

		private Initializer(Context context) {
			this.context = context;
		}
		/**
		 * Parses name, description, type, latitude, longitude and an optional frequency;
		 * description is upper-cased with Locale.US so the device locale cannot change it.
		 */
		private void readNavigationAids(Context context) {
			InputStream acIn =
					context.getResources().openRawResource(R.raw.navaids);

			InputStreamReader r = new InputStreamReader(acIn);
			BufferedReader br = new BufferedReader(r);


			String line = "";

			try {
				while ((line = br.readLine()) != null) {
					try {
						String[] part = SEP.split(line);

						String name = part[0].trim();
						String description = part[1].trim().toUpperCase(Locale.US);

						WayPointTypeEnum wayPointType = WayPointTypeEnum.parse(part[2].trim());

						float lat = Float.parseFloat(part[3]);
						float lon = Float.parseFloat(part[4]);
						// Stays 0 when the sixth field is absent or empty.
						double frequency = 0d;
						if (part.length > 5) {
							if (part[5].length() > 0) {
								frequency = Double.parseDouble(part[5]);
							}
						}
						NavigationPoint entity =
								new NavigationPoint(name, wayPointType,
										new MapPair(lat, lon), description, frequency);

						synchronized (waypoints) {
							// keep the entry that was registered first under this name
							if(!waypoints.containsKey(name) ) {
								waypoints.put(name, entity);
							}
						}

						// Every parsed navaid joins its cluster list, even when its name was
						// already taken.
						synchronized(waypointClusters) {
							long geoHash = entity.getGeoHash();
							synchronized(waypointClusters) {
								if (waypointClusters.containsKey(geoHash)) {
									List<WayPoint> wps = 	waypointClusters.get(geoHash);
									wps.add(entity);
								} else {
									List<WayPoint> wps = new ArrayList<WayPoint>(1);
									wps.add(entity);	
									waypointClusters.put(geoHash, wps);
								}	
							}
						}
					} catch (Exception e) {
						// A malformed line, such as too few fields or a bad number, is logged and
						// skipped without ending the loop.
						Log.e(TAG, line + "," + e.getMessage());
					}
				}
			} catch (IOException e1) {
			}
			try {
				r.close();
				br.close();
				acIn.close();
			} catch (IOException e1) {
			}
		}
		/**
		 * Reads P lines defining waypoints and R lines chaining waypoint codes into route
		 * segments.
		 */
		private void readUpperAirMap(Context context) {
			InputStream acIn =
					context.getResources().openRawResource(R.raw.waypoints);

			InputStreamReader r = new InputStreamReader(acIn);
			BufferedReader br = new BufferedReader(r);

			String line = "";
			try {
				while ((line = br.readLine()) != null) {
					try {
						String[] v = SEP.split(line);

						/*
						 * P,type,name_or_identifier,latitude,longitude
						 */
						if("P".equals(v[0])) {

							WayPointTypeEnum wayPointType = WayPointTypeEnum.parse(v[1]);

							String description = v[2];

							float lat = Float.parseFloat(v[3]);
							float lon = Float.parseFloat(v[4]);

							WayPoint entity =
									new WayPoint(description, wayPointType,
											new MapPair(lat, lon));
							synchronized (waypoints) {
								// Unlike navaids, a repeated P name replaces the earlier entry.
								waypoints.put(description, entity);
							}

							synchronized(waypointClusters) {
								long geoHash = entity.getGeoHash();
								synchronized(waypointClusters) {
									if (waypointClusters.containsKey(geoHash)) {
										List<WayPoint> wps = 	waypointClusters.get(geoHash);
										wps.add(entity);
									} else {
										List<WayPoint> wps = new ArrayList<WayPoint>(1);
										wps.add(entity);
										waypointClusters.put(geoHash, wps);
									}
								}	
							}
						}

						/*
						 * R,Name of Airway,Route waypoint codes in sequence
						 */
						if("R".equals(v[0])) {
							String description = v[1];

							String wpS1, wpS2;
							WayPoint wp1, wp2;
							// Pairs consecutive codes from v[2] on: R,A1,X,Y,Z yields segments X-Y
							// and Y-Z, both named A1.
							for (int i = 3; i < v.length; i++) {
								wpS1 = v[i-1];
								wpS2 = v[i];

								wp1 = findWaypoint(wpS1);
								wp2 = findWaypoint(wpS2);

								// An unknown code gives a null waypoint and a NullPointerException
								// here, which the line's catch logs; segments already stored stay,
								// the rest of the line is dropped.
								long geoHash1 = wp1.getGeoHash();
								long geoHash2 = wp2.getGeoHash();

								Route entity  = new Route(description, wp1, wp2);

								synchronized(routeClusters) {
									if (routeClusters.containsKey(geoHash1)) {
										List<Route> wps = routeClusters.get(geoHash1);
										wps.add(entity);
									} else {
										List<Route> wps = new ArrayList<Route>(1);
										wps.add(entity);	
										routeClusters.put(geoHash1, wps);
									}

									// Skipping the second insert when both endpoints share a
									// cluster keeps the segment out of one list twice.
									if (geoHash1 != geoHash2) {
										if (routeClusters.containsKey(geoHash2)) {
											List<Route> wps = routeClusters.get(geoHash2);
											wps.add(entity);
										} else {
											List<Route> wps = new ArrayList<Route>(1);
											wps.add(entity);	
											routeClusters.put(geoHash2, wps);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e(TAG, line + "," + e.getMessage());
					}
				}
			} catch (IOException e1) {
			}
			try {
				br.close();
				r.close();
				acIn.close();
			} catch (IOException e1) {
			}
		}
		@Override
		public void run() {
			Log.i(TAG, "init started");

			// Order matters: route lines resolve only waypoints already loaded, so they cannot
			// reach navaids, and navaid names cannot displace these entries.
			readUpperAirMap(context);
			readNavigationAids(context);
			
			Log.i(TAG, "init finished");
		}
	}
}
