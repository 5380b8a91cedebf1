/*
 * Builds a fallback wallpaper bitmap and picks power-of-two bitmap sizes. createDefaultPicture
 * snaps the requested size through getBestPowerOfTwoDimensions, which rounds each side with
 * getNearestUpperPowerOfTwo, then paints two stacked gradients over the whole bitmap.
 */
package sk.quarerex.squareslivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;

public class BitmapUtils {
    public static Bitmap createDefaultPicture(int width, int height)  {
    	// A zero or negative side resets both sides to 1024, which is already a power of two.
    	if (width <= 0 || height <= 0) {
    		width = 1024;
    		height = 1024;
    	}

    	Point size = getBestPowerOfTwoDimensions(width, height);
    	width = size.x;
    	height = size.y;

    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    	Canvas canvas = new Canvas(bitmap);
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setDither(true);

    	// A 2-pixel mirrored diagonal gradient gives a fine dark texture; the translucent
    	// three-stop vertical gradient drawn next is blended over it.
    	LinearGradient gradient = new LinearGradient(0, 0, 2, 2, 0xff111111, 0xff666666, Shader.TileMode.MIRROR);
    	paint.setShader(gradient);
    	canvas.drawRect(0, 0, width, height, paint);

    	int gradientColors[] = {0xAA222233, 0xAAAABBAA, 0xAA332222};
    	float gradientPositions[] = {0.0f, 0.5f, 1.0f};
    	gradient = new LinearGradient(0, 0, 0, height, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
    	paint.setShader(gradient);
    	canvas.drawRect(0, 0, width, height, paint);

		return bitmap;
	}

	public static int getNearestUpperPowerOfTwo(int value) {
		// A long is used so doubling cannot overflow int; past 2^30 the next power exceeds
		// Integer.MAX_VALUE, which is then returned. A value of 1 or less gives 1.
		long size = 1;
		while(size < Integer.MAX_VALUE) {
			if (size >= value) return (int) size;
			size *= 2;
		}
		return Integer.MAX_VALUE;
	}

	public static Point getBestPowerOfTwoDimensions(int originalWidth, int originalHeight) {
		int upperWidth = getNearestUpperPowerOfTwo(originalWidth);
		int upperHeight = getNearestUpperPowerOfTwo(originalHeight);

		int lowerWidth = upperWidth/2;
		int lowerHeight = upperHeight/2;

		int width = -1, height = -1;
		// A side keeps its upper power when the original is at least as close to it as to the half
		// below: 900 has upper 1024 and lower 512, and 124 <= 388 keeps 1024, while 600 gives 424
		// > 88 and stays -1.
		if (upperWidth - originalWidth <= originalWidth - lowerWidth) {
			width = upperWidth;
		}
		if (upperHeight - originalHeight <= originalHeight - lowerHeight) {
			height = upperHeight;
		}

		if (width >= 0) {
			if (height >= 0) {
				// both dimensions are ok
			} else {
				// width is ok, we need new height
				height = upperHeight;
				// The other side may drop to its lower power only while the resulting area still
				// covers the original area.
				if (width * lowerHeight >= originalWidth * originalHeight) {
					height = lowerHeight;
				}
			}
		} else {
			if (height >= 0) {
				// height is ok, we need to set new width
				width = upperWidth;
				if (height * lowerWidth >= originalWidth * originalHeight) {
					width = lowerWidth;
				}
			} else {
				// both dimensions are not ok
				if (lowerWidth * upperHeight >= originalWidth * originalHeight) {
					if ((float) originalWidth / lowerWidth >= (float) originalHeight / lowerHeight) {
						width = upperWidth;
						height = lowerHeight;
					} else {
						width = lowerWidth;
						height = upperHeight;
					}
				} else {
					width = lowerWidth;
					height = lowerHeight;
				}
			}
		}

		return new Point(width, height);
	}
}
