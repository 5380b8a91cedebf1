package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference row that shows a picture's thumbnail as its icon.
 */
public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIc(Drawable ic) {
		setIcon(ic);
	}
}
