/*
 * Holds one list row and looks up its radio button and text view on first use, caching them so
 * later binds of a recycled row skip findViewById.
 */
package sk.quarerex.squareslivewallpaper;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public class ListPreferenceWrapper {
	private View base;
	private RadioButton radioButton;
	private TextView textView;
	
	public ListPreferenceWrapper(View base) {
		this.base = base;
	}
	
	/**
	 * The cached result is returned on later calls; a failed lookup stays null and is attempted
	 * again next time.
	 */
	public RadioButton getRadioButton() {
		if (radioButton == null) {
			radioButton = (RadioButton)base.findViewById(R.id.radio);
		}
		return(radioButton);
	}
	
	public TextView getTextView() {
		if(textView == null) {
			textView = (TextView)base.findViewById(R.id.textView1);
		}
		return(textView);
	}
}
