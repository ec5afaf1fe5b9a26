package com.zennovan.radarmaps.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for a SurfaceView: its holder gives a valid surface whose canvas draws
 * into a bitmap, and tells its callbacks when the surface is created and destroyed.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
	private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public BitmapSurfaceHolder getBitmapHolder() {
		return holder;
	}

	public static class BitmapSurfaceHolder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<Callback>();
		private final ReentrantLock lock = new ReentrantLock();
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return bitmap != null;
			}
		};
		private volatile Bitmap bitmap;
		private int format;

		/**
		 * Gives the surface a bitmap of the size and calls surfaceCreated and surfaceChanged.
		 */
		public void create(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, format, width, height);
			}
		}

		/**
		 * Calls surfaceDestroyed, which ends the drawing thread, then drops the bitmap.
		 */
		public void destroy() {
			for (Callback c : new ArrayList<Callback>(callbacks)) {
				c.surfaceDestroyed(this);
			}
			bitmap = null;
		}

		/**
		 * A copy of the last posted frame.
		 */
		public Bitmap snapshot() {
			lock.lock();
			try {
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
			this.format = format;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (bitmap == null) {
				return null;
			}
			lock.lock();
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}

		@Override
		public Rect getSurfaceFrame() {
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return surface;
		}
	}
}
