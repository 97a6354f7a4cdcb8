/*
 * Runs a screen for entering a fuel fill-up or editing one, with a spinner of cars, and writes the
 * entry through AutoDBAdapter. onResume reopens the database and takes the row id from the saved
 * state or the launching intent. It then fills the car spinner and loads that row into the form,
 * the loading on the first resume only. With no row id, or one that matches no fuel row, saving
 * adds a new entry instead. Two text watchers keep amount paid and unit cost in step with the
 * amount pumped, and focus changes refresh the MPG or KPL line. saveState checks the fields,
 * derives cost per mile and any missing price, writes the entry and moves the car's stored miles
 * by the trip, or by the change in trip when editing.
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddFuel extends Activity {

	/**
	 * Used to show and save the date and to parse it back when an entry loads, so stored dates
	 * must keep this year-month-day form.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private Spinner car;
	private EditText Odometer, amountPumped, amountPaid, tripReading, GallonC;
	private Button dateButton, cancel, save;
	private TextView MPG;
	private TextView galCost;
	private CheckBox partial;
	/**
	 * Holds the fill-up date; the picker, the loaded entry and the save all read or write this one
	 * instance.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private AutoDBAdapter mDbHelper;
	/**
	 * Row id of the fuel entry being edited; null means a new entry.
	 */
	private Long mRowId;
	SimpleCursorAdapter carAdapter;
	/**
	 * Set when mRowId matches no fuel row; after that the spinner skips the car lookup and
	 * saveState adds rather than updates.
	 */
	private Boolean check = false;
	private Boolean populated = false;
	/**
	 * When both amount paid and unit cost are filled in, 1 recomputes paid from unit cost, 2
	 * recomputes unit cost from paid, and any other value keeps both as typed.
	 */
	private int positioncheck;
	SharedPreferences prefs;
	/**
	 * "0" selects the MPG label; any other value switches to KPL and a per-litre cost label.
	 */
	String userPreference = "";
	/**
	 * A '.' separator lets Double.valueOf and Double.parseDouble, which accept only '.', read
	 * every formatted number back.
	 */
	DecimalFormatSymbols symbols = new DecimalFormatSymbols();

	private static final int DATE_PICKER_DIALOG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.add_fuel);
		dateButton = (Button) findViewById(R.id.btn_date);
		cancel = (Button) findViewById(R.id.cancel_F);
		save = (Button) findViewById(R.id.confirm_F);
		MPG = (TextView) findViewById(R.id.MPG_Result);
		amountPumped = (EditText) findViewById(R.id.amount_pumped);
		amountPaid = (EditText) findViewById(R.id.paid_f);
		tripReading = (EditText) findViewById(R.id.miles_f);
		GallonC = (EditText) findViewById(R.id.paid_g_cost);
		car = (Spinner) findViewById(R.id.fuel_car);
		Odometer = (EditText) findViewById(R.id.odometermiles_f);
		galCost = (TextView) findViewById(R.id.gal_cost);
		partial = (CheckBox) findViewById(R.id.fuel_partial);

		mDbHelper = new AutoDBAdapter(this);
		// The database opens here and is closed in onPause, so onResume and onSaveInstanceState
		// reopen it before use.
		mDbHelper.open();
		registerListeners();

		// A saved _id takes precedence over the intent's, since setRowIdFromIntent only fills
		// mRowId while it is null.
		mRowId = (savedInstanceState != null) ? savedInstanceState
				.getLong("_id")
				: null;

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		userPreference = prefs.getString("unitPref", "0");
		if (userPreference.equals("0")) {
			MPG.setText("MPG:");
		} else {
			galCost.setText("Per Litre Cost:");
			MPG.setText("KPL:");
		}

		symbols.setDecimalSeparator('.');
	}

	public void showAddCar() {
		Intent i = new Intent(this, AddCar.class);
		startActivity(i);
	}

	/**
	 * Called by fillSpinner when the car cursor is empty; the dialog can't be dismissed without a
	 * choice, and after AddCar returns, onResume refills the spinner.
	 */
	public void checkCarCount() {
		if (mDbHelper.carCount() == 0) {

			new AlertDialog.Builder(this)
					.setMessage("You need to add a Car first. Add Car?")
					.setTitle("Add Car")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showAddCar();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AddFuel.this.finish();
								}
							}).show();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// carAdapter is unset when no car exists, so a failure while closing its cursor is
		// ignored.
		try {
			carAdapter.getCursor().close();
		} catch (Exception ne) {
		}
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mDbHelper.isopen()) {
			mDbHelper.open();
		}
		setDateButtonText();
		// The row id must be known before fillSpinner and populateFields, which both read it.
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
		} catch (Exception ne) {
		}
		mDbHelper.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Rebuilds the car adapter on every resume, then selects the car of the entry being edited;
	 * for example, an entry with Car_ID 4 selects the spinner item whose _id is 4.
	 */
	private void fillSpinner() {
		Cursor service = null;
		Cursor value = null;

		Spinner carSpinner = (Spinner) findViewById(R.id.fuel_car);

		Cursor carCursor = mDbHelper.fetchOneCar();

		startManagingCursor(carCursor);

		String[] from = new String[] { "Make_Model" };

		int[] to = new int[] { android.R.id.text1 };

		if (carCursor.getCount() == 0) {
			checkCarCount();
		} else {
			carAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, carCursor, from, to);

			carAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			carSpinner.setAdapter(carAdapter);
			car.setSelection(0);

			// Stays -1 when no entry is looked up, so the loop below normally keeps position 0
			// selected.
			int rowid = -1;

			if (mRowId != null) {
				if (!check) {
					service = mDbHelper.fetchFuel(mRowId);
					startManagingCursor(service);

					if (service.getCount() > 0) {
						rowid = service.getInt(service
								.getColumnIndexOrThrow("Car_ID"));
					}
				}
			}

			for (int i = 0; i < car.getCount(); i++) {
				value = (Cursor) car.getItemAtPosition(i);
				startManagingCursor(value);
				long id = value.getLong(value
						.getColumnIndex("_id"));

				if (id == rowid) {
					car.setSelection(i);
				}
			}

		}
		// From Honeycomb on, management of these cursors is stopped here; only service is closed,
		// since carCursor backs the spinner and value is one of its rows.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			stopManagingCursor(service);
			if (service != null) service.close();
			stopManagingCursor(value);
			stopManagingCursor(carCursor);
		}
	}

	public void registerListeners() {

		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_DIALOG);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves without writing anything; the toast only informs.
				Toast toast5 = Toast.makeText(AddFuel.this, "No Changes Made",
						Toast.LENGTH_SHORT);
				toast5.show();

				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveState();
			}
		});

		// Runs both on gaining and on losing focus; a blank amount pumped or trip shows a zero
		// figure instead of dividing.
		amountPaid.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (amountPumped.getText().toString().trim().equals("")
						|| tripReading.getText().toString().trim().equals("")) {
					if (userPreference.equals("0")) {
						MPG.setText("MPG: 0");
					} else {
						MPG.setText("KPL: 0");
					}
				} else {
					// Text that is no number yet, such as a lone ".", leaves the MPG line as it is.
					try {
						double pumped = Double.parseDouble(amountPumped.getText()
								.toString());
						double MilesDriven = Double.parseDouble(tripReading
								.getText().toString());
						calculateMPG(pumped, MilesDriven);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// Same MPG refresh as for amount paid, so moving between the two price fields keeps the
		// figure current.
		GallonC.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (amountPumped.getText().toString().trim().equals("")
						|| tripReading.getText().toString().trim().equals("")) {
					if (userPreference.equals("0")) {
						MPG.setText("MPG: 0");
					} else {
						MPG.setText("KPL: 0");
					}
				} else {
					// Text that is no number yet, such as a lone ".", leaves the MPG line as it is.
					try {
						double pumped = Double.parseDouble(amountPumped.getText()
								.toString());
						double MilesDriven = Double.parseDouble(tripReading
								.getText().toString());
						calculateMPG(pumped, MilesDriven);
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// Derives unit cost as paid ÷ pumped while amount paid is typed, e.g. paid 35 and pumped
		// 10 give "3.500", reparsed to 3.5 and shown as "3.5".
		amountPaid.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				String pumped = amountPumped.getText().toString();
				String paid = amountPaid.getText().toString();
				Double temp = 0.0;

				// The hasFocus test stops the watchers from feeding each other: setting GallonC
				// here fires its watcher, which does nothing because GallonC has no focus, and the
				// same holds the other way round.
				if (!(pumped.length() == 0) && !(paid.length() == 0)
						&& amountPaid.hasFocus()) {
					DecimalFormat twoDForm = new DecimalFormat("###.000");
					twoDForm.setDecimalFormatSymbols(symbols);
					try {
						// A pumped amount of zero gives unit cost 0 instead of a division by zero.
						if (Double.parseDouble(pumped) == 0) {
							temp = 0.000;
						} else {
							temp = Double.valueOf(twoDForm.format((Double
									.parseDouble(paid) / Double.parseDouble(pumped))));
						}
					} catch (NumberFormatException e) {
						// Text that is no number yet, such as a lone ".", leaves the unit cost.
						return;
					}
					String gallonCost = Double.toString(temp);
					GallonC.setText(gallonCost);
				} else if (paid.length() == 0 && amountPaid.hasFocus()) {
					GallonC.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Derives amount paid as unit cost × pumped, e.g. 3.5 × 10 formats as "35.00" and shows as
		// "35.0"; no zero check is needed because it only multiplies.
		GallonC.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String pumped = amountPumped.getText().toString();
				String Gal = GallonC.getText().toString();
				Double temp;

				if (!(pumped.length() == 0) && !(Gal.length() == 0)
						&& GallonC.hasFocus()) {
					DecimalFormat twoDForm = new DecimalFormat("###.00");
					twoDForm.setDecimalFormatSymbols(symbols);
					try {
						temp = Double.valueOf(twoDForm.format((Double
								.parseDouble(Gal) * Double.parseDouble(pumped))));
					} catch (NumberFormatException e) {
						// Text that is no number yet, such as a lone ".", leaves the amount paid.
						return;
					}
					String price = Double.toString(temp);
					amountPaid.setText(price);
				} else if (Gal.length() == 0 && GallonC.hasFocus()) {
					amountPaid.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Labels the date button with the calendar's current date before any entry is loaded.
		setDateButtonText();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_DIALOG:
			return showDatePicker();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Opens on the date held in mCalendar and writes the chosen year, month and day back into it,
	 * which saveState later formats with DATE_FORMAT.
	 */
	private DatePickerDialog showDatePicker() {
		DatePickerDialog datePicker = new DatePickerDialog(AddFuel.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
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

	/**
	 * Year-month-day label, applied again on each resume.
	 */
	private void setDateButtonText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		String dateForButton = dateFormat.format(mCalendar.getTime());
		dateButton.setText(dateForButton);
	}

	/**
	 * Month-day-year label without zero padding and with a trailing space, used after picking or
	 * loading a date; the next resume switches the button back to the DATE_FORMAT form.
	 */
	private void updateDateButtonText() {
		dateButton.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mCalendar.get(Calendar.MONTH) + 1)
				.append("-")
				.append(mCalendar.get(Calendar.DAY_OF_MONTH))
				.append("-")
				.append(mCalendar.get(Calendar.YEAR))
				.append(" "));

	}

	/**
	 * Only fills mRowId when neither onCreate nor an earlier resume set it; with no extras it
	 * stays null, meaning a new entry.
	 */
	private void setRowIdFromIntent() {
		if (mRowId == null) {
			Bundle extras = getIntent().getExtras();
			mRowId = (extras != null) ? extras.getLong("_id") : null;
		}
	}

	/**
	 * Copies the stored row's text columns into the form, restores the date and the partial flag,
	 * then shows the MPG for the stored pumped and trip values.
	 */
	private void populateFields() {
		if (mRowId != null) {

			Cursor fuel = mDbHelper.fetchFuel(mRowId);

			if (fuel.getCount() > 0) {
				double pumped = Double.parseDouble(fuel.getString(fuel
						.getColumnIndexOrThrow("Fuel_Pumped")));
				double trip = Double.parseDouble(fuel.getString(fuel
						.getColumnIndexOrThrow("F_Miles")));

				startManagingCursor(fuel);

				amountPumped.setText(fuel.getString(fuel
						.getColumnIndexOrThrow("Fuel_Pumped")));
				amountPaid.setText(fuel.getString(fuel
						.getColumnIndexOrThrow("F_Paid")));
				tripReading
						.setText(fuel.getString(fuel
								.getColumnIndexOrThrow("F_Miles")));
				GallonC.setText(fuel.getString(fuel
						.getColumnIndexOrThrow("Gallon_Cost")));
				Odometer.setText(fuel.getString(fuel
						.getColumnIndexOrThrow("Odometer")));
				SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
						DATE_FORMAT);
				try {
					String dateString = fuel.getString(fuel
							.getColumnIndexOrThrow("Date"));
					// A date that doesn't parse leaves mCalendar at its earlier value.
					Date date = dateTimeFormat.parse(dateString);
					mCalendar.setTime(date);
				} catch (ParseException e) {
				}

				updateDateButtonText();

				// Partial fills are saved with MPG "0", so that value restores the checkbox; this
				// runs before calculateMPG, so the line then shows zero.
				if (fuel.getString(
						fuel.getColumnIndexOrThrow("MPG"))
						.equals("0")) {
					partial.setChecked(true);
				}

				calculateMPG(pumped, trip);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					stopManagingCursor(fuel);
					fuel.close();
				}
			} else {
				// No row for this id: from here on the entry is treated as new.
				check = true;
				fuel.close();
			}
		}
	}

	/**
	 * Divides trip by pumped and shows at most one decimal, e.g. 287 ÷ 10 gives "28.7" and 300 ÷
	 * 10 gives "30"; a checked partial box shows zero instead.
	 */
	public void calculateMPG(double pumped, double trip) {
		double mpg = 0;

		mpg = trip / pumped;

		DecimalFormat df = new DecimalFormat("###.#");
		df.setDecimalFormatSymbols(symbols);

		if (partial.isChecked()) {
			if (userPreference.equals("0")) {
				MPG.setText("MPG: 0");
			} else {
				MPG.setText("KPL: 0");
			}
		} else {
			if (userPreference.equals("0")) {
				MPG.setText("MPG: " + (df.format(mpg)).toString());
			} else {
				MPG.setText("KPL: " + (df.format(mpg)).toString());
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State is saved after onPause has closed the database, so it is reopened for carCount.
		if (!mDbHelper.isopen()) {
			mDbHelper.open();
		}
		// The _id is kept only while at least one car exists.
		if (mDbHelper.carCount() != 0) {// One or more cars exist
			if (mRowId != null) {
				outState.putLong("_id", mRowId);
			}
		}
	}

	/**
	 * Rounds the car's stored miles, then adds miles, or subtracts them when subtract is 1; stored
	 * 12000.4 with miles 300 becomes "12300", or "11700" when subtracting.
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
	 * Checks the fields, then updates the loaded entry or adds a new one; only a successful save
	 * finishes the screen, otherwise a toast names the first missing field.
	 */
	private void saveState() {
		// A lone "." passes the blank checks below but is no number.
		try {
			for (EditText field : new EditText[] { amountPumped, amountPaid, tripReading, GallonC }) {
				if (field.getText().toString().trim().length() != 0) {
					Double.parseDouble(field.getText().toString());
				}
			}
		} catch (NumberFormatException e) {
			Toast.makeText(AddFuel.this, "Please Enter a Number", Toast.LENGTH_SHORT).show();
			return;
		}
		// Column 0 of the selected car row is passed both as the model string of the fuel record
		// and, read as a long, as the car id given to updateMiles.
		Cursor value = (Cursor) car.getItemAtPosition(car
				.getSelectedItemPosition());
		startManagingCursor(value);

		String model = value.getString(0);
		String pumped = amountPumped.getText().toString();
		String paid = amountPaid.getText().toString();
		String miles = tripReading.getText().toString();
		String gallonCost = GallonC.getText().toString();
		String odom = Odometer.getText().toString();
		String cpm;

		// Cost per mile is paid ÷ trip to at most two decimals, e.g. 35 ÷ 20 gives "1.75"; a trip
		// of exactly "0", or a blank trip or paid, stores "0".
		if (miles.equals("0")) {
			cpm = "0";
		} else {
			DecimalFormat df = new DecimalFormat("#.##");
			df.setDecimalFormatSymbols(symbols);
			if ((miles.length() > 0) && (paid.length() > 0)) {
				cpm = (df.format(Double.parseDouble(paid)
						/ Double.parseDouble(miles))).toString();
			} else {
				cpm = "0";
			}

			// Pad a single decimal digit to two
			String[] ss = cpm.split("\\.");
			// "1.8" splits into "1" and "8", and "8".substring(1) is empty, so "1.80" results; a
			// whole number such as "2" has no ss[1], and the caught exception leaves it as is.
			try {
				if (ss[1].substring(1).length() == 0) {
					cpm = cpm + "0";
				}
			} catch (Exception e) {
			}
		}

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT);
		String date = dateTimeFormat.format(mCalendar.getTime());
		Cursor fuel = null;
		Boolean crash = false;
		// Any exception from the lookup sets crash, which sends the save down the add path below.
		try {
			fuel = mDbHelper.fetchFuel(mRowId);
		} catch (Exception e) {
			crash = true;
		}
		double mpg;
		DecimalFormat df = new DecimalFormat("###.#");
		df.setDecimalFormatSymbols(symbols);

		// Updating needs a row id, a row found earlier by populateFields and a row from this
		// lookup; each other case adds a new entry.
		if ((mRowId != null) && (!check) && (!crash)
				&& !(fuel.getCount() == 0)) {

			if ((pumped.trim().length() != 0)
					&& ((paid.trim().length() != 0) || (gallonCost.trim()
							.length() != 0)) && (miles.trim().length() != 0)) {
				if (partial.isChecked()) {
					mpg = 0;
				} else {
					mpg = (Double.parseDouble(miles))
							/ (Double.parseDouble(pumped));
				}
				startManagingCursor(fuel);
				double trip = Double.parseDouble(fuel.getString(fuel
						.getColumnIndexOrThrow("F_Miles")));

				// Only the change in trip moves the car's miles: an old trip of 300 edited to 280
				// subtracts 20, and edited to 320 adds 20.
				if (Double.parseDouble(miles) != trip) {
					if (Double.parseDouble(miles) < trip) {
						double temp = trip - Double.parseDouble(miles);
						updateMiles(value.getLong(0), Math.round(temp), 1);
					} else {
						updateMiles(value.getLong(0),
								Math.round(Double.parseDouble(miles) - trip), 0);
					}
				}
				// Whichever of amount paid and unit cost is empty is derived from the other and
				// the amount pumped, for example 3.5 × 10 gives paid "35.0". Unit cost keeps at
				// most three decimals here (and in the positioncheck 2 branch), and reparsing drops trailing zeros.
				if (paid.trim().length() == 0) {
					DecimalFormat twoDForm = new DecimalFormat("###.00");
					twoDForm.setDecimalFormatSymbols(symbols);
					paid = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(gallonCost) * Double
									.parseDouble(pumped)))));
				} else if (gallonCost.trim().length() == 0) {
					DecimalFormat twoDForm = new DecimalFormat("###.###");
					twoDForm.setDecimalFormatSymbols(symbols);
					gallonCost = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(paid) / Double
									.parseDouble(pumped)))));
				} else if (positioncheck == 1) {
					DecimalFormat twoDForm = new DecimalFormat("###.00");
					twoDForm.setDecimalFormatSymbols(symbols);
					paid = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(gallonCost) * Double
									.parseDouble(pumped)))));
				} else if (positioncheck == 2) {
					DecimalFormat twoDForm = new DecimalFormat("###.###");
					twoDForm.setDecimalFormatSymbols(symbols);
					gallonCost = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(paid) / Double
									.parseDouble(pumped)))));
				} else {
					paid = amountPaid.getText().toString();
					gallonCost = GallonC.getText().toString();
				}
				// mpg is stored through df, so a partial fill is written as "0", the value
				// populateFields reads back as partial.
				mDbHelper.updateFuel(mRowId, model, pumped, date, paid, miles,
						df.format(mpg), gallonCost, cpm, odom);
				Toast toast2 = Toast.makeText(AddFuel.this, "Fuel Updated",
						Toast.LENGTH_SHORT);
				toast2.show();
				finish();

			} else if (pumped.trim().length() == 0) {
				Toast toast = Toast.makeText(AddFuel.this,
						"Please Enter Amount Pumped", Toast.LENGTH_SHORT);
				toast.show();
			} else if (paid.trim().length() == 0 && gallonCost.trim().length() == 0) {
				Toast toast3 = Toast.makeText(AddFuel.this,
						"Please Enter Amount Paid or Gallon Cost",
						Toast.LENGTH_SHORT);
				toast3.show();
			} else {
				Toast toast4 = Toast.makeText(AddFuel.this,
						"Please Enter Trip Reading", Toast.LENGTH_SHORT);
				toast4.show();
			}
		}

		else {
			if ((pumped.trim().length() != 0)
					&& ((paid.trim().length() != 0) || (gallonCost.trim()
							.length() != 0)) && (miles.trim().length() != 0)) {

				if (paid.trim().length() == 0) {
					DecimalFormat twoDForm = new DecimalFormat("###.00");
					twoDForm.setDecimalFormatSymbols(symbols);
					paid = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(gallonCost) * Double
									.parseDouble(pumped)))));
				} else if (gallonCost.trim().length() == 0) {
					DecimalFormat twoDForm = new DecimalFormat("###.000");
					twoDForm.setDecimalFormatSymbols(symbols);
					gallonCost = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(paid) / Double
									.parseDouble(pumped)))));
				} else if (positioncheck == 1) {
					DecimalFormat twoDForm = new DecimalFormat("###.00");
					twoDForm.setDecimalFormatSymbols(symbols);
					paid = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(gallonCost) * Double
									.parseDouble(pumped)))));
				} else if (positioncheck == 2) {
					DecimalFormat twoDForm = new DecimalFormat("###.###");
					twoDForm.setDecimalFormatSymbols(symbols);
					gallonCost = Double.toString(Double.valueOf(twoDForm
							.format((Double.parseDouble(paid) / Double
									.parseDouble(pumped)))));
				} else {
					paid = amountPaid.getText().toString();
					gallonCost = GallonC.getText().toString();
				}

				if (partial.isChecked()) {
					mpg = 0;
				} else {
					mpg = (Double.parseDouble(miles))
							/ (Double.parseDouble(pumped));
				}
				// A new entry adds its whole trip, rounded, to the car's miles, e.g. a trip of
				// 287.6 adds 288.
				long id = mDbHelper.addFuel(model, pumped, date, paid, miles,
						df.format(mpg), gallonCost, cpm, odom);
				updateMiles(value.getLong(0),
						Math.round(Double.parseDouble(miles)), 0);

				// The new row id is kept only when the insert reports a positive id.
				if (id > 0) {
					mRowId = id;
				}
				Toast toast2 = Toast.makeText(AddFuel.this, "Fuel Added",
						Toast.LENGTH_SHORT);
				toast2.show();
				finish();

			} else if (pumped.trim().length() == 0) {
				Toast toast = Toast.makeText(AddFuel.this,
						"Please Enter Amount Pumped", Toast.LENGTH_SHORT);
				toast.show();
			} else if (paid.trim().length() == 0 && gallonCost.trim().length() == 0) {
				Toast toast3 = Toast.makeText(AddFuel.this,
						"Please Enter Amount Paid or Gallon Cost",
						Toast.LENGTH_SHORT);
				toast3.show();
			} else {
				Toast toast4 = Toast.makeText(AddFuel.this,
						"Please Enter Trip Reading", Toast.LENGTH_SHORT);
				toast4.show();
			}

		}

		// From Honeycomb on, the looked-up fuel cursor is closed here; value is a row of the
		// spinner's cursor and is only released from management.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			stopManagingCursor(fuel);
			stopManagingCursor(value);
			if (fuel != null) fuel.close();
		}
	}

}
