/*
 * Stands in for the system around the wallpaper: it builds the service with Robolectric, binds to
 * it and calls attach on its IWallpaperService, which hands back the engine through attachEngine.
 * Touches and destruction go through that binder engine, while visibility changes and the frame
 * records go straight to the SquareEngine that the service holds. Time passes only when the paused
 * main looper is idled, so nothing runs until a test calls run or one of the idling methods. The
 * renderer, animator and squares are reached by reflection, by their field names. The static
 * non-final fields of the wallpaper classes are captured when this class loads, and resetStatics
 * writes those values back.
 */
package sk.quarerex.squareslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLCall;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the wallpaper: creates the service, attaches its engine through the
 * service's binder, and hands it visibility, touches and the passing of time.
 */
class WallpaperHost {
	/**
	 * Captured when WallpaperHost is first loaded, which happens in the first setUp's call to
	 * resetStatics, before any test has changed a value.
	 */
	private static final Map<Field, Object> STATIC_DEFAULTS = snapshot(Settings.class, Square.class,
			ColoredSquare.class, TexturedSquare.class, SquareRenderer.class, SquaresWallpaperService.class);

	final SquaresWallpaperService service;
	final SquaresWallpaperService.SquareEngine engine;
	/**
	 * The engine as the system sees it, set by the attachEngine callback during construction.
	 */
	private IWallpaperEngine binderEngine;

	/** The settings and wallpaper state are static, so each run starts from the defaults. */
	static void resetStatics() throws IllegalAccessException {
		// Only static non-final fields are in the map, and each gets back the value captured at
		// load.
		for (Map.Entry<Field, Object> e : STATIC_DEFAULTS.entrySet())
			e.getKey().set(null, e.getValue());
	}

	WallpaperHost(int desiredWidth) throws Exception {
		service = Robolectric.buildService(SquaresWallpaperService.class).create().get();
		// The desired height is the display's height; the desired width comes from the caller, so
		// a width wider than the screen lets launcher offsets scroll.
		int height = service.getResources().getDisplayMetrics().heightPixels;
		// onBind with the wallpaper service action returns the service's binder, and asInterface
		// gives its IWallpaperService.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new IWallpaperConnection.Stub() {
					public void attachEngine(IWallpaperEngine engine, int displayId) {
						binderEngine = engine;
					}
					public void engineShown(IWallpaperEngine engine) {}
					public ParcelFileDescriptor setWallpaper(String name) { return null; }
					public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {}
					public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {}
				}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, desiredWidth, height,
						new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// The engine is created by work posted to the main looper, so idling runs it before the
		// engine field is read.
		idle();
		// The SquareEngine that the service keeps in its field named engine.
		engine = ReflectionHelpers.getField(service, "engine");
	}

	/** As the system does when the home screen shows or hides the wallpaper. */
	void setVisible(boolean visible) {
		// Sent to the engine directly, then idled so the work it posts has run.
		engine.onVisibilityChanged(visible);
		idle();
	}

	/** Lets the given time pass: frames and timers run. */
	void run(long ms) {
		// idleFor moves the looper's clock forward by ms and runs every task due within that span,
		// frames and timers alike.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void touch(int action, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Delivered through the binder engine, as the system delivers touches, then idled so the
		// engine has handled the event.
		binderEngine.dispatchPointer(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	void destroy() throws Exception {
		// Destroying through the binder takes the same path as the system tearing the wallpaper
		// down.
		binderEngine.destroy();
		idle();
	}

	List<GLCall> frame() {
		// The GL calls recorded for the latest frame the engine drew.
		return engine.getLastFrame();
	}

	/**
	 * The latest frame's calls with the given name, in drawing order.
	 */
	List<GLCall> calls(String name) {
		List<GLCall> found = new ArrayList<GLCall>();
		for (GLCall call : frame())
			if (call.name.equals(name))
				found.add(call);
		return found;
	}

	SquareRenderer renderer() {
		return ReflectionHelpers.getField(engine, "renderer");
	}

	Animator animator() {
		return ReflectionHelpers.getField(renderer(), "animator");
	}

	Square[] squares() {
		return ReflectionHelpers.getField(animator(), "squares");
	}

	static void idle() {
		// Runs every task that is due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<Field, Object> snapshot(Class<?>... classes) {
		Map<Field, Object> values = new HashMap<Field, Object>();
		try {
			for (Class<?> c : classes)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						// setAccessible is needed because the fields are private.
						f.setAccessible(true);
						values.put(f, f.get(null));
					}
		} catch (IllegalAccessException e) {
			// Unchecked, so the static initialiser needs no throws clause.
			throw new IllegalStateException(e);
		}
		return values;
	}
}
