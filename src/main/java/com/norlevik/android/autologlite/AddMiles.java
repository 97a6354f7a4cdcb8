/*
 * Lets the user enter or edit one odometer trip: a start and end reading, notes, a date and a car
 * chosen from a spinner, and stores end minus start as the trip total. The row to edit comes from
 * a saved "_id" or the launching intent's "_id" extra; without one, saving inserts a new row. Each
 * resume reopens the database, refills the car spinner and selects the edited row's car. The form
 * fields are loaded only on the first resume. mCalendar holds the chosen date and is formatted as
 * yyyy-MM-dd when saving. If no car exists, a dialog offers to open the add-car screen or close
 * this one.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddMiles extends Activity {

    private AutoDBAdapter mDbHelper;
    private Button dateButton;
    private Button cancel;
    private Button save;
    private EditText oStart;
    private EditText oEnd;
    private EditText notes;
    private Spinner car;
    /**
     * Built in fillSpinner only when at least one car exists, so it can still be null; onPause and
     * onDestroy close its cursor inside a catch for that case.
     */
    SimpleCursorAdapter carAdapter;
    private TextView totalMiles;
    /**
     * Null means no stored row is being edited. It is set from the saved state in onCreate or from
     * the intent in onResume, and becomes the new row id after an insert.
     */
    private Long mRowId;
    /**
     * Starts at the current time. The picker and populateFields change it and saveState formats
     * it, so the button text never decides what is stored.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Set when an "_id" was given but fetchMilesInfo found no row; saveState then inserts instead
     * of updating.
     */
    private Boolean check = false;
    private Boolean populated = false;
    SharedPreferences prefs;
    /**
     * "0" selects the miles label in populateFields, and any other value selects kilometers. It is
     * read once in onCreate with "0" as the default.
     */
    String userPreference = "";

    private static final int DATE_PICKER_DIALOG = 0;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.add_miles);

        dateButton = (Button) findViewById(R.id.btn_mdate);
        cancel = (Button) findViewById(R.id.cancel_Mi);
        save = (Button) findViewById(R.id.confirm_Mi);
        oStart = (EditText) findViewById(R.id.miles_ostart);
        oEnd = (EditText) findViewById(R.id.miles_oend);
        notes = (EditText) findViewById(R.id.miles_notes);
        car = (Spinner) findViewById(R.id.miles_car);
        totalMiles = (TextView) findViewById(R.id.Miles_Result);

        // Opened here and again in onResume if onPause closed it, so database calls between resume
        // and pause find it open.
        mDbHelper = new AutoDBAdapter(this);
        mDbHelper.open();

        registerListeners();

        // On a restore the saved id wins; a fresh start leaves it null so setRowIdFromIntent can
        // fill it in onResume.
        mRowId = (savedInstanceState != null) ? savedInstanceState
                .getLong("_id") : null;

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        userPreference = prefs.getString("unitPref", "0");
    }

    public void showAddCar() {
        Intent i = new Intent(this, AddCar.class);
        startActivity(i);
    }

    /**
     * Acts only when the car table is empty. The dialog cannot be cancelled, so the user must
     * choose Yes (open AddCar on top of this screen) or No (close this screen). Coming back from
     * AddCar resumes this activity, which refills the spinner.
     */
    public void checkCarCount() {
        if (mDbHelper.carCount() == 0) {
            new AlertDialog.Builder(this)
                    .setMessage("You need to add a Car first. Add Car?")
                    .setTitle("Add Car").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showAddCar();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // carAdapter is null when no car existed, so this call can throw; swallowing that keeps
        // the database close below from being skipped.
        try {
            carAdapter.getCursor().close();
        } catch (Exception e) {

        }
        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mDbHelper.isopen()) {
            mDbHelper.open();
        }
        // Redraws the button from mCalendar in yyyy-MM-dd form on every resume; populateFields,
        // which runs only the first time, then switches it to month-day-year form.
        setDateButtonText();
        // Must run before fillSpinner and populateFields, because both read mRowId to find the
        // stored row.
        setRowIdFromIntent();
        fillSpinner();
        // Filled on the first resume only, so unsaved edits survive leaving the screen and coming
        // back.
        if (!populated) {
            populateFields();
            populated = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            carAdapter.getCursor().close();
        } catch (Exception e) {

        }
        mDbHelper.close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds each row of the fetchOneCar cursor to the spinner, showing its Make_Model column, then
     * selects the car whose _id equals the Car_ID of the edited trip. Example: a trip with Car_ID
     * 7 and cars listed as ids 3, 7, 9 selects position 1. With no trip, rowid stays -1 and
     * position 0 stays selected.
     */
    @SuppressWarnings("deprecation")
    private void fillSpinner() {
        Cursor value = null;
        Cursor mileCursor = null;
        Spinner carSpinner = (Spinner) findViewById(R.id.miles_car);

        Cursor carCursor = mDbHelper.fetchOneCar();
        startManagingCursor(carCursor);

        String[] from = new String[]{"Make_Model"};
        int[] to = new int[]{android.R.id.text1};

        // With no car there is nothing to bind, so the add-car prompt is shown instead and
        // carAdapter keeps its previous value.
        if (carCursor.getCount() == 0) {
            // show message to add car
            checkCarCount();
        } else {

            carAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, carCursor, from, to);
            carAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carSpinner.setAdapter(carAdapter);
            // Position 0 is the default; the loop below moves the selection only on a match.
            car.setSelection(0);

            int rowid = -1;

            if (mRowId != null) {
                mileCursor = mDbHelper.fetchMilesInfo(mRowId);
                startManagingCursor(mileCursor);
                if (mileCursor.getCount() > 0) {
                    rowid = mileCursor.getInt(mileCursor
                            .getColumnIndexOrThrow("Car_ID"));
                }
            }

            for (int i = 0; i < car.getCount(); i++) {
                // A SimpleCursorAdapter item is its cursor moved to that position, so this reads
                // the _id of row i.
                value = (Cursor) car.getItemAtPosition(i);
                startManagingCursor(value);

                long id = value.getLong(value.getColumnIndex("_id"));

                // The loop keeps going after a match, so if several rows had this id the last one
                // would end up selected.
                if (id == rowid) {
                    car.setSelection(i);
                }
            }
        }
        // Help manage more than one cursor
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Only the trip lookup cursor is closed here. carCursor stays open because the adapter
            // still reads it, and it is closed in onPause or onDestroy.
            stopManagingCursor(mileCursor);
            if (mileCursor != null) mileCursor.close();
            stopManagingCursor(value);
            stopManagingCursor(carCursor);
        }

    }

    /**
     * Also sets the date button text, so the button shows mCalendar before onResume runs.
     */
    public void registerListeners() {
        dateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialog(DATE_PICKER_DIALOG);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(AddMiles.this, "No Changes Made",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                saveState();
            }
        });
        setDateButtonText();
    }

    /**
     * showDialog(DATE_PICKER_DIALOG) from the date button arrives here; any other id is passed to
     * the platform.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_PICKER_DIALOG:
                dialog = showDatePicker();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    /**
     * The picker opens at mCalendar's date as of when it is built. Choosing a date writes the
     * year, the zero-based month and the day into mCalendar, then redraws the button.
     */
    private DatePickerDialog showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(AddMiles.this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDateButtonText();
                    }

                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    private void setDateButtonText() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String dateForButton = dateFormat.format(mCalendar.getTime());
        dateButton.setText(dateForButton);
    }

    /**
     * Shows month-day-year with no zero padding and a trailing space; Calendar months are
     * zero-based, so one is added for display.
     */
    private void updateDateButtonText() {
        dateButton.setText(new StringBuilder().append(mCalendar.get(Calendar.MONTH) + 1)
                .append("-").append(mCalendar.get(Calendar.DAY_OF_MONTH)).append("-")
                .append(mCalendar.get(Calendar.YEAR)).append(" "));
    }

    /**
     * Fills mRowId only when neither a restore nor an earlier resume has set it. A non-null extras
     * Bundle without an "_id" key returns 0 from getLong, not null.
     */
    private void setRowIdFromIntent() {
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            mRowId = (extras != null) ? extras.getLong("_id") : null;
        }
    }

    /**
     * Copies the start, end, notes and total of row mRowId into the form and moves mCalendar to
     * the row's Date column. If no such row exists it sets check, so a later save inserts. It does
     * nothing when mRowId is null.
     */
    @SuppressWarnings("deprecation")
    private void populateFields() {
        if (mRowId != null) {
            Cursor miles = mDbHelper.fetchMilesInfo(mRowId);
            startManagingCursor(miles);
            if (miles.getCount() > 0) {
                oStart.setText(miles.getString(miles
                        .getColumnIndexOrThrow("Start_Miles")));
                oEnd.setText(miles.getString(miles
                        .getColumnIndexOrThrow("End_Miles")));
                notes.setText(miles.getString(miles
                        .getColumnIndexOrThrow("Notes")));

                SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);

                // Only the label follows the unit preference; the stored total is shown unchanged.
                if (userPreference.equals("0")) {
                    totalMiles.setText("Total Miles: "
                            + miles.getString(miles
                            .getColumnIndexOrThrow("Miles_Total")));
                } else {
                    totalMiles.setText("Total Kilometers: "
                            + miles.getString(miles
                            .getColumnIndexOrThrow("Miles_Total")));
                }

                // A date that does not parse as yyyy-MM-dd leaves mCalendar at its current value.
                try {
                    String dateString = miles.getString(miles.getColumnIndexOrThrow("Date"));
                    Date date = dateTimeFormat.parse(dateString);
                    mCalendar.setTime(date);
                } catch (ParseException e) {
                }
            } else {
                check = true;
            }
            // Runs whether or not the row was found, so the button switches to month-day-year form
            // in both cases.
            updateDateButtonText();

            // Help manage more than one cursor
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // miles is closed here because nothing else holds it.
                stopManagingCursor(miles);
                miles.close();
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved after onPause has closed the database, so it is reopened for carCount.
        if (!mDbHelper.isopen()) {
            mDbHelper.open();
        }
        // With no car the id is dropped, so a restored screen gets the row again from the intent
        // in onResume.
        if (mDbHelper.carCount() != 0) {
            if (mRowId != null) {
                outState.putLong("_id", mRowId);
            }
        }
    }

    /**
     * Adds miles to the car's stored Miles, or subtracts them when subtract is 1, after rounding
     * the stored value to a whole number. Example: stored 1000.4 and miles 25 give 1025, or 975
     * when subtract is 1.
     */
    public void updateMiles(long rowid, long miles, int subtract) {
        Cursor carmiles = mDbHelper.fetchCarMiles(rowid);
        startManagingCursor(carmiles);
        double retrievedCarMile = carmiles.getDouble(carmiles
                .getColumnIndexOrThrow("Miles"));
        long update = Math.round(retrievedCarMile) + miles;
        long update2 = Math.round(retrievedCarMile) - miles;

        if (subtract == 1) {
            mDbHelper.updateCarMiles(rowid, Long.toString(update2));
        } else {
            mDbHelper.updateCarMiles(rowid, Long.toString(update));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            stopManagingCursor(carmiles);
            carmiles.close();
        }
    }

    /**
     * Checks the two readings, then either inserts a new trip (mRowId null or check set) or
     * updates row mRowId, with total = end minus start. Each success shows a toast and closes the
     * screen. Example: start 1200 and end 1242.5 store the total "42.5" and show "Total Miles:
     * 42.5 Added".
     */
    @SuppressWarnings("deprecation")
    private void saveState() {
        // A lone "." passes the blank checks below but is no number.
        try {
            // Blank fields are skipped here because they get their own messages below; this loop
            // only rejects text that is present but not a number.
            for (EditText field : new EditText[]{oStart, oEnd}) {
                if (field.getText().toString().trim().length() != 0) {
                    Double.parseDouble(field.getText().toString());
                }
            }
        } catch (NumberFormatException e) {
            Toast.makeText(AddMiles.this, "Please Enter a Number", Toast.LENGTH_SHORT).show();
            return;
        }
        // The selected car row; its column 0 is passed as the car argument of addMileCount and
        // updateMilesTotal.
        Cursor value = (Cursor) car.getItemAtPosition(car
                .getSelectedItemPosition());
        startManagingCursor(value);

        String model = value.getString(0);
        String start = oStart.getText().toString();
        String end = oEnd.getText().toString();
        String mNotes = notes.getText().toString();
        double totalMiles;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
        // The stored date always comes from mCalendar in yyyy-MM-dd form, whatever the button
        // shows.
        String date = dateTimeFormat.format(mCalendar.getTime());

        if (mRowId == null || check) {
            // Blank input is rejected here; text that is no number was turned away above.
            if (start.trim().length() != 0 && end.trim().length() != 0) {
                totalMiles = Double.parseDouble(end)
                        - Double.parseDouble(start);
                long id = mDbHelper.addMileCount(model, start, end,
                        Double.toString(totalMiles), date, mNotes);

                // A non-positive id leaves mRowId unchanged.
                if (id > 0) {
                    mRowId = id;
                }

                Toast.makeText(AddMiles.this, "Total Miles: " + totalMiles + " Added",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else if (start.trim().length() == 0) {
                Toast.makeText(AddMiles.this, "Please Enter Start Amount",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddMiles.this, "Please Enter End Amount",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Applies the same blank checks as the insert branch, but writes over row mRowId
            // instead of adding a row.
            if (start.trim().length() != 0 && end.trim().length() != 0) {
                totalMiles = Double.parseDouble(end)
                        - Double.parseDouble(start);
                mDbHelper.updateMilesTotal(mRowId, model, start, end,
                        Double.toString(totalMiles), date, mNotes);
                Toast.makeText(AddMiles.this, "Total Miles Updated",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (start.trim().length() == 0) {
                    Toast.makeText(AddMiles.this, "Please Enter Start Amount",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddMiles.this, "Please Enter End Amount",
                            Toast.LENGTH_SHORT).show();

                }
                // Shown after the field-specific message whenever a blank field blocks the update.
                Toast.makeText(AddMiles.this, "Please Enter Trip Reading",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Help manage more than one cursor
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The spinner's cursor is only released from activity management, not closed, because
            // the adapter still uses it.
            stopManagingCursor(value);
        }
    }
}
