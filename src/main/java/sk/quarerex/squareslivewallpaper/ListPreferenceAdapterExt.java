/*
 * Binds the rows of a list preference dialog, each a radio button and a label, and marks the row
 * whose index equals the selected field. Rows whose flag in enabled is false are greyed, disabled
 * and labelled as pro-only. Clicking a row records its index and hands it to onPreferenceChanged,
 * which a subclass implements. Recycled rows keep a ListPreferenceWrapper in their tag.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public abstract class ListPreferenceAdapterExt extends ArrayAdapter<CharSequence> {

	private int selected;
	private LayoutInflater layoutInflater;
	private boolean[] enabled;

	public ListPreferenceAdapterExt(Context context, LayoutInflater layoutInflater, CharSequence[] entries, boolean[] enabled) {
		super(context, R.layout.list_preference_row, entries);
		this.enabled = enabled;
		this.layoutInflater = layoutInflater;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
        View row = convertView;
        ListPreferenceWrapper wrapper = null;
        // A new row is inflated only when there is none to reuse; its wrapper is stored as the tag
        // so later binds reuse the cached child views.
        if (row == null) {
                row = layoutInflater.inflate(R.layout.list_preference_row, parent, false);
                wrapper = new ListPreferenceWrapper(row);
                row.setTag(wrapper);
        }
        else {
                wrapper = (ListPreferenceWrapper)row.getTag();
        }

        // The checked state is set on every bind because a recycled row still carries the state of
        // the item it showed before.
        wrapper.getRadioButton().setChecked(selected == position);
        final String title = getItem(position).toString();
        
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// selected is updated before the callback, but radio buttons already on screen
				// change only when their rows are bound again.
				selected = position;
				onPreferenceChanged(position);
			}
        	
        });
        
        // enabled must be non-null and at least as long as the entries, or this indexing throws.
        if(enabled[position]){
        	row.setBackgroundColor(Color.WHITE);
        	row.setEnabled(true);
        	wrapper.getTextView().setText(title);
        	wrapper.getTextView().setTextColor(Color.BLACK);
        }else{
        	row.setBackgroundColor(Color.LTGRAY);
        	row.setEnabled(false);
        	wrapper.getTextView().setText(title+"(PRO only)");
        	wrapper.getTextView().setTextColor(Color.GRAY);
        }
        
        return row;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	public abstract void onPreferenceChanged(int position);
}
