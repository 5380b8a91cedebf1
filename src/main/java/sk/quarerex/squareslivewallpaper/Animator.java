/*
 * Animates a grid of squares stored column by column, where the index is column * squaresVertical
 * + row. Drags and points start single or line rotations, a point can start a ring-shaped ripple,
 * random calls start single or paired big rotations, and switchSide sweeps a V-shaped front of
 * rotating squares across the grid. The renderer is expected to call step with the elapsed
 * milliseconds each frame and then draw. step advances every square, feeds the timed sweep, the
 * transition and the ripple, and hands rendering back to on-demand mode once nothing moves and the
 * setting allows it. Two per-row column arrays hold sweep fronts: animatingCols for the automatic
 * sweep run from step, and cols for the finger-driven transition run from startTransition;
 * switchSide swaps them.
 */
package sk.quarerex.squareslivewallpaper;

import static android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY;
import static android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Animator {

	private static final Random random = new Random();
	/**
	 * Per-row front of the finger-driven transition: entry i is the column whose square in row i
	 * startTransition rotates next.
	 */
	private int[] cols;
	/**
	 * Per-row front of the automatic sweep advanced by step; switchSide swaps it with cols.
	 */
	private int[] animatingCols;
	private int squareSize;
	private int squaresHorizontal;
	private int squaresVertical;
	private float centerX;
	private float centerY;
	private Square[] squares;
	/**
	 * Current face, toggled with 1 - side in switchSide and reset to 0 by onPause in texture mode;
	 * rotation calls pass either it or 1 - side.
	 */
	private int side;
	private OnRenderModeChangedListener onRenderModeChangedListener;
	/**
	 * Target column count for the transition, taken from the latest startTransition offset and set
	 * to 0 by rotateSquaresBackSlowly; step calls startTransition again while it differs from
	 * squaresDifference.
	 */
	private int squaresOffset = -1;
	/**
	 * Signed count of columns the transition has covered. rotateSquaresBack and switchSide reset
	 * it to -1 when moving left or 1 when moving right, and startTransition moves it toward
	 * squaresOffset.
	 */
	private int squaresDifference = -1;
	private float signum;
	/**
	 * Time of the last transition batch, or -1 before the first one, so that startTransition
	 * limits its first call to one column.
	 */
	private long transitionLastTimeSquareRotated = -1;
	public static int page;
	/**
	 * Milliseconds from earlier step calls that did not add up to a whole column interval; they
	 * are carried into the next call so the sweep speed does not depend on frame length.
	 */
	private int difference;
	private boolean toLeft;
	private boolean animatingWater;
	private int waterAnimatingX;
	private int waterAnimatingY;
	/**
	 * Next ripple ring, from 0 to 4; stopWaterAnimationIfDone ends the ripple when it reaches 5.
	 */
	private int waterAnimationStep;
	private int waterAnimationStepDifference;
	private boolean animating;
	private boolean transitionAnimation;
	/**
	 * Set by rotateSquaresBackSlowly. step calls rotateSquaresBack and clears this flag once
	 * squaresDifference is within 2 of zero.
	 */
	private boolean stopRoateBackAnimationWhenDone;

	private Animator() {
	}

	public void uploadBuffersToGPU(GL11 gl) {
	}

	public void unloadBuffersFromGPU(GL11 gl, Context context) {
	}

	/**
	 * Maps both end points to grid cells, clamps the covered range to the grid and rotates the
	 * cells the segment crosses toward 1 - side. The turn direction comes from the sign of the
	 * horizontal movement.
	 */
	public void rotateSquaresAtVector(float x1, float y1, float x2, float y2) {
		int col1 = colAt(x1);
		int col2 = colAt(x2);
		int row1 = rowAt(y1);
		int row2 = rowAt(y2);

		int startCol = Math.max(Math.min(col1, col2), 0);
		int startRow = Math.max(Math.min(row1, row2), 0);
		int endCol = Math.min(Math.max(col1, col2), squaresHorizontal - 1);
		int endRow = Math.min(Math.max(row1, row2), squaresVertical - 1);

		boolean left = x2 - x1 < 0;

		// When both points fall in one column, x1 may equal x2, so this branch handles vertical
		// drags. It also keeps a zero divisor out of the slope below, because different columns
		// imply different x values.
		if (col1 == col2) {
			for (int i = startRow; i <= endRow; i++) {
				int idx = squaresVertical * startCol + i;
				if (idx < squares.length) {
					squares[idx].startRotation(1 - side, left);
				}
			}
		} else {
			float slope = (y2 - y1) / (x2 - x1);
			float intercept = y1 - slope * x1;
			// At each boundary between columns i and i + 1, the line is evaluated at x = (i + 1) *
			// squareSize, and the cell in that row on each side of the boundary is rotated; rows
			// off the grid are skipped.
			for (int i = startCol; i < endCol; i++) {
				float y = (i + 1) * squareSize * slope + intercept;
				int row = rowAt(y);
				if (row < 0 || row >= squaresVertical) {
					continue;
				}
				int idx = squaresVertical * i + row;
				if (idx < squares.length) {
					squares[idx].startRotation(1 - side, left);
				}
				idx = (i + 1) * squaresVertical + row;
				if (idx < squares.length) {
					squares[idx].startRotation(1 - side, left);
				}
			}
		}
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Rotates the single cell under the point if it lies inside the grid; cells right of the
	 * middle (col > squaresHorizontal / 2) turn with left true. Rendering switches to continuous
	 * even when the point is outside the grid.
	 */
	public void rotateSquareAt(float x, float y) {
		int col = colAt(x);
		int row = rowAt(y);
		int cell = squaresVertical * col + row;
		// The separate column and row checks matter: with row -1 in column 1, the cell index is
		// squaresVertical - 1, which lies in range but belongs to column 0.
		if (cell >= 0 && cell < squaresHorizontal * squaresVertical && col >= 0 && col < squaresHorizontal && row >= 0
				&& row < squaresVertical) {
			squares[cell].startRotation(1 - side, col > squaresHorizontal / 2);
		}
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Sets up the vertex array from the buffer all squares share, plus texture coordinates or
	 * colours depending on Settings.COLORS, draws every square, then disables the same client
	 * states.
	 */
	public void draw(GL11 gl) {
		boolean textures = !Settings.COLORS;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, Square.mFVertexBuffer);

		if (textures) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}

		// Draws from the middle column outward to the left, then from middle + 1 to the right.
		// Within each column, rows go from the middle down to 0 and then from middle + 1 upward;
		// with 5 columns the column order is 2, 1, 0, 3, 4.
		for (int i = squaresHorizontal / 2; i >= 0; i--) {
			for (int j = squaresVertical / 2; j >= 0; j--) {
				squares[i * squaresVertical + j].draw(gl);
			}
			for (int j = (squaresVertical / 2 + 1); j < squaresVertical; j++) {
				squares[i * squaresVertical + j].draw(gl);
			}
		}
		for (int i = (squaresHorizontal / 2 + 1); i < squaresHorizontal; i++) {
			for (int j = squaresVertical / 2; j >= 0; j--) {
				squares[i * squaresVertical + j].draw(gl);
			}
			for (int j = (squaresVertical / 2 + 1); j < squaresVertical; j++) {
				squares[i * squaresVertical + j].draw(gl);
			}
		}

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (textures) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	public void step(long ellapsed) {
		// Scales per-frame rotation so that 50 ms counts as 1; for example, 100 ms gives 2.
		float ratio = ellapsed / 50f;
		boolean change = false;

		// Number of whole column intervals in the carried time plus this frame. With a 100 ms
		// interval, difference 30 and ellapsed 180, this is 2.1, so the sweep advances two columns
		// and difference becomes 10.
		float squaresToRotate = (difference + ellapsed) / (Settings.MILISECONDS_OF_ANIMATION / squaresHorizontal);

		for (int i = 0; i < squares.length; i++) {
			// The continue call sits on the left of ||, so every square still advances after
			// change has become true.
			if (squares[i].continueRotation(ratio) || change) {
				change = true;
			}
			if (squares[i].continueBigRotation(ratio) || change) {
				change = true;
			}
		}

		if (animating) {
			float rotation = 1;
			// With two columns due, rotationStep is 0.5: the first column advances by the full
			// ratio and the second by half, so later columns lag behind. With fewer than one
			// column due, the loop does not run and this value goes unused.
			float rotationStep = 1f / (int) squaresToRotate;
			while (squaresToRotate >= 1) {
				// Each pass starts the cell at each row's front, advances it by its share of
				// ratio, moves the whole front one column and checks whether the sweep has left
				// the grid.
				for (int i = 0; i < animatingCols.length; i++) {
					if (animatingCols[i] >= 0 && animatingCols[i] < squaresHorizontal) {
						squares[animatingCols[i] * squaresVertical + i].startRotation(side, toLeft);
						squares[animatingCols[i] * squaresVertical + i].continueRotation(ratio * rotation);
					}
				}
				rotation -= rotationStep;
				transitionStep(toLeft, animatingCols);
				stopAnimationIfDone();
				squaresToRotate--;
			}
			difference = (int) ((difference + ellapsed) % (Settings.MILISECONDS_OF_ANIMATION / squaresHorizontal));
		}

		boolean needRedraw = false;

		if (transitionAnimation) {
			// While the finger-driven target differs from the covered count, startTransition runs
			// again to catch up as far as the elapsed time allows.
			if (squaresOffset != squaresDifference) {
				startTransition(squaresOffset, signum);
			}
			// check if need to rotate back unfinished transition animation
			if (stopRoateBackAnimationWhenDone && (Math.abs(squaresDifference) <= 2)) {
				rotateSquaresBack();
				needRedraw = true;
				onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
				stopRoateBackAnimationWhenDone = false;
			}
		}
		if (animatingWater) {
			// One ripple ring starts per WATER_ANIMATION_STEP_MS, and rings stop at 5; leftover
			// time is kept for the next frame.
			int elapsedTime = (int) (waterAnimationStepDifference + ellapsed);
			while (elapsedTime > Settings.WATER_ANIMATION_STEP_MS && waterAnimationStep < 5) {
				elapsedTime -= Settings.WATER_ANIMATION_STEP_MS;
				animateWater();
				waterAnimationStep++;
			}
			waterAnimationStepDifference = elapsedTime;
			stopWaterAnimationIfDone();
		}

		// On-demand rendering is requested only when no square changed and no sweep, ripple,
		// transition or rotate-back still needs frames.
		boolean ok = !change && !animating && !animatingWater && !transitionAnimation && !needRedraw;
		if (ok && onRenderModeChangedListener != null && Settings.RENDER_ONLY_WHEN_DIRTY) {
			onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * Starts one ripple ring around the chosen cell: ring 0 is the cell itself, 1 the four direct
	 * neighbours, 2 the four diagonals, 3 the cells two away on each axis, and 4 the eight cells
	 * two away on one axis and one on the other. Each cell gets a rotation to 1 - side and then
	 * one to side. Cells left of the centre column turn with left true and cells right of it with
	 * false; in the centre column row + 1 uses true and row - 1 and the centre use false.
	 */
	private void animateWater() {
		switch (waterAnimationStep) {
		case 0:
			squares[waterAnimatingX * squaresVertical + waterAnimatingY].startRotation(1 - side, false);
			squares[waterAnimatingX * squaresVertical + waterAnimatingY].startRotation(side, false);
			break;
		case 1:
			if (waterAnimatingX > 0) {
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY].startRotation(1 - side, true);
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 1) {
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY].startRotation(1 - side, false);
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY].startRotation(side, false);
			}
			if (waterAnimatingY > 0) {
				squares[waterAnimatingX * squaresVertical + waterAnimatingY - 1].startRotation(1 - side, false);
				squares[waterAnimatingX * squaresVertical + waterAnimatingY - 1].startRotation(side, false);
			}
			if (waterAnimatingY < squaresVertical - 1) {
				squares[waterAnimatingX * squaresVertical + waterAnimatingY + 1].startRotation(1 - side, true);
				squares[waterAnimatingX * squaresVertical + waterAnimatingY + 1].startRotation(side, true);
			}
			break;
		case 2:
			if (waterAnimatingX > 0 && waterAnimatingY > 0) {
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY - 1].startRotation(1 - side, true);
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY - 1].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 1 && waterAnimatingY > 0) {

				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY - 1].startRotation(1 - side, false);
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY - 1].startRotation(side, false);
			}
			if (waterAnimatingX > 0 && waterAnimatingY < squaresVertical - 1) {
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY + 1].startRotation(1 - side, true);
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY + 1].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 1 && waterAnimatingY < squaresVertical - 1) {
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY + 1].startRotation(1 - side, false);
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY + 1].startRotation(side, false);
			}
			break;
		case 3:
			if (waterAnimatingX > 1) {
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY].startRotation(1 - side, true);
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 2) {
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY].startRotation(1 - side, false);
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY].startRotation(side, false);
			}
			if (waterAnimatingY > 1) {
				squares[waterAnimatingX * squaresVertical + waterAnimatingY - 2].startRotation(1 - side, false);
				squares[waterAnimatingX * squaresVertical + waterAnimatingY - 2].startRotation(side, false);
			}
			if (waterAnimatingY < squaresVertical - 2) {
				squares[waterAnimatingX * squaresVertical + waterAnimatingY + 2].startRotation(1 - side, true);
				squares[waterAnimatingX * squaresVertical + waterAnimatingY + 2].startRotation(side, true);
			}
			break;
		case 4:
			if (waterAnimatingX > 1 && waterAnimatingY > 0) {
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY - 1].startRotation(1 - side, true);
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY - 1].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 2 && waterAnimatingY > 0) {
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY - 1].startRotation(1 - side, false);
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY - 1].startRotation(side, false);
			}
			if (waterAnimatingX > 1 && waterAnimatingY < squaresVertical - 1) {
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY + 1].startRotation(1 - side, true);
				squares[(waterAnimatingX - 2) * squaresVertical + waterAnimatingY + 1].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 2 && waterAnimatingY < squaresVertical - 1) {
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY + 1].startRotation(1 - side, false);
				squares[(waterAnimatingX + 2) * squaresVertical + waterAnimatingY + 1].startRotation(side, false);
			}
			if (waterAnimatingX > 0 && waterAnimatingY > 1) {
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY - 2].startRotation(1 - side, true);
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY - 2].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 1 && waterAnimatingY > 1) {
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY - 2].startRotation(1 - side, false);
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY - 2].startRotation(side, false);
			}
			if (waterAnimatingX > 0 && waterAnimatingY < squaresVertical - 2) {
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY + 2].startRotation(1 - side, true);
				squares[(waterAnimatingX - 1) * squaresVertical + waterAnimatingY + 2].startRotation(side, true);
			}
			if (waterAnimatingX < squaresHorizontal - 1 && waterAnimatingY < squaresVertical - 2) {
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY + 2].startRotation(1 - side, false);
				squares[(waterAnimatingX + 1) * squaresVertical + waterAnimatingY + 2].startRotation(side, false);
			}
			break;
		}
	}

	/**
	 * Shifts every row's front one column: by -1 when moving left and by +1 otherwise.
	 */
	private void transitionStep(boolean toLeft, int cols[]) {
		int step = 1;
		if (toLeft) {
			step = -1;
		}

		for (int i = 0; i < cols.length; i++) {
			cols[i] += step;
		}
	}

	/**
	 * Undoes one transitionStep by shifting in the opposite direction.
	 */
	private void transitionStepBack(boolean toLeft, int cols[]) {
		transitionStep(!toLeft, cols);
	}

	/**
	 * Picks any square at random and rotates it to 1 - side and then to side, using the overloads
	 * without a direction.
	 */
	public void rotateRandomSquare() {
		int selectedSquare = random.nextInt(squares.length);
		squares[selectedSquare].startRotation(1 - side);
		squares[selectedSquare].startRotation(side);
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Pairs two random squares for a big rotation about their midpoint. With aroundZ the second
	 * square can be any square; otherwise it is in the same row when horizontal is true, or the
	 * same column. With 4 rows, sq1 = 9 is column 2, row 1, so the same row gives 4 * c + 1 and
	 * the same column gives 8 + r.
	 */
	public void animateRandomBigRotation(boolean aroundZ) {
		int sq1 = random.nextInt(squares.length);
		int sq2;
		boolean horizontal = false;
		if (aroundZ) {
			sq2 = random.nextInt(squares.length);
		} else {
			horizontal = random.nextBoolean();
			if (horizontal) {
				sq2 = squaresVertical * random.nextInt(squaresHorizontal) + sq1 % squaresVertical;
			} else {
				sq2 = sq1 - sq1 % squaresVertical + random.nextInt(squaresVertical);
			}
		}

		// The pair is dropped when one square was drawn twice or either is already in a big
		// rotation. Both squares share the inverse flag, but each draws its own ±1 first argument.
		if (sq1 != sq2 && !squares[sq1].isBigRotating() && !squares[sq2].isBigRotating()) {
			float cx = (squares[sq1].plusX + squares[sq2].plusX) / 2f;
			float cy = (squares[sq1].plusY + squares[sq2].plusY) / 2f;

			boolean inverseRotation = random.nextBoolean();
			squares[sq1].startBigRotation(random.nextBoolean() ? 1 : -1, inverseRotation ? -1 : 1, cx, cy, horizontal, aroundZ);
			squares[sq2].startBigRotation(random.nextBoolean() ? 1 : -1, inverseRotation ? -1 : 1, cx, cy, horizontal, aroundZ);
		}
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Starts a gradual return: the target becomes 0, and step drives startTransition toward it,
	 * then calls rotateSquaresBack once the covered count is within 2 of zero. Setting the
	 * timestamp now makes the first batch wait a full column interval.
	 */
	public void rotateSquaresBackSlowly() {
		squaresOffset = 0;
		transitionLastTimeSquareRotated = System.currentTimeMillis();
		stopRoateBackAnimationWhenDone = true;
		transitionAnimation = true;
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Turns each square to side with the opposite of its own left flag. It then resets cols to the
	 * starting edge for the current direction, sets the covered count to -1 or 1 to match, and
	 * ends the transition.
	 */
	public void rotateSquaresBack() {
		for (int i = 0; i < squares.length; i++) {
			squares[i].startRotation(side, squares[i].left == false);
		}

		if (toLeft) {
			prepareTransitionToLeft(cols);
			squaresDifference = -1;
		} else {
			prepareTransitionToRight(cols);
			squaresDifference = 1;
		}
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
		transitionAnimation = false;
	}

	/**
	 * The sweep is done once the first and last rows' fronts have passed the edge they move
	 * toward; outer rows start furthest out, so they cross last. animatingCols is then re-prepared
	 * for the same direction and rotateSquaresBack runs.
	 */
	private void stopAnimationIfDone() {
		if ((toLeft && animatingCols[0] < 0 || !toLeft && animatingCols[0] >= squaresHorizontal) && (toLeft && animatingCols[animatingCols.length - 1] < 0 || !toLeft
				&& animatingCols[animatingCols.length - 1] >= squaresHorizontal)) {
			animating = false;
			if (toLeft) {
				prepareTransitionToLeft(animatingCols);
			} else {
				prepareTransitionToRight(animatingCols);
			}
			rotateSquaresBack();
		}
	}

	private void stopWaterAnimationIfDone() {
		if (waterAnimationStep >= 5) {
			animatingWater = false;
			waterAnimationStep = 0;
			waterAnimationStepDifference = 0;
		}
	}

	public int getSquareSize() {
		return squareSize;
	}

	/**
	 * Column under a screen x, counted from the middle. With 4 columns of 100 and centerX 200, x
	 * 150 gives ceil(0.5) = 1 and column 1, while x 250 gives ceil(-0.5) = 0 and column 2. An odd
	 * count shifts by squareSize / 2 in integer division. Results can fall outside the grid, so
	 * callers check or clamp them.
	 */
	private int colAt(float x) {
		int col;
		if (squaresHorizontal % 2 == 0) {
			float dstX = centerX - x;
			col = squaresHorizontal / 2 - (int) Math.ceil(dstX / squareSize);
		} else {
			float dstX = centerX - squareSize / 2 - x;
			col = squaresHorizontal / 2 - (int) Math.ceil(dstX / squareSize);
		}
		return col;
	}

	/**
	 * Row under a screen y, where rows grow as y decreases. With 4 rows of 100 and centerY 200, y
	 * 150 gives (4 - 1) / 2 + ceil(0.5) = 2, and y 250 gives 1 + 0 = 1; as in colAt, the result
	 * can be outside the grid.
	 */
	private int rowAt(float y) {
		int row;
		if (squaresVertical % 2 == 0) {
			float dstY = centerY - y;
			row = (squaresVertical - 1) / 2 + (int) Math.ceil(dstY / squareSize);
		} else {
			float dstY = centerY - squareSize / 2 - y;
			row = (squaresVertical - 1) / 2 + (int) Math.ceil(dstY / squareSize);
		}
		return row;
	}

	public void setSquares(Square[] squares) {
		this.squares = squares;
	}

	public void setSquaresHorizontal(int squaresHorizontal) {
		this.squaresHorizontal = squaresHorizontal;
	}

	/**
	 * cols and animatingCols keep the length set in build, one entry for each row counted at that
	 * time.
	 */
	public void setSquaresVertical(int squaresVertical) {
		this.squaresVertical = squaresVertical;
	}

	public void setSquareSize(int squareSize) {
		this.squareSize = squareSize;
	}

	/**
	 * Clamps the point to the nearest grid cell, so points off the grid start the ripple at the
	 * border, and restarts the ripple from ring 0.
	 */
	public void startWaterAnimation(float x, float y) {
		animatingWater = true;
		waterAnimationStep = 0;
		waterAnimationStepDifference = 0;
		int col = colAt(x);
		int row = rowAt(y);
		col = Math.max(Math.min(squaresHorizontal - 1, col), 0);
		row = Math.max(Math.min(squaresVertical - 1, row), 0);
		waterAnimatingX = col;
		waterAnimatingY = row;
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * offset is the target column count and signum its direction. A sign against the current
	 * direction first flips toLeft, rotates the squares back and prepares cols at the other edge.
	 * The columns handled now are limited by the remaining distance and by the column intervals
	 * passed since the last batch.
	 */
	public void startTransition(int offset, float signum) {

		if (signum > 0 && !toLeft) {
			squaresDifference = -1;
			squaresOffset = -1;
			toLeft = true;
			rotateSquaresBack();
			prepareTransitionToLeft(cols);
		}
		if (signum < 0 && toLeft) {
			squaresDifference = 1;
			squaresOffset = 1;
			toLeft = false;
			rotateSquaresBack();
			prepareTransitionToRight(cols);
		}

		squaresOffset = offset;
		this.signum = signum;
		long now = System.currentTimeMillis();
		long maxSquaresToRotate = transitionLastTimeSquareRotated < 0 ? 1
				: (now - transitionLastTimeSquareRotated) / ((Settings.MILISECONDS_OF_ANIMATION / squaresHorizontal));
		// For example, with a 100 ms interval, 250 ms since the last batch, squaresDifference -1,
		// offset 2 and moving left, the limit is 2 and the distance 3. That gives 2 columns
		// forward, after which squaresDifference is 1.
		int squaresToRotate = (int) Math.min(maxSquaresToRotate, Math.abs(offset - squaresDifference));
		TexturedSquare.globalLeft = !toLeft;
		transitionAnimation = true;
		if (squaresToRotate > 0) {
			// Moving forward rotates the front's cells to 1 - side and then advances the front.
			// Moving back first retreats the front and turns those cells back to side, so cells
			// are undone in reverse order.
			if (offset - squaresDifference > 0 && toLeft || offset - squaresDifference < 0 && !toLeft) {
				for (int k = 0; k < squaresToRotate; k++) {
					for (int i = 0; i < squaresVertical; i++) {
						if (cols[i] >= 0 && cols[i] < squaresHorizontal) {
							squares[cols[i] * squaresVertical + i].startRotation(1 - side, toLeft);
						}
					}
					transitionStep(toLeft, cols);
				}
			} else {
				for (int k = 0; k < squaresToRotate; k++) {
					transitionStepBack(toLeft, cols);
					for (int i = 0; i < squaresVertical; i++) {
						if (cols[i] >= 0 && cols[i] < squaresHorizontal) {
							squares[cols[i] * squaresVertical + i].startRotation(side, !toLeft);
						}
					}
				}
			}
			if (offset > squaresDifference) {
				squaresDifference += squaresToRotate;
			} else {
				squaresDifference -= squaresToRotate;
			}
			transitionLastTimeSquareRotated = now;
			onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
		}
	}

	/**
	 * Flips the face and starts the automatic sweep. Without a running transition, the direction
	 * comes from the sign of vectorX and cols are prepared at the matching edge; during a
	 * transition, the partly advanced cols are kept. The swap hands that front to step through
	 * animatingCols.
	 */
	public void switchSide(float vectorX) {
		side = 1 - side;
		if (!transitionAnimation) {
			toLeft = vectorX < 0;
			if (toLeft) {
				prepareTransitionToLeft(cols);
			} else {
				prepareTransitionToRight(cols);
			}
		}
		if (!Settings.COLORS) {
			TexturedSquare.globalSide = side;
			TexturedSquare.globalLeft = toLeft;
			setCurrentTexture(toLeft);
		}
		int[] c = animatingCols;
		animatingCols = cols;
		cols = c;
		animating = true;
		squaresDifference = toLeft ? -1 : 1;
		squaresOffset = 0;
		transitionAnimation = false;
		onRenderModeChangedListener.onRenderModeChanged(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Moves a three-slot window over numOfTextures textures, forward when going left and backward
	 * otherwise, wrapping at both ends. With 3 textures and previous, current, next at 0, 1, 2,
	 * going left gives 1, 2, 0.
	 */
	private void setCurrentTexture(boolean left) {
		if (left) {
			TexturedSquare.previousTexture = TexturedSquare.currentTexture;
			TexturedSquare.currentTexture = TexturedSquare.nextTexture;
			TexturedSquare.nextTexture++;
			if (TexturedSquare.nextTexture >= TexturedSquare.numOfTextures) {
				TexturedSquare.nextTexture = 0;
			}
		} else {
			TexturedSquare.nextTexture = TexturedSquare.currentTexture;
			TexturedSquare.currentTexture = TexturedSquare.previousTexture;
			TexturedSquare.previousTexture--;
			if (TexturedSquare.previousTexture < 0) {
				TexturedSquare.previousTexture = TexturedSquare.numOfTextures - 1;
			}
		}
	}

	/**
	 * Places each row's front off the left edge in a V shape, with the middle rows nearest. For 4
	 * rows the front is at -2, -1, -1, -2, and for 5 rows at -3, -2, -1, -2, -3.
	 */
	private void prepareTransitionToRight(int[] cols) {
		int offset = squaresVertical % 2 == 0 ? 0 : -1;
		for (int i = 0; i < squaresVertical / 2; i++) {
			cols[i] = offset - (squaresVertical / 2 - i);
			cols[squaresVertical - i - 1] = cols[i];
		}
		if (squaresVertical % 2 != 0) {
			cols[squaresVertical / 2] = -1;
		}
	}

	/**
	 * Mirrors prepareTransitionToRight off the right edge. With 6 columns, 4 rows give 7, 6, 6, 7
	 * and 5 rows give 8, 7, 6, 7, 8; in the 4-row case the outer rows pass -1 after 8 steps left.
	 */
	private void prepareTransitionToLeft(int[] cols) {
		int offset = (squaresVertical % 2 == 0) ? 1 : 0;
		for (int i = 0; i < squaresVertical / 2; i++) {
			cols[i] = (squaresHorizontal + squaresVertical / 2 - i) - offset;
			cols[squaresVertical - i - 1] = cols[i];
		}
		if (squaresVertical % 2 != 0) {
			cols[squaresVertical / 2] = squaresHorizontal;
		}
	}

	public void release() {
		for (int i = 0; i < squares.length; i++) {
			squares[i].release();
		}
	}

	public void onOffsetChanged(float xOffset, float xOffsetStep) {

	}

	public int getSquaresVertical() {
		return squaresVertical;
	}

	/**
	 * In colour mode, clears both colours of every square, rebuilds the shared colour buffers,
	 * then gives every square new random colours. Every square must be a ColoredSquare in this
	 * mode.
	 */
	public void resetColors() {
		if (Settings.COLORS) {
			for (int i = 0; i < squares.length; i++) {
				((ColoredSquare) squares[i]).setColor1(0);
				((ColoredSquare) squares[i]).setColor2(0);
			}
			ColoredSquare.initColorBuffers();
			for (int i = 0; i < squares.length; i++) {
				((ColoredSquare) squares[i]).setRandomColor1();
				((ColoredSquare) squares[i]).setRandomColor2();
			}
		}
	}

	/**
	 * In texture mode, resets the side, the shared texture flags and each square's face, rotation
	 * and direction, and stops the ripple; colour mode keeps its state.
	 */
	public void onPause() {
		if (!Settings.COLORS) {
			TexturedSquare.globalLeft = true;
			TexturedSquare.globalSide = 0;
			side = 0;
			if (squares != null) {
				for (int i = 0; i < squares.length; i++) {
					squares[i].side = 0;
					squares[i].rotation = 0;
					squares[i].left = false;
				}
			}
			animatingWater = false;
		}
	}

	public static class Builder {
		private Square[] squares;
		private int side;
		private float centerX;
		private float centerY;
		private int squaresHorizontal;
		private int squaresVertical;
		private int squareSize;
		private OnRenderModeChangedListener onRenderModeChangedListener;

		public Builder setSquares(Square[] squares) {
			this.squares = squares;
			return this;
		}

		public Builder setSquaresHorizontal(int squaresHorizontal) {
			this.squaresHorizontal = squaresHorizontal;
			return this;
		}

		public Builder setSquaresVertical(int squaresVertical) {
			this.squaresVertical = squaresVertical;
			return this;
		}

		public Builder setSquareSize(int squareSize) {
			this.squareSize = squareSize;
			return this;
		}

		public Builder setCenterX(float centerX) {
			this.centerX = centerX;
			return this;
		}

		public Builder setCenterY(float centerY) {
			this.centerY = centerY;
			return this;
		}

		public Builder setSide(int side) {
			this.side = side;
			return this;
		}

		public Builder setOnRenderModeChangedListener(OnRenderModeChangedListener onRenderModeChangedListener) {
			this.onRenderModeChangedListener = onRenderModeChangedListener;
			return this;
		}

		/**
		 * Allocates cols and animatingCols with one entry per row and prepares cols off the left
		 * edge for a rightward transition; animatingCols stays zero until switchSide swaps the
		 * arrays.
		 */
		public Animator build() {
			Animator animator = new Animator();
			animator.squares = squares;
			animator.side = side;
			animator.centerX = centerX;
			animator.centerY = centerY;
			animator.squaresHorizontal = squaresHorizontal;
			animator.squareSize = squareSize;
			animator.squaresVertical = squaresVertical;
			animator.cols = new int[squaresVertical];
			animator.animatingCols = new int[squaresVertical];
			animator.onRenderModeChangedListener = onRenderModeChangedListener;
			animator.prepareTransitionToRight(animator.cols);
			return animator;
		}
	}
}
