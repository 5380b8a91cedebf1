/*
 * Lists the color modes as rows, each showing a preview of the active palette drawn in that mode.
 * getView picks the custom palette or the palette at the stored index from static settings and
 * renders it with createBitmap. createBitmap fills each preview cell with a shader from getShader,
 * chosen by the row position. A row click records the position as selected and reports it through
 * onPreferenceChanged, which subclasses implement; setSelected sets the checked row from outside.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.quarerex.squareslivewallpaper.free.Settings2;

public abstract class ColorModeAdapter extends ArrayAdapter<String> {
	/**
	 * Indexed by the stored palette setting; customPalette is shown instead when the own-theme
	 * flag is on.
	 */
	private List<Integer[]> palettes;
	private Integer[] customPalette;
	private LayoutInflater layoutInflater;
	/**
	 * Position whose radio button is checked; it is set by setSelected or by a row click.
	 */
	private int selected;

	public ColorModeAdapter(Context context, LayoutInflater layoutInflater, List<Integer[]> palettes, String[] modes, Integer[] customPalette) {
		super(context, R.layout.color_palette_row, modes);
		this.layoutInflater = layoutInflater;
		this.palettes = palettes;
		this.customPalette = customPalette;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ColorPaletteWrapper wrapper;
		// Recycled rows keep their ColorPaletteWrapper in the view tag, so the wrapper is built
		// only when a row is first inflated.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.color_palette_row, parent, false);
			wrapper = new ColorPaletteWrapper(view);
			view.setTag(wrapper);
		} else {
			wrapper = (ColorPaletteWrapper) view.getTag();
		}
		Integer[] palette;
		if (Settings.USE_OWN_THEME) {
			palette = customPalette;
		} else {
			palette = palettes.get(Settings.PALETTE);
		}
		// A new preview bitmap with new shuffles is drawn every time a row is bound.
		wrapper.getImageView().setImageBitmap(createBitmap(palette, position));
		wrapper.getRadioButton().setChecked(selected == position);
		
		view.setClickable(true);
		// The listener is replaced on every bind because a recycled view may now show a different
		// position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected is set before the callback, so any later redraw checks this row; the
				// adapter itself requests no redraw.
				selected = position;
				onPreferenceChanged(position);
			}
		});
		// Modes whose flag is false are greyed, disabled and labeled PRO; the flag array needs an
		// entry for every position.
		if (Settings2.ALLOWED_COLOR_TRANSITIONS[position]) {
			view.setBackgroundColor(Color.WHITE);
			view.setEnabled(true);
			wrapper.getTextView().setText("");
		} else {
			view.setBackgroundColor(Color.LTGRAY);
			view.setEnabled(false);
			wrapper.getTextView().setText("PRO");
		}
		return view;
	}
	
	private Bitmap createBitmap(Integer[] colors, int position) {
		Bitmap bitmap;
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);

		// More than ten colors go into two rows per block, with columns = ceil(n/2), width
		// columns*75+2 and height 302. With 13 colors there are 7 columns, the bitmap is 527x302,
		// and the second row of each block holds 6 cells.
		if (colors.length > 10) {
			int columns = colors.length / 2;
			if (colors.length % 2 == 1) columns++;
			bitmap = Bitmap.createBitmap(columns * 75 + 2, 3 * 100 + 2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The black fill shows through as 2-pixel gaps, since each cell spans from 2+75*i to
			// 75*(i+1), which is 73 pixels.
			canvas.drawColor(0xFF000000);
			List<Integer> colorList = new ArrayList<Integer>(colors.length);
			for (int i = 0; i < colors.length; i++) {
				colorList.add(colors[i].intValue());
			}
			// The top and bottom blocks show the palette in two independent random orders.
			Collections.shuffle(colorList);

			for (int i = 0; i < columns; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * i, 2));
				canvas.drawRect(2 + 75 * i, 2, 75 * (i+1), 75, paint);
			}
			for (int i = columns; i < colors.length; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * (i - columns), 77));
				canvas.drawRect(2 + 75 * (i - columns), 77, 75 * (i - columns + 1), 150, paint);
			}
			
			Collections.shuffle(colorList);

			for (int i = 0; i < columns; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * i, 152));
				canvas.drawRect(2 + 75 * i, 152, 75 * (i + 1), 225, paint);
			}
			for (int i = columns; i < colors.length; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * (i - columns), 227));
				canvas.drawRect(2 + 75 * (i - columns), 227, 75 * (i - columns + 1), 300, paint);
			}
			// With an odd count, the empty last slot of rows two and four is cleared. Over opaque
			// pixels SRC_OUT gives zero alpha whatever the source, so that slot, right border
			// included, becomes transparent.
			if (columns * 2 != colors.length) {
				columns--;
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				paint.setColor(0x00000000);
				canvas.drawRect(2 + 75 * columns, 77, 75 * (columns + 1) + 2, 150, paint);
				canvas.drawRect(2 + 75 * columns, 227, 75 * (columns + 1) + 2, 302, paint);
			}
		} else {
			// Ten or fewer colors give one row per block, in two shuffled orders; 5 colors make a
			// 377x152 bitmap.
			bitmap = Bitmap.createBitmap(colors.length * 75 + 2, 152, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xFF000000);
			List<Integer> colorList = new ArrayList<Integer>(colors.length);
			for (int i = 0; i < colors.length; i++) {
				colorList.add(colors[i].intValue());
			}
			Collections.shuffle(colorList);

			for (int i = 0; i < colors.length; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * i, 2));
				canvas.drawRect(2 + 75 * i, 2, 75 * (i+1), 75, paint);
			}
			
			Collections.shuffle(colorList);

			for (int i = 0; i < colors.length; i++) {
				paint.setShader(getShader(position, colorList.get(i).intValue(), 75, 2 + 75 * i, 77));
				canvas.drawRect(2 + 75 * i, 77, 75 * (i+1), 150, paint);
			}
		}
		return bitmap;
	}

	/**
	 * left and top place the cell, so the gradient cases begin at the cell rather than at the
	 * canvas origin. size is the cell edge, 75.
	 */
	private Shader getShader(int position, int color, int size, int left, int top) {
		Shader shader;
		// ColorModeListPreference supplies ten modes, so positions 0 to 9 reach their own cases.
		// Each shaded case pairs color with color2, which has every RGB channel halved and alpha
		// forced opaque: 0x804020 becomes 0xFF402010.
		switch (position) {
			case 0:
				// The start and end colors are the same, so this is a solid fill.
				shader = new LinearGradient(0 + left, 0 + top, size + left, size  + top,
						color, color, Shader.TileMode.CLAMP);
				break;
	
			case 1:
				int color1 = color;
				int color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				// The gradient covers half the cell diagonal and repeats, giving two hard-edged
				// bright-to-dark bands per cell.
				shader = new LinearGradient(0 + left, 0 + top, size / 2  + left, size / 2 + top, 
						color1, color2, Shader.TileMode.REPEAT);
				break;
	
			case 2:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				// Builds a tile of size by size: a vertical dark-to-color background, then the
				// lower-right triangle (bottom-left, bottom-right, top-right) drawn with the
				// reverse gradient.
				Bitmap tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tile);
				Paint paint = new Paint();
				paint.setDither(true);
				paint.setAntiAlias(true);
				paint.setShader(new LinearGradient(0, 0, 0, size,
						color2, color1, Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, size, size, paint);
	
				paint.setShader(new LinearGradient(0, 0, 0, size,
						color1, color2, Shader.TileMode.CLAMP));
				Path path = new Path();
				path.moveTo(0, size);
				path.lineTo(size, size);
				path.lineTo(size, 0);
				path.close();
				canvas.drawPath(path, paint);

				// The BitmapShader cases ignore left and top: the tile repeats from the canvas
				// origin every size pixels, matching the 75-pixel cell pitch, so every cell shows
				// the same part of the tile.
				shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				break;

			case 3:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(tile);
				paint = new Paint();
				paint.setDither(true);
				paint.setAntiAlias(true);
				// Same as case 2, but with horizontal gradients.
				paint.setShader(new LinearGradient(0, 0, size, 0,
						color2, color1, Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, size, size, paint);

				paint.setShader(new LinearGradient(0, 0, size, 0,
						color1, color2, Shader.TileMode.CLAMP));
				path = new Path();
				path.moveTo(0, size);
				path.lineTo(size, size);
				path.lineTo(size, 0);
				path.close();
				canvas.drawPath(path, paint);

				shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				break;

			case 4:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(tile);
				paint = new Paint();
				// A flat two-tone tile: color above the diagonal and color2 in the lower-right
				// triangle, with no dithering or anti-aliasing.
				paint.setColor(color1);
				canvas.drawRect(0, 0, size, size, paint);
				paint.setColor(color2);
				path = new Path();
				path.moveTo(0, size);
				path.lineTo(size, size);
				path.lineTo(size, 0);
				path.close();
				canvas.drawPath(path, paint);
				shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				break;

			case 5:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				// Horizontal fade across the cell, clamped beyond its edge.
				shader = new LinearGradient(0 + left, 0 + top, size + left, 0 + top, color1, color2, 
						Shader.TileMode.CLAMP);
				break;

			case 6:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				shader = new LinearGradient(0 + left, 0 + top, 0 + left, size + top, color1, color2, 
						Shader.TileMode.CLAMP);
				break;


			case 7:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				// A mirrored half-cell diagonal fades from color to color2 at the cell center and
				// back again, with no hard edge; case 8 swaps the ends.
				shader = new LinearGradient(0 + left, 0 + top, size / 2 + left, size / 2 + top, color1, color2, 
						Shader.TileMode.MIRROR);
				break;

			case 8:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				shader = new LinearGradient(0 + left, 0 + top, size / 2 + left, size / 2 + top, color2, color1, 
						Shader.TileMode.MIRROR);
				break;

			case 9:
				color1 = color;
				color2 = Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
				tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(tile);
				paint = new Paint();
				// A horizontal gradient tile with a solid color2 triangle; the shader is cleared
				// so the path uses the plain color.
				paint.setShader(new LinearGradient(0, 0, size, 0, color1, color2, 
						Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, size, size, paint);
				paint.setColor(color2);
				paint.setShader(null);
				path = new Path();
				path.moveTo(0, size);
				path.lineTo(size, size);
				path.lineTo(size, 0);
				path.close();
				canvas.drawPath(path, paint);
				shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				break;

			default:
				shader = new LinearGradient(0 + left, 0 + top, size + left, size  + top,
						color, color, Shader.TileMode.CLAMP);
				break;
		}
		return shader;
	}

	public abstract void onPreferenceChanged(int position);
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
}
