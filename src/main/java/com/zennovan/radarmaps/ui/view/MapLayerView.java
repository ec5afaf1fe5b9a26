/*
 * Draws a moving map onto a SurfaceView: a grey background, country border lines, a one-degree
 * latitude/longitude grid with labels, airports with optional labels and runways, waypoints,
 * navaids and routes, and a dot for the user position. A DrawingThread loops while its doLoop flag
 * is set, locking the surface canvas each pass and drawing from the renderer's current RenderArgs.
 * A CollectorThread scans a shapefile in the background for polylines that overlap the visible
 * bounds. It swaps the result into coastShapes and sets isForceRenderCoastline, so the drawing
 * thread rebuilds its cache of projected screen segments. Labels avoid overlapping each other by
 * checking a shared list of already placed rectangles. The surface callbacks control the thread:
 * surfaceCreated starts it, and surfaceDestroyed stops it and joins it.
 */
package com.zennovan.radarmaps.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zennovan.base.md.MasterDataProvider;
import com.zennovan.base.md.domain.AirportFlat;
import com.zennovan.base.util.Util;
import com.zennovan.base.util.thread.ResumableThread;
import com.zennovan.osm.domain.OSMnode;
import com.zennovan.osm.domain.RDXairport;
import com.zennovan.osm.domain.RDXrunway;
import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.domain.LineCoords;
import com.zennovan.radarmaps.domain.MapBounds;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.MapParams;
import com.zennovan.radarmaps.domain.MapTarget;
import com.zennovan.radarmaps.domain.NavigationPoint;
import com.zennovan.radarmaps.domain.Route;
import com.zennovan.radarmaps.domain.WayPoint;
import com.zennovan.radarmaps.map.MapDataProvider;
import com.zennovan.radarmaps.pref.UserPrefs;
import com.zennovan.radarmaps.ui.MapRenderer;
import com.zennovan.radarmaps.ui.MapsBaseRenderer;
import com.zennovan.radarmaps.ui.RenderArgs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.ValidationPreferences;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;

public class MapLayerView extends BaseLayerView implements
		SurfaceHolder.Callback {
	/**
	 * Receives collector progress as a percentage of the scan. A value of 0 is sent whenever a
	 * scan finishes or is stopped.
	 */
	public interface IProgressListener {
		void onMapProgress(int p);
	}

	private static final String TAG = MapLayerView.class.getSimpleName();

	/**
	 * Offset in dp of the latitude labels from the right edge and of the longitude labels from the
	 * bottom edge.
	 */
	private static final int ISOBARE_X_DISP_DP = 20;
	private static final int ISOBARE_Y_DISP_DP = 10;
	/**
	 * Also used as the symbol size of plain waypoints in renderWaypoints.
	 */
	public static final double WAYPOINT_FONT_SIZE_DP = 8.0;
	private static final double TARGET_DOT_SIZE_DP = 9.0;
	private static final double AIRPORT_FONT_SIZE_DP = 10.0;
	private static final double AIRPORT_DOT_SIZE_DP = 15.0;
	private static final double RULER_FONT_SIZE_DP = 9.0;
	/**
	 * Set to true by the collector after it publishes new shapes. renderCoast reads the flag and
	 * clears it, so the next frame rebuilds the line cache even when the bounds have not changed.
	 */
	public boolean isForceRenderCoastline;

	public MapLayerView(MapRenderer r, Activity owner, IProgressListener listener) {
		super(owner);
		// The renderer must be assigned before the DrawingThread is built, because initPaint reads
		// the density through it.
		this.renderer = r;
		this.owner = owner;
		this.listener = listener;
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		// Without this registration, surfaceCreated and surfaceDestroyed would never be called,
		// and the drawing thread would never start or stop.
		holder.addCallback(this);
		// create thread only; it's started in surfaceCreated()
		drawingThread = new DrawingThread(holder, owner);
		drawingThread.setPriority(Thread.MAX_PRIORITY);

		// make sure we get key events
		setFocusable(true);
	}

	/**
	 * May be called from the collector thread. The callback is posted to the UI thread so the
	 * listener can safely touch views. With a null listener nothing happens.
	 */
	public void reportProgress(final int p) {
		if (listener != null) {
			Runnable runnable = new Runnable() {
				public void run() {
					listener.onMapProgress(p);
				}
			};
			owner.runOnUiThread(runnable); // start on main thread
		}
	}

	/**
	 * Replaced as a whole by the collector and never changed in place. renderCoast iterates over a
	 * local reference, so a swap in mid-loop leaves the list being read unchanged.
	 */
	private ArrayList<PolylineShape> coastShapes = new ArrayList<PolylineShape>();
	private MapRenderer renderer;
	private Activity owner;
	private DrawingThread drawingThread;
	/**
	 * A negative value means not yet fetched. getDensity fills it lazily with the factor that
	 * turns dp sizes into pixels.
	 */
	private double displayDensity = -1.0;

	protected double getDensity() {
		if (displayDensity < 0) {
			displayDensity = renderer.getDisplayDensity();
			Log.i(TAG, "displayDensity is " + displayDensity);
		}
		return displayDensity;
	}

	private IProgressListener listener;

	/**
	 * Owns all paints and the cached coast segments. Every field here is touched only from this
	 * thread, except doLoop.
	 */
	class DrawingThread extends Thread {
		/**
		 * The previous and current values of isChangingMapParams. Together they detect the frame
		 * where a map change ends, which is when a new collector scan may be started.
		 */
		private boolean isInChange;
		private boolean wasInChange;
		private Paint paintLatLon;
		private Paint paintLabelLine;
		private Paint paintText;
		private Paint paintTextAirport;
		private Paint paintTextWaypoint;
		private Paint paintTextIsobares;
		private Paint paintRuler;
		private Paint paintRoutes;
		private Paint paintRunway;
		/**
		 * Volatile because the UI thread writes it in the surface callbacks while run reads it on
		 * each pass.
		 */
		private volatile boolean doLoop;
		/**
		 * Coast segments already projected to screen coordinates. It is rebuilt only when the
		 * bounds change or a rebuild is forced; on all other frames it is just redrawn.
		 */
		private ArrayList<LineCoords> coastLines = new ArrayList<LineCoords>();
		/**
		 * Stays null until the first frame rebuilds the cache. That null state is what triggers
		 * the first collector start.
		 */
		private MapBounds recentBounds;
		private MapParams recentMapParams;
		private int textColorNormal;
		private SurfaceHolder surfaceHolder;

		/**
		 * Returns true only if newRect intersects none of the placed rectangles, so an empty list
		 * always accepts. Callers add the rectangle themselves after a true result.
		 */
		private boolean checkRectBounds(Rect newRect, List<Rect> rectBounds) {
			boolean isOverlapp = false;
			for (Rect r : rectBounds) {
				if (Rect.intersects(r, newRect)) {
					isOverlapp = true;
					break;
				}
			}
			return !isOverlapp;
		}

		/**
		 * Layers are drawn back to front, so later layers cover earlier ones and the user position
		 * ends on top. The whole pass is skipped if the surface is invalid, the canvas is null or
		 * no render args exist yet.
		 */
		private void doDraw(Canvas canvas) {
			RenderArgs args = renderer.getRenderArgs();
			SurfaceHolder holder = getHolder();
			if (holder.getSurface().isValid() && canvas != null && args != null) {
				Paint mygreypaint = new Paint();
				mygreypaint.setARGB(0xff, 0x40, 0x40, 0x40);
				mygreypaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

				// The SRC transfer mode replaces every pixel instead of blending, which wipes the
				// previous frame before anything is drawn.
				canvas.drawPaint(mygreypaint);

				// Refreshes the shared MapTarget time and location once per frame, before any
				// layer is drawn.
				MapTarget.setUserTime(new Date());
				MapTarget.setUserLocation(args.getMapParams()
						.getCenterLocation());

				double density = getDensity();
				renderCoast(canvas, args.getMapParams(), density);
				renderIsobare(canvas, args.getMapParams(), density);
				if (UserPrefs.isShowAirports()) {
					renderAirports(canvas, args, density);
				}
				if (args.isShowUpperAirTraffic()) {
					renderUpperAirspace(canvas, args, density);
				}
				renderUserPosition(canvas, args.getMapParams(),
						args.getUserPosition());
			}
		}

		/**
		 * Draws the resource's bitmap as a square of sizeDP times the density, centred on x,y. For
		 * example, with density 2 and a size of 9 dp the square is 18 px, spanning x-9 to x+9. The
		 * resource must resolve to a BitmapDrawable, or the cast throws.
		 */
		private void draw(Canvas canvas, int drawableResource, double x,
				double y, double sizeDP) {
			double displayDensity = getDensity();
			Drawable drawdot = renderer.getDrawable(drawableResource);
			double w = displayDensity * sizeDP;
			double h = displayDensity * sizeDP;
			drawBitmap(canvas, ((BitmapDrawable) drawdot).getBitmap(), x - w
					/ 2.0, y - h / 2.0, x + w / 2.0, y + h / 2.0);
		}

		private void drawBitmap(Canvas canvas, Bitmap bitmap, double x1,
				double y1, double x2, double y2) {
			// The double corners are cut to int, so fractions of a pixel are dropped.
			Rect rect = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
			canvas.drawBitmap(bitmap, null, rect, null);
		}

		/**
		 * Turns a run of points into screen segments between consecutive points. Each point is
		 * projected once, and each segment end becomes the next segment's start. A part with fewer
		 * than two points adds nothing. A segment is kept when either endpoint passes the
		 * view-bounds check.
		 */
		private void fillLineCache(MapParams mapParams, PointData[] pointData,
				List<LineCoords> coastLinesPerThread) {
			int npar = pointData.length;
			if (npar >= 2) {
				PointData p = pointData[0];
				double lat = Math.toRadians(p.getX());
				double lon = Math.toRadians(p.getY());
				MapPair pointS = mapParams.getMapPosition(lon, lat);
				for (int pno = 1; pno < npar; pno++) {
					p = pointData[pno];
					double lat2 = Math.toRadians(p.getX());
					double lon2 = Math.toRadians(p.getY());
					MapPair pointE = mapParams.getMapPosition(lon2, lat2);

					if (mapParams.isInViewBounds((int) lat2, (int) lon2)
							|| mapParams.isInViewBounds((int) lat, (int) lon))
						coastLinesPerThread.add(new LineCoords((float) pointS
								.getX(), (float) pointS.getY(),
								(float) pointE.getX(), (float) pointE
										.getY()));

					pointS = pointE;
				}
			}
		}

		/**
		 * Runs once from the thread constructor. MapsBaseRenderer.owner must therefore be set, and
		 * the font asset must be present, before this view is built.
		 */
		private void initPaint() {
			paintLabelLine = new Paint();
			paintLabelLine.setAntiAlias(true);
			paintLabelLine.setARGB(0xff, 0xff, 0xff, 0xff);
			paintLabelLine.setStrokeWidth(2.0f);

			paintRuler = new Paint();
			paintRuler.setAntiAlias(true);
			paintRuler.setARGB(0xff, 0xc4, 0xc4, 0xc4);
			paintRuler.setStrokeWidth(2.0f);

			paintRoutes = new Paint();
			paintRoutes.setAntiAlias(true);
			paintRoutes.setStyle(Paint.Style.STROKE);
			paintRoutes.setPathEffect(new DashPathEffect(new float[] { 5, 5 },
					0));
			paintRoutes.setARGB(0xff, 0x80, 0x80, 0x80);
			paintRoutes.setStrokeWidth(1.0f);

			paintLatLon = new Paint();
			paintLatLon.setAntiAlias(true);
			paintLatLon.setARGB(0xff, 0x80, 0x80, 0x80);
			paintLatLon.setStrokeWidth(1.0f);

			textColorNormal = MapsBaseRenderer.owner.getResources().getColor(
					R.color.targetDefault);

			MapsBaseRenderer.owner.getResources().getColor(
					R.color.targetSelected);

			Typeface typeFace = Typeface.createFromAsset(MapsBaseRenderer.owner.getAssets(),
					"fonts/menlo-regular.ttf");

			paintText = new Paint();
			paintText.setColor(textColorNormal);
			paintText.setAntiAlias(true);
			paintText.setTextAlign(Paint.Align.LEFT);
			paintText.setTypeface(typeFace);

			paintTextAirport = new Paint();
			paintTextAirport.setColor(Color.LTGRAY);
			paintTextAirport.setAntiAlias(true);
			paintTextAirport.setTextAlign(Paint.Align.LEFT);
			// The text size depends on the display density, so it is fixed here for the life of
			// the thread.
			paintTextAirport.setTextSize((float) (AIRPORT_FONT_SIZE_DP * getDensity()));

			paintTextWaypoint = new Paint();
			paintTextWaypoint.setColor(0xffaaaaaa);
			paintTextWaypoint.setAntiAlias(true);
			paintTextWaypoint.setTextAlign(Paint.Align.CENTER);
			paintTextWaypoint.setTextSize((float) (WAYPOINT_FONT_SIZE_DP * getDensity()));

			// Copies paintLatLon so the grid labels take the same grey as the grid lines.
			paintTextIsobares = new Paint(paintLatLon);
			paintTextIsobares.setAntiAlias(true);
			paintTextIsobares.setTextAlign(Paint.Align.LEFT);

			paintRunway = new Paint();
			paintRunway.setAntiAlias(true);
			paintRunway.setARGB(0xff, 0xc4, 0xc4, 0xc4);
			paintRunway.setStrokeWidth(4.0f);
		}

		/**
		 * Chooses the detail level by map scale. At 2 or below nothing is drawn. Between 2 and 6 a
		 * 5 dp triangle is shown, and from 6 upward the airport icon. Above 3 a label is added.
		 * Above 20, runways are drawn if the user preference allows them and a layout key exists.
		 * Above 30, runway labels are drawn too. For example, at scale 25 the airport shows its
		 * icon, its label and its runways, but no runway labels.
		 */
		private void renderAirport(Canvas canvas, MapParams mapParams,
				double displayDensity, Paint textPaint, AirportFlat airport,
				int x, int y, List<Rect> rectBounds, boolean isShowGrassRunway) {
			if (mapParams.getScale() > 2.0) {
				
				if (mapParams.getScale() < 6.0) {
					draw(canvas, R.drawable.triangle_grn, x, y, 5.0);
				} else {
					draw(canvas, R.drawable.airport_grn, x, y, AIRPORT_DOT_SIZE_DP);
				}
				String text = "";
				if (mapParams.getScale() > 3.0) {
					renderAirportTextLabel(canvas, displayDensity, textPaint,
							airport, x, y, rectBounds);
					
					if (mapParams.getScale() > 20.0 && UserPrefs.isShowRunways()) {
						text = airport.getIcao();
						// A null key means no runway layout is known for this ICAO code, so no
						// runways are drawn.
						Integer key = MapsBaseRenderer.getAirportLayoutKey(text);
						if (key != null) {
							renderAirportRunways(canvas, mapParams, text,
									mapParams.getScale() > 30.0,
									isShowGrassRunway);
						}
					}
				}
			}
		}

		/**
		 * Uses its own rectangle list, so runway labels avoid only each other and not the airport
		 * labels. Any exception ends the runways of this airport and is logged, and the rest of
		 * the frame still draws.
		 */
		private void renderAirportRunways(Canvas canvas,
				MapParams mapParams, String icao, boolean isShowRunwayLabels, boolean isShowGrassRwy) {
			List<Rect> rectBounds = new ArrayList<Rect>();
			RDXairport airport = renderer.getAirportLayout(icao);
			try {
				if (airport != null) {
					List<RDXrunway> runways = airport.getRunways();
					for (RDXrunway runway : runways) {
						// Grass runways are skipped unless the render args ask for them.
						if (runway.isGrassRwy() && !isShowGrassRwy) continue;
						renderRunway(canvas, mapParams, isShowRunwayLabels,
								rectBounds, runway);
					}
				}
			} catch (Exception ioe) {
				Log.i(TAG, Util.getStackTrace(ioe));
			}
		}

		/**
		 * Finds airports by a geohash of the map centre, then projects each one and draws only
		 * those whose position lies in view. One rectangle list serves all airports in the pass,
		 * so their labels never overlap each other.
		 */
		private void renderAirports(Canvas canvas, RenderArgs args,
				double displayDensity) {
			MapParams mapParams = args.getMapParams();
			double lat = mapParams.getCenterLat();
			double lon = mapParams.getCenterLon();
			long hash = AirportFlat.getGeoHash((float) lat, (float) lon);
			List<Rect> rectBounds = new ArrayList<Rect>();
			Collection<AirportFlat> flatAirports = MasterDataProvider
					.findAirports(hash);
			double textSize = (AIRPORT_FONT_SIZE_DP) * displayDensity;
			// Works on a copy so that setting the text size leaves the shared paintTextAirport
			// unchanged.
			Paint textPaint = new Paint(paintTextAirport);
			textPaint.setTextSize((float) (textSize));
			for (AirportFlat airport : flatAirports) {
				MapPair position = mapParams.getMapPositionDegree(
						airport.getLat(), airport.getLon());
				int x = (int) position.getX();
				int y = (int) position.getY();
				if (mapParams.isInViewBounds(x, y)) {
					renderAirport(canvas, mapParams, displayDensity, textPaint,
							airport, x, y, rectBounds,args.isShowGrassRunways());
				}
			}
		}

		/**
		 * Builds the label from the label-style preference; a style that matches no case leaves
		 * the text empty, and nothing is drawn. getTextBounds returns a box relative to the
		 * baseline, which is then centred on x and moved below y. Example: bounds of left 0, right
		 * 59, top -10, bottom 2 give a width of 60 and a height of 13. At x=100, y=200 the box
		 * becomes (70, 190, 129, 215). With density 2 the baseline is drawn at 200+13+12=225.
		 */
		private void renderAirportTextLabel(Canvas canvas,
				double displayDensity, Paint textPaint, AirportFlat airport,
				int x, int y, List<Rect> rectBounds) {
			String text = "";
			switch (UserPrefs.getAirportLabelStyle()) {
			case NAME:
				text = airport.getName();
				break;
			case ICAO:
				text = airport.getIcao();
				break;
			case BOTH:
				text = airport.getIcao() + " - " + airport.getName();
			}
			if (text.length() > 0) {
				Rect newRect = new Rect();
				// draw text label
				textPaint.getTextBounds(text, 0, text.length(), newRect);
				int textWidth = newRect.right - newRect.left + 1;
				int textHeight = newRect.bottom - newRect.top + 1;
				newRect.set(newRect.left + x - (textWidth / 2), newRect.top
						+ y, newRect.right + x - (textWidth / 2), newRect.bottom
						+ y + textHeight);
				if (checkRectBounds(newRect, rectBounds)) {
					rectBounds.add(newRect);
					canvas.drawText(text, x - (textWidth / 2), y + textHeight
							+ (int) (6.0 * displayDensity), textPaint);
				}
			}
		}

		/**
		 * Chooses when to start a collector scan and when to rebuild the segment cache. A scan
		 * starts on the first frame, or on the frame where a map change ends if the params differ
		 * from the ones stored last time. The cache is rebuilt when the bounds differ from
		 * recentBounds or a rebuild is forced. Otherwise the cached lines are only redrawn.
		 */
		private void renderCoast(Canvas canvas, MapParams mapParams,
				double displayDensity) {
			MapBounds bounds = mapParams.getMapBoundsLatLon();
			// Evaluated before the flag is cleared, so a forced rebuild takes effect on this same
			// frame.
			boolean isValidBounds = bounds.equals(recentBounds)
					&& !isForceRenderCoastline;
			isForceRenderCoastline = false;
			wasInChange = isInChange;
			isInChange = mapParams.isChangingMapParams();
			if (recentBounds == null) {
				Log.i(TAG, "start collector");
				startCollectorThread(mapParams);
			} else if (wasInChange && !isInChange) {
				// Relies on MapParams.equals to decide whether the finished change really moved
				// the map.
				boolean isBoundsChanged = !mapParams.equals(recentMapParams);
				recentMapParams = mapParams;
				if (isBoundsChanged) {
					Log.i(TAG, "start collector");
					startCollectorThread(mapParams);
				}
			}
			coast: {
				if (!isValidBounds) {
					recentBounds = bounds;
					coastLines = new ArrayList<LineCoords>();
					// Iterates over a local reference, so a shape list published by the collector
					// during this loop takes effect only on a later rebuild.
					ArrayList<PolylineShape> shapes = coastShapes;
					for (PolylineShape polyline : shapes) {
						for (int pn = 0; pn < polyline.getNumberOfParts(); pn++) {
							PointData[] pointData = polyline.getPointsOfPart(pn);
							fillLineCache(mapParams, pointData, coastLines);
						}
					}
				}
				Paint paint = paintRuler;
				for (LineCoords coords : coastLines) {
					canvas.drawLine(coords.getXs(), coords.getYs(),
							coords.getXe(), coords.getYe(), paint);
				}
			}
		}

		/**
		 * Draws 21 latitude lines and 21 longitude lines, one degree apart from the rounded centre
		 * minus 10 to plus 10. Each line spans 10 degrees on either side. Latitude labels sit
		 * where their line meets the right edge x=w. Example: with ends (0,100) and (400,120) and
		 * w=400, the slope term is 400/20=20, so the label's y is 100+400/20=120. Longitude labels
		 * sit where their line meets the bottom edge y=h, 2 dp to the right of it.
		 */
		private void renderIsobare(Canvas canvas, MapParams mapParams,
				double displayDensity) {
			Paint latLonPaint = new Paint(paintTextIsobares);
			latLonPaint.setTextSize((float) (RULER_FONT_SIZE_DP * displayDensity));
			double h = mapParams.getHeight();
			double w = mapParams.getWidth();
			// Rounding keeps the grid lines on whole degrees, whatever the exact map centre.
			double centerLat = Math.round(mapParams.getCenterLat());
			double centerLon = Math.round(mapParams.getCenterLon());
			double limit = 10.0;
			// ///// LATITUDE ///////////
			for (int i = (int) -limit; i <= (int) limit; i++) {
				double theLat = centerLat + i;
				MapPair position1 = mapParams.getMapPositionDegree(theLat,
						centerLon - limit);
				MapPair position2 = mapParams.getMapPositionDegree(theLat,
						centerLon + limit);
				canvas.drawLine((float) position1.getX(),
						(float) position1.getY(), (float) position2.getX(),
						(float) position2.getY(), paintLatLon);
				double xposition;
				double dxs = position2.getX() - position1.getX();
				double dys = position2.getY() - position1.getY();
				// For a horizontal line the label takes the line's y directly, instead of forming
				// a slope from a zero dy.
				if (dys == 0.0) {
					xposition = position1.getY();
				} else {
					double m = dxs / dys;
					double dw = w - position1.getX();
					xposition = position1.getY() + dw / m;
				}
				canvas.drawText(" " + (int) theLat, (float) (w
						- ISOBARE_X_DISP_DP * displayDensity), (float) xposition,
						latLonPaint);
			}
			// ///// LONGITUDE //////////
			for (int i = (int) -limit; i <= (int) limit; i++) {
				double theLon = centerLon + i;
				MapPair position1 = mapParams.getMapPositionDegree(centerLat
						+ limit, theLon);
				MapPair position2 = mapParams.getMapPositionDegree(centerLat
						- limit, theLon);
				canvas.drawLine((float) position1.getX(),
						(float) position1.getY(), (float) position2.getX(),
						(float) position2.getY(), paintLatLon);
				double yposition;
				double dxs = position2.getX() - position1.getX();
				double dys = position2.getY() - position1.getY();
				// For a vertical line the label takes the line's x directly, instead of forming a
				// slope from a zero dx.
				if (dxs == 0.0) {
					yposition = position1.getX();
				} else {
					double m = dys / dxs;
					double dh = h - position1.getY();
					yposition = position1.getX() + dh / m;
				}
				canvas.drawText(" " + (int) theLon,
						(float) (yposition + 2.0 * displayDensity),
						(float) (h - ISOBARE_Y_DISP_DP * displayDensity),
						latLonPaint);
			}
		}

		/**
		 * From scale 4 upward every route is drawn as a dashed line. Above scale 10 its name is
		 * also placed at the midpoint, raised by 5 dp, if that point lies in view. The rectangle
		 * list is shared with the waypoint labels, which were placed first, so route names give
		 * way to them.
		 */
		private void renderRoutes(final Canvas canvas,
				final double displayDensity, final MapParams mapParams,
				Collection<Route> routes, final List<Rect> rectBounds) {

			if (mapParams.getScale() >= 4.0) {
				for (Route route : routes) {
					WayPoint wp1 = route.getStart();
					WayPoint wp2 = route.getEnd();
					MapPair pointS = mapParams.getMapPositionDegree(wp1
							.getCoord().getX(), wp1.getCoord().getY());
					MapPair pointE = mapParams.getMapPositionDegree(wp2
							.getCoord().getX(), wp2.getCoord().getY());
					Paint paint = paintRoutes;
					canvas.drawLine((float) pointS.getX(),
							(float) pointS.getY(), (float) pointE.getX(),
							(float) pointE.getY(), paint);

					if (mapParams.getScale() > 10.0) {
						int xpos = (int) ((pointS.getX() + pointE.getX()) / 2.0);
						int ypos = (int) (((pointS.getY() + pointE.getY()) / 2.0) - 5.0 * displayDensity);
						if (mapParams.isInViewBounds(xpos, ypos)) {

							String text = route.getName();
							Rect newRect = new Rect();
							paintTextWaypoint.getTextBounds(text, 0,
									text.length(), newRect);
							newRect.set(newRect.left + xpos, newRect.top + ypos,
									newRect.right + xpos, newRect.bottom + ypos);
							if (checkRectBounds(newRect, rectBounds)) {
								rectBounds.add(newRect);
								canvas.drawText(text, xpos, ypos,
										paintTextWaypoint);
							}
						}
					}
				}
			}
		}

		/**
		 * Needs at least two nodes. The label is anchored at the first node, and the runway is
		 * drawn as a 4 px polyline through all nodes in order. Each segment starts where the
		 * previous one ended.
		 */
		private void renderRunway(Canvas canvas, MapParams mapParams,
				boolean isShowRunwayLabels, List<Rect> rectBounds,
				RDXrunway runway) {
			List<OSMnode> nodes = runway.getNodes();
			int n = nodes.size();
			if (n > 1) {
				OSMnode node1 = runway.getNodes().get(0);
				MapPair p1 = mapParams.getMapPositionDegree(node1.getLat(), node1
						.getLon());
				if (isShowRunwayLabels) {
					String text = runway.getLabel();
					Rect newRect = new Rect();
					paintTextAirport.getTextBounds(text, 0, text.length(),
							newRect);
					newRect.set(newRect.left + (int) p1.getX(), newRect.top
							+ (int) p1.getY(), newRect.right + (int)p1.getX(),
							newRect.bottom + (int)p1.getY());
					if (checkRectBounds(newRect, rectBounds)) {
						rectBounds.add(newRect);
						canvas.drawText(text, (float) p1.getX(), (float) p1.getY(),
								paintTextAirport);
					}
				}
				for (int i = 1; i < n; i++) {
					OSMnode node2 = runway.getNodes().get(i);
					MapPair p2 = mapParams.getMapPositionDegree(node2.getLat(), node2
							.getLon());
					canvas.drawLine((float) p1.getX(), (float) p1.getY(), (float) p2
							.getX(), (float) p2.getY(), paintRunway);
					p1 = p2;
				}
			}
		}

		/**
		 * Looks up waypoints and routes by a geohash of the map centre. Waypoints are drawn before
		 * routes and share one rectangle list with them, so waypoint labels win any overlap.
		 */
		private void renderUpperAirspace(Canvas canvas, RenderArgs args,
				double displayDensity) {
			List<Rect> rectBounds = new ArrayList<Rect>();
			MapParams mapParams = args.getMapParams();
			double lat = mapParams.getCenterLat();
			double lon = mapParams.getCenterLon();
			long hash = WayPoint.getGeoHash(lat, lon);
			// Entered when either preference is on. renderWaypoints then filters each type by its
			// own preference.
			if (UserPrefs.isShowWaypoints() || UserPrefs.isShowNavaids()) {
				Collection<WayPoint> waypoints = MapDataProvider
						.findWayPoints(hash);
				renderWaypoints(canvas, displayDensity, mapParams, waypoints,
						rectBounds);
			}
			if (UserPrefs.isShowRoutes()) {
				Collection<Route> routes = MapDataProvider.findRoutes(hash);
				renderRoutes(canvas, displayDensity, mapParams, routes,
						rectBounds);
			}
		}

		/**
		 * Draws two concentric circles of 13.5 dp and 9 dp. The larger one is drawn first so the
		 * smaller one stays visible on top.
		 */
		private void renderUserPosition(Canvas canvas, MapParams mapParams,
				MapPair userPosition) {
			MapPair position = mapParams.getMapPositionDegree(userPosition
					.getX(), userPosition.getY());
			int xpos = (int) position.getX();
			int ypos = (int) position.getY();
			draw(canvas, R.drawable.circle, xpos, ypos, TARGET_DOT_SIZE_DP * 1.5);
			draw(canvas, R.drawable.circle, xpos, ypos, TARGET_DOT_SIZE_DP);
		}

		/**
		 * Shows nothing at scale 8 or below. A label is anchored 7 dp above the symbol, and the
		 * view check uses that label point. Navaid labels add the description and, when the
		 * frequency is positive, the frequency divided by 1000 to one decimal; 113900 becomes
		 * "(113.9 Mhz)". Navaid types need the navaid preference and all other types need the
		 * waypoint preference.
		 */
		private void renderWaypoints(Canvas canvas, double displayDensity,
				MapParams mapParams, Collection<WayPoint> waypoints,
				List<Rect> rectBounds) {
			if (mapParams.getScale() > 8.0) {
				for (WayPoint wp : waypoints) {
					MapPair position = mapParams.getMapPositionDegree(wp.getCoord()
							.getX(), wp.getCoord().getY());
					int xpos = (int) position.getX();
					int ypos = (int) (position.getY() - 7.0 * displayDensity);
					// The symbol is drawn at the unshifted y; only the label uses the raised ypos.
					int y = (int) position.getY();
					if (mapParams.isInViewBounds(xpos, ypos)) {
						String text = wp.getName().toUpperCase(Locale.US);
						if (wp instanceof NavigationPoint) {
							NavigationPoint np = (NavigationPoint) wp;
							text += " - " + np.getDescription();
							if (np.getFrequency() > 0.0)
								text += " ("
										+ String.format(Locale.US, "%3.1f", np
												.getFrequency() / 1000.0)
										+ " Mhz)";
						}
						switch (wp.getType()) {
						case VORDME: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.vordme, xpos, y,
										12.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case VOR: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.vor, xpos, y, 12.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case DME: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.dme, xpos, y, 12.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case VORTAC: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.vortac, xpos, y, 12.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case NDB: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.ndb, xpos, y, 24.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case NDBDME: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.ndbdme, xpos, y, 24.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						case TACAN: {
							if (UserPrefs.isShowNavaids()) {
								draw(canvas, R.drawable.tacan, xpos, y, 12.0);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}
							break;
						// Every type not listed above is drawn as a plain waypoint, with a symbol
						// 8 dp in size.
						default: {
							if (UserPrefs.isShowWaypoints()) {
								draw(canvas, R.drawable.sigpoint, xpos, y, WAYPOINT_FONT_SIZE_DP);
								renderWaypointTextLabel(canvas, mapParams,
										rectBounds, xpos, ypos, text);
							}
						}

						}
					}
				}
			}
		}

		/**
		 * Adds labels only above scale 12, so between scales 8 and 12 symbols appear without text.
		 * The collision box is the text bounds shifted to x,y.
		 */
		private void renderWaypointTextLabel(Canvas canvas,
				MapParams mapParams, List<Rect> rectBounds, int x, int y,
				String text) {
			if (mapParams.getScale() > 12.0) {
				Rect newRect = new Rect();
				paintTextWaypoint.getTextBounds(text, 0, text.length(), newRect);
				newRect.set(newRect.left + x, newRect.top + y, newRect.right
						+ x, newRect.bottom + y);
				if (checkRectBounds(newRect, rectBounds)) {
					rectBounds.add(newRect);
					canvas.drawText(text, x, y, paintTextWaypoint);
				}
			}
		}

		public DrawingThread(SurfaceHolder surfaceHolder, Context context) {
			// hold thread control info
			this.surfaceHolder = surfaceHolder;
			initPaint();
		}

		/**
		 * Keeps looping until doLoop is cleared. While the renderer is not visible, each pass
		 * draws nothing. Unlocking in finally posts the canvas even if doDraw throws, so the
		 * surface is not left locked.
		 */
		@Override
		public void run() {
			while (doLoop) {
				if (renderer.isVisible()) {
					Canvas canvas = null;
					try {
						canvas = surfaceHolder.lockCanvas(null);
						// Drawing holds the holder's lock for the whole pass.
						synchronized (surfaceHolder) {
							doDraw(canvas);
						}
					} finally {
						// do this in a finally so that if an exception is
						// thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}

	/**
	 * The first creation uses the thread built in the constructor. After surfaceDestroyed has set
	 * it to null, a new one is built, since a Thread can be started only once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		if (drawingThread == null) {
			drawingThread = new DrawingThread(holder, owner);
			drawingThread.setPriority(Thread.NORM_PRIORITY);
		}
		// Must be set before start, or run would see false and exit at once.
		drawingThread.doLoop = true;
		drawingThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG, "surfaceChanged");
	}

	/**
	 * Clears the loop flag and then waits for the thread to end, so no drawing reaches a destroyed
	 * surface. An interrupted join is retried until it completes. The null field makes the next
	 * surfaceCreated build a fresh thread.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		boolean retry = true;
		while (retry) {
			try {
				drawingThread.doLoop = false;
				drawingThread.join();
				drawingThread = null;
				Log.i(TAG, "thread joined");
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

	/**
	 * Stops any running scan first; that scan checks isStopped before publishing, so its result is
	 * discarded. The new scan gets mapParams.getClone() rather than the live object and runs at
	 * minimum priority.
	 */
	private void startCollectorThread(MapParams mapParams) {
		if (collectorThread != null && collectorThread.isStarted()) {
			collectorThread.doStop();
		}
		CollectorThread ct = new CollectorThread(mapParams.getClone());
		ct.setPriority(Thread.MIN_PRIORITY);
		ct.start();
		collectorThread = ct;
	}
	private CollectorThread collectorThread = null;

	class CollectorThread extends ResumableThread {
		private static final int MAX_COAST_SHAPES = 4132;
		private static final int MAX_COUNTRY_SHAPES = 247;
		private MapParams mapParams = null;

		@Override
		protected void doOnException(Exception e) {
		}

		public CollectorThread(MapParams mapParams) {
			this.mapParams = mapParams;
		}

		/**
		 * Publishes the shapes only if this scan was not stopped meanwhile, so a scan that has
		 * been replaced cannot overwrite a newer result. The force flag is set after the swap, so
		 * the rebuild it triggers reads the new list.
		 */
		@Override
		protected void doWork() throws Exception {
			if (mapParams != null) {
				ArrayList<PolylineShape> tempCoastShapes = getCountryShapes(mapParams);
				if (!isStopped()) {
					coastShapes = tempCoastShapes;
					isForceRenderCoastline = true;
				}
			}
			doStop();
		}

		/**
		 * Keeps only polylines whose bounding box overlaps the map bounds, taking box X as
		 * longitude and box Y as latitude. A shape is rejected only if it lies wholly east, west,
		 * north or south of the view. Reading stops early once the thread is stopped.
		 */
		private ArrayList<PolylineShape> getCoastShapes(MapParams mapParams)
				throws InvalidShapeFileException, IOException {
			MapBounds bounds = mapParams.getMapBoundsLatLon();
			ArrayList<PolylineShape> reducedShapes = new ArrayList<PolylineShape>();
			InputStream in = new BufferedInputStream(MapsBaseRenderer.owner
					.getResources().openRawResource(R.raw.ne_50m_admin_0_countries));
			ValidationPreferences prefs = new ValidationPreferences();
			prefs.setAllowUnlimitedNumberOfPointsPerShape(true);
			prefs.setForceShapeType(ShapeType.POLYLINE);
			ShapeFileReader r = new ShapeFileReader(in, prefs);
			AbstractShape s;
			int count = 0;
			while ((s = r.next()) != null) {
				count++;
				switch (s.getShapeType()) {
				case POLYLINE:
					PolylineShape aPolyline = (PolylineShape) s;
					if (!(aPolyline.getBoxMinX() > bounds.getLonMax()
							|| aPolyline.getBoxMaxX() < bounds.getLonMin()
							|| aPolyline.getBoxMinY() > bounds.getLatMax() || aPolyline
							.getBoxMaxY() < bounds.getLatMin())) {
						reducedShapes.add(aPolyline);
					}
					break;
				default:
					break;
				}
				// Integer division makes the step 4132/20=206, so progress is reported every 206
				// shapes.
				if (count % (MAX_COAST_SHAPES / 20) == 0)
					reportProgress(count * 100 / MAX_COAST_SHAPES);
				if (isStopped())
					break;
			}
			// Resets the listener to 0 once the loop ends, whether it finished or was stopped.
			reportProgress(0);
			in.close();
			return reducedShapes;
		}

		/**
		 * Uses the same overlap filter and the same early stop as getCoastShapes. Only the
		 * progress scale differs.
		 */
		private ArrayList<PolylineShape> getCountryShapes(MapParams mapParams)
				throws InvalidShapeFileException, IOException {
			MapBounds bounds = mapParams.getMapBoundsLatLon();
			ArrayList<PolylineShape> reducedShapes = new ArrayList<PolylineShape>();
			InputStream in = new BufferedInputStream(MapsBaseRenderer.owner
					.getResources().openRawResource(R.raw.ne_50m_admin_0_countries));
			ValidationPreferences prefs = new ValidationPreferences();
			prefs.setAllowUnlimitedNumberOfPointsPerShape(true);
			prefs.setForceShapeType(ShapeType.POLYLINE);
			ShapeFileReader r = new ShapeFileReader(in, prefs);
			AbstractShape s;
			int count = 0;
			while ((s = r.next()) != null) {
				count++;
				switch (s.getShapeType()) {
				case POLYLINE:
					PolylineShape aPolyline = (PolylineShape) s;
					if (!(aPolyline.getBoxMinX() > bounds.getLonMax()
							|| aPolyline.getBoxMaxX() < bounds.getLonMin()
							|| aPolyline.getBoxMinY() > bounds.getLatMax() || aPolyline
							.getBoxMaxY() < bounds.getLatMin())) {
						reducedShapes.add(aPolyline);
					}
					break;
				default:
					break;
				}
				// The step is 247/20=12, so progress is reported every 12 shapes. At shape 120 it
				// reports 120*100/247=48.
				if (count % (MAX_COUNTRY_SHAPES / 20) == 0)
					reportProgress(count * 100 / MAX_COUNTRY_SHAPES);
				if (isStopped())
					break;
			}
			reportProgress(0);
			in.close();
			return reducedShapes;
		}
	}
}
