/*
 * Tests the wallpaper end to end through WallpaperHost. Each test stores preferences, starts and
 * shows the wallpaper, then feeds it touches, launcher offsets, surface changes and time. It then
 * inspects the Settings statics, each square's side and rotation, and the GL calls recorded for
 * the latest frame. Colours are read back from the byte buffers given to glColorPointer, and
 * textures from the call just before each glDrawArrays. start turns the random flips and rotations
 * off unless a test asks for them, so squares move only because of what the test does.
 */
package sk.quarerex.squareslivewallpaper;

import static android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY;
import static android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService.GLCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The wallpaper's jobs, run as Android runs them (see WallpaperHost) on Robolectric's default
 * 320x470 screen: 9 squares of 35 px across and 14 rows, stored column by column with row 0 at the
 * bottom, so column c, row r is square c * 14 + r.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
	/**
	 * Rows per column on the 320x470 screen; SQUARES is the 126 squares of the 9 columns.
	 */
	private static final int ROWS = 14;
	private static final int SQUARES = 9 * ROWS;

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		WallpaperHost.resetStatics();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores the given preferences (random animations off unless given), then starts and shows the wallpaper. */
	private WallpaperHost start(Object... keysAndValues) throws Exception {
		// Random animations are switched off first, so that a test's own pairs can turn them back
		// on.
		prefs.edit().putBoolean("random_rotations", false).putBoolean("random_square", false).commit();
		put(keysAndValues);
		// A desired width of 640 on a 320 px screen lets the launcher offsets scroll across pages.
		WallpaperHost host = new WallpaperHost(640);
		host.setVisible(true);
		return host;
	}

	private void put(Object... keysAndValues) {
		SharedPreferences.Editor edit = prefs.edit();
		// Arguments come in key and value pairs: a Boolean is stored as a boolean, and anything
		// else must be a String.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Boolean)
				edit.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
			else
				edit.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
		}
		edit.commit();
	}

	@Test
	public void startReadsStoredPreferencesWithinTheFreeLimits() throws Exception {
		// Values beyond the free limits are stored on purpose; the asserts show what Settings
		// holds after start reads them.
		WallpaperHost host = start("squares_horizontal", "6", "square_rotation_speed", "50", "transition_speed", "450",
				"palette_number", "3", "rotate_x_y_after", "750", "rotate_z_after", "750", "touch_feedback", false);

		assertEquals(6, Settings.SQUARES_HORIZONTAL);
		assertEquals("locked in the free version", 25, Settings.SQUARE_ROTATION_SPEED);
		assertEquals("not in the list", 400, Settings.MILISECONDS_OF_ANIMATION);
		assertEquals("locked palette", 2, Settings.PALETTE);
		assertEquals(750, Settings.ROTATE_SQUARE_AROUND_X_Y_AFTER_MS);
		assertEquals("same list, locked for Z", 1200, Settings.ROTATE_SQUARE_AROUND_Z_AFTER_MS);
		assertFalse(Settings.TOUCH_FEEDBACK);
		// 6 squares of 53 px across 320 px, ceil(470 / 53) = 9 rows
		assertEquals(6 * 9, host.calls("glDrawArrays").size());
	}

	@Test
	public void colourModeDrawsTheGridInShadedPaletteColours() throws Exception {
		// The background channels 10, 20 and 30 come back divided by 255 as glClearColor's
		// arguments.
		int background = Color.rgb(10, 20, 30);
		WallpaperHost host = start("palette_number", "6", "color_mode", "1", "bg_color", Integer.toString(background),
				"space", "10");

		// the first frame carries the surface set-up: the clear colour comes last, from bg_color
		List<GLCall> clears = host.calls("glClearColor");
		assertEquals(Arrays.asList(10 / 255f, 20 / 255f, 30 / 255f, 1f), Arrays.asList(clears.get(clears.size() - 1).args));
		// One glDrawArrays per square: each square is drawn once.
		assertEquals(SQUARES, host.calls("glDrawArrays").size());
		// a 10 percent gap: the corner (1, 1) of each square is drawn at 0.9
		assertEquals(0.9f, ((FloatBuffer) host.calls("glVertexPointer").get(0).args[3]).get(0), 1e-6f);
		List<Integer> palette = Arrays.asList(ColorPalettes.palettes[6]);
		// Each square passes its own colour buffer, four bytes per vertex.
		for (GLCall call : host.calls("glColorPointer")) {
			ByteBuffer colours = (ByteBuffer) call.args[3];
			// Vertex 1 keeps the palette colour, and vertex 0 is the shaded corner.
			int colour = vertexColour(colours, 1);
			assertTrue(palette.contains(colour));
			// colour mode 1 at the default strength halves the first corner
			assertEquals(Color.rgb(Color.red(colour) / 2, Color.green(colour) / 2, Color.blue(colour) / 2),
					vertexColour(colours, 0));
		}
	}

	@Test
	public void ownColoursReplaceThePalette() throws Exception {
		List<Integer> own = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN);
		put("own_color_1", "" + own.get(0), "own_color_2", "" + own.get(1), "own_color_3", "" + own.get(2),
				"own_color_4", "" + own.get(3), "own_color_5", "" + own.get(4));
		// With use_own_theme on, the five stored own colours stand in for the palette.
		WallpaperHost host = start("use_own_theme", true, "color_mode", "0");

		assertEquals(SQUARES, host.calls("glColorPointer").size());
		for (GLCall call : host.calls("glColorPointer"))
			assertTrue(own.contains(vertexColour((ByteBuffer) call.args[3], 0)));
	}

	@Test
	public void pictureModeTexturesTheSquaresAndMovesToTheNextPictureOnASideSwitch() throws Exception {
		File walls = new File(RuntimeEnvironment.getApplication().getFilesDir(), "walls");
		walls.mkdir();
		// Two pictures, each with its landscape file, as the settings screen saves them.
		for (String name : new String[] { "wall0", "wall0_land", "wall1", "wall1_land" }) {
			FileOutputStream out = new FileOutputStream(new File(walls, name));
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		WallpaperHost host = start("use_images", true, "touch_feedback", false);

		// One texture is generated per picture.
		assertEquals(2, host.calls("glGenTextures").size());
		// the picture is split across the columns: the first ends at 1/9, the last at the right edge
		assertEquals(1 / 9f, ((TexturedSquare) host.squares()[0]).mTextureBuffer.get(0), 1e-6f);
		assertEquals(1f, ((TexturedSquare) host.squares()[SQUARES - 1]).mTextureBuffer.get(0), 1e-6f);
		// Cloned so the names are kept for comparison even if the textures array is replaced
		// later.
		int[] textures = TexturedSquare.textures.clone();
		assertEquals(SQUARES, host.calls("glDrawArrays").size());
		assertBound(host, textures[0]);

		// A swipe from 300 to 20 switches the side, after which the faces are drawn with the
		// second picture's texture.
		swipe(host, 300, 20);
		host.run(2000);
		assertBound(host, textures[1]);
		host.setVisible(false);
		// Hiding stores cp, which reads 1 after the switch to the second picture.
		assertEquals(1, prefs.getInt("cp", -1));

		// with the pictures removed, the generated default picture is used
		for (File file : walls.listFiles())
			file.delete();
		// ntr still says one picture though the files are gone, so showing the wallpaper falls
		// back to the generated picture with a single texture.
		prefs.edit().putInt("ntr", 1).commit();
		host.setVisible(true);
		assertEquals(1, host.calls("glGenTextures").size());
		assertEquals(1, TexturedSquare.textures.length);
		assertEquals(SQUARES, host.calls("glDrawArrays").size());
	}

	@Test
	public void touchFlipsTheSquareUnderTheFingerAndMovingFlipsThoseAlongThePath() throws Exception {
		// launcher transitions on: the finger then drives no transition, only the touch feedback
		WallpaperHost host = start("launcher_transitions", true);
		// A wallpaper window with FLAG_NOT_TOUCHABLE would receive no touches at all.
		int windowFlags = ReflectionHelpers.getField(host.engine, "mWindowFlags");
		assertEquals("touches reach the engine", 0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// y counts from the top while rows count from the bottom, so (17, 17) is column 0, row 13,
		// square 13.
		host.touch(MotionEvent.ACTION_DOWN, 17, 17);
		assertEquals(Arrays.asList(13), onSide(host, 1)); // column 0, top row
		// Dragging along the top row turns the top square of every column.
		host.touch(MotionEvent.ACTION_MOVE, 300, 17);
		List<Integer> topRow = new ArrayList<Integer>();
		for (int column = 0; column < 9; column++)
			topRow.add(column * ROWS + 13);
		assertEquals(topRow, onSide(host, 1));
		// a steep stroke whose line meets the column boundary below the grid turns no other square
		host.touch(MotionEvent.ACTION_DOWN, 36, 460);
		host.touch(MotionEvent.ACTION_MOVE, 39, 20);
		// Square 0, the bottom of column 0, is turned by the new down at (36, 460).
		topRow.add(0, 0);
		assertEquals(topRow, onSide(host, 1));

		// touch_feedback is stored off while the wallpaper runs, and a drag across the bottom row
		// then turns no square.
		put("touch_feedback", false);
		host.touch(MotionEvent.ACTION_DOWN, 17, 450);
		host.touch(MotionEvent.ACTION_MOVE, 300, 450);
		assertEquals(topRow, onSide(host, 1));
	}

	@Test
	public void longOrFastSwipeSwitchesSideAndShortOneTurnsBack() throws Exception {
		WallpaperHost host = start("touch_feedback", false, "water", false);

		// a short slow drag: the squares follow the finger, then turn back
		host.touch(MotionEvent.ACTION_DOWN, 200, 200);
		host.touch(MotionEvent.ACTION_MOVE, 150, 200);
		host.run(200);
		// During the drag some squares already show side 1, before the finger lifts.
		assertFalse(onSide(host, 1).isEmpty());
		host.touch(MotionEvent.ACTION_UP, 150, 200);
		host.run(2000);
		assertAllAtRest(host, 0);

		// three columns out, two back in one step, then back to the start: every column turns back
		host.touch(MotionEvent.ACTION_DOWN, 200, 200);
		host.touch(MotionEvent.ACTION_MOVE, 85, 200);
		host.run(500);
		host.touch(MotionEvent.ACTION_MOVE, 155, 200);
		host.touch(MotionEvent.ACTION_MOVE, 200, 200);
		host.run(500);
		// Before the finger lifts, no square is left on side 1.
		assertTrue(onSide(host, 1).isEmpty());
		host.touch(MotionEvent.ACTION_UP, 200, 200);
		host.run(2000);

		swipe(host, 300, 20);
		host.run(100);
		int switched = onSide(host, 1).size();
		// After 0.1 s only part of the squares have switched.
		assertTrue("the wave runs column by column: " + switched, switched > 0 && switched < SQUARES);
		host.run(2000);
		assertAllAtRest(host, 1);

		// 50 px with no time between down and up: fast enough to switch back
		swipe(host, 200, 150);
		host.run(2000);
		assertAllAtRest(host, 0);
	}

	@Test
	public void tapSendsRippleRingsOutFromTheTappedSquare() throws Exception {
		WallpaperHost host = start("touch_feedback", false);
		// The centre is column 4, row 6, and the ring is its left, right, lower and upper
		// neighbours.
		int centre = 4 * ROWS + 6;
		int[] ring = { 3 * ROWS + 6, 5 * ROWS + 6, 4 * ROWS + 5, 4 * ROWS + 7 };

		// A down and an up at the same point with no move is a tap on the centre square.
		host.touch(MotionEvent.ACTION_DOWN, 160, 235);
		host.touch(MotionEvent.ACTION_UP, 160, 235);
		// After 120 ms only the centre turns, and after 240 ms its four neighbours turn too.
		host.run(120);
		assertTrue(moving(host, centre));
		for (int square : ring)
			assertFalse(moving(host, square));
		host.run(120);
		for (int square : ring)
			assertTrue(moving(host, square));

		host.run(3000);
		assertAllAtRest(host, 0);
	}

	@Test
	public void launcherOffsetsDriveTheTransitionAndSwitchSideOnTheNextPage() throws Exception {
		WallpaperHost host = start("launcher_transitions", true, "touch_feedback", false);
		// desired width 640 on a 320 px screen, 5 pages: 80 px a page
		host.engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
		// Half a page: offset 0.125 with 40 px scrolled.
		host.engine.onOffsetsChanged(0.125f, 0, 0.25f, 0, -40, 0);
		host.run(300);
		int halfway = onSide(host, 1).size();
		assertTrue("half a page turns part of the squares: " + halfway, halfway > 0 && halfway < SQUARES);

		// A whole page on, so every square ends on side 1.
		host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -80, 0);
		host.run(2000);
		assertAllAtRest(host, 1);

		// turned to landscape (a new grid on side 0): a page is now (640 - 470) / 4 = 42 px
		host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 470, 320);
		host.run(100);
		// Page 2 in landscape: offset 0.5 and 2 * 42 = 84 px.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -84, 0);
		host.run(2000);
		assertAllAtRest(host, 1);
	}

	@Test
	public void randomFlipsAndPairRotationsRunWhileVisibleAndStopWhenHidden() throws Exception {
		WallpaperHost host = start("random_rotations", true, "random_square", true);
		boolean flipped = false, aroundXY = false, aroundZ = false;
		// Up to 100 steps of 100 ms, stopping once a flip, an X/Y pair rotation and a Z pair
		// rotation have each been seen.
		for (int i = 0; i < 100 && !(flipped && aroundXY && aroundZ); i++) {
			host.run(100);
			for (Square square : host.squares()) {
				flipped |= square.rotation != square.side * 180;
				aroundXY |= square.isBigRotating() && !square.aroundZ;
				aroundZ |= square.isBigRotating() && square.aroundZ;
			}
		}
		assertTrue(flipped && aroundXY && aroundZ);

		host.setVisible(false);
		// The squares are put back at rest by hand, so any motion after 10 s hidden would be new.
		for (Square square : host.squares()) {
			square.rotation = square.side * 180;
			square.phi = 0;
		}
		host.run(10000);
		for (Square square : host.squares())
			assertFalse(square.rotation != square.side * 180 || square.isBigRotating());
	}

	@Test
	public void preferencesChangedWhileRunningTakeEffect() throws Exception {
		WallpaperHost host = start("palette_number", "0", "color_mode", "0");
		assertTrue(Arrays.asList(ColorPalettes.palettes[0]).contains(vertexColour(host, 0)));

		// the settings screen hides the wallpaper while it changes a preference
		host.setVisible(false);
		put("palette_number", "7");
		host.setVisible(true);
		List<Integer> palette = Arrays.asList(ColorPalettes.palettes[7]);
		for (GLCall call : host.calls("glColorPointer"))
			assertTrue(palette.contains(vertexColour((ByteBuffer) call.args[3], 0)));

		host.setVisible(false);
		put("use_images", true);
		host.setVisible(true);
		// use_images turns the squares into TexturedSquare, each giving texture coordinates.
		assertTrue(host.squares()[0] instanceof TexturedSquare);
		assertEquals(SQUARES, host.calls("glTexCoordPointer").size());
	}

	@Test
	public void renderingIsContinuousOnlyWhileSomethingMovesAndLimitFpsCapsTheFrameTime() throws Exception {
		WallpaperHost host = start();
		// At rest the engine draws only on request; a touch switches it to continuous drawing, and
		// 2 s later it is back on request.
		assertEquals(RENDERMODE_WHEN_DIRTY, host.engine.getRenderMode());
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(RENDERMODE_CONTINUOUSLY, host.engine.getRenderMode());
		host.run(2000);
		assertEquals(RENDERMODE_WHEN_DIRTY, host.engine.getRenderMode());

		put("limit_fps", true, "fps", "100");
		host.touch(MotionEvent.ACTION_DOWN, 100, 300);
		// each 16 ms frame now sleeps until 100 ms have passed since the previous one
		Instant before = Instant.now();
		host.run(160);
		// 160 ms of looper time at 16 ms a frame gives about 10 frames, so at least 8 of them each
		// sleeping 100 - 16 = 84 ms makes at least 672 ms of real time.
		assertTrue(Duration.between(before, Instant.now()).toMillis() >= 8 * (100 - 16));
	}

	private static void swipe(WallpaperHost host, float fromX, float toX) throws Exception {
		// Down, a move to the midpoint, a move to the end and up, all at y = 200 and with no
		// looper time passing between them.
		host.touch(MotionEvent.ACTION_DOWN, fromX, 200);
		host.touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
		host.touch(MotionEvent.ACTION_MOVE, toX, 200);
		host.touch(MotionEvent.ACTION_UP, toX, 200);
	}

	private static List<Integer> onSide(WallpaperHost host, int side) {
		List<Integer> found = new ArrayList<Integer>();
		Square[] squares = host.squares();
		for (int i = 0; i < squares.length; i++)
			if (squares[i].side == side)
				found.add(i);
		return found;
	}

	private static boolean moving(WallpaperHost host, int square) {
		Square s = host.squares()[square];
		// At rest a square's rotation is side * 180, so any other value means it is turning.
		return s.rotation != s.side * 180;
	}

	private static void assertAllAtRest(WallpaperHost host, int side) {
		for (Square square : host.squares()) {
			assertEquals(side, square.side);
			assertEquals(side * 180f, square.rotation, 0f);
		}
	}

	/** Checks the texture that each face of the latest frame was drawn with. */
	private static void assertBound(WallpaperHost host, int texture) {
		List<GLCall> frame = host.frame();
		// The call just before each draw is taken as the bind, whose second argument is the
		// texture name.
		for (int i = 1; i < frame.size(); i++)
			if (frame.get(i).name.equals("glDrawArrays"))
				assertEquals(texture, frame.get(i - 1).args[1]);
	}

	private static int vertexColour(WallpaperHost host, int square) {
		return vertexColour((ByteBuffer) host.calls("glColorPointer").get(square).args[3], 0);
	}

	private static int vertexColour(ByteBuffer colours, int vertex) {
		// Reads the R, G and B bytes at 4 * vertex; masking with 0xff turns the signed bytes into
		// 0 to 255, and the fourth byte is ignored.
		return Color.rgb(colours.get(4 * vertex) & 0xff, colours.get(4 * vertex + 1) & 0xff,
				colours.get(4 * vertex + 2) & 0xff);
	}
}
