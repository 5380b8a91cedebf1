/*
 * Base for a wallpaper tile that flips between two faces and can also spin a full turn, keeping
 * its angles in protected fields for subclasses that implement draw. startRotation picks a target
 * side (0 or 1, resting at side * 180 degrees) and a direction, then repeated continueRotation
 * calls with a frame ratio move rotation toward it and report whether more frames are needed.
 * startBigRotation and continueBigRotation do the same for phi, from a small seed to a full turn.
 * All instances share one static vertex buffer, rebuilt by generateSpaces from the space size
 * setting.
 */
package sk.quarerex.squareslivewallpaper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public abstract class Square {

    /**
     * Shared by every instance; generateSpaces replaces it with a new direct buffer rather than
     * editing it in place.
     */
    protected static FloatBuffer mFVertexBuffer;

    protected float cx, cy; // center of rotation

    /**
     * Degrees; at rest it equals side * 180, and while turning left it can hold values above 180
     * such as 359.99.
     */
    protected float rotation;

    protected boolean left; // from which side was rotation started

    /**
     * Zero means no spin is running and any other value marks one in progress, which is why
     * startBigRotation seeds it with 0.01 rather than 0.
     */
    protected float phi; // for bib rotations

    protected boolean horizontal; // rotate around x or y - in bib rotations

    protected boolean aroundZ; // rotation around z - in bib rotations

    /**
     * side is : 0 at begining and 1 at end
     */
    public int side;

    public float plusX; // moving in a plane

    public float plusY;

    /**
     * Stored by startBigRotation; nothing in this class reads it.
     */
    protected int sgn;

    /**
     * Sign of the phi step, so it sets the spin direction.
     */
    protected int sgn2;

    public static float plusZ;

    /**
     * Both faces lie in the z = 0 plane; these are declared before the vertex array so they are
     * initialised when it reads them.
     */
    private static float top = 0;

    private static float bottom = 0;

    /**
     * Two faces of two triangles each, 12 vertices of x, y, z; the second face's triangles have
     * the opposite winding to the first.
     */
    private static final float[] mTriangleVerticesData = {
            // X, Y, Z
            1, 1, top,
            -1, 1, top,
            -1, -1, top,
            -1, -1, top,
            1, -1, top,
            1, 1, top,

            1, -1, bottom,
            -1, 1, bottom,
            1, 1, bottom,
            -1, 1, bottom,
            1, -1, bottom,
            -1, -1, bottom

    };

    public Square() {
        // Calls init, so every new square rebuilds the shared vertex buffer from the current
        // SPACE_SIZE.
        init();
        side = 0;
        horizontal = true;
        aroundZ = true;
    }

    public static void init() {
        generateSpaces(Settings.SPACE_SIZE);
    }

    public static void generateSpaces(float spaceSize) {
        float[] newVertices = new float[mTriangleVerticesData.length];

        // shrink the square in X and Y by spaceSize percent
        float s = 1f - spaceSize * 0.01f;
        // Example: SPACE_SIZE 5 gives s = 0.95, so corner (1, 1) becomes (0.95, 0.95) while z is
        // copied unchanged.
        for (int i = 0; i < 12; i++) {
            newVertices[3 * i] = s * mTriangleVerticesData[3 * i];
            newVertices[3 * i + 1] = s * mTriangleVerticesData[3 * i + 1];
            newVertices[3 * i + 2] = mTriangleVerticesData[3 * i + 2];
        }

        // 36 floats at 4 bytes each make a 144-byte direct buffer in native byte order, the layout
        // GL reads.
        ByteBuffer vbb = ByteBuffer.allocateDirect(newVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        if (mFVertexBuffer != null) {
            ((Buffer) mFVertexBuffer).clear();
        }
        mFVertexBuffer = vbb.asFloatBuffer();
        mFVertexBuffer.put(newVertices);
        ((Buffer) mFVertexBuffer).position(0);
    }

    public void move(float x, float y) {
        plusX = x;
        plusY = y;
    }

    public void startRotation(int side) {
        startRotation(side, left);
    }

    public void startRotation(int side, boolean left) {
        // Asking for the side already targeted changes nothing, including the direction.
        if (side == this.side) {
            return;
        }
        // Only a square at rest takes a new direction; if it is mid-turn just the target side
        // changes and the current direction carries on.
        if (rotation == this.side * 180) {
            this.left = left;
            if (left) {
                // Example: from 0 turning left gives 359.99, from 180 gives 539.99 % 360 = 179.99;
                // turning right gives 0.01 or 180.01, so continueRotation sees work to do.
                rotation += 360;
                // this is here to ensure that rotation will be in the right direction always (if changed during the rotation)
                rotation -= 0.01;
                rotation = rotation % 360f;
            } // right still ok
            else {
                rotation += 0.01;
            }
        }

        this.side = side;
    }

    /**
     *
     * @param ratio scale of the rotation step
     * @return are further animations needed?
     */
    public boolean continueRotation(float ratio) {
        // The exact float comparison holds because arriving always assigns side * 180 directly.
        if (rotation != side * 180) {
            if (left) {
                // Wraps a non-positive angle back into the positive range, e.g. -10 becomes 350
                // and 0 becomes 360.
                if (rotation <= 0) {
                    rotation = rotation % 360 + 360;
                }
                // Snaps instead of overshooting: with speed 25 and ratio 1, rotation 190 toward
                // side 1 would reach 165, so it is set to 180.
                if (rotation > side * 180 && rotation - Settings.SQUARE_ROTATION_SPEED * ratio <= side * 180) {
                    rotation = side * 180;
                } else {
                    rotation -= Settings.SQUARE_ROTATION_SPEED * ratio;
                }
            } else {
                // A right turn to side 0 climbs toward 360 and is then set to 0, the same resting
                // angle.
                if (side == 0) {
                    rotation += Settings.SQUARE_ROTATION_SPEED * ratio;
                    if (rotation >= 360) {
                        rotation = side * 180;
                    }
                } else {
                    if (rotation < 180
                            && rotation + Settings.SQUARE_ROTATION_SPEED * ratio >= 180) {
                        rotation = side * 180;
                    } else {
                        rotation = (rotation + Settings.SQUARE_ROTATION_SPEED * ratio) % 360;
                    }
                }
            }
        } else {
            return false;
        }

        // Also true on the step that snaps to the target; the following call returns false.
        return true;
    }

    public boolean continueBigRotation(float ratio) {
        if (phi != 0) {
            // Reaching a full turn either way sets phi to 0, and the next call resets horizontal
            // and aroundZ and returns false.
            phi += Settings.BIB_ANIMATION_SPEED * ratio * sgn2;
            if (phi >= 360 || phi <= -360) {
                phi = 0;
            }
        } else {
            horizontal = true;
            aroundZ = true;
            return false;
        }

        return true;
    }

    public boolean startBigRotation(int sgn, int sgn2, float cx, float cy,
            boolean horizontal, boolean aroundZ) {
        // A start while a spin is running is rejected with false and the running spin's parameters
        // are kept.
        if (phi == 0) {
            this.cx = cx;
            this.cy = cy;
            this.horizontal = horizontal;
            this.aroundZ = aroundZ;
            this.sgn = sgn;
            this.sgn2 = sgn2;
            phi = 0.01f * sgn2;
        } else {
            return false;
        }

        return true;
    }

    public boolean isBigRotating() {
        return phi != 0;
    }

    public abstract void draw(GL11 gl);

    public abstract void release();

}
