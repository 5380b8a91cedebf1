/*
 * Lets the user pick an opaque RGB color with three seek bars in a dialog, showing the result live
 * in a preview image and as the dialog background. The color is read from and written to
 * SharedPreferences by hand, as a decimal int string under the preference key. It is saved only
 * when the dialog closes with a positive result, since built-in persistence is turned off.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

public class ColorPreference extends DialogPreference {

	private View parent = null;
	private ImageView preview;
	private SeekBar red, green, blue;
	
	/**
	 * One 100x100 bitmap per preference, redrawn in place on every change and reused each time the
	 * dialog opens.
	 */
	private Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private int color;
	
	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPersistent(false);
		setDialogLayoutResource(R.layout.color_picker);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		parent = view;
		
		preview = (ImageView)view.findViewById(R.id.imageViewPreview);
		
		SharedPreferences preferences = getSharedPreferences();
		// A missing key reads as "0". Stored values are signed, so an opaque color such as
		// 0xFF000000 is saved and parsed as "-16777216".
		color = Integer.parseInt(preferences.getString(getKey(), "0"));

		// This needs preview and parent to be set above. It runs before the seek bars exist, so
		// the preview shows the stored color at once.
		refreshImage();
		
		red = (SeekBar)view.findViewById(R.id.seekBarRed);
		green = (SeekBar)view.findViewById(R.id.seekBarGreen);
		blue = (SeekBar)view.findViewById(R.id.seekBarBlue);
		
		red.setMax(0xff);
		red.setProgress(Color.red(color));
		green.setMax(0xff);
		green.setProgress(Color.green(color));
		blue.setMax(0xff);
		blue.setProgress(Color.blue(color));
		
		// The listeners are attached after setProgress, so setting the starting positions does not
		// rewrite color. Each mask keeps the other two channels and clears alpha, which
		// refreshImage restores. For example, color 0xFF102030 with red moved to 0x80 becomes
		// 0x00002030 | 0x00800000 = 0x00802030, then 0xFF802030.
		red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				color = color & 0x0000FFFF | (progress << 16);
				refreshImage();
			}
		});
		green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				color = color & 0x00FF00FF | (progress << 8);
				refreshImage();
			}
		});
		blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				color = color & 0x00FFFF00 | progress;
				refreshImage();
			}
		});
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}
	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			SharedPreferences prefs = getSharedPreferences();
			prefs.edit().putString(getKey(), Integer.toString(color)).commit();
		}
		super.onDialogClosed(positiveResult);
	}
	
	// Forces full opacity, then shows the color in the preview and as dialog background
	private void refreshImage() {
		color |= 0xFF000000;
		Canvas cnvs = new Canvas(bitmap);
		cnvs.drawColor(color);
		
		preview.setImageBitmap(bitmap);
		
		parent.setBackgroundColor(color);
	}
	
}
