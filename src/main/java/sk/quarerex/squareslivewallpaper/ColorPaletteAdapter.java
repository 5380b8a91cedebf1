/*
 * Lists color palettes as rows. Each row has a preview of its colors in solid cells, a radio
 * button, and a PRO label when the palette is not enabled. getView binds one palette per position
 * and has createBitmap lay out the preview. A row click records the position and hands it to the
 * subclass through onPreferenceChanged; setSelected lets the owner set the checked row.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ColorPaletteAdapter extends ArrayAdapter<Integer[]> {

	private LayoutInflater layoutInflater;
	/**
	 * The checked row, updated by setSelected or by a row click.
	 */
	private int selected;

	public ColorPaletteAdapter(Context context, LayoutInflater layoutInflater, List<Integer[]> palettes) {
		super(context, R.layout.color_palette_row, palettes);
		this.layoutInflater = layoutInflater;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ColorPaletteWrapper wrapper;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.color_palette_row, parent, false);
			wrapper = new ColorPaletteWrapper(view);
			view.setTag(wrapper);
		} else {
			wrapper = (ColorPaletteWrapper) view.getTag();
		}
		// Each bind redraws the preview with new shuffles, so the cell order changes whenever a
		// row is rebound.
		Integer[] palette = getItem(position);
		wrapper.getImageView().setImageBitmap(createBitmap(palette));
		wrapper.getRadioButton().setChecked(selected == position);
		view.setClickable(true);
		// Replaced on every bind, because a recycled view may carry a different position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selected = position;
				onPreferenceChanged(position);
			}
		});
		// ColorPalettes.enabled needs an entry for every palette position.
		if (ColorPalettes.enabled[position]) {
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
	
	private Bitmap createBitmap(Integer[] colors) {
		Bitmap bitmap;

		// Uses the same grid as the color-mode preview: more than ten colors use two rows per
		// block with ceil(n/2) columns, otherwise one row per block. Each cell is 73 pixels with
		// 2-pixel black gaps. Cells get a plain paint color, with no shader.
		if (colors.length > 10) {
			int columns = colors.length / 2;
			if (colors.length % 2 == 1) columns++;
			bitmap = Bitmap.createBitmap(columns * 75 + 2, 3 * 100 + 2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xFF000000);
			List<Integer> colorList = new ArrayList<Integer>(colors.length);
			for (int i = 0; i < colors.length; i++) {
				colorList.add(colors[i].intValue());
			}
			// The top and bottom blocks show two independent random orders of the palette.
			Collections.shuffle(colorList);

			for (int i = 0; i < columns; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * i, 2, 75 * (i+1), 75, paint);
			}
			for (int i = columns; i < colors.length; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * (i - columns), 77, 75 * (i - columns + 1), 150, paint);
			}
			
			Collections.shuffle(colorList);

			for (int i = 0; i < columns; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * i, 152, 75 * (i + 1), 225, paint);
			}
			for (int i = columns; i < colors.length; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * (i - columns), 227, 75 * (i - columns + 1), 300, paint);
			}
			// With an odd count, the last slot of rows two and four is erased to transparent,
			// since SRC_OUT over opaque pixels gives zero alpha. For example, 11 colors give 6
			// columns, and the sixth slot is cleared.
			if (columns * 2 != colors.length) {
				columns--;
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
				paint.setColor(0x00000000);
				canvas.drawRect(2 + 75 * columns, 77, 75 * (columns + 1) + 2, 150, paint);
				canvas.drawRect(2 + 75 * columns, 227, 75 * (columns + 1) + 2, 302, paint);
			}
		} else {
			// For example, 4 colors give a 302x152 bitmap.
			bitmap = Bitmap.createBitmap(colors.length * 75 + 2, 152, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(0xFF000000);
			List<Integer> colorList = new ArrayList<Integer>(colors.length);
			for (int i = 0; i < colors.length; i++) {
				colorList.add(colors[i].intValue());
			}
			Collections.shuffle(colorList);

			for (int i = 0; i < colors.length; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * i, 2, 75 * (i+1), 75, paint);
			}
			
			Collections.shuffle(colorList);

			for (int i = 0; i < colors.length; i++) {
				Paint paint = new Paint();
				paint.setColor(colorList.get(i).intValue());
				canvas.drawRect(2 + 75 * i, 77, 75 * (i+1), 150, paint);
			}
		}
		return bitmap;
	}

	public abstract void onPreferenceChanged(int position);
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
}
