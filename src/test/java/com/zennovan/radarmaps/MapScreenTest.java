/*
 * Runs MainActivity with native graphics, a shadow for the bitmap-backed surface view and a fixed
 * 360x640 dp screen at density 2. It then checks the map: UDP target messages, taps that select
 * targets, pan, zoom and rotate gestures, the button strip, drawing of the target layer, ruler
 * labels, and release of the UDP port on destroy. Private state is reached by reflection:
 * MainActivity's static mapTargets map, the renderer's RenderArgs, and TargetLayerView's drawing
 * thread. UDP reception and drawing run off the main thread, so idle sleeps real time as well as
 * advancing the looper, and polling loops wait up to about three seconds.
 */
package com.zennovan.radarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zennovan.base.util.udp.UDPsender;
import com.zennovan.radarbase.domain.DistanceUnitsEnum;
import com.zennovan.radarbase.domain.LevelUnitsEnum;
import com.zennovan.radarmaps.domain.MapPair;
import com.zennovan.radarmaps.domain.MapParams;
import com.zennovan.radarmaps.domain.MapTarget;
import com.zennovan.radarmaps.host.ShadowBitmapSurfaceView;
import com.zennovan.radarmaps.ui.MapRenderer;
import com.zennovan.radarmaps.ui.RenderArgs;
import com.zennovan.radarmaps.ui.view.TargetLayerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MapScreenTest {
	/**
	 * Set by start, so every test must call start before touching the map or its state.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private FrameLayout frame;

	/**
	 * Starts the map centred on 52.08/4.93, as the companion's extras do.
	 */
	private void start(Intent intent) throws Exception {
		intent.putExtra("lat", 52.08).putExtra("lon", 4.93).putExtra("alt", 0.0);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		frame = (FrameLayout) main.findViewById(R.id.main_mapframe);
		// Gives the activity 200 ms to lay out and post its first refresh before tests read
		// positions or map parameters.
		idle(200);
	}

	/**
	 * Works in 50 ms steps, sleeping real time before each looper advance so that background
	 * threads can post work for that advance to run; a time of 120 runs three steps, or 150 ms.
	 */
	private static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, MapTarget> targets() throws Exception {
		// mapTargets is static, which is why it is read with a null instance.
		Field f = MainActivity.class.getDeclaredField("mapTargets");
		f.setAccessible(true);
		return (Map<String, MapTarget>) f.get(null);
	}

	private RenderArgs args() throws Exception {
		Field f = MainActivity.class.getDeclaredField("renderer");
		f.setAccessible(true);
		return ((MapRenderer) f.get(main)).getRenderArgs();
	}

	/**
	 * Builds one JSON message carrying a single target, with callsign "CS" plus the id, speed 0
	 * and heading 90. Both times are set to now so the target is current when it arrives; the loc
	 * object is fixed at 52/5.
	 */
	private static String message(String tr, double lat, double lon, int alt, String ecat) {
		long now = System.currentTimeMillis();
		return "{\"targets\":[{\"tr\":\"" + tr + "\",\"cs\":\"CS" + tr + "\",\"lat\":" + lat + ",\"lon\":" + lon + ",\"alt\":" + alt
				+ ",\"spd\":0,\"dir\":90,\"time\":" + now + ",\"cr\":" + now + ",\"ecat\":\"" + ecat + "\"}],\"loc\":{\"lat\":52,\"lon\":5}}";
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(double x, double y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, (float) x, (float) y);
		touch(MotionEvent.ACTION_UP, (float) x, (float) y);
		idle(100);
	}

	/**
	 * Pointer ids 0 and 1 are fixed; for pointer down and up, the caller must shift the pointer
	 * index into the action.
	 */
	private void twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
		}
		long now = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Keeps the last TargetLayerView child of the frame and returns null if there is none.
	 */
	private TargetLayerView targetLayer() {
		TargetLayerView layer = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			View child = frame.getChildAt(i);
			if (child instanceof TargetLayerView) {
				layer = (TargetLayerView) child;
			}
		}
		return layer;
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed at once so that the
	 * activity can bind that port itself.
	 */
	private static int freePort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void udpMessagesReachTheMapAndAnUpdateKeepsSelectionAndLabel() throws Exception {
		int port = freePort();
		start(new Intent().putExtra("port", port));
		UDPsender sender = new UDPsender(port);
		// A non-JSON datagram is sent first, and the target in the next message must still arrive,
		// so a bad message must not stop the receiver.
		sender.send("not json");
		sender.send(message("484506", 52.10, 4.95, 12000, "LARGE"));
		for (int i = 0; i < 60 && targets().isEmpty(); i++) {
			idle(50);
		}
		MapTarget target = targets().get("484506");
		assertEquals("CS484506", target.getCallsign());
		// The renderer's arguments carry the same target data as mapTargets.
		assertEquals(52.10, args().getTargets().iterator().next().getLat(), 0);

		target.setSelected(true);
		MapPair label = target.getLabelPosition();
		sender.send(message("484506", 52.11, 4.96, 13000, "LARGE"));
		// The altitude change from 12000 to 13000 is the sign that the second message has been
		// applied.
		for (int i = 0; i < 60 && target.getAltitude() != 13000; i++) {
			idle(50);
		}
		sender.close();
		// assertSame shows that an update changes the existing MapTarget in place rather than
		// replacing it, which is why selection and label position survive.
		assertSame(target, targets().get("484506"));
		assertEquals(52.11, target.getLat(), 0);
		assertTrue(target.isSelected());
		// The same MapTarget is updated, so its label moves on from where it was, not from the target.
		assertEquals(label.getX(), target.getLabelPosition().getX(), 20.0);
	}

	@Test
	public void tapWithin40dpTogglesTheNearestTarget() throws Exception {
		start(new Intent());
		main.onUDPmessage(message("AAAAAA", 52.08, 4.93, 5000, "LARGE"));
		main.onUDPmessage(message("BBBBBB", 52.10, 4.93, 5000, "LARGE"));
		idle(200);
		MapTarget a = targets().get("AAAAAA");
		MapTarget b = targets().get("BBBBBB");
		// Tap offsets below are in pixels from A's last drawn position; at density 2, the 40 dp
		// radius is 80 px.
		MapPair pa = a.getLastMapPosition();

		// 60 px to the right is 30 dp from A, so A is the nearest target within the radius and
		// becomes selected.
		tap(pa.getX() + 60, pa.getY());
		assertTrue(a.isSelected());
		assertFalse(b.isSelected());
		// 70 px below is 35 dp away, still inside the radius, so the tap toggles A off again.
		tap(pa.getX(), pa.getY() + 70);
		assertFalse(a.isSelected());
		// The offset (90, 20) is about 92 px, or 46 dp, from A, outside the radius, and it selects
		// neither target.
		tap(pa.getX() + 90, pa.getY() + 20);
		assertFalse(a.isSelected());
		assertFalse(b.isSelected());
	}

	@Test
	public void gesturesPanZoomRotateAndStripTapsResetToggleAndCycle() throws Exception {
		start(new Intent());
		MapParams before = args().getMapParams();

		// Dragging the finger up by 100 px moves the map content up, so the centre moves south and
		// its latitude drops.
		touch(MotionEvent.ACTION_DOWN, 360, 700);
		touch(MotionEvent.ACTION_MOVE, 360, 650);
		touch(MotionEvent.ACTION_MOVE, 360, 600);
		touch(MotionEvent.ACTION_UP, 360, 600);
		idle(100);
		assertTrue(args().getMapParams().getCenterLat() < before.getCenterLat());

		touch(MotionEvent.ACTION_DOWN, 300, 600);
		// The second finger lands 100 px to the right of the first and then moves to 200 px
		// straight below it. The span doubles, giving scale times 2, and the line turns from
		// horizontal to vertical, giving a rotation of 90 degrees.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 400, 600);
		twoFingers(MotionEvent.ACTION_MOVE, 300, 600, 300, 800);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 300, 800);
		touch(MotionEvent.ACTION_UP, 300, 600);
		idle(100);
		assertEquals(before.getScale() * 2, args().getMapParams().getScale(), 1e-6);
		assertEquals(90.0, args().getMapParams().getRotation(), 1e-6);

		// The strip: 60 dp cells from x 1 dp, density 2.
		tap(60, 60);
		// Tap x 60 px is 30 dp, inside the first 60 dp cell, which resets rotation to 0; the next
		// taps at 90, 150 and 210 dp hit the second, third and fourth cells.
		assertEquals(0.0, args().getMapParams().getRotation(), 0);
		tap(180, 60);
		// The second cell recentres on the start position and turns vehicle display on; the third
		// cell turns it off again.
		assertEquals(before.getCenterLat(), args().getMapParams().getCenterLat(), 1e-9);
		assertTrue(args().isShowVehicle());
		tap(300, 60);
		assertFalse(args().isShowVehicle());
		assertEquals(7, args().getFilterValue());
		// The fourth cell cycles the filter value, here from 7 to 0 and then to
		// FILTER_GROUND_TRAFFIC.
		tap(420, 60);
		assertEquals(0, args().getFilterValue());
		tap(420, 60);
		assertEquals(RenderArgs.FILTER_GROUND_TRAFFIC, args().getFilterValue());
	}

	@Test
	public void drawnTargetLayerPutsTheTargetWhereMapParamsProjectsIt() throws Exception {
		start(new Intent());
		main.onUDPmessage(message("CCCCCC", 52.0, 4.8, 5000, "HEAVY"));
		idle(200);
		// Creating the shadow holder at the frame's size gives the drawing thread a bitmap
		// surface; the 500 ms idle lets it draw before the snapshot, and the holder is destroyed
		// afterwards.
		ShadowBitmapSurfaceView.BitmapSurfaceHolder holder = ((ShadowBitmapSurfaceView) Shadow.extract(targetLayer())).getBitmapHolder();
		holder.create(frame.getWidth(), frame.getHeight());
		idle(500);
		Bitmap frameBitmap = holder.snapshot();
		holder.destroy();

		MapPair p = args().getMapParams().getMapPositionDegree(52.0, 4.8);
		// The pixel where MapParams projects the target is fully opaque, while the pixel where
		// another longitude projects is fully transparent, so the layer draws only targets over a
		// clear background.
		assertEquals(0xff, frameBitmap.getPixel((int) p.getX(), (int) p.getY()) >>> 24);
		MapPair empty = args().getMapParams().getMapPositionDegree(52.0, 5.3);
		assertEquals(0, frameBitmap.getPixel((int) empty.getX(), (int) empty.getY()) >>> 24);
	}

	@Test
	public void rulerLabelsKeepTheFractionOfTheStep() throws Exception {
		start(new Intent());
		RenderArgs shown = args();
		MapParams p = shown.getMapParams();
		// Zoomed in 3.5 times, the ruler spans about 13 miles in steps of 2.5.
		RenderArgs zoomed = new RenderArgs(new MapParams(p.getCenterLocation(), p.getScale() * 3.5, 0, p.getWidth(), p.getHeight(), false),
				shown.getTargets(), null, false, 0, shown.getTargetStyle(), false, DistanceUnitsEnum.MILES, LevelUnitsEnum.FEET, false, false);
		final List<String> labels = new ArrayList<String>();
		// This Canvas records each drawText string instead of drawing it, so only the ruler labels
		// are compared.
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1168, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		};
		Field thread = TargetLayerView.class.getDeclaredField("drawingThread");
		thread.setAccessible(true);
		// renderRuler is private on the drawing thread's class, so it is looked up through the
		// field's type and invoked with 2.0 as its double argument.
		Method ruler = thread.getType().getDeclaredMethod("renderRuler", Canvas.class, RenderArgs.class, double.class);
		ruler.setAccessible(true);
		ruler.invoke(thread.get(targetLayer()), canvas, zoomed, 2.0);
		// Labels keep one decimal, so steps of 2.5 are not rounded to whole numbers.
		assertEquals(List.of("2.5mi", "5.0mi", "7.5mi", "10.0mi"), labels);
	}

	@Test
	public void aNewPortReplacesTheReceiverAndDestroyFreesThePortAndStopsTheRefresh() throws Exception {
		int port = freePort();
		start(new Intent().putExtra("port", port));
		// A new intent with a port makes the activity replace its receiver; the message sent
		// afterwards must still arrive on that port.
		controller.newIntent(new Intent().putExtra("port", port));
		idle(200);
		UDPsender sender = new UDPsender(port);
		sender.send(message("DDDDDD", 52.10, 4.95, 12000, "LARGE"));
		sender.close();
		for (int i = 0; i < 60 && targets().isEmpty(); i++) {
			idle(50);
		}
		assertEquals("CSDDDDDD", targets().get("DDDDDD").getCallsign());

		controller.pause().stop().destroy();
		// Binding the same port again throws, and fails the test, if the destroyed activity still
		// holds it.
		new DatagramSocket(port, InetAddress.getLocalHost()).close();
		Field handler = MainActivity.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Field refresh = MainActivity.class.getDeclaredField("mapRefreshRunnable");
		refresh.setAccessible(true);
		// No queued refresh runnable on the handler shows that destroy also stops the periodic map
		// refresh.
		assertFalse(((Handler) handler.get(main)).hasCallbacks((Runnable) refresh.get(main)));
	}
}
