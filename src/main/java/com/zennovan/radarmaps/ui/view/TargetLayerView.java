/*
 * Draws map targets, their labels, airline logos, the on-screen control icons and a distance ruler
 * onto a surface that is cleared to transparent each frame, from a dedicated drawing thread. The
 * surface callbacks own that thread: surfaceCreated starts it and surfaceDestroyed stops and joins
 * it, so a fresh thread is built for each new surface. Each pass of the thread's loop locks the
 * canvas, takes the current RenderArgs from the renderer and runs doDraw. doDraw first sets
 * MapTarget's shared user time and location, then draws the filtered targets, then the icons and
 * the ruler on top. The display density is read once from the renderer and cached for all later
 * size conversions.
 */
package com.zennovan.radarmaps.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zennovan.base.ui.renderer.BaseRenderer;
import com.zennovan.base.util.Util;
import com.zennovan.radarbase.domain.EmitterCatEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarbase.util.TargetFilter;
import com.zennovan.radarbase.util.UnitsHelper;
import com.zennovan.radarmaps.R;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.MapParams;
import com.zennovan.radarmaps.domain.MapTarget;
import com.zennovan.radarmaps.domain.TargetStyleEnum;
import com.zennovan.radarmaps.ui.MapRenderer;
import com.zennovan.radarmaps.ui.MapsBaseRenderer;
import com.zennovan.radarmaps.ui.RenderArgs;

import java.util.Date;

/**
 * The view holds no drawing state of its own beyond the cached density; all per-frame data comes
 * from the renderer, and all paints live in the drawing thread.
 */
public class TargetLayerView extends BaseLayerView implements SurfaceHolder.Callback {
    private static final String TAG = TargetLayerView.class.getSimpleName();

    private static final String UNIT_NM = "nm";
    private static final String UNIT_KM = "km";
    private static final String UNIT_MI = "mi";
    /**
     * Approximate length of one degree of latitude in each distance unit, used by the ruler to
     * turn the map's pixels-per-degree into units per pixel.
     */
    private static final double NM_PER_DEGREE = 60.0;
    private static final double KM_PER_DEGREE = 111.3204;
    private static final double MI_PER_DEGREE = 69.17146159295115;
    /**
     * Icon centres are in dp and are multiplied by the density when drawn; the four control icons
     * sit in one row, 60 dp apart, matching ICON_SIZE_DP.
     */
    private static final double COMPASS_POS_X_DP = 31.0;
    private static final double COMPASS_POS_Y_DP = 31.0;
    private static final double CENTER_ICON_X_DP = 91.0;
    private static final double CENTER_ICON_Y_DP = 31.0;
    private static final double VEHICLE_ICON_X_DP = 151.0;
    private static final double VEHICLE_ICON_Y_DP = 31.0;
    private static final double LAYER_FILTER_ICON_X_DP = 211.0;
    private static final double LAYER_FILTER_ICON_Y_DP = 31.0;
    /**
     * The ruler starts this far from the left edge and this far above the bottom edge of the map,
     * in dp.
     */
    private static final int RULER_POS_X_DP = 28;
    private static final int RULER_POS_Y_DP = 28;
    private static final int RULER_SIZE_DP = 200;
    private static final int RULER_HEIGHT_DP = 10;
    private static final double RULER_FONT_SIZE_DP = 9.0;
    private static final int ICON_SIZE_DP = 60;
    private static final double TARGET_ICON_SIZE_DP = 30.0;
    private static final double TARGET_DOT_SIZE_DP = 9.0;
    /**
     * Airline logos are shrunk until they fit inside this dp box; see renderAirlineLogo.
     */
    public static final int AIRLINE_LOGO_MAX_WIDTH_DP = 70;
    public static final int AIRLINE_LOGO_MAX_HEIGHT_DP = 35;
    private static final int LABEL_TEXT_HEIGHT = 11;
    public static final int LOGO_PAD_Y = 0;
    private static final double AIRPORT_FONT_SIZE_DP = 10.0;
    /**
     * History dots: the first sits HISTORY_INITIAL_DIST dp from the target, and each later one is
     * HISTORY_INCREMENT plus a speed term further out.
     */
    private static final double HISTORY_INCREMENT = 6.0;
    private static final int HISTORY_DOTS_NUM = 5;
    private static final double HISTORY_INITIAL_DIST = 16.5;

    public boolean isForceRenderCoastline;

    private MapRenderer renderer;
    private Activity owner;
    /**
     * Negative means not yet fetched; getDensity replaces it on first use.
     */
    private double displayDensity = -1;
    private DrawingThread drawingThread;

    /**
     * The renderer is assigned before the thread is built because DrawingThread's constructor
     * calls initObjects, which already needs getDensity and thus the renderer. The thread is only
     * created here and is started later in surfaceCreated.
     */
    public TargetLayerView(MapRenderer renderer, Activity owner) {
        super(owner);
        this.renderer = renderer;
        this.owner = owner;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        drawingThread = new DrawingThread(holder, owner);
        drawingThread.setPriority(Thread.MAX_PRIORITY);
        setFocusable(true);
    }

    /**
     * Lazily caches the renderer's density, so the renderer must be able to report it by the time
     * the first paint or frame needs it.
     */
    protected double getDensity() {
        if (displayDensity < 0) {
            displayDensity = renderer.getDisplayDensity();
            Log.i(TAG, "displayDensity is " + displayDensity);
        }
        return displayDensity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    /**
     * A Java thread can be started only once, so after surfaceDestroyed has nulled the old thread
     * a new one is built here, at normal priority rather than the constructor's maximum priority.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        if (drawingThread == null) {
            drawingThread = new DrawingThread(holder, owner);
            drawingThread.setPriority(Thread.NORM_PRIORITY);
        }
        drawingThread.doLoop = true;
        drawingThread.start();
    }

    /**
     * Clears the loop flag and waits for the thread to finish its current frame, so the method
     * does not return while the thread may still be drawing on the surface. If the join is
     * interrupted the loop simply tries again. Nulling the field makes the next surfaceCreated
     * build a new thread.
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
              // do nothing.
            }
        }
    }

    /**
     * Owns the render loop and every Paint and colour it uses; these are built once in initObjects
     * and copied where a frame needs a different size or colour.
     */
    class DrawingThread extends Thread {
        /**
         * Written by the UI thread in the surface callbacks and read by run, hence volatile.
         */
        private volatile boolean doLoop;
        private SurfaceHolder surfaceHolder;

        private int textColorNormal;
        private int textColorSelected;
        private Drawable d_dot;
        private Paint paintText;
        private Paint paintTextIsobares;
        private Paint paintTextRuler;
        private Paint paintTextAirport;
        private Paint paintRuler;
        private Paint paintLatLon;
        private Paint paintLabelLine;
        private Paint paintRunway;

        public DrawingThread(SurfaceHolder surfaceHolder, Context context) {
            this.surfaceHolder = surfaceHolder;
            initObjects();
        }

        /**
         * Returns without drawing when the surface is invalid, the canvas could not be locked, or
         * the renderer has no arguments yet. Otherwise it draws one full frame in a fixed order.
         */
        private void doDraw(Canvas canvas) {
            RenderArgs args = renderer.getRenderArgs();
            SurfaceHolder surfaceHolder = getHolder();
            if (!surfaceHolder.getSurface().isValid() || canvas == null || args == null) {
                return;
            }

            // CLEAR mode wipes every pixel to transparent regardless of the colour set, so the
            // previous frame disappears and the layers below show through.
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setARGB(255, 255, 255, 255);
            canvas.drawPaint(paint);
            // These are static setters, so the values are shared by all MapTargets and must be set
            // before any target is rendered this frame.
            MapTarget.setUserTime(new Date());
            MapTarget.setUserLocation(args.getMapParams().getCenterLocation());

            double density = getDensity();

            TargetFilter filter = new TargetFilter(args.isShowVehicle(), args.isShowGroundTraffic(),
                    args.isShowLowerAirTraffic(), args.isShowUpperAirTraffic());
            // render targets
            for (MapTarget mapTarget : args.getTargets()) {
                boolean isVisible = mapTarget.isVisible() && filter.isVisible(mapTarget.getTarget());
                if (isVisible) {
                    renderTarget(canvas, mapTarget, args);
                }
            }

            // Drawn after the targets so the icons and the ruler are never covered by them.
            renderIcons(canvas, args, density);
            renderRuler(canvas, args, density);
        }

        /**
         * Draws the bitmap as a square of size dp centred on (xc, yc); e.g. size 30 at density 2
         * with xc 100 gives a 60 px square spanning x 70 to 130.
         */
        private void draw(Canvas c, Bitmap bitmap, double xc, double yc, double size) {
            double density = getDensity();
            double w = (density * size);
            double h = (density * size);
            drawBitmap(c, bitmap, xc - w / 2.0, yc - h / 2.0, xc + w / 2.0, yc + h / 2.0);
        }

        /**
         * The cast requires the resource to resolve to a BitmapDrawable.
         */
        private void draw(Canvas c, int resource, double xc, double yc, double size) {
            Drawable d = renderer.getDrawable(resource);
            draw(c, ((BitmapDrawable) d).getBitmap(), xc, yc, size);
        }

        /**
         * Coordinates are truncated to int; a null source rect scales the whole bitmap into dest.
         */
        private void drawBitmap(Canvas canvas, Bitmap bitmap, double x1, double y1, double x2, double y2) {
            Rect dest = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
            canvas.drawBitmap(bitmap, null, dest, null);
        }

        /**
         * Non-vehicles use an icon rotated by heading plus map rotation; vehicles are drawn
         * unrotated with their icon resource.
         */
        private void drawTargetClassicStyle(Canvas canvas, MapTarget target, RenderArgs args, double density, int xc, int yc) {
            boolean isVehicle = EmitterCatEnum.VEHICLE.equals(target.getEmitterCat())
                    || EmitterCatEnum.EMERGENCY_VEHICLE.equals(target.getEmitterCat());
            int iconId = getTargetIconId(target);
            float rot = (float) target.getHeading() + (float) args.getMapParams().getRotation();
            if (!isVehicle) {
                Drawable d = MapsBaseRenderer.owner.getResources().getDrawable(iconId);
                Bitmap bmpRotated = TargetLayerView.rotateBitmap(d, rot);
                draw(canvas, bmpRotated, xc, yc, TARGET_ICON_SIZE_DP);
            } else {
                draw(canvas, iconId, xc, yc, TARGET_ICON_SIZE_DP);
            }
        }

        /**
         * The disc grows with altitude: 9 dp plus one dp per 2000, so altitude 30000 gives 9 + 15
         * = 24 dp. The fixed-size dot is drawn over it.
         */
        private void drawTargetModernStyle(Canvas canvas, MapTarget target, RenderArgs args, double density, int xc, int yc) {
            double discsize = 9 + target.getAltitude()/2000;
            draw(canvas, R.drawable.disc, xc, yc, discsize);
            draw(canvas, R.drawable.dot, xc, yc, TARGET_DOT_SIZE_DP);
            boolean isVehicle = EmitterCatEnum.VEHICLE.equals(target.getEmitterCat())
                    || EmitterCatEnum.EMERGENCY_VEHICLE.equals(target.getEmitterCat());
            int speed = target.getSpeed();
            // History dots are drawn only for non-vehicles above speed 100; renderHistoryDots
            // receives the dot size already converted to pixels.
            if (speed > 100 && !isVehicle) {
                Bitmap bmp_dot = ((BitmapDrawable) d_dot).getBitmap();
                double rotation = Math.toRadians(target.getHeading() + args.getMapParams().getRotation());
                renderHistoryDots(canvas, xc, yc, bmp_dot, TARGET_DOT_SIZE_DP * density, rotation, speed);
            }
        }

        /**
         * Runs from the constructor, so getDensity is already called here for the airport text
         * size. Ruler and label paints get their text size later, per draw, from copies.
         */
        private void initObjects() {
            paintLabelLine = new Paint();
            paintLabelLine.setAntiAlias(true);
            paintLabelLine.setARGB(255, 255, 255, 255);
            paintLabelLine.setStrokeWidth(2);

            paintRuler = new Paint();
            paintRuler.setAntiAlias(true);
            paintRuler.setARGB(255, 196, 196, 196);
            paintRuler.setStrokeWidth(2);

            paintLatLon = new Paint();
            paintLatLon.setAntiAlias(true);
            paintLatLon.setARGB(255, 128, 128, 128);
            paintLatLon.setStrokeWidth(1);

            d_dot = MapsBaseRenderer.owner.getResources().getDrawable(R.drawable.dot);

            textColorNormal = MapsBaseRenderer.owner.getResources().getColor(R.color.targetDefault);
            textColorSelected = MapsBaseRenderer.owner.getResources().getColor(R.color.targetSelected);

            Typeface tf = Typeface.createFromAsset(MapsBaseRenderer.owner.getAssets(), "fonts/menlo-regular.ttf");
            paintText = new Paint();
            paintText.setColor(textColorNormal);
            paintText.setAntiAlias(true);
            paintText.setTextAlign(Paint.Align.LEFT);
            paintText.setTypeface(tf);

            paintTextRuler = new Paint();
            paintTextRuler.setColor(0xFFFFFFFF);
            paintTextRuler.setAntiAlias(true);
            paintTextRuler.setTextAlign(Paint.Align.LEFT);

            paintTextAirport = new Paint();
            paintTextAirport.setColor(0xFFAAAAAA);
            paintTextAirport.setAntiAlias(true);
            paintTextAirport.setTextAlign(Paint.Align.LEFT);
            paintTextAirport.setTextSize((float) (AIRPORT_FONT_SIZE_DP * getDensity()));

            // Starts as a copy of paintLatLon, so it inherits its grey colour and stroke width.
            paintTextIsobares = new Paint(paintLatLon);
            paintTextIsobares.setAntiAlias(true);
            paintTextIsobares.setTextAlign(Paint.Align.LEFT);

            paintRunway = new Paint();
            paintRunway.setAntiAlias(true);
            paintRunway.setARGB(255, 196, 196, 196);
            paintRunway.setStrokeWidth(4);
        }

        private String labelText(MapTarget target, RenderArgs args) {
            // With registration labels on, the label comes from the registration and Mode S code
            // instead of the target label. Without any of them the label is empty.
            String ret = args.isShowRegistrationLabel() ? Util.bestString(target.getReg(), target.getModeScode()) : target.getTargetLabel();
            return ret != null ? ret : "";
        }

        /**
         * Vehicles get no logo. The logo is divided by the smallest whole shrink factor that fits
         * it into the max box; e.g. at density 2 the box is 140 by 70 px, and a 300 by 100 logo
         * needs factor 3, giving 100 by 33.
         */
        private void renderAirlineLogo(Canvas canvas, MapTarget target, Integer airlineKey, int logoCenterX, int logoBottomY, double density) {
            boolean isVehicle = EmitterCatEnum.EMERGENCY_VEHICLE.equals(target.getEmitterCat())
                    || EmitterCatEnum.VEHICLE.equals(target.getEmitterCat());
            if (isVehicle) {
                return;
            }
            BaseRenderer.Size size = renderer.getDrawableSize(airlineKey);
            int h = size.getHeight();
            int w = size.getWidth();
            int shrinkFactor = 1;
            while (w / shrinkFactor > AIRLINE_LOGO_MAX_WIDTH_DP * density || h / shrinkFactor > AIRLINE_LOGO_MAX_HEIGHT_DP * density) {
                ++shrinkFactor;
            }
            int zh = h / shrinkFactor;
            int zw = w / shrinkFactor;
            // The logo is centred on logoCenterX with its bottom edge at logoBottomY.
            Rect dest = new Rect(logoCenterX - zw / 2, logoBottomY - zh + LOGO_PAD_Y, zw / 2 + logoCenterX, logoBottomY + LOGO_PAD_Y);
            Drawable d = owner.getResources().getDrawable(airlineKey);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            canvas.drawBitmap(bitmap, null, dest, null);
        }

        /**
         * Draws HISTORY_DOTS_NUM dots along the offset (0, distance) rotated by the given angle,
         * each smaller and further out than the last.
         */
        private void renderHistoryDots(Canvas canvas, int xc, int yc, Bitmap dotBitmap, double initialSize, double rotation, int speed) {
            if (speed <= 0) {
                return;
            }
            // Integer division, so speeds from 100 to 199 add 1 dp of spacing, 450 adds 4, and so
            // on.
            int speedFactor = speed / 100;
            double density = getDensity();
            for (int dotIndex = 0; dotIndex < HISTORY_DOTS_NUM; ++dotIndex) {
                // Dot size falls from 10/20 to 6/20 of initialSize, i.e. from half down to 0.3 of
                // it.
                double scale_i = initialSize * (HISTORY_DOTS_NUM * 2 - dotIndex) / (HISTORY_DOTS_NUM * 4.0);
                // With speed 450 the spacing is 6 + 4 = 10 dp, so the dots sit at 16.5, 26.5,
                // 36.5, 46.5 and 56.5 dp, times density.
                double distance = (HISTORY_INITIAL_DIST + dotIndex * (HISTORY_INCREMENT + speedFactor)) * density;
                MapPair pos = MapParams.rotate(0, distance, rotation);
                double xdisp = pos.getX();
                double ydisp = pos.getY();
                drawBitmap(canvas, dotBitmap, xc + xdisp - scale_i / 2.0, yc + ydisp - scale_i / 2.0,
                        xc + xdisp + scale_i / 2.0, yc + ydisp + scale_i / 2.0);
            }
        }

        /**
         * The compass is rotated by the map rotation and drawn by hand at ICON_SIZE_DP; the other
         * icons use draw.
         */
        private void renderIcons(Canvas canvas, RenderArgs args, double density) {
            float rot = (float) args.getMapParams().getRotation();
            Drawable d = MapsBaseRenderer.owner.getResources().getDrawable(R.drawable.compass);
            Bitmap bmpRotated = TargetLayerView.rotateBitmap(d, rot);
            double x = COMPASS_POS_X_DP * density;
            double y = COMPASS_POS_Y_DP * density;
            double w = ICON_SIZE_DP * density;
            double h = ICON_SIZE_DP * density;
            drawBitmap(canvas, bmpRotated, x - w / 2.0, y - h / 2.0, x + w / 2.0, y + h / 2.0);
            draw(canvas, R.drawable.center_map, CENTER_ICON_X_DP * density, CENTER_ICON_Y_DP * density, ICON_SIZE_DP);

            if (args.isShowVehicle()) {
                draw(canvas, R.drawable.vehicle_enabled, VEHICLE_ICON_X_DP * density, VEHICLE_ICON_Y_DP * density, ICON_SIZE_DP);
            } else {
                draw(canvas, R.drawable.vehicle_disabled, VEHICLE_ICON_X_DP * density, VEHICLE_ICON_Y_DP * density, ICON_SIZE_DP);
            }

            // Filter values 0 to 7 pick a layers icon whose three digits follow the value's bits,
            // lowest bit first (1 gives 100, 4 gives 001); any other value keeps layers_000.
            int filterDrawable = R.drawable.layers_000;
            switch (args.getFilterValue()) {
                case 1:
                    filterDrawable = R.drawable.layers_100;
                    break;
                case 2:
                    filterDrawable = R.drawable.layers_010;
                    break;
                case 3:
                    filterDrawable = R.drawable.layers_110;
                    break;
                case 4:
                    filterDrawable = R.drawable.layers_001;
                    break;
                case 5:
                    filterDrawable = R.drawable.layers_101;
                    break;
                case 6:
                    filterDrawable = R.drawable.layers_011;
                    break;
                case 7:
                    filterDrawable = R.drawable.layers_111;
                    break;
                case 0:
                default:
                    break;
            }
            draw(canvas, filterDrawable, LAYER_FILTER_ICON_X_DP * density, LAYER_FILTER_ICON_Y_DP * density, ICON_SIZE_DP);
        }

        /**
         * Picks a round step length so that the ruler shows 3 to 5 labelled segments within
         * RULER_SIZE_DP. E.g. at density 2 the ruler is 400 px; at 0.05 nm per pixel that is 20
         * nm, the step starts at 10 with 2 steps, and is then halved to 5 nm with 4 steps of 100
         * px each.
         */
        private void renderRuler(Canvas canvas, RenderArgs args, double density) {
            MapPair units = args.getMapParams().getMapUnits();
            // The Y map unit is negated to get a positive pixels-per-degree value.
            double pixPerDegree = -units.getY();
            double unitPerDegree;
            double unitPerPix;
            String unitsNameStr;
            switch (args.getDistanceUnits()) {
                case KILOMETERS:
                    unitPerDegree = KM_PER_DEGREE;
                    unitPerPix = unitPerDegree / pixPerDegree;
                    unitsNameStr = UNIT_KM;
                    break;
                case MILES:
                    unitPerDegree = MI_PER_DEGREE;
                    unitPerPix = unitPerDegree / pixPerDegree;
                    unitsNameStr = UNIT_MI;
                    break;
                case NM:
                default:
                    unitPerDegree = NM_PER_DEGREE;
                    unitPerPix = unitPerDegree / pixPerDegree;
                    unitsNameStr = UNIT_NM;
            }
            double rulerLenPix = RULER_SIZE_DP * density;
            double rulerLenUnits = rulerLenPix * unitPerPix;
            // The power of ten one order below the ruler length: for 20 units, log10 is 1.3, minus
            // 1 rounds up to 1, so the step is 10.
            double stepUnits = Math.pow(10, Math.ceil(Math.log10(rulerLenUnits) - 1.0));
            int numSteps = (int) (rulerLenUnits / stepUnits);
            // The halving uses integer division, so with an odd count the doubled steps may cover
            // less than the full ruler length.
            while (numSteps > 5) {
                numSteps /= 2;
                stepUnits *= 2.0;
            }
            while (numSteps < 3) {
                numSteps *= 2;
                stepUnits /= 2.0;
            }
            // stepPix is the screen length of one step, the unit step divided by units per pixel.
            float stepPix = (float) (stepUnits / unitPerPix);

            float xs = (float) (RULER_POS_X_DP * density);
            // Measured up from the map's bottom edge, since ruler ticks point upward from ys.
            float ys = (float) (args.getMapParams().getHeight() - RULER_POS_Y_DP * density);
            double length = 0;
            for (int i = 0; i < numSteps; ++i) {
                length += stepPix;
                // Stops before drawing a segment that would run past the ruler length.
                if (length > rulerLenPix) {
                    break;
                }
                canvas.drawLine(xs + i * stepPix, ys, xs + i * stepPix, (float) (ys - RULER_HEIGHT_DP * density), paintRuler);
                canvas.drawLine(xs + (i + 1) * stepPix, ys, xs + (i + 1) * stepPix, (float) (ys - RULER_HEIGHT_DP * density), paintRuler);
                canvas.drawLine(xs + i * stepPix, ys, xs + (i + 1) * stepPix, ys, paintRuler);
                // The label marks the end of segment i, i.e. the distance covered so far.
                String text = "" + (int) ((i + 1) * stepUnits) + unitsNameStr;
                // The integer cast would drop the fraction, so fractional steps such as 0.5 or 2.5
                // are printed as floats.
                if (stepUnits != Math.floor(stepUnits)) {
                    text = "" + (float) ((i + 1) * stepUnits) + unitsNameStr;
                }
                Paint paint = new Paint(paintTextRuler);
                paint.setTextSize((float) (RULER_FONT_SIZE_DP * density));
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                int textW = bounds.right - bounds.left + 1;
                int textH = bounds.bottom - bounds.top + 1;
                // The label is centred under the tick at the end of the segment, just below the
                // baseline.
                canvas.drawText(text, xs + (i + 1) * stepPix - textW / 2, ys + 2 + textH, paint);
            }
        }

        /**
         * The leader line is drawn first so the icon covers its end at the target, and the text is
         * drawn last. Visibility is decided from the target label or selection, not from the
         * registration text labelText may show instead.
         */
        private void renderTarget(Canvas canvas, MapTarget target, RenderArgs args) {
            String label = target.getTargetLabel() == null ? "" : target.getTargetLabel();
            boolean isLabelVisible = label.length() > 0 || target.isSelected();
            MapPair pos = target.getMapPosition();
            double density = getDensity();

            int xc = (int) pos.getX();
            int yc = (int) pos.getY();
            int xl = (int) target.getLabelPosition().getX();
            int yl = (int) target.getLabelPosition().getY();
            if (isLabelVisible) {
                canvas.drawLine(xc, yc, xl, yl, paintLabelLine);
            }
            // render target icon or dot
            if (TargetStyleEnum.MODERN_STYLE.equals(args.getTargetStyle())) {
                drawTargetModernStyle(canvas, target, args, density, xc, yc);
            } else {
                drawTargetClassicStyle(canvas, target, args, density, xc, yc);
            }

            if (isLabelVisible) {
                renderTargetText(canvas, target, args, density, xc, yc, xl, yl);
            }
        }

        /**
         * A selected target shows two lines: label plus heading, then level plus speed; an
         * unselected one shows only the label. The label's compass bearing from the target decides
         * on which side of the label point the text is placed.
         */
        private void renderTargetText(Canvas canvas, MapTarget target, RenderArgs args, double density, int xc, int yc, int xl, int yl) {
            String text;
            String detailText = "";
            if (target.isSelected()) {
                String dirStr = "";
                // A negative heading leaves the heading out.
                if (target.getHeading() >= 0) {
                    dirStr = " " + target.getHeading() + "\u00B0";
                }
                String levelStr = "gnd";
                // Altitudes of zero or below show "gnd".
                if (target.getAltitude() > 0) {
                    double feet = target.getAltitude();
                    levelStr = "" + UnitsHelper.toLevelString(feet, 100, LevelUnitsEnum.FEET, args.getLevelUnits());
                }
                String speedStr = " ";
                if (target.getSpeed() > 0) {
                    // Speed is rounded down to a multiple of ten by integer division, e.g. 457
                    // shows as 450.
                    speedStr += target.getSpeed() / 10 * 10;
                }
                text = "" + labelText(target, args) + dirStr;
                detailText = "" + levelStr + speedStr;
            } else {
                text = labelText(target, args);
            }

            double xd = xl - xc;
            double yd = yl - yc;
            // Bearing with 0 straight up and 90 to the right; a label 10 px right of the target
            // gives atan2(10, 0) = 90 degrees. Adding 360 and taking the remainder keeps it in 0
            // to 360.
            double angle = (Math.toDegrees(Math.atan2(xd, -yd)) + 360.0) % 360.0;
            Paint paint = new Paint(paintText);
            paint.setTextSize((float) (LABEL_TEXT_HEIGHT * density));
            if (target.isSelected()) {
                paint.setColor(textColorSelected);
            } else {
                paint.setColor(textColorNormal);
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textW = bounds.right - bounds.left + 1;
            int textH = bounds.bottom - bounds.top + 1;

            // Default placement, for labels above the target, centres the text horizontally; a
            // selected label is raised by one text height so its second line still ends near the
            // label point.
            int ydisp;
            if (target.isSelected()) {
                ydisp = -textH - (int) density;
            } else {
                ydisp = (int) (-1.0 * density);
            }
            int xdisp = -textW / 2;

            // Label to the right: the text starts 2 dp right of the label point.
            if (45.0 <= angle && angle < 135.0) {
                if (target.isSelected()) {
                    ydisp = 0;
                } else {
                    ydisp = (int) (paint.getTextSize() / 2.0F);
                }
                xdisp = (int) (2.0 * density);
            }
            // Label below: the text hangs under the label point.
            if (135.0 <= angle && angle < 225.0) {
                ydisp = textH + 1;
                xdisp = -textW / 2;
            }
            // Label to the left: the text ends 2 dp left of the label point.
            if (225.0 <= angle && angle < 315.0) {
                if (target.isSelected()) {
                    ydisp = 0;
                } else {
                    ydisp = (int) (paint.getTextSize() / 2);
                }
                xdisp = (int) (-2.0 * density) - textW;
            }
            if (target.isSelected()) {
                canvas.drawText(text, xl + xdisp, yl + ydisp, paint);
                canvas.drawText(detailText, xl + xdisp, yl + ydisp + textH, paint);
            } else {
                canvas.drawText(text, xl + xdisp, yl + ydisp, paint);
            }

            // The logo is centred over the first line of text and sits one text height above its
            // baseline.
            if (args.isShowAirlineLogos()) {
                // render airline logo
                Integer airlineKey = BaseRenderer.getAirlineKey(target.getAirlineIcao());
                if (airlineKey != null) {
                    int logoCenterX = xl + xdisp + textW / 2;
                    int logoBottomY = yl + ydisp - textH;
                    renderAirlineLogo(canvas, target, airlineKey, logoCenterX, logoBottomY, density);
                }
            }
        }

        /**
         * Each pass draws one frame while doLoop stays true; when the renderer is not visible the
         * pass skips drawing. The canvas is unlocked and posted in finally, so it is released even
         * if doDraw throws, and only when lockCanvas actually returned one.
         */
        @Override
        public void run() {
            while (doLoop) {
                if (renderer.isVisible()) {
                    Canvas c = null;
                    try {
                        c = surfaceHolder.lockCanvas(null);
                        synchronized (surfaceHolder) {
                            doDraw(c);
                        }
                    } finally {
                        if (c != null) {
                            surfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                }
            }
        }

    }
}
