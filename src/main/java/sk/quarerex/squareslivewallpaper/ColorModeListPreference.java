/*
 * Shows a list preference dialog whose rows come from ColorModeAdapter, built over every palette
 * in ColorPalettes. The index of the tapped mode is stored as the preference value, and the dialog
 * is closed.
 */
package sk.quarerex.squareslivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class ColorModeListPreference extends ListPreference {
	private LayoutInflater layoutInflater;

	public ColorModeListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutInflater = LayoutInflater.from(context);
	}

	public ColorModeListPreference(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ColorModeAdapter adapter = adapter();
		// The stored value must parse as an int, or parseInt throws NumberFormatException;
		// setValueIndex writes it as "0" to "9".
		adapter.setSelected(Integer.parseInt(getValue()));
		// This listener does nothing, because row clicks go through the listeners the adapter sets
		// on its row views.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		// Both arrays are set before super, since ListPreference's dialog setup requires entries
		// and entry values.
		setEntries(entries());
		setEntryValues(entryValues());
		super.onPrepareDialogBuilder(builder);
	}

	private ColorModeAdapter adapter() {
		List<Integer[]> palettes = new ArrayList<Integer[]>(ColorPalettes.palettes.length);
		for (int i = 0; i < ColorPalettes.palettes.length; i++) {
			palettes.add(ColorPalettes.palettes[i]);			
		}
		return new ColorModeAdapter(getContext(), layoutInflater, palettes, entries(), ColorPalettes.customPalette) {
			public void onPreferenceChanged(int position) {
				// setValueIndex stores entryValues()[position], which is the position as a string,
				// and parseInt reads it back the next time the dialog opens.
				ColorModeListPreference.this.setValueIndex(position);
				ColorModeListPreference.this.getDialog().dismiss();
			}
		};
	}
	
	private String[] entries() {
		// Ten blank labels set the adapter's row count, and so the mode positions 0 to 9.
		String entries[] = new String[10];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = "";
		}
		return entries;
	}
	
	private CharSequence[] entryValues() {
		String values[] = new String[10];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.toString(i);
		}
		return values;
	}
}
