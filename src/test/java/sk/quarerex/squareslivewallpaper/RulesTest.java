/*
 * Checks single rules directly on the classes, without a running wallpaper. It covers a square's
 * flip between its two sides, its one-at-a-time pair rotation, the power-of-two sizing of
 * pictures, and that a damaged picture file gives no texture.
 */
package sk.quarerex.squareslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		// Square and TexturedSquare keep static state, such as the textures array the last test
		// sets, so each test first restores the captured defaults.
		WallpaperHost.resetStatics();
	}

	@Test
	public void squareRotationSnapsToItsSideAndKeepsItsDirectionWhenSentBackMidway() {
		Square square = new TexturedSquare();
		// Turning towards side 1 rightwards, each step must leave the rotation in (0, 180], and
		// the last step lands on exactly 180 instead of overshooting.
		square.startRotation(1, false);
		while (square.continueRotation(0.3f))
			assertTrue(square.rotation > 0 && square.rotation <= 180);
		assertEquals(180f, square.rotation, 0f);
		assertFalse(square.continueRotation(0.3f));

		// from side 1 to the left: down through 90 to exactly 0
		square.startRotation(0, true);
		// Going back leftwards, every step must lower the rotation until it reaches 0.
		float previous = square.rotation;
		while (square.continueRotation(0.3f)) {
			assertTrue(square.rotation < previous);
			previous = square.rotation;
		}
		assertEquals(0f, square.rotation, 0f);

		// sent back midway it keeps turning right, on round to 360, stored as 0
		square.startRotation(1, false);
		// One step of 1 leaves the square midway, so sending it back now keeps the rightward turn
		// instead of reversing it.
		square.continueRotation(1);
		square.startRotation(0, true);
		previous = square.rotation;
		// The loop also stops on 0, because 360 is stored as 0 and the rising check would fail at
		// that wrap.
		while (square.continueRotation(1) && square.rotation != 0) {
			assertTrue(square.rotation > previous);
			previous = square.rotation;
		}
		assertEquals(0f, square.rotation, 0f);
		assertEquals(0, square.side);
	}

	@Test
	public void pairRotationTurnsOnceRoundThenRestoresTheAxes() {
		Square square = new TexturedSquare();
		// The first pair rotation starts, so a second one is refused while it runs.
		assertTrue(square.startBigRotation(1, -1, 0, 0, false, true));
		assertFalse("one at a time", square.startBigRotation(1, 1, 0, 0, true, false));
		while (square.continueBigRotation(1))
			assertTrue(square.phi <= 0);
		assertFalse(square.isBigRotating());
		assertTrue(square.horizontal && square.aroundZ);
	}

	@Test
	public void powerOfTwoSizesCoverThePictureAndLeaveNoSideUndecided() {
		assertEquals(1, BitmapUtils.getNearestUpperPowerOfTwo(0));
		assertEquals(1024, BitmapUtils.getNearestUpperPowerOfTwo(1024));
		assertEquals(2048, BitmapUtils.getNearestUpperPowerOfTwo(1025));

		assertEquals(new Point(1024, 2048), BitmapUtils.getBestPowerOfTwoDimensions(1080, 1920));
		// one side near its upper power, the other's lower power would not cover: upper for both
		assertEquals(new Point(512, 512), BitmapUtils.getBestPowerOfTwoDimensions(320, 470));
		// 1000 is near 1024, and 256 would not cover 300, so both sides round up.
		assertEquals(new Point(1024, 512), BitmapUtils.getBestPowerOfTwoDimensions(1000, 300));
		// neither near its upper power: the side further above its lower power rounds up
		assertEquals(new Point(512, 1024), BitmapUtils.getBestPowerOfTwoDimensions(520, 700));

		// Even for a zero size, the default picture comes out at 1024x1024.
		Bitmap picture = BitmapUtils.createDefaultPicture(0, 0);
		assertEquals(new Point(1024, 1024), new Point(picture.getWidth(), picture.getHeight()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDamagedPictureFileGivesNoTexture() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A GL10 proxy whose every call does nothing and returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		TexturedSquare.textures = new int[1];
		File walls = new File(context.getFilesDir(), "walls");
		walls.mkdir();
		FileOutputStream out = new FileOutputStream(new File(walls, "wall0"));
		// Text bytes, so decoding wall0 as a picture fails and createTexture returns -1 for
		// picture 0.
		out.write("not a picture".getBytes());
		out.close();
		assertEquals(-1, TexturedSquare.createTexture(gl, context, 0, false));
	}
}
