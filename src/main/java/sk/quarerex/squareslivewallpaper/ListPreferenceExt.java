/*
 * A ListPreference whose dialog list comes from ListPreferenceAdapterExt, so individual entries
 * can be shown disabled. The enabled array must be set before the dialog opens, because each
 * dialog creates a fresh adapter from it. Clicking a row stores that entry's index as the value
 * and dismisses the dialog.
 */
package sk.quarerex.squareslivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class ListPreferenceExt extends ListPreference {

	private LayoutInflater layoutInflater;
	private Context context;
	private boolean[] enabled;

	public ListPreferenceExt(Context context) {
		super(context);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public ListPreferenceExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ListPreferenceAdapterExt adapter = adapter();
		adapter.setSelected(getSelectedIndex());
		// The listener is empty because row clicks are handled by the adapter's own listeners,
		// which call onPreferenceChanged.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		super.onPrepareDialogBuilder(builder);
	}
	
	/**
	 * This takes an array, so it overloads rather than replaces Preference.setEnabled(boolean).
	 */
	public void setEnabled(boolean[] enabled){
		this.enabled = enabled;
	}

	/**
	 * Finds the current value by matching entry text and returns the first match, or 0 when no
	 * entry matches, such as when no value is set.
	 */
	private int getSelectedIndex() {
		CharSequence[] entries = getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(getEntry())) {
				return i;
			}
		}
		return 0;
	}

	private ListPreferenceAdapterExt adapter() {
		return new ListPreferenceAdapterExt(context, layoutInflater, getEntries(), enabled) {
			public void onPreferenceChanged(int selectedIndex) {
				ListPreferenceExt.this.setValueIndex(selectedIndex);
				ListPreferenceExt.this.getDialog().dismiss();
			}
		};
	}
	
}
