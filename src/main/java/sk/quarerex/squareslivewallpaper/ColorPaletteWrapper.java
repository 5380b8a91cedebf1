/*
 * Caches the image, radio button and text child views of one palette row, looking each one up by
 * id on first request and returning the same view after that.
 */
package sk.quarerex.squareslivewallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ColorPaletteWrapper {

	/**
	 * The row view whose children are searched; it never changes after construction.
	 */
	private View base;

	private ImageView imageView = null;
	private RadioButton radioButton = null;
	private TextView textView = null;
	
	public ColorPaletteWrapper(View base) {
		this.base = base;
	}
 
	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView)base.findViewById(R.id.imageViewPalette);
		}
		return imageView;
	}
	
	public RadioButton getRadioButton() {
		if (radioButton == null) {
			radioButton = (RadioButton)base.findViewById(R.id.radio);
		}
		return radioButton;
	}
	
	public TextView getTextView() {
		if (textView == null) {
			textView = (TextView)base.findViewById(R.id.textView1);
		}
		return textView;
	}
	
}
