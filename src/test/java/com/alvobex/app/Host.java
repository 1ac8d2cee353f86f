package com.alvobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.alvobex.base.BaseSurfaceView;
import com.pay.platform.EGamePlatformPay;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The host's part of a phone, for the start command and the tests: it runs MainActivity, gives
 * each SurfaceView that becomes the content view a canvas over the screen and calls its
 * surfaceCreated/surfaceDestroyed, runs the main looper in real time, and delivers taps and keys
 * to the top window.
 */
public class Host implements SurfaceHolder {
	public MainActivity activity;
	private final ActivityController<MainActivity> controller;
	private final Bitmap surface;
	private final ReentrantLock surfaceLock = new ReentrantLock();
	private View shownView = null;
	/** Set when the shown view was detached and attached again (setContentView of the same view). */
	private boolean reattached = false;
	private long clock;

	public Host() {
		// media clips are placeholders: the shadow player only needs to know their length (an hour,
		// so a looping clip never wraps round within a run)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// free storage for the app's files, on a phone whose system partition is full
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100000, 0, 0);
		// a new process: no game scene and an unpaid billing service
		MainActivity.m_Game = null;
		EGamePlatformPay.setPaid(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The surface is the size of the game screen, and every canvas handed out draws into it.
		surface = Bitmap.createBitmap(MainActivity.W(), MainActivity.H(), Bitmap.Config.ARGB_8888);
		// The clock starts at construction, so the first run(0) idles the looper by about zero.
		clock = System.currentTimeMillis();
		run(0);
	}

	/** Runs the main looper in real time for ms milliseconds. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			long now = System.currentTimeMillis();
			// The looper is advanced by the real time elapsed since the last pass, so posted
			// timers fire in step with the wall clock. Math.max keeps a clock that went back from
			// giving a negative duration.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
			clock = now;
			// This runs after idling, because handlers just run may have swapped the content view.
			followContentView();
			// run(0) makes exactly one pass and never sleeps.
			if (now < end) {
				sleep(10);
			}
		} while (System.currentTimeMillis() < end);
	}

	private void followContentView() {
		View current = activity.m_CurrentView;
		// Setting the same view again detaches and reattaches it. That needs a fresh
		// surfaceCreated, as on a phone.
		if (current == shownView && !reattached) {
			return;
		}
		reattached = false;
		// The old view gets surfaceDestroyed before the switch, so its loop stops drawing into the
		// shared bitmap.
		destroySurface();
		shownView = current;
		if (current instanceof BaseSurfaceView) {
			// The listener compares against shownView, so only the view shown now can raise the
			// flag. Listeners left on earlier views do nothing.
			current.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					reattached = view == shownView;
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
				}
			});
			createSurface();
		}
	}

	private void createSurface() {
		if (shownView instanceof BaseSurfaceView) {
			((BaseSurfaceView) shownView).m_sfh = this;
			((BaseSurfaceView) shownView).surfaceCreated(this);
		}
	}

	private void destroySurface() {
		if (shownView instanceof BaseSurfaceView) {
			((BaseSurfaceView) shownView).surfaceDestroyed(this);
		}
	}

	/** The home key: the app is paused and stopped, its window hidden and its surface destroyed. */
	public void leave() {
		controller.pause().stop();
		// The surface goes away after stop, in the order a phone hides the window.
		destroySurface();
		run(0);
	}

	/** Back to the app: restarted and resumed, then its window shows and its surface is created. */
	public void comeBack() {
		controller.restart().start().resume();
		run(0);
		// The surface is created only after resume has run, as a window shows after the activity
		// resumes.
		createSurface();
		run(0);
	}

	/** A configuration change: the activity saves its state, is destroyed and created anew. */
	public void recreate() {
		destroySurface();
		controller.recreate();
		activity = controller.get();
		// Clearing shownView makes the next pass treat the new activity's view as new and create
		// its surface.
		shownView = null;
		run(0);
	}

	public void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t, and the up is stamped 50 ms later.
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(50);
		touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(50);
	}

	private void touch(MotionEvent event) {
		Dialog dialog = topDialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			Rect at = dialogBounds(decor);
			// Dialogs are centred, so screen coordinates are shifted into the decor view's own.
			event.offsetLocation(-at.left, -at.top);
			decor.dispatchTouchEvent(event);
		} else {
			activity.dispatchTouchEvent(event);
		}
	}

	public void key(int keyCode) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, keyCode);
			Dialog dialog = topDialog();
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				activity.dispatchKeyEvent(event);
			}
			// Each of down and up is followed by 50 ms, so a key takes 100 ms.
			run(50);
		}
	}

	public Dialog topDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is seen. Once it is dismissed, this gives null even if an
		// older one shows.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private Rect dialogBounds(View decor) {
		int w = MainActivity.W(), h = MainActivity.H();
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		// Centred: a screen 799 wide with a decor 400 wide gives left 199.
		int left = (w - decor.getMeasuredWidth()) / 2, top = (h - decor.getMeasuredHeight()) / 2;
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		return new Rect(left, top, left + decor.getMeasuredWidth(), top + decor.getMeasuredHeight());
	}

	/** What the screen shows: the surface for a SurfaceView, else the drawn window, and a dialog on top. */
	public Bitmap screen() {
		Bitmap shot = Bitmap.createBitmap(MainActivity.W(), MainActivity.H(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		if (shownView instanceof BaseSurfaceView) {
			// The lock makes this wait while the loop holds a canvas, so a half-drawn frame is
			// never copied.
			surfaceLock.lock();
			try {
				canvas.drawBitmap(surface, 0, 0, null);
			} finally {
				surfaceLock.unlock();
			}
		} else {
			activity.getWindow().getDecorView().draw(canvas);
		}
		Dialog dialog = topDialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			Rect at = dialogBounds(decor);
			canvas.translate(at.left, at.top);
			decor.draw(canvas);
		}
		return shot;
	}

	public void saveScreen(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Leaves the app: pause, stop and destroy, which stop its loops and timers. */
	public void stop() {
		controller.pause().stop().destroy();
		run(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored instead of being swallowed.
			Thread.currentThread().interrupt();
		}
	}

	// SurfaceHolder: a canvas over the screen bitmap, locked while the app's loop draws.
	@Override
	public Canvas lockCanvas() {
		// The lock is held until unlockCanvasAndPost, so each frame reaches the bitmap whole.
		surfaceLock.lock();
		return new Canvas(surface);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		surfaceLock.unlock();
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, surface.getWidth(), surface.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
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
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
