/*
 * Loads four comma-separated raw resources (aircraft, aircraft types, airlines, airports) into
 * static hash maps on one low-priority background thread, and answers lookups from those maps.
 * init must be called first; it returns at once, so until loading finishes lookups return null or
 * partial results. Each lookup upper-cases its key with Locale.US and reads under the same map
 * lock the loader writes under. Airports are also bucketed by geo hash, and findAirports collects
 * a three-by-three block of neighbouring buckets.
 */
package com.zennovan.base.md;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.zennovan.base.R;
import com.zennovan.base.md.domain.Aircraft;
import com.zennovan.base.md.domain.AircraftFlat;
import com.zennovan.base.md.domain.AircraftType;
import com.zennovan.base.md.domain.AircraftTypeFlat;
import com.zennovan.base.md.domain.AirlineFlat;
import com.zennovan.base.md.domain.AirportFlat;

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

/**
 * All state is static, so every caller in the process shares one set of tables.
 */
public class MasterDataProvider {
	private static final String TAG = MasterDataProvider.class.getSimpleName();
	
	/**
	 * Set before the loader thread starts and never cleared, so later init calls do nothing.
	 */
	private static boolean isInit = false;
	/**
	 * Keyed by the first field exactly as read; lookups upper-case their argument, so an entry
	 * only matches if that field is already upper case.
	 */
	private static Map<String, AircraftFlat> aircrafts = new HashMap<String, AircraftFlat>();
	private static Map<String, AirportFlat> airports = new HashMap<String, AirportFlat>();
	/**
	 * Maps a geo hash cell to the airports whose getGeoHash falls in it.
	 */
	@SuppressLint("UseSparseArrays") private static Map<Long, List<AirportFlat>> airportClusters = new HashMap<Long, List<AirportFlat>>();
	/**
	 * Keyed by the third field of each airline line, not the first.
	 */
	private static Map<String, AirlineFlat> airlines = new HashMap<String, AirlineFlat>();
	/**
	 * Keyed by the code the parsed type reports through getIcaoCode.
	 */
	private static Map<String, AircraftTypeFlat> aircraftTypes = new HashMap<String, AircraftTypeFlat>();

	/**
	 * Plain comma split with no quoting; Pattern.split also drops trailing empty fields, so a line
	 * ending in empty fields gives a short array and is skipped by the caller's catch.
	 */
	private final static Pattern SEP = Pattern.compile(",");
	
	/**
	 * Wraps the stored flat record in a new Aircraft on each call; null for a null argument, an
	 * unknown code or data not yet loaded.
	 */
	public static Aircraft findAircraft(String modeSaddr) {
		Aircraft ret = null;
		AircraftFlat flat = findAircraftFlat(modeSaddr);
		if (flat != null) {
			ret = new Aircraft(flat);
		}
		return ret;
	}
	
	public static AircraftFlat findAircraftFlat(String modeSaddr) {
		AircraftFlat ret = null;
		if (modeSaddr != null) {
			// Locale.US keeps upper-casing the same on any device locale, such as one with a
			// dotless i.
			String s = modeSaddr.toUpperCase(Locale.US);
			// Locking the map the loader writes under keeps this read from seeing a HashMap in the
			// middle of a put.
			synchronized (aircrafts) {
				if (aircrafts.containsKey(s)) {
					ret = aircrafts.get(s);
				}
			}
		}
		return ret;
	}
	
	public static AircraftType findAircraftType(String acTypeIcao) {
		AircraftType ret = null;
		AircraftTypeFlat flat = findAircraftTypeFlat(acTypeIcao);
		if (flat != null) {
			ret = new AircraftType(flat);
		}
		return ret;
	}
	
	public static AircraftTypeFlat findAircraftTypeFlat(String acTypeIcao) {
		AircraftTypeFlat ret = null;
		if (acTypeIcao != null) {
			String s = acTypeIcao.toUpperCase(Locale.US);
			synchronized (aircraftTypes) {
				if (aircraftTypes.containsKey(s)) {
					ret = aircraftTypes.get(s);
				}
			}
		}
		return ret;
	}

	public static AirlineFlat findAirlineFlat(String alIcao) {
		AirlineFlat ret = null;
		if (alIcao != null) {
			String s = alIcao.toUpperCase(Locale.US);
			synchronized (airlines) {
				if (airlines.containsKey(s)) {
					ret = airlines.get(s);
				}
			}
		}
		return ret;
	}

	public static AirportFlat findAirportFlat(String icao) {
		AirportFlat ret = null;
		if (icao != null) {
			String s = icao.toUpperCase(Locale.US);
			synchronized (airports) {
				if (airports.containsKey(s)) {
					ret = airports.get(s);
				}
			}
		}
		return ret;
	}

	/**
	 * For geoHash 1234 the nine cells read are 1133-1135, 1233-1235 and 1333-1335: offsets of one
	 * are treated as side neighbours and offsets of 100 as the next row.
	 */
	public static Collection<AirportFlat> findAirports(final long geoHash) {
		Collection<AirportFlat> ret = new ArrayList<AirportFlat>();
		// Holding the cluster lock for all nine reads stops the loader from appending to a list
		// while addAll copies it.
		synchronized (airportClusters) {
			ret.addAll(findAirportsByCluster(geoHash - 100 - 1));
			ret.addAll(findAirportsByCluster(geoHash - 100));
			ret.addAll(findAirportsByCluster(geoHash - 100 + 1));
			ret.addAll(findAirportsByCluster(geoHash - 1));
			ret.addAll(findAirportsByCluster(geoHash));
			ret.addAll(findAirportsByCluster(geoHash + 1));
			ret.addAll(findAirportsByCluster(geoHash + 100 - 1));
			ret.addAll(findAirportsByCluster(geoHash + 100));
			ret.addAll(findAirportsByCluster(geoHash + 100 + 1));
		}
		return ret;
	}
	
	private static Collection<AirportFlat> findAirportsByCluster(
			final long geoHash) {
		// Returns the stored list itself, which the loader keeps appending to, so callers must
		// copy it under the lock as findAirports does.
		return airportClusters.containsKey(geoHash) ? airportClusters.get(geoHash) : Collections.<AirportFlat>emptyList();
	}

	public static void init(Context context) {
		if (!isInit) {
			isInit = true;
			Thread t = new Thread(new Initializer(context));
			// Minimum priority keeps the parsing from competing with the calling thread.
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	private static final class Initializer implements Runnable {
		private final Context context;

		private Initializer(Context context) {
			this.context = context;
		}

		private void readAircrafts(Context context) {
			InputStream acIn = context.getResources().openRawResource(
					R.raw.aircrafts);
			InputStreamReader reader = new InputStreamReader(acIn);
			BufferedReader bufferedReader = new BufferedReader(reader);

			String line;
			try {
				// Each line is parsed on its own; any exception skips just that line, while an
				// IOException ends reading with whatever was loaded so far.
				while ((line = bufferedReader.readLine()) != null) {
					try {
						// Needs at least four fields, otherwise the index error skips the line.
						String[] part = SEP.split(line);
						synchronized (aircrafts) {
							aircrafts.put(part[0], new AircraftFlat(part[0],
									part[1], part[2], part[3]));
						}
					} catch (Exception ex) {
						// Do nothing!
					}
				}
			} catch (IOException e) {
				// Do nothing!
			}

			try {
				bufferedReader.close();
				reader.close();
				acIn.close();
			} catch (IOException e) {
				// Do nothing!
			}
		}

		private void readAircraftTypes(Context context) {
			InputStream acIn = context.getResources().openRawResource(
					R.raw.actype);
			InputStreamReader reader = new InputStreamReader(acIn);
			BufferedReader bufferedReader = new BufferedReader(reader);

			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					try {
						String[] parts = SEP.split(line);
						synchronized (aircraftTypes) {
							// AircraftTypeFlat parses the whole field array itself; if it throws,
							// the line is skipped.
							AircraftTypeFlat acType = new AircraftTypeFlat(parts);
							aircraftTypes.put(acType.getIcaoCode(), acType);
						}
					} catch (Exception ex) {
						// Do nothing!
					}
				}
			} catch (IOException e) {
				// Do nothing!
			}

			try {
				bufferedReader.close();
				reader.close();
				acIn.close();
			} catch (IOException e) {
				// Do nothing!
			}
		}

		private void readAirlines(Context context) {
			InputStream acIn = context.getResources().openRawResource(
					R.raw.airlines);
			InputStreamReader reader = new InputStreamReader(acIn);
			BufferedReader bufferedReader = new BufferedReader(reader);

			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					try {
						String[] part = SEP.split(line);
						synchronized (airlines) {
							airlines.put(part[2], new AirlineFlat(part[0],
									part[1], part[2], part[3]));
						}
					} catch (Exception ex) {
						// Do nothing!
					}
				}
			} catch (IOException e) {
				// Do nothing!
			}

			try {
				bufferedReader.close();
				reader.close();
				acIn.close();
			} catch (IOException e) {
				// Do nothing!
			}
		}

		private void readAirports(Context context) {
			InputStream acIn = context.getResources().openRawResource(
					R.raw.airports);
			InputStreamReader reader = new InputStreamReader(acIn);
			BufferedReader bufferedReader = new BufferedReader(reader);

			String line;
			try {
				while ((line = bufferedReader.readLine()) != null) {
					try {
						String[] part = SEP.split(line);
						// Coordinates are parsed before any lock is taken, so a bad number skips
						// the line without touching either map.
						float lat = Float.parseFloat(part[3]);
						float lon = Float.parseFloat(part[4]);
						synchronized (airports) {
							AirportFlat entity = new AirportFlat(part[0],
									part[1], part[2], lat, lon);
							airports.put(part[2], entity);
							long geoHash = entity.getGeoHash();
							// Lock order is airports then airportClusters; any new code holding
							// both must take them in this order to avoid deadlock.
							synchronized (airportClusters) {
								if (airportClusters.containsKey(geoHash)) {
									List<AirportFlat> list = airportClusters.get(geoHash);
									list.add(entity);
								} else {
									// Starts with room for one airport and grows as more airports
									// share the cell.
									List<AirportFlat> list = new ArrayList<AirportFlat>(1); 
									list.add(entity);
									airportClusters.put(geoHash, list);
								}								
							}
						}
					} catch (Exception ex) {
						// Do nothing!
					}
				}
			} catch (IOException e) {
				// Do nothing!
			}

			try {
				bufferedReader.close();
				reader.close();
				acIn.close();
			} catch (IOException e) {
				// Do nothing!
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "init started");
			readAircrafts(context);
			readAircraftTypes(context);
			readAirlines(context);
			readAirports(context);
			Log.i(TAG, "init finished");
		}

	}
}
