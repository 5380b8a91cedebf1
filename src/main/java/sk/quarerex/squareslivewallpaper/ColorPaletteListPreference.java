/*
 * Replaces the plain list dialog with a ColorPaletteAdapter over every ColorPalettes.palettes row.
 * It marks the stored index as selected, and when the adapter reports a pick it stores that index
 * and dismisses the dialog.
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

public class ColorPaletteListPreference extends ListPreference {

	private LayoutInflater layoutInflater;
	
	public ColorPaletteListPreference(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}

	public ColorPaletteListPreference(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		ColorPaletteAdapter adapter = adapter();
		// The stored value must parse as an int index such as "12"; null or non-numeric text makes
		// parseInt throw NumberFormatException.
		adapter.setSelected(Integer.parseInt(this.getValue()));
		// Picks arrive through the adapter's onPreferenceChanged instead, so this callback is left
		// empty.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// These are set before the superclass call, which reads them. Labels come from enabled and
		// values from palettes, so the two arrays must have the same length.
		this.setEntries(entries());
		this.setEntryValues(entryValues());
		super.onPrepareDialogBuilder(builder);
	}

	private ColorPaletteAdapter adapter() {
		List<Integer[]> palettes = new ArrayList<Integer[]>(ColorPalettes.palettes.length);
		for (int i = 0; i < ColorPalettes.palettes.length; i++) {
			palettes.add(ColorPalettes.palettes[i]);			
		}
		return new ColorPaletteAdapter(getContext(), layoutInflater, palettes) {

			public void onPreferenceChanged(int selectedIndex) {
				// setValueIndex maps the index through entryValues, so row 3 stores "3".
				ColorPaletteListPreference.this.setValueIndex(selectedIndex);
				ColorPaletteListPreference.this.getDialog().dismiss();
			}
			
		};
	}

	private CharSequence[] entries() {
		String[] entries = new String[ColorPalettes.enabled.length];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = ColorPalettes.enabled[i] ? "" : "PRO only";
		}
		return entries;
	}

	private CharSequence[] entryValues() {
		String[] entryValues = new String[ColorPalettes.palettes.length];
		for (int i = 0; i < entryValues.length; i++) {
			entryValues[i] = Integer.toString(i);
		}
		return entryValues;
	}

}
