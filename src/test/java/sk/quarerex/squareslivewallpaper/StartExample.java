package sk.quarerex.squareslivewallpaper;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (see README): does the host's part and no more. On a phone-sized screen it creates the
 * wallpaper service, attaches its engine through the service's binder as the system does, shows it,
 * lets frames and timers run, touches it and prints what the wallpaper drew; then it opens the
 * settings screen and prints its preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		WallpaperHost.resetStatics();
		int width = 1080, height = 1920;
		WallpaperHost wallpaper = new WallpaperHost(2 * width);
		wallpaper.setVisible(true);
		wallpaper.run(3000);
		System.out.println("Wallpaper " + width + "x" + height + ": " + wallpaper.squares().length
				+ " squares, " + wallpaper.calls("glDrawArrays").size() + " faces drawn in the latest frame, "
				+ moving(wallpaper) + " squares in motion, render mode " + wallpaper.engine.getRenderMode());
		wallpaper.touch(MotionEvent.ACTION_DOWN, 100, 900);
		wallpaper.touch(MotionEvent.ACTION_MOVE, 900, 1000);
		wallpaper.touch(MotionEvent.ACTION_UP, 900, 1000);
		wallpaper.run(100);
		System.out.println("0.1 s after a swipe across the screen: " + moving(wallpaper) + " squares in motion, "
				+ wallpaper.calls("glDrawArrays").size() + " faces drawn");
		wallpaper.run(3000);
		int switched = 0;
		for (Square square : wallpaper.squares())
			if (square.side == 1)
				switched++;
		System.out.println("3 s later: " + switched + " squares on the other side, " + moving(wallpaper) + " in motion");
		wallpaper.destroy();

		PreferenceScreen screen = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get()
				.getPreferenceScreen();
		System.out.println("Settings screen, " + screen.getPreferenceCount() + " preferences:");
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference p = screen.getPreference(i);
			System.out.println("  " + p.getKey() + " \"" + p.getTitle() + "\" "
					+ (p.isEnabled() ? "enabled" : "disabled")
					+ (p.getSummary() == null ? "" : ", summary \"" + p.getSummary() + "\""));
		}
	}

	private static int moving(WallpaperHost wallpaper) {
		int moving = 0;
		for (Square square : wallpaper.squares())
			if (square.rotation != square.side * 180 || square.isBigRotating())
				moving++;
		return moving;
	}
}
