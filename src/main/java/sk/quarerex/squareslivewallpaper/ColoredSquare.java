/*
 * Draws a two-sided square whose front and back each use a color index into one static table of
 * vertex color buffers shared by all instances. initColorBuffers builds one buffer per palette
 * entry, shading each vertex by a factor that depends on the color mode. The constructors build
 * the table only while it is null, so a palette or mode change takes effect only after
 * initColorBuffers is called again. draw sets up the transform from fields inherited from Square,
 * then binds the front or back buffer according to the rotation angle. startRotation can pick a
 * new random color for the side being turned to.
 */
package sk.quarerex.squareslivewallpaper;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL11;

/**
 * A Square that can have 2 different colors
 */
public class ColoredSquare extends Square {

	/**
	 * color1 colors the front triangles (vertices 0 to 5) and color2 the back triangles (vertices
	 * 6 to 11); both are indexes into colorBuffers.
	 */
	private int color1;
	private int color2;

	private static final Random random = new Random();

	//static buffers to store information about the colors
	private static ByteBuffer[] colorBuffers;
	
	public ColoredSquare() {
		if(colorBuffers == null) initColorBuffers();
		setRandomColor1();
		color2=color1;
	}
	
	/**
	 * colorNum is not range-checked here; an index at or past the palette length makes draw throw.
	 */
	public ColoredSquare(int colorNum) {
		if(colorBuffers == null) initColorBuffers();
		color1 = colorNum;
		color2 = color1;
	}

	/**
	 * Gives a value from 0 to colorBuffers.length - 1, so the buffers must exist before this is
	 * called.
	 */
	public void setRandomColor1() {
		color1 = random.nextInt(colorBuffers.length);
	}

	public void setRandomColor2() {
		color2 = random.nextInt(colorBuffers.length);
	}

	/**
	 * Each buffer holds 12 vertices of 4 RGBA bytes: front triangles first, then back. Each
	 * channel is divided by that vertex's scale factor, so a red of 200 with factor 2 becomes 100,
	 * while alpha stays at 255.
	 */
	public static void initColorBuffers() {
		Integer[] palette;
		if (Settings.USE_OWN_THEME)
			palette = ColorPalettes.customPalette;
		else
			palette = ColorPalettes.palettes[Settings.PALETTE];
		colorBuffers = new ByteBuffer[palette.length];
		for (int i = 0; i < palette.length; i++) {
			byte[] b = new byte[6*4 * 2];
			for (int k = 0; k < 6*4 * 2; k += 4) {
				// k / 4 is the vertex number, from 0 to 11.
				double sf = scaleFactor(k / 4);
				b[k] = (byte) (Color.red(palette[i]) / sf);
				b[k + 1] = (byte) (Color.green(palette[i]) / sf);
				b[k + 2] = (byte) (Color.blue(palette[i]) / sf);
				b[k + 3] = (byte) 0xFF;
			}
			// A direct buffer is used so GL can read the colors from native memory; the position
			// is reset so reading starts at the first vertex.
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(b.length);
			byteBuf.put(b);
			byteBuf.position(0);
			colorBuffers[i] = byteBuf;
		}
	}

	/**
	 * Picks a raw divisor of 1, 2 or 3 for vertex k from the pattern of Settings.COLOR_MODE; an
	 * unlisted mode keeps 1, which leaves the color unshaded.
	 */
	private static double scaleFactor(int k) {
		double color = 1;
		switch (Settings.COLOR_MODE) {
		case 0:
			color = 1;
			break;
		case 1:
			// Front vertices alternate, with even k giving 2 and odd k giving 1; back vertices 6,
			// 7 and 11 get 2 and the rest get 1.
			color = (2 - k % 2);
			if (k >= 6)
				switch (k - 6) {
				case 0:
				case 1:
				case 5:
					color = 2;
					break;
				default:
					color = 1;
					break;
				}
			break;
		case 2:
			switch (k) {
			case 2:
			case 5:
			case 6:
			case 9:
				color = 1;
				break;
			default:
				color = 2;
				break;
			}
			break;
		case 3:
			switch (k) {
			case 2:
			case 5:
			case 6:
			case 9:
				color = 2;
				break;
			default:
				color = 3;
				break;
			}
			break;
		case 4:
			// Vertices 0 to 2 and 6 to 8 get 1, while 3 to 5 and 9 to 11 get 2.
			if ((k / 3) % 2 == 0)
				color = 1;
			else
				color = 2;
			break;
		case 5:
			switch (k) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 8:
			case 10:
				color = 1;
				break;
			default:
				color = 2;
				break;
			}
			break;
		case 6:
			switch (k) {
			case 0:
			case 1:
			case 5:
			case 7:
			case 8:
			case 9:
				color = 1;
				break;
			default:
				color = 2;
				break;
			}
			break;
		case 7:
			switch (k) {
			case 1:
			case 4:
			case 8:
			case 11:
				color = 1;
				break;
			default:
				color = 2;
				break;
			}
			break;
		case 8:
			switch (k) {
			case 1:
			case 4:
			case 8:
			case 11:
				color = 2;
				break;
			default:
				color = 1;
				break;
			}
			break;
		case 9:
			switch (k) {
			case 1:
			case 2:
			case 6:
			case 8:
				color = 1;
				break;
			default:
				color = 2;
				break;
			}
			break;
		}
		// Softens the raw value by the transition strength. With raw 2 and strength 5, (1 / (6 /
		// 6))^3 = 1 gives 2; with strength 2, (1 / 2)^3 gives 1.125. A raw value of 1 always stays
		// 1.
		color = 1 + Math.pow((color - 1)
				/ ((double) 6 / (Settings.COLOR_TRANSITION_STRENGTH + 1)),3);
		System.out.println(color);
		return color;
	}

	@Override
	public void startRotation(int rotateTo, boolean left) {
		// Recolors only when the square rests on its current side (rotation equals side * 180) and
		// turns to the other side, so the face about to appear gets the new color.
		if (Settings.SWITCH_COLORS_WHEN_SWITCHING_SIDE && this.side != rotateTo
				&& this.rotation == this.side * 180) {
			if (rotateTo == 0)
				setRandomColor1();
			else
				setRandomColor2();
		}
		super.startRotation(rotateTo, left);
	}

	@Override
	public void draw(GL11 gl) {

		if (aroundZ) {
			if (horizontal) {
				gl.glPushMatrix();
				gl.glTranslatef(plusX, plusY, 0);
				gl.glRotatef(rotation, 0, 1, 0);
			} else {
				gl.glPushMatrix();
				// The z lift follows sin(phi), scaled by plusZ and sgn, and is zero when phi is 0.
				gl.glTranslatef(cx, cy, phi == 0 ? 0 : sgn * plusZ
						* (float) Math.sin(Math.PI * 2 * (phi / 360)));
				gl.glRotatef(phi, 0, 0, 1);
				gl.glTranslatef(plusX - cx, plusY - cy, 0);
				gl.glRotatef(rotation, 0, 1, 0);
			}
		} else {
			if (horizontal) {
				gl.glPushMatrix();
				gl.glTranslatef(cx, cy, 0);
				gl.glRotatef(phi, 0, 1, 0);
				gl.glTranslatef(plusX - cx, plusY - cy, 0);
				gl.glRotatef(rotation - phi, 0, 1, 0);
			} else {
				gl.glPushMatrix();

				gl.glTranslatef(cx, cy, phi == 0 ? 0 : 0.01f);
				gl.glRotatef(phi, 1, 0, 0);
				gl.glTranslatef(plusX - cx, plusY - cy, 0);
				gl.glRotatef(-phi, 1, 0, 0);
				gl.glRotatef(rotation, 0, 1, 0);
			}
		}

		// front side is drawn while it may still be visible
		if (rotation % 360 <= 110 || rotation % 360 >= 250) {
			// The front and back angle ranges overlap from 70 to 110 and from 250 to 290, so both
			// faces are drawn near edge-on. For example, 90 draws both faces and 180 draws only
			// the back.
			gl.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, colorBuffers[color1]);
			gl.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
		}
		// back side
		if (rotation % 360 >= 70 && rotation % 360 <= 290) {
			gl.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, colorBuffers[color2]);
			gl.glDrawArrays(GL11.GL_TRIANGLES, 6, 6);
		}

		// Each of the four transform branches pushes exactly once, so this single pop balances the
		// matrix stack.
		gl.glPopMatrix();

	}

	/**
	 * The buffers are static and shared by every instance, so one square must not free them.
	 */
	@Override
	public void release() {
		//do nothing, since color buffers won't be deleted, they are used in this class only and possibly other instances of this class as well
	}

	public void setColor1(int colorNum) {
		color1 = colorNum;
	}
	public void setColor2(int colorNum) {
		color2 = colorNum;
	}

}
