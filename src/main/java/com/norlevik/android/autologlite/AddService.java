/*
 * Lets the user enter or edit one service record: a service type, amount paid, odometer reading,
 * date and car chosen from a spinner. The row to edit comes from a saved "_id" or the intent's
 * "_id" extra; without one, saving inserts. Each resume reopens the database, refills the car
 * spinner and selects the record's car, while the fields are loaded only on the first resume.
 * After a save, checkmiles may overwrite the car's stored Miles with the odometer reading, and the
 * screen finishes with RESULT_OK. If no car exists, a dialog offers to add one or close the
 * screen.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddService extends Activity {

    private AutoDBAdapter mDbHelper;
    private Button dateButton;
    private Button cancel;
    private Button save;
    private EditText serviceType;
    private Spinner car;
    /**
     * Stays null until fillSpinner finds at least one car; the close calls in onPause and
     * onDestroy catch the resulting exception.
     */
    SimpleCursorAdapter carAdapter;
    private EditText amountPaid;
    private EditText odometerReading;
    /**
     * Null means a new record. After an insert it holds the new row id.
     */
    private Long mRowId;
    /**
     * The single source of the saved date; the picker and populateFields write to it, and
     * saveState formats it as yyyy-MM-dd.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Set when an "_id" was given but fetchService returned no row, which makes saveState insert
     * instead of update.
     */
    private Boolean check = false;
    private Boolean populated = false;

    private static final int DATE_PICKER_DIALOG = 0;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.add_service);

        dateButton = (Button) findViewById(R.id.btn_dates);
        cancel = (Button) findViewById(R.id.cancel_S);
        save = (Button) findViewById(R.id.confirm_S);
        car = (Spinner) findViewById(R.id.service_car);
        serviceType = (EditText) findViewById(R.id.service_type);
        amountPaid = (EditText) findViewById(R.id.amount_s);
        odometerReading = (EditText) findViewById(R.id.odometer_s);

        // To enter new service data to database.
        mDbHelper = new AutoDBAdapter(this);
        mDbHelper.open();

        registerListeners();

        // A restored id takes priority; otherwise setRowIdFromIntent fills it from the intent
        // during onResume.
        mRowId = (savedInstanceState != null) ? savedInstanceState
                .getLong("_id") : null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Throws when carAdapter was never built; the catch lets the database still close.
        try {
            carAdapter.getCursor().close();
        } catch (Exception e) {

        }
        mDbHelper.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closed the connection, so it is reopened before any query below.
        if (!mDbHelper.isopen()) {
            mDbHelper.open();
        }
        setDateButtonText();
        // Comes before fillSpinner and populateFields, which both need mRowId.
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
     * Acts only with an empty car table. The uncancelable dialog either opens AddCar, after which
     * this screen resumes and refills the spinner, or closes this screen.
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
                    }).show();
        }
    }

    /**
     * Binds each car row to the spinner by its Make_Model column, looks up the record's Car_ID,
     * and selects the car with that _id. Example: Car_ID 9 among cars 3, 7, 9 selects position 2;
     * with no record, rowid stays -1 and position 0 is kept.
     */
    @SuppressWarnings("deprecation")
    private void fillSpinner() {
        Cursor value = null;
        Cursor serviceCursor = null;

        Spinner carSpinner = (Spinner) findViewById(R.id.service_car);

        Cursor carCursor = mDbHelper.fetchOneCar();
        startManagingCursor(carCursor);

        String[] from = new String[]{"Make_Model"};
        int[] to = new int[]{android.R.id.text1};

        // No car means nothing to bind, so only the add-car prompt is shown.
        if (carCursor.getCount() == 0) {
            // Message to add car first
            checkCarCount();
        } else {

            carAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, carCursor, from, to);
            carAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            carSpinner.setAdapter(carAdapter);

            int rowid = -1;

            if (mRowId != null) {
                serviceCursor = mDbHelper.fetchService(mRowId);
                startManagingCursor(serviceCursor);
                if (serviceCursor.getCount() > 0) {
                    rowid = serviceCursor.getInt(serviceCursor
                            .getColumnIndexOrThrow("Car_ID"));
                }
            }

            // Sets the default first; the loop then moves the selection only if a row's _id
            // matches.
            car.setSelection(0);

            for (int i = 0; i < car.getCount(); i++) {
                // Each item is the adapter's cursor moved to position i.
                value = (Cursor) car.getItemAtPosition(i);
                startManagingCursor(value);

                long id = value.getLong(value.getColumnIndex("_id"));

                if (id == rowid) {
                    car.setSelection(i);
                }
            }
        }
        // Help manage more than one cursor
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // serviceCursor is closed because it is no longer needed; carCursor stays open for the
            // adapter until onPause or onDestroy closes it.
            stopManagingCursor(serviceCursor);
            if (serviceCursor != null) serviceCursor.close();
            stopManagingCursor(value);
            stopManagingCursor(carCursor);
        }

    }

    /**
     * Ends by drawing the date button, so it shows mCalendar as yyyy-MM-dd from the start.
     */
    public void registerListeners() {
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_PICKER_DIALOG);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(AddService.this, "No Changes Made",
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
     * Reached through showDialog(DATE_PICKER_DIALOG) from the date button.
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
     * The picker starts at mCalendar's date when it is built. A chosen date is written into
     * mCalendar, with the month left zero-based, and the button is redrawn.
     */
    private DatePickerDialog showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(AddService.this,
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
     * Month-day-year without padding and with a trailing space; one is added because Calendar
     * months start at zero.
     */
    private void updateDateButtonText() {
        dateButton.setText(new StringBuilder().append(mCalendar.get(Calendar.MONTH) + 1).append("-")
                .append(mCalendar.get(Calendar.DAY_OF_MONTH)).append("-").append(mCalendar.get(Calendar.YEAR)).append(" "));
    }

    public void showAddCar() {
        Intent i = new Intent(this, AddCar.class);
        startActivity(i);
    }

    /**
     * Fills mRowId only if it is still null. A present extras Bundle without "_id" yields 0.
     */
    private void setRowIdFromIntent() {
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            mRowId = (extras != null) ? extras.getLong("_id") : null;
        }
    }

    /**
     * Loads the type, amount paid, odometer reading and date of row mRowId into the form. If no
     * row is found it sets check, so a save inserts. It does nothing when mRowId is null.
     */
    @SuppressWarnings("deprecation")
    private void populateFields() {
        if (mRowId != null) {
            Cursor service = mDbHelper.fetchService(mRowId);
            startManagingCursor(service);
            if (service.getCount() > 0) {
                serviceType.setText(service.getString(service
                        .getColumnIndexOrThrow("S_Type")));
                amountPaid.setText(service.getString(service
                        .getColumnIndexOrThrow("S_Paid")));
                odometerReading.setText(service.getString(service
                        .getColumnIndexOrThrow("S_Miles")));

                // If the stored date does not parse as yyyy-MM-dd, mCalendar keeps its current
                // value.
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
                try {
                    String dateString = service.getString(service
                            .getColumnIndexOrThrow("Date"));
                    Date date = dateTimeFormat.parse(dateString);
                    mCalendar.setTime(date);
                } catch (ParseException e) {
                }
            } else {
                check = true;
            }

            // Runs for both the found and the missing row, switching the button to month-day-year
            // form.
            updateDateButtonText();

            // Help manage more than one cursor
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                stopManagingCursor(service);
                service.close();
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved after onPause has closed the database, so it is reopened for carCount.
        if (!mDbHelper.isopen()) {
            mDbHelper.open();
        }
        // The id is saved only when a car exists; otherwise a restore reads it again from the
        // intent.
        if (mDbHelper.carCount() != 0) {
            if (mRowId != null) {
                outState.putLong("_id", mRowId);
            }
        }
    }

    /**
     * Overwrites the car's stored Miles with the given reading when the reading plus 150 exceeds
     * the stored value. Example: with 10000 stored, 10200 (10350) and 9900 (10050) are both
     * written, while 9800 (9950) leaves 10000 in place.
     */
    public void checkmiles(long rowid, int miles) {
        Cursor carmiles = mDbHelper.fetchCarMiles(rowid);
        startManagingCursor(carmiles);
        double retrievedCarMile = carmiles.getDouble(carmiles.getColumnIndexOrThrow("Miles"));
        if (miles + 150 > retrievedCarMile) {
            mDbHelper.updateCarMiles(rowid, Integer.toString(miles));
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            stopManagingCursor(carmiles);
            carmiles.close();
        }
    }

    /**
     * Requires a service type, amount paid and odometer reading, and reports the first blank one
     * in that order. Otherwise it inserts (mRowId null or check set) or updates row mRowId, then
     * passes the reading to checkmiles, shows a toast and finishes with RESULT_OK.
     */
    @SuppressWarnings("deprecation")
    private void saveState() {
        Cursor value = (Cursor) car.getItemAtPosition(car
                .getSelectedItemPosition());

        startManagingCursor(value);

        // Column 0 of the selected car row supplies both the car argument stored with the service
        // and the row id later passed to checkmiles.
        String model = value.getString(0);
        String sType = serviceType.getText().toString();
        String paid = amountPaid.getText().toString();
        String miles = odometerReading.getText().toString();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
        // The saved date comes from mCalendar, not from the button text.
        String date = dateTimeFormat.format(mCalendar.getTime());

        if (mRowId == null || check) {

            if (sType.trim().length() != 0 && paid.trim().length() != 0
                    && miles.trim().length() != 0) {
                long id = mDbHelper
                        .addService(model, sType, date, paid, miles);

                // The odometer text is parsed as a whole number here, after the service row has
                // already been written.
                checkmiles(value.getLong(0), Integer.parseInt(miles));

                // A non-positive id leaves mRowId unchanged.
                if (id > 0) {
                    mRowId = id;
                }
                Toast.makeText(AddService.this, "Service Added",
                        Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else if (sType.trim().length() == 0) {
                Toast.makeText(AddService.this, "Please Enter a Service Type",
                        Toast.LENGTH_SHORT).show();
            } else if (paid.trim().length() == 0) {
                Toast.makeText(AddService.this, "Please Enter Amount Paid",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddService.this, "Please Enter Odometer Reading",
                        Toast.LENGTH_SHORT).show();
            }
// Else need to update database
        } else if (sType.trim().length() != 0 && paid.trim().length() != 0 && miles.trim().length() != 0) {
            // The same car column 0 value and the same reading go to checkmiles as in the insert
            // path.
            mDbHelper.updateService(mRowId, model, sType, date, paid, miles);
            checkmiles(value.getLong(0), Integer.parseInt(miles));
            Toast.makeText(AddService.this, "Service Updated",
                    Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else if (sType.trim().length() == 0) {
            Toast.makeText(AddService.this, "Please Enter a Service Type",
                    Toast.LENGTH_SHORT).show();
        } else if (paid.trim().length() == 0) {
            Toast.makeText(AddService.this, "Please Enter Amount Paid",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddService.this, "Please Enter Odometer Reading",
                    Toast.LENGTH_SHORT).show();
        }
        // Help manage more than one cursor
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Only stops activity management of the spinner's cursor; the adapter still owns it.
            stopManagingCursor(value);
        }
    }
}
