/*
 * Draws a live wallpaper made of a grid of squares with OpenGL ES, and hands per-frame motion and
 * drawing to an Animator that it builds and replaces. The surface callbacks size the grid, set the
 * projection and load textures. The grid is rebuilt when the size or the row count changes, or
 * after the animator has been cleared. Touch events and launcher offset changes become
 * transitions, side switches, rotations or water animations on the animator. Texture indices live
 * in static fields of TexturedSquare; the current index is read from and saved to shared
 * preferences under "cp".
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class SquareRenderer implements GLWallpaperService.Renderer {

	private boolean mTranslucentBackground;

	private Animator animator;

	/**
	 * Camera depth: four units back per square on the short side. computeNumberOfSquares
	 * recomputes it from the current setting.
	 */
	private float z = Settings.SQUARES_HORIZONTAL * -4;

	private int width;
	private int height;

	/**
	 * Squared pixel threshold, compared with the squared drag distance so no square root is
	 * needed. For 1080x1920 it is 10*10 + 19*19 = 461, so a drag longer than about 21.5 px counts
	 * as moved.
	 */
	private float distanceToBeMoved;
	private boolean moved;

	private OnRenderModeChangedListener onRenderModeChangedListener;

	private Context context;

	/**
	 * Static time at which the last frame started, used by onDrawFrame to measure frame gaps.
	 */
	public static long startTime;

	/**
	 * Static grid sizes, written by computeNumberOfSquares and read while building and driving the
	 * animator.
	 */
	private static int SQUARES_HORIZONTAL;
	private static int SQUARES_VERTICAL;

	private int squareSize;

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;

	/**
	 * page is the last whole launcher page reached and step the last transition step sent; both
	 * are kept by onOffsetChanged.
	 */
	private int page;
	private int step = 0;

	private long downAtTime;

	private float centerX;
	private float centerY;

	public SquareRenderer(boolean useTranslucentBackground, Context context,
			OnRenderModeChangedListener onRenderModeChangedListener) {
		mTranslucentBackground = useTranslucentBackground;
		this.context = context;
		this.onRenderModeChangedListener = onRenderModeChangedListener;

		startTime = System.currentTimeMillis();
	}

	public void onDrawFrame(GL10 gl) {

		long endTime = System.currentTimeMillis();
		long dt = endTime - startTime;

		// With the FPS limit on, an early frame sleeps for the rest of the frame period; for
		// example, with a period of 33 ms and 20 ms elapsed it sleeps 13 ms, then dt is measured
		// again.
		if (dt < Settings.FPS_INVERSE && Settings.LIMIT_FPS) {
			try {
				Thread.sleep(Settings.FPS_INVERSE - dt);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dt = System.currentTimeMillis() - startTime;
		}

		// Reset after any sleep, so the next frame's dt counts from the start of this one.
		startTime = System.currentTimeMillis();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// prepare model view matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, z);

		// a too long frame gap (e.g. after a pause) counts as one regular frame
		if (dt > 500) {
			dt = Settings.FPS_INVERSE;
		}

		// render!!
		if (animator != null) {
			animator.step(dt);
			animator.draw((GL11) gl);
		}
	}

	/**
	 * The shorter side gets exactly Settings.SQUARES_HORIZONTAL squares, and squareSize comes from
	 * integer division. The longer side rounds up, so the grid covers the whole screen and may
	 * overhang it. For 1080x1920 with 6: squareSize 180, vertical ceil(10.67) = 11.
	 */
	private void computeNumberOfSquares(int width, int height) {
		z = Settings.SQUARES_HORIZONTAL * -4;
		if (width < height) {
			SQUARES_HORIZONTAL = Settings.SQUARES_HORIZONTAL;
			squareSize = width / SQUARES_HORIZONTAL;
			SQUARES_VERTICAL = (int) Math.ceil(height / (float) squareSize);
		} else {
			SQUARES_VERTICAL = Settings.SQUARES_HORIZONTAL;
			squareSize = height / SQUARES_VERTICAL;
			SQUARES_HORIZONTAL = (int) Math.ceil(width / (float) squareSize);
		}
	}

	private void setFrustumf(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		final float near = 0.1f;
		final float far = 1000f;
		final float size = 0.025f;

		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_DITHER);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// the shorter side of the screen spans the fixed frustum size
		if (width < height) {
			float aspectRatio = (float) width / height;
			gl.glFrustumf(-size, size, -size / aspectRatio, size / aspectRatio, near, far);
		} else {
			float aspectRatio = (float) height / width;
			gl.glFrustumf(-size / aspectRatio, size / aspectRatio, -size, size, near, far);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Compared before the fields are overwritten, so the check sees the previous surface size.
		boolean resized = width != this.width || height != this.height;
		this.width = width;
		this.height = height;

		gl.glClearColor((float) Color.red(Settings.BG_COLOR) / 255,
				(float) Color.green(Settings.BG_COLOR) / 255,
				(float) Color.blue(Settings.BG_COLOR) / 255, 1);

		// Texture mode: the image count comes from the walls folder, and a generated default
		// picture at screen size is used when there is none. Old textures are removed before the
		// static array is replaced.
		if (!Settings.COLORS) {
			int size = numberOfTextures();
			boolean defaultPic = false;
			if (size < 1) {
				size = 1;
				defaultPic = true;
			}

			gl.glEnable(GL10.GL_TEXTURE_2D);

			setNumOfTextures(size);

			TexturedSquare.removeTextures(gl);
			TexturedSquare.textures = new int[size];

			if (defaultPic) {
				Bitmap defPic = BitmapUtils.createDefaultPicture(width, height);
				TexturedSquare.createTexture(gl, defPic, 0);
				defPic.recycle();
			} else {
				for (int i = 0; i < size; i++) {
					TexturedSquare.createTexture(gl, context, i, width > height);
				}
			}
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		// Integer division per 100 px happens before squaring, so surfaces narrower than 100 px
		// add nothing on that axis.
		distanceToBeMoved = (width / 100) * (width / 100) + (height / 100)
				* (height / 100);

		setFrustumf(gl, width, height);

		centerX = width / 2f;
		centerY = height / 2f;
		computeNumberOfSquares(width, height);

		// request generating squares if the surface size or their number has changed
		if (animator == null || resized || SQUARES_VERTICAL != animator.getSquaresVertical())
			generateSquares(gl);
	}

	/**
	 * Squares are stored column by column at index i*V + j. Centers sit at odd coordinates from
	 * 1-N to N-1 in steps of 2, so 2-unit squares are centered on the origin; for N = 6 they are
	 * -5, -3, ..., 5.
	 */
	private void generateSquares(GL10 gl) {
		Square[] squares = new Square[SQUARES_HORIZONTAL * SQUARES_VERTICAL];

		Square.generateSpaces(Settings.SPACE_SIZE);

		final int halfHorizontal = 1 - SQUARES_HORIZONTAL;
		final int halfVertical = 1 - SQUARES_VERTICAL;
		for (int i = 0; i < SQUARES_HORIZONTAL; i++) {
			for (int j = 0; j < SQUARES_VERTICAL; j++) {
				squares[i * SQUARES_VERTICAL + j] = Settings.COLORS ? new ColoredSquare()
						: new TexturedSquare();
				squares[i * SQUARES_VERTICAL + j].move(i * 2 + halfHorizontal,
						j * 2 + halfVertical);
				// On the short side each square takes an equal slice i/N to (i+1)/N. On the long
				// side, coordinates are scaled by grid length over screen length and shifted by
				// half the difference, which centers the overhang. For 11*180/1920 = 1.03125 the
				// shift is -0.015625. Rows are flipped, so j = 0 gets the highest v range.
				if (!Settings.COLORS) {
					if (width < height) {
						((TexturedSquare) squares[i * SQUARES_VERTICAL + j]).moveTexture(
								i / (float) SQUARES_HORIZONTAL,
								(SQUARES_VERTICAL - j - 1)
										/ (float) SQUARES_VERTICAL
										* (SQUARES_VERTICAL * squareSize / (float) height)
										+ (1 - (SQUARES_VERTICAL * squareSize / (float) height))
										/ 2f,

								(i + 1) / (float) SQUARES_HORIZONTAL,
								(SQUARES_VERTICAL - j)
										/ (float) SQUARES_VERTICAL
										* (SQUARES_VERTICAL * squareSize / (float) height)
										+ (1 - (SQUARES_VERTICAL * squareSize / (float) height))
										/ 2f, (GL11) gl);
					} else {
						((TexturedSquare) squares[i * SQUARES_VERTICAL + j]).moveTexture(
								i / (float) SQUARES_HORIZONTAL
										* (SQUARES_HORIZONTAL * squareSize / (float) width)
										+ (1 - (SQUARES_HORIZONTAL * squareSize / (float) width))
										/ 2f, (SQUARES_VERTICAL - j - 1)
										/ (float) SQUARES_VERTICAL,

								(i + 1) / (float) SQUARES_HORIZONTAL
										* (SQUARES_HORIZONTAL * squareSize / (float) width)
										+ (1 - (SQUARES_HORIZONTAL * squareSize / (float) width))
										/ 2f, (SQUARES_VERTICAL - j)
										/ (float) SQUARES_VERTICAL, (GL11) gl);
					}
				}
			}
		}

		// Integer division, so 7 columns give 3.
		Square.plusZ = SQUARES_HORIZONTAL / 2;

		// The old animator's buffers are unloaded before the new animator uploads its own.
		if (animator != null)
			animator.unloadBuffersFromGPU((GL11) gl, context);

		animator = new Animator.Builder()
				.setCenterX(centerX)
				.setCenterY(centerY)
				.setSide(0)
				.setSquares(squares)
				.setSquaresHorizontal(SQUARES_HORIZONTAL)
				.setSquareSize(squareSize)
				.setSquaresVertical(SQUARES_VERTICAL)
				.setOnRenderModeChangedListener(onRenderModeChangedListener).build();
		animator.uploadBuffersToGPU((GL11) gl);

	}

	/**
	 * The clear color set here is replaced by BG_COLOR in onSurfaceChanged.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		if (mTranslucentBackground) {
			gl.glClearColor(0, 0, 0, 0);
		} else {
			gl.glClearColor(1, 1, 1, 1);
		}

		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_LIGHTING);
	}

	/**
	 * Records the start point and time that eventMove and eventUp measure against.
	 */
	public void eventDown(float x, float y) {
		moved = false;
		lastX = x;
		downX = x;
		lastY = y;
		downY = y;
		downAtTime = System.currentTimeMillis();
		if (animator != null && Settings.TOUCH_FEEDBACK)
			animator.rotateSquareAt(x, y);
	}

	public void eventMove(float x, float y) {
		if ((downX - x) * (downX - x) + (downY - y) * (downY - y) > distanceToBeMoved) {
			moved = true;
		}

		if (animator != null) {
			if (Settings.TOUCH_FEEDBACK)
				animator.rotateSquaresAtVector(lastX, lastY, x, y);

			if (!Settings.LAUNCHER_CONTROLS_TRANSITIONS) {
				// Whole squares dragged since touch-down, truncated toward zero; a drag to the
				// left gives a positive value.
				final int squares = (int) ((downX - x) / squareSize);
				animator.startTransition(squares, downX - x);
			}
		}

		lastX = x;
		lastY = y;
	}

	public void eventUp(float x, float y) {
		boolean switchSide = false;

		// A side switch happens when the horizontal distance is at least half the width, or when
		// the swipe is mostly horizontal and at least 0.5 px/ms fast. A zero duration makes the
		// float division infinite, so any distance passes.
		final float dst = Math.abs(x - downX);

		if (dst >= width / 2) {
			switchSide = true;
		} else if (dst >= Math.abs(y - downY)) {
			// swipe was horizontal
			long time = System.currentTimeMillis() - downAtTime;

			if (dst / time >= 0.5)
				switchSide = true;
		}

		if (animator != null) {

			// When the launcher drives transitions, a release only starts the water effect after a
			// tap or eases rotations back after a drag.
			if (Settings.LAUNCHER_CONTROLS_TRANSITIONS) {
				if (!moved && Settings.WATER) {
					animator.startWaterAnimation(x, y);
				}
				if (moved)
					animator.rotateSquaresBackSlowly();
			} else {
				if (switchSide) {
					animator.switchSide(x - downX);
				} else {
					animator.rotateSquaresBackSlowly();
					if (!moved && Settings.WATER)
						animator.startWaterAnimation(x, y);
				}
			}
		}
	}

	public void release() {
		if (animator != null)
			animator.release();
	}

	/**
	 * currentPage is the whole page reached, and currentStep is the fraction through the page
	 * scaled to the column count. Example: step 500, offset -1250 gives page 2 and remainder 250,
	 * so 0.5*6 = 3; going left subtracts the column count, giving -3. A side switch fires only
	 * when the offset lands exactly on a page boundary.
	 */
	public void onOffsetChanged(int xPixelOffset, int xPixelOffsetStep) {
		if (xPixelOffsetStep != 0 && Settings.LAUNCHER_CONTROLS_TRANSITIONS) {
			final int currentPage = -xPixelOffset / xPixelOffsetStep;

			if (currentPage < page) {
				// swiped to the left
				final int currentStep = (int) (SQUARES_HORIZONTAL * ((float) (-xPixelOffset % xPixelOffsetStep) / xPixelOffsetStep))
						- SQUARES_HORIZONTAL;

				if (currentStep != step && animator != null) {
					animator.startTransition(currentStep, -1);
					step = currentStep;
				}

				if (currentPage * xPixelOffsetStep == -xPixelOffset && animator != null) {
					page = currentPage;
					step = 0;
					animator.switchSide(1);
				}

			} else {
				// swiped to the right
				final int currentStep = (int) (SQUARES_HORIZONTAL * ((float) (-xPixelOffset % xPixelOffsetStep) / xPixelOffsetStep));

				if (currentPage * xPixelOffsetStep == -xPixelOffset && animator != null
						&& currentPage != page) {
					page = currentPage;
					step = 0;
					animator.switchSide(-1);
				} else if (currentStep != step && animator != null) {
					animator.startTransition(currentStep, 1);
					step = currentStep;
				}
			}

		}
	}

	/**
	 * Half the file count in the walls folder, capped at 3. The folder is created first so list()
	 * has a directory to read.
	 */
	private int numberOfTextures() {
		File file = new File(context.getFilesDir() + "/walls");
		file.mkdir();
		return Math.min(file.list().length / 2, 3);
	}

	public void resetColors() {
		if (animator != null)
			animator.resetColors();
	}

	/**
	 * Clearing the animator makes the next onSurfaceChanged rebuild the squares with the current
	 * mode.
	 */
	public void switchColorsTextures() {
		animator = null;
	}

	public void rotateRandomSquare() {
		if (animator != null)
			animator.rotateRandomSquare();
	}

	public void rotateRandomXY() {
		if (animator != null)
			animator.animateRandomBigRotation(false);
	}

	public void rotateRandomZ() {
		if (animator != null)
			animator.animateRandomBigRotation(true);
	}

	/**
	 * The saved current index is clamped to count-1, and previous and next wrap around. With 3
	 * textures and a saved 2: previous 1, next 0. With 1 texture all three are 0.
	 */
	private void setNumOfTextures(int numOfTextures) {
		TexturedSquare.numOfTextures = numOfTextures;
		TexturedSquare.currentTexture = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("cp", 0);
		TexturedSquare.currentTexture = Math.min(TexturedSquare.currentTexture,
				numOfTextures - 1);
		TexturedSquare.previousTexture = TexturedSquare.currentTexture - 1;
		if (TexturedSquare.previousTexture < 0)
			TexturedSquare.previousTexture = numOfTextures - 1;
		TexturedSquare.nextTexture = TexturedSquare.currentTexture + 1;
		if (TexturedSquare.nextTexture >= numOfTextures)
			TexturedSquare.nextTexture = 0;
	}

	public void reloadTextures() {
		animator = null; // re-generate squares
	}

	public void unloadTextures() {}

	/**
	 * Saves the current texture index so setNumOfTextures can restore it on the next surface
	 * change.
	 */
	public void onPause() {
		if (animator != null)
			animator.onPause();

		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putInt("cp", TexturedSquare.currentTexture)
				.commit();
	}

	/**
	 * Last surface width, 0 before the first onSurfaceChanged.
	 */
	public int getWidth() {
		return width;
	}
}
