/*
 * Shows cost and mileage summaries for one car over two windows ending today: the past month and
 * the past six months. onCreate binds the views, opens the database adapter, loads an ad and reads
 * the currency symbol and unit choice from default preferences. onResume reopens the database,
 * fills the car spinner and attaches a selection listener. Each selection passes column 0 of the
 * chosen row to updateOneMonth and updateSixMonth, which build start and end date strings and
 * write the adapter's figures into the text views. onPause closes the spinner's cursor and the
 * database, so onResume must rebuild both.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Class to provide calculations for the user
 * 
 * 
 */
public class ViewReport extends Activity {

	private Button Home;
	private Button Next;
	private Spinner car;
	private TextView monthMPG;
	private TextView monthFuel;
	private TextView monthService;
	private TextView monthSum;
	private TextView monthGal;
	private TextView monthCPM;
	private TextView sixMPG;
	private TextView sixFuel;
	private TextView sixService;
	private TextView sixSum;
	private TextView sixGal;
	private TextView sixCPM;
	/**
	 * Created once with the activity and never reset, so both report windows end on the day the
	 * activity object was built, even across later resumes.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private AutoDBAdapter mDbHelper;
	ViewFlipper flipper;
	SharedPreferences prefs;
	String userPreference = "";
	String currecnyPreference = "";
	String unit = "";
	String unitmeasure;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, which is why the title
		// is removed ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.view_report);

		Home = (Button) findViewById(R.id.Report_Home);
		Next = (Button) findViewById(R.id.Report_Next);
		// Home and Next must be bound before this call, since registerListeners uses both buttons.
		registerListeners();

		car = (Spinner) findViewById(R.id.ReportSpinner);
		monthFuel = (TextView) findViewById(R.id.One_MonthFuel);
		monthMPG = (TextView) findViewById(R.id.One_MonthMPG);
		monthService = (TextView) findViewById(R.id.One_MonthService);
		monthSum = (TextView) findViewById(R.id.One_MonthTotal);
		monthGal = (TextView) findViewById(R.id.One_MonthGal);
		sixFuel = (TextView) findViewById(R.id.Six_MonthFuel);
		sixMPG = (TextView) findViewById(R.id.Six_MonthMPG);
		sixService = (TextView) findViewById(R.id.Six_MonthService);
		sixSum = (TextView) findViewById(R.id.Six_MonthTotal);
		sixGal = (TextView) findViewById(R.id.Six_MonthGal);
		sixCPM = (TextView) findViewById(R.id.Six_MonthCPM);
		monthCPM = (TextView) findViewById(R.id.One_MonthCPM);

		mDbHelper = new AutoDBAdapter(this);
		// Opened here for the first onResume; onPause closes it, and onResume reopens it when
		// isopen reports it closed.
		mDbHelper.open();

		// Bring in the Admob
		AdView adView = (AdView) this.findViewById(R.id.ad);
		adView.loadAd(new AdRequest());

		// Set user Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The currency symbol is placed before every money figure, and "$" is used when the
		// preference is unset.
		currecnyPreference = prefs.getString("currencyPref", "$");
		userPreference = prefs.getString("unitPref", "0");
		// Only the value "0" gives the MPG and CPM labels, and "0" is also the default when the
		// key is absent. Any other value gives KPL and CPK. Only the label text changes, not the
		// figures the adapter returns.
		if (userPreference.equals("0")) {
			unit = "MPG";
			unitmeasure = "CPM";
		} else {
			unit = "KPL";
			unitmeasure = "CPK";
		}

		// Bring in flipper
		flipper = (ViewFlipper) findViewById(R.id.details);
		// Adds the animations to the flipper
		flipper.setInAnimation(this, android.R.anim.fade_in);
		flipper.setOutAnimation(this, android.R.anim.fade_out);

	}

	public void registerListeners() {
		Home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Home closes this screen and returns to whichever activity started it.
				finish();
			}
		});

		Next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showNext wraps to the first child after the last one. The label swaps between
				// "Next Screen" and "Previous Screen" on each press. Any starting label other than
				// "Next Screen" becomes "Next Screen" on the first press.
				flipper.showNext();
				if (Next.getText().toString().equals("Next Screen")) {
					Next.setText("Previous Screen");
				} else {
					Next.setText("Next Screen");
				}
			}
		});

	}

	// Checks to see if they have any cars
	public void checkCarCount() {
		// With at least one car, nothing is shown. The dialog is not cancelable, so the back key
		// cannot dismiss it: Yes opens AddCar and No closes this screen.
		if (mDbHelper.carCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("You need to add a Car first. Add Car?")
					.setTitle("Add Car").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									showAddCar();
								}
							})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner's cursor is made again by fillSpinner on resume.
		try {
			((SimpleCursorAdapter) car.getAdapter()).getCursor().close();
		} catch (Exception e) {
		}
		// Closed after the spinner cursor is released; onResume reopens the adapter before the
		// spinner is refilled.
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prevents closed database errors opening
		if (!(mDbHelper.isopen())) {
			mDbHelper.open();
		}
		// The listener is attached once the adapter is in place. The spinner then reports its
		// initial selection, so the report fills without a tap.
		fillSpinner();

		car.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// For a cursor adapter, getItemAtPosition returns the adapter's own cursor moved
				// to the chosen row. Column 0 of that row is passed to both updates as the car
				// key.
				Cursor value = (Cursor) car.getItemAtPosition(car
						.getSelectedItemPosition());
				startManagingCursor(value);
				String model = value.getString(0);

				updateOneMonth(model);
				updateSixMonth(model);
				// On Honeycomb and later, the cursor is taken out of activity management again, so
				// its closing is left to onPause.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					stopManagingCursor(value);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void fillSpinner() {

		Spinner carSpinner = (Spinner) findViewById(R.id.ReportSpinner);

		// fetchOneCar supplies the spinner rows. The spinner shows their Make_Model column, and as
		// a cursor adapter it also needs an _id column.
		Cursor carCursor = mDbHelper.fetchOneCar();
		startManagingCursor(carCursor);

		String[] from = new String[] { "Make_Model" };
		int[] to = new int[] { android.R.id.text1 };

		// With no cars the dialog appears, yet the empty adapter is still set below. This means
		// onPause always finds an adapter whose cursor it can close.
		if (carCursor.getCount() == 0) {
			checkCarCount();
		}

		SimpleCursorAdapter carAdapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, carCursor, from, to);
		carAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carSpinner.setAdapter(carAdapter);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			stopManagingCursor(carCursor);
		}
	}

	public void showAddCar() {

		Intent i = new Intent(this, AddCar.class);
		// When AddCar returns, onResume refills the spinner, so the new car is listed.
		startActivity(i);
	}

	public void updateOneMonth(String id) {

		// Create decimal format to format text
		DecimalFormat df = new DecimalFormat("###.##");

		// /Start One Month Calculations //
		// The month for os 0 to 11 adding 1 to get correct month, then subtract
		// 1 to go back one month
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int year = mCalendar.get(Calendar.YEAR);
		int yearOne = mCalendar.get(Calendar.YEAR);
		int oneMonth = month - 1;
		// For month 1, oneMonth is 0, so it becomes 12 and yearOne drops by one. For month 3 it is
		// simply 2 in the same year, and the day number is kept unchanged.
		if (oneMonth < 1) {
			oneMonth = oneMonth + 12;
			yearOne = year - 1;
		}

		String earliest;
		// Month and day are padded by hand to two digits. With month 2 and day 7 of year Y,
		// earliest reads Y-02-07.
		if (oneMonth < 10) {

			if (day >= 10) {
				earliest = yearOne + "-0" + oneMonth + "-" + day;
			} else {

				earliest = yearOne + "-0" + oneMonth + "-0" + day;
			}
		} else {
			if (day >= 10) {
				earliest = yearOne + "-" + oneMonth + "-" + day;
			} else {
				earliest = yearOne + "-" + oneMonth + "-0" + day;
			}
		}

		String lastest;
		// lastest is today in the same layout: month 3 and day 7 of year Y give Y-03-07.
		if (month < 10) {
			if (day >= 10) {
				lastest = year + "-0" + month + "-" + day;
			} else {

				lastest = year + "-0" + month + "-0" + day;
			}
		} else {
			if (day >= 10) {
				lastest = year + "-" + month + "-" + day;
			} else {
				lastest = year + "-" + month + "-0" + day;
			}
		}

		// The pattern "###.##" prints at most two decimals and drops trailing zeros, with no digit
		// grouping: 3.456 shows as 3.46, 12.50 as 12.5, 12.0 as 12 and 1234.5 as 1234.5.
		monthMPG.setText("Average " + unit + ": "
				+ df.format(mDbHelper.getFuelMPG(id, earliest, lastest)));
		monthFuel.setText("Fuel Cost: "
				+ currecnyPreference
				+ df.format(mDbHelper.getFuelCost(id, earliest, lastest)));
		monthService.setText("Service Cost: "
				+ currecnyPreference
				+ df.format(mDbHelper.getServiceCost(id, earliest, lastest)));
		monthGal.setText("Gallon Average: "
				+ currecnyPreference
				+ df.format(mDbHelper.getGallonCost(id, earliest, lastest)));
		monthCPM.setText("Average "
				+ unitmeasure
				+ ": "
				+ currecnyPreference
				+ df.format(mDbHelper.getCPMCost(id, earliest, lastest)));

		// Total is service cost plus fuel cost for the same car and window, and each value is
		// fetched again from the adapter. For example, 40.5 plus 60 shows as 100.5.
		double total = mDbHelper.getServiceCost(id, earliest, lastest)
				+ mDbHelper.getFuelCost(id, earliest, lastest);

		monthSum.setText("Total Cost: " + currecnyPreference + df.format(total));

		// /END OF ONE MONTH ///
	}

	public void updateSixMonth(String id) {

		// Create decimal format to format text
		DecimalFormat df = new DecimalFormat("###.##");

		// /Start Six Month Calculations //
		// The month for os 0 to 11 adding 1 to get correct month
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// The year is changes for those January to June
		int year = mCalendar.get(Calendar.YEAR);
		int yearOne = mCalendar.get(Calendar.YEAR);
		// Six months back: month 4 gives -2, which wraps to 10 of the previous year. Month 6 gives
		// 0, which wraps to 12. Month 7 gives 1 in the same year.
		int sixMonth = month - 6;
		if (sixMonth < 1) {
			sixMonth = sixMonth + 12;
			yearOne = year - 1;
		}

		String earliest;
		// Uses the same hand-made padding as the one-month window, so sixMonth 10 with day 3 gives
		// yearOne-10-03.
		if (sixMonth < 10) {

			if (day >= 10) {
				earliest = yearOne + "-0" + sixMonth + "-" + day;
			} else {

				earliest = yearOne + "-0" + sixMonth + "-0" + day;
			}
		} else {
			if (day >= 10) {
				earliest = yearOne + "-" + sixMonth + "-" + day;
			} else {
				earliest = yearOne + "-" + sixMonth + "-0" + day;
			}
		}

		String lastest;
		if (month < 10) {
			if (day >= 10) {
				lastest = year + "-0" + month + "-" + day;
			} else {
				lastest = year + "-0" + month + "-0" + day;
			}
		} else {
			if (day >= 10) {
				lastest = year + "-" + month + "-" + day;
			} else {
				lastest = year + "-" + month + "-0" + day;
			}
		}

		// Each figure comes from the adapter for this car between earliest and lastest. The
		// formatting matches the one-month column.
		sixMPG.setText("Average " + unit + ": "
				+ df.format(mDbHelper.getFuelMPG(id, earliest, lastest)));
		sixFuel.setText("Fuel Cost: "
				+ currecnyPreference
				+ df.format(mDbHelper.getFuelCost(id, earliest, lastest)));
		sixService.setText("Service Cost: "
				+ currecnyPreference
				+ df.format(mDbHelper.getServiceCost(id, earliest, lastest)));
		sixGal.setText("Gallon Average: "
				+ currecnyPreference
				+ df.format(mDbHelper.getGallonCost(id, earliest, lastest)));
		sixCPM.setText("Average "
				+ unitmeasure
				+ ": "
				+ currecnyPreference
				+ df.format(mDbHelper.getCPMCost(id, earliest, lastest)));

		// Total is service plus fuel cost over the six-month window, each fetched again.
		double total = mDbHelper.getServiceCost(id, earliest, lastest)
				+ mDbHelper.getFuelCost(id, earliest, lastest);

		sixSum.setText("Total Cost: " + currecnyPreference + df.format(total));

		// /END OF SIX MONTH ///

	}

}
