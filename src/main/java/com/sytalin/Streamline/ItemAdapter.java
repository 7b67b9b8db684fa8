/*
 * Binds each Item of the list to one row of the given layout, reusing a recycled row when the list
 * offers one. Four text views are filled with localized labels followed by the Item's values.
 */
package com.sytalin.Streamline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytalin.R;

import java.util.List;

/**
 * History rows: one Item a row, showing the reading's date and time, pressures, pulse and score.
 */
public class ItemAdapter extends ArrayAdapter<Item> {

    /**
     * Layout id of a row, kept to inflate new rows.
     */
    private int resource;

    public ItemAdapter(Context context, int resource, List<Item> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when the list has no recycled row; attachToRoot is false because the list
        // adds the row itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Item item = getItem(position);
        ((TextView) row.findViewById(R.id.itemDate)).setText(item.getDatetime());
        ((TextView) row.findViewById(R.id.itemBp)).setText(getContext().getString(R.string.his_sys) + " " + item.gethigh_pressure()
                + "  " + getContext().getString(R.string.his_dia) + " " + item.getlow_pressure());
        ((TextView) row.findViewById(R.id.itemPulse)).setText(getContext().getString(R.string.his_pulse) + " " + item.getheartbeat());
        ((TextView) row.findViewById(R.id.itemScore)).setText(getContext().getString(R.string.his_Score) + item.getRisk());
        // A reused row is fully overwritten, since all four fields are set for every position.
        return row;
    }
}
