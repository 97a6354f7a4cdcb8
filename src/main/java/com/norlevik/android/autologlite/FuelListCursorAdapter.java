/*
 * Inflates list rows from the given layout and labels each new row's cost_per_mile1 view with the
 * cost unit and the currency symbol taken from the default preferences. Binding of the cursor
 * columns is left to SimpleCursorAdapter.
 */
package com.norlevik.android.autologlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class FuelListCursorAdapter extends SimpleCursorAdapter {

    @SuppressWarnings("deprecation")

    private Context context;
    /**
     * Kept because newView inflates this layout itself.
     */
    private int layout;
    SharedPreferences prefs;
    String userPreference = "";
    String currecnyPreference = "";

    public FuelListCursorAdapter(Context context, int layout, Cursor c,
                                 String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
        this.layout = layout;
    }

    @SuppressWarnings("deprecation")
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Preferences are read each time a row view is created. newView is not called for reused
        // row views, so a preference change shows only in rows inflated afterwards.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        currecnyPreference = prefs.getString("currencyPref", "$");
        userPreference = prefs.getString("unitPref", "0");

        String unit;

        // unitPref "0" means miles and any other value kilometers; the currency symbol defaults to
        // "$".
        if (userPreference.equals("0")) {
            unit = "Mile";
        } else {
            unit = "Kilometer";
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layout, parent, false);
        TextView costPerMile = (TextView) v.findViewById(R.id.cost_per_mile1);

        costPerMile.setText("Cost per " + unit + " : " + currecnyPreference);

        return v;
    }
}
