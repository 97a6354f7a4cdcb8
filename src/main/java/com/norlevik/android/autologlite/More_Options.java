/*
 * Provides the secondary options screen: it copies the app's SQLite database file to and from a
 * folder on external storage, opens the manual and the settings screen, shows an about dialog, and
 * exports service, fuel and business-miles records to CSV files. onCreate binds six buttons and
 * hands them to registerListeners. The CSV button leads to exportcsv, which runs the three
 * date-range exports one after another on a worker thread and reports back through the handler on
 * the UI thread. All exports share mDbHelper, opening it themselves and closing it when done, and
 * share mCalendar as the reference date. The fuel export also uses userPreference and unitmeasure,
 * set once in onCreate, as header labels. A left-to-right fling or the main menu item finishes the
 * activity.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * Acts as its own gesture listener: gestureScanner reports flings back to onFling, and the other
 * callbacks just return fixed values.
 */
public class More_Options extends Activity implements OnGestureListener {


	private Button 	backup,importDB, help, about, csvexport, settings;
	private AutoDBAdapter mDbHelper;
	private GestureDetector gestureScanner;
	/**
	 * Created once with the activity, so every export measures its date window from the moment the
	 * activity was built, not from when the export runs.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private ProgressDialog updateDialog;
	SharedPreferences prefs;
	/**
	 * Unit labels for the fuel CSV headers, filled in onCreate from the unitPref setting.
	 */
	String unitmeasure, userPreference ="";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if this runs
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.more_options);

		gestureScanner = new GestureDetector(this);

		backup= (Button)findViewById(R.id.btn_Export);
		importDB = (Button) findViewById(R.id.btn_Import);	
		help = (Button) findViewById(R.id.btn_Help);
		about = (Button) findViewById(R.id.btn_About);
		csvexport = (Button)findViewById(R.id.btn_CSVExport);
		settings = (Button)findViewById(R.id.btn_Settings);
		mDbHelper = new AutoDBAdapter(this);
		// The helper is opened here but closed again in onResume, so each export method reopens it
		// before querying.
		mDbHelper.open();

		/*
		 * Create the Backup folder in the External Storage Locations
		 * So it is visible for the user to move Backups to be imported
		 * 
		 */
		File sd = Environment.getExternalStorageDirectory();
		// The CSV subfolder is created only when external storage is writable; mkdirs also creates
		// the Auto_Log_Backup parent in the same call.
		if (sd.canWrite()) {
			String newFolder = "/Auto_Log_Backup/CSV";
			File backupDBnew = new File(sd, newFolder);
			if (!backupDBnew.exists()) {
				backupDBnew.mkdirs();
			}
		}

		registerListeners();

		// Loading the ad
		AdView adView = (AdView)this.findViewById(R.id.ad);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		userPreference = prefs.getString("unitPref", "0");

		// A missing setting reads as "0", so the default is Gallon/Mile; any other stored value,
		// e.g. "1", selects Litre/Kilometer.
		if (prefs.getString("unitPref", "0").equals("0")){

			userPreference = "Gallon";
			unitmeasure = "Mile";
		}else {
			userPreference = "Litre";
			unitmeasure = "Kilometer";
		}
	}
	
	/*
	 * Listeners section 
	 * Backup: to backup the Auto_Log.db file to another new file
	 * importDB: to import the Backup file back to the application
	 * help: opens the user manual webpage
	 * about: displays the about info in a dialog
	 * 
	 * 
	 */
	public void registerListeners(){
		backup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				try {
					File sd = Environment.getExternalStorageDirectory();
					File data = Environment.getDataDirectory();

					// If external storage is not writable, or the database file does not exist,
					// the click does nothing and shows no message.
					if (sd.canWrite()) {
						// The path is resolved under the system data directory; File collapses the
						// doubled slashes into single separators.
						String currentDBPath = "//data//com.norlevik.android.autologlite//databases//Auto_Log.db";
						String backupDBPath = "/Auto_Log_Backup/Auto_Log.db";
						String newFolder = "/Auto_Log_Backup";

						File currentDB = new File(data, currentDBPath);
						File backupDB = new File(sd, backupDBPath);
						File backupDBnew = new File(sd, newFolder);

						if (!backupDBnew.exists()) {
							backupDBnew.mkdirs();
						}

						if (currentDB.exists()) {
							FileChannel src = new FileInputStream(currentDB).getChannel();
							// Opening an output stream creates the backup file or truncates an
							// existing one, so each backup replaces the previous copy.
							FileChannel dst = new FileOutputStream(backupDB).getChannel();
							// Copies src.size() bytes into dst starting at position 0, which
							// duplicates the whole database file in one call.
							dst.transferFrom(src, 0, src.size());
							src.close();
							dst.close();
							Toast.makeText(More_Options.this, "Backup Complete", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(More_Options.this, "An error occured: " + e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		importDB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				try {

					File sd = Environment.getExternalStorageDirectory();
					File data = Environment.getDataDirectory();

					if (sd.canWrite()) {
						String currentDBPath = "//data//com.norlevik.android.autologlite//databases//Auto_Log.db";
						String backupDBPath = "/Auto_Log_Backup/Auto_Log.db";
						File backupDB = new File(sd, backupDBPath);
						File currentDB = new File(data, currentDBPath);

						// Without a backup file, only an error dialog is shown and the live
						// database is left alone.
						if(!backupDB.exists()){

							new AlertDialog.Builder(More_Options.this)
							.setMessage("No Database found to Import")
							.setTitle("Error")
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									dialog.cancel();
								}
							}).show();

						}else {
							// Overwriting the live database waits for an explicit Yes; No or an
							// outside touch changes nothing, since the dialog is not cancelable.
							new AlertDialog.Builder(More_Options.this)
							.setMessage("Are you sure want to override the current Database?")
							.setTitle("Import")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									try {		
										// The live database file is overwritten byte for byte with
										// the backup, replacing all current entries.
										FileChannel src = new FileInputStream(backupDB).getChannel();
										FileChannel dst = new FileOutputStream(currentDB).getChannel();
										dst.transferFrom(src, 0, src.size());
										src.close();
										dst.close();
										Toast.makeText(More_Options.this, "Import Complete", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Toast.makeText(More_Options.this, "An error occured: " + e.toString(), Toast.LENGTH_SHORT).show();
									}
								}
							})	.setNegativeButton("No", 
									new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									dialog.cancel();
								}
							})
							.show();

						}
					}					

				} catch (Exception e) {
					// The outer catch shows only the exception text, without the "An error
					// occured" prefix used by the inner handler.
					Toast.makeText(More_Options.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		help.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The manual opens in another app, so the user confirms leaving first.
				new AlertDialog.Builder(More_Options.this)
				.setMessage("Are you sure want to leave Auto Log?")
				.setTitle("View Manual")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						Uri uri = Uri.parse("http://manual.example/download.html");
						// ACTION_VIEW lets the system choose an app that can display the URI.
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				})	.setNegativeButton("No", 
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.cancel();
					}
				})
				.show();
			}
		});

		// About dialog and version number
		about.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){

				final Dialog dialog = new Dialog(More_Options.this);
				String version = "";
				try {
					// If the package lookup fails, version stays "" and the title ends in a
					// trailing space.
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				dialog.setContentView(R.layout.dialog_layout);
				dialog.setTitle("About Auto Log Lite " + version);
				dialog.setCancelable(true);

				TextView text = (TextView) dialog.findViewById(R.id.DialogBody);
				text.setText("This robust application lets you add and keep track of fuel and service costs for your automobile(s). " +
						"Separate entrymodules are provided for fuel, including miles/kilometer pergallon/litre (MPG) " +
						"(KPL) calculation, and service costs . All entries can be viewed in a log which also allows access" +
						" to the individual entries. A summary report is providedfor month-to-date, 6 months-to-date and " +
						"year-to-date(paid version only) totals for costs and mileage." +
						" Backup/Import and Track Business Miles feature included." +
						" +This app allows you to change to one of four currencies (dollar,euro,pound, and yen).\n\n" +
						"* Allows entries for One Car\n" +
						"* Month-to-Date and 6 Months-to-Date Totals Only\n" +
						"* Ads supported\n" +
						"* Backup/Import \n"+
						"* Track Business Miles \n"+
						"* Export to CSV \n"+
						"* Graph for last 5 entries \n\n\n\n\n"+
						"* Graphs are powered by AchartEngine\n"+
						"Email comments,suggestions or concerns to: feedback@mail.example\n\n");

				// Turns the email address in the body text into a tappable link.
				Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
				Button button = (Button) dialog.findViewById(R.id.dialogButton);
				button.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

		// Export to csv dialog for 1 or 6 months
		csvexport.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){
				exportcsv();
			}

		});


		settings.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){
				// Opens the pref activity, where unitPref is presumably changed; the new value is
				// only read the next time onCreate runs.
				Intent settingsActivity = new Intent(getBaseContext(), pref.class);
				startActivity(settingsActivity);

			}
		});



	}


	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;

	}

	// Handle the main menu item
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch (item.getItemId())
		{
		// The main_menu item closes this screen and returns to whichever activity started it.
		case R.id.main_menu:
			finish();
			result = true;		
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);			
		}
		return result;		 
	}

	/*
	 * Coded for gesture
	 * Sliding from left to right to return to the previous
	 * activity
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		// Finishes only when the fling ends at or to the right of where it started. For example, a
		// fling from x=300 to x=100 does nothing, while one from x=100 to x=300 finishes; a
		// vertical fling with equal x also finishes. It returns true either way.
		if (e1.getRawX() > e2.getRawX()) {
		} else  {
			finish();
		}	
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch the views do not consume is passed to the gesture detector, which is what
		// makes onFling fire.
		return gestureScanner.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Reports the down event as handled so the detector goes on to track the gesture.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true ;
	}

	public void exportcsv(){
		// List positions 0 and 1 select the cases in the click handler below.
		CharSequence[] items = {"1 Month", "6 Months"};
		// A fresh progress dialog is stored in the field so that both the worker thread and the
		// handler can dismiss it.
		updateDialog = new ProgressDialog(this);
		updateDialog.setTitle("Exporting");
		updateDialog.setMessage("Please Wait Exporting to CSV...");
		updateDialog.setIndeterminate(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Time Period");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				switch(item){
				case 0:
					updateDialog.show();
					// The three exports run in sequence on a worker thread to keep file writing
					// off the UI thread. The first exception that escapes one of them skips the
					// remaining exports.
					new Thread(){
						public void run(){
							try{							
								exportServiceCSV(1,0,"month.csv");
								exportFuelCSV(1,0,"month.csv");
								exportMilesCSV(1,0,"month.csv");
							}catch (Exception e){
								// Message 1 makes the handler show "Export Failed". Only
								// exceptions that escape the export methods arrive here; each of
								// them catches and logs its own write errors.
								handler.sendEmptyMessage(1);
								return;
							}
							// Message 0 makes the handler show "Operation Complete"; the handler
							// dismisses the dialog as well.
							handler.sendEmptyMessage(0);
							updateDialog.dismiss();
						}
					}.start();
					break;
				case 1:
					updateDialog.show();
					new Thread(){
						public void run(){
							try{
								// Six months back; for example, from month 3 this gives month 9 of
								// the previous year, through the wrap in each export.
								exportServiceCSV(6,0,"6month.csv");
								exportFuelCSV(6,0,"6month.csv");
								exportMilesCSV(6,0,"6month.csv");
							}catch (Exception e){
								handler.sendEmptyMessage(1);
								return;
							}
							handler.sendEmptyMessage(0);
							updateDialog.dismiss();
						}
					}.start();
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs there,
	 * and it is safe for it to dismiss dialogs and show toasts on behalf of the worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			updateDialog.dismiss();
			// Message 1 comes from an export that failed.
			Toast.makeText(More_Options.this,
					msg.what == 1 ? "Export Failed" : "Operation Complete",
					Toast.LENGTH_SHORT).show();

		}
	};


	protected void onResume() {
		super.onResume();

		// Closes the helper whenever the screen comes to the front; code that needs the database
		// must open it again.
		if(mDbHelper.isopen()){
			mDbHelper.close();
		}

	}

	protected void onDestroy() {
		super.onDestroy();

		// Releases the helper if it is still open, for example when an export was interrupted.
		if(mDbHelper.isopen()){
			mDbHelper.close();
		}

	}


	/**
	 * Quotes a CSV field that holds a comma, quote or line break, doubling its quotes.
	 */
	private static String csvField(String value) {
		// Returns null and plain values unchanged. (?s) lets .* span line breaks, so a value such
		// as "a\nb\nc" still matches as a whole. An input of ab"c,d becomes "ab""c,d".
		if (value == null || !value.matches("(?s).*[,\"\r\n].*")) {
			return value;
		}
		// Doubling each quote keeps quotes inside the value from ending the quoted field early.
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	public void exportServiceCSV(int months, int years, String filename){

		// Reopened here because onResume, or an earlier export in the same run, closed it.
		mDbHelper.open();
		// Calendar.MONTH counts from 0, so 1 is added to get months numbered 1 to 12.
		int month = mCalendar.get(Calendar.MONTH)+1;
		int day = mCalendar.get(Calendar.DATE);
		int year = mCalendar.get(Calendar.YEAR);
		int yearOne = mCalendar.get(Calendar.YEAR)-years;
		// Goes back by the requested number of months while keeping the same day of the month.
		int oneMonth = month-months;
		String past;
		String current;


		// Handles a start month before January. For example, month 2 with months=6 gives -4, which
		// becomes 8 in the previous year. This branch sets yearOne to year-1 and ignores the years
		// argument.
		if(oneMonth<1){
			oneMonth= oneMonth+12;
			yearOne = year-1;
		}

		// Months and days below 10 get a leading zero, so month 8 and day 5 give "-08-05" and both
		// dates take the fixed yyyy-MM-dd form.
		if(oneMonth < 10){
			if(day<10){
				past = yearOne + "-" + "0" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + "0" + oneMonth + "-" + day;
			}
		}else{
			if(day<10){
				past = yearOne + "-" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + oneMonth + "-" + day;
			}
		}

		// The end of the window is the reference date itself, padded the same way.
		if(month < 10){
			if(day<10){
				current = year + "-" + "0" + month + "-" + "0" + day;
			}else{
				current = year + "-" + "0" + month + "-" + day;
			}
		}else{
			if(day<10){
				current = year + "-" + month + "-" + "0" + day;
			}else{
				current = year + "-" + month + "-" + day;
			}
		}

		// The two padded date strings bound the rows returned by the query.
		Cursor serviceCSV = mDbHelper.getServiceCSV(past, current);
		// The activity manages the cursor while it is in use; on Honeycomb and later it is
		// released again after writing.
		startManagingCursor(serviceCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/service_" +filename;
			File csvFile = new File(sd, csvPath);
			// FileWriter truncates any existing file, so a repeated export of the same period
			// replaces the earlier file.
			FileWriter writer = new FileWriter(csvFile.toString());


			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Odometer Reading");
			writer.append(',');

			writer.append("Service Type");
			writer.append(',');

			writer.append("Amount Paid");
			writer.append('\n');



			// Each row writes its fields in the header's order (date, car, odometer, type, paid),
			// whatever order they were read in.
			while(serviceCSV.moveToNext()) {
				String carmake = serviceCSV.getString(serviceCSV.getColumnIndex("Make_Model"));
				String cardate = serviceCSV.getString(serviceCSV.getColumnIndex("Date"));
				String type = serviceCSV.getString(serviceCSV.getColumnIndex("S_Type"));
				String oreading = serviceCSV.getString(serviceCSV.getColumnIndex("S_Miles"));
				String paid = serviceCSV.getString(serviceCSV.getColumnIndex("S_Paid"));


				writer.append(cardate);
				writer.append(',');


				// Only free-text fields go through csvField; dates and numbers are written raw. A
				// null value is written as the text "null", because Writer.append does that with
				// null.
				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(oreading);
				writer.append(',');

				writer.append(csvField(type));
				writer.append(',');

				writer.append(paid);
				writer.append('\n');

			}
			writer.flush();
			writer.close();
			serviceCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(IOException e) {
			// A write error is only logged, so the thread in exportcsv still goes on to the next
			// export and reports completion.
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(serviceCSV);
		}
	}

	/**
	 * Exports every service row, with no date window, to service_all.csv; the columns match the
	 * range export.
	 */
	public void exportAllServiceCSV(){
		mDbHelper.open();

		Cursor serviceCSV = mDbHelper.getAllServiceCSV();
		startManagingCursor(serviceCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/service_" + "all" + ".csv";
			File csvFile = new File(sd, csvPath);
			FileWriter writer = new FileWriter(csvFile.toString());


			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Odometer Readeing");
			writer.append(',');

			writer.append("Service Type");
			writer.append(',');

			writer.append("Amount Paid");
			writer.append('\n');


			while(serviceCSV.moveToNext()) {
				String carmake = serviceCSV.getString(serviceCSV.getColumnIndex("Make_Model"));
				String cardate = serviceCSV.getString(serviceCSV.getColumnIndex("Date"));
				String type = serviceCSV.getString(serviceCSV.getColumnIndex("S_Type"));
				String oreading = serviceCSV.getString(serviceCSV.getColumnIndex("S_Miles"));
				String paid = serviceCSV.getString(serviceCSV.getColumnIndex("S_Paid"));


				writer.append(cardate);
				writer.append(',');


				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(oreading);
				writer.append(',');

				writer.append(csvField(type));
				writer.append(',');

				writer.append(paid);
				writer.append('\n');

			}
			writer.flush();
			writer.close();
			serviceCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(IOException e) {
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(serviceCSV);
		}
	}

	/**
	 * Same date-window logic as exportServiceCSV, writing nine fuel columns to fuel_<filename>.
	 */
	public void exportFuelCSV(int months, int years, String filename){
		mDbHelper.open();

		// Runs on the freshly opened helper before the fuel rows are queried.
		mDbHelper.updateFuelNull();

		int month = mCalendar.get(Calendar.MONTH)+1;
		int day = mCalendar.get(Calendar.DATE);
		int year = mCalendar.get(Calendar.YEAR);
		int yearOne = mCalendar.get(Calendar.YEAR)-years;
		int oneMonth = month-months;
		String past;
		String current;

		if(oneMonth<1){
			oneMonth= oneMonth+12;
			yearOne = year-1;
		}

		if(oneMonth < 10){
			if(day<10){
				past = yearOne + "-" + "0" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + "0" + oneMonth + "-" + day;
			}
		}else{
			if(day<10){
				past = yearOne + "-" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + oneMonth + "-" + day;
			}
		}

		if(month < 10){
			if(day<10){
				current = year + "-" + "0" + month + "-" + "0" + day;
			}else{
				current = year + "-" + "0" + month + "-" + day;
			}
		}else{
			if(day<10){
				current = year + "-" + month + "-" + "0" + day;
			}else{
				current = year + "-" + month + "-" + day;
			}
		}


		Cursor fuelCSV = mDbHelper.getFuelCSV(past, current);
		startManagingCursor(fuelCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/fuel_" + filename;
			File csvFile = new File(sd, csvPath);
			FileWriter writer = new FileWriter(csvFile.toString());

			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Fuel Pumped");
			writer.append(',');

			writer.append("Trip Reading");
			writer.append(',');

			writer.append("Odometer");
			writer.append(',');	

			writer.append("Amount Paid");
			writer.append(',');

			// Produces "Gallon Cost" or "Litre Cost", depending on the unit chosen in onCreate.
			writer.append(userPreference+ " Cost");
			writer.append(',');

			writer.append("MPG");
			writer.append(',');
			
			// The last column has no trailing comma, so the header has nine fields, matching the
			// nine values in each row.
			writer.append("Cost Per " +unitmeasure);


			writer.append('\n');



			// Row values follow the header order: date, car, pumped, trip, odometer, paid, unit
			// cost, MPG, cost per unit.
			while(fuelCSV.moveToNext()) {
				String carmake = fuelCSV.getString(fuelCSV.getColumnIndex("Make_Model"));
				String cardate = fuelCSV.getString(fuelCSV.getColumnIndex("Date"));
				String trip = fuelCSV.getString(fuelCSV.getColumnIndex("F_Miles"));
				String mpg = fuelCSV.getString(fuelCSV.getColumnIndex("MPG"));
				String paid = fuelCSV.getString(fuelCSV.getColumnIndex("F_Paid"));
				String galCost = fuelCSV.getString(fuelCSV.getColumnIndex("Gallon_Cost"));
				String pumped = fuelCSV.getString(fuelCSV.getColumnIndex("Fuel_Pumped"));
				String cpm = fuelCSV.getString(fuelCSV.getColumnIndex("CPM"));
				String odom = fuelCSV.getString(fuelCSV.getColumnIndex("Odometer"));



				writer.append(cardate);
				writer.append(',');


				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(pumped);
				writer.append(',');

				writer.append(trip);
				writer.append(',');
				
				writer.append(odom);
				writer.append(',');

				writer.append(paid);
				writer.append(',');

				writer.append(galCost);
				writer.append(',');

				writer.append(mpg);
				writer.append(',');
				
				writer.append(cpm);

				writer.append('\n');

			}
			writer.flush();
			writer.close();
			fuelCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(IOException e) {
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(fuelCSV);
		}
	}

	/**
	 * Exports every fuel row to fuel_all.csv with seven columns; unlike the range export, it has
	 * no Odometer or cost-per-distance column.
	 */
	public void exportAllFuelCSV(){
		mDbHelper.open();

		Cursor fuelCSV = mDbHelper.getAllFuelCSV();
		startManagingCursor(fuelCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/fuel_" + "all" + ".csv";
			File csvFile = new File(sd, csvPath);
			FileWriter writer = new FileWriter(csvFile.toString());

			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Fuel Pumped");
			writer.append(',');

			writer.append("Trip Reading");
			writer.append(',');

			writer.append("Amount Paid");
			writer.append(',');

			writer.append(userPreference+ " Cost");
			writer.append(',');

			writer.append("MPG");


			writer.append('\n');


			while(fuelCSV.moveToNext()) {
				String carmake = fuelCSV.getString(fuelCSV.getColumnIndex("Make_Model"));
				String cardate = fuelCSV.getString(fuelCSV.getColumnIndex("Date"));
				String trip = fuelCSV.getString(fuelCSV.getColumnIndex("F_Miles"));
				String mpg = fuelCSV.getString(fuelCSV.getColumnIndex("MPG"));
				String paid = fuelCSV.getString(fuelCSV.getColumnIndex("F_Paid"));
				String galCost = fuelCSV.getString(fuelCSV.getColumnIndex("Gallon_Cost"));
				String pumped = fuelCSV.getString(fuelCSV.getColumnIndex("Fuel_Pumped"));



				writer.append(cardate);
				writer.append(',');


				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(pumped);
				writer.append(',');

				writer.append(trip);
				writer.append(',');

				writer.append(paid);
				writer.append(',');

				writer.append(galCost);
				writer.append(',');

				writer.append(mpg);
				writer.append('\n');

			}
			writer.flush();
			writer.close();
			// Shows a toast when the file has been written.
			Toast.makeText(this, "complete", Toast.LENGTH_SHORT).show();
			fuelCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(Exception e) {
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(fuelCSV);
		}
	}

	/**
	 * Same date-window logic again, writing business-mileage rows to business_miles_<filename>,
	 * with a free-text Notes column at the end.
	 */
	public void exportMilesCSV(int months, int years, String filename){
		mDbHelper.open();

		int month = mCalendar.get(Calendar.MONTH)+1;
		int day = mCalendar.get(Calendar.DATE);
		int year = mCalendar.get(Calendar.YEAR);
		int yearOne = mCalendar.get(Calendar.YEAR)-years;
		int oneMonth = month-months;
		String past;
		String current;

		if(oneMonth<1){
			oneMonth= oneMonth+12;
			yearOne = year-1;
		}

		if(oneMonth < 10){
			if(day<10){
				past = yearOne + "-" + "0" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + "0" + oneMonth + "-" +day;
			}
		}else{
			if(day<10){
				past = yearOne + "-" + oneMonth + "-" + "0" + day;
			}else{
				past = yearOne + "-" + oneMonth + "-" +day;
			}
		}

		if(month < 10){
			if(day<10){
				current = year + "-" + "0" + month + "-" + "0" + day;
			}else{
				current = year + "-" + "0" + month + "-" + day;
			}
		}else{
			if(day<10){
				current = year + "-" + month + "-" + "0" + day;
			}else{
				current = year + "-" + month + "-" + day;
			}
		}

		Cursor milesCSV = mDbHelper.getMilesCSV(past, current);
		startManagingCursor(milesCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/business_miles_"+ filename;
			File csvFile = new File(sd, csvPath);
			FileWriter writer = new FileWriter(csvFile.toString());


			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Odometer Start Reading");
			writer.append(',');

			writer.append("Odometer EndReading");
			writer.append(',');	

			writer.append("Total Miles");
			writer.append(',');	

			writer.append("Notes");

			writer.append('\n');


			while(milesCSV.moveToNext()) {
				String carmake = milesCSV.getString(milesCSV.getColumnIndex("Make_Model"));
				String cardate = milesCSV.getString(milesCSV.getColumnIndex("Date"));
				String start = milesCSV.getString(milesCSV.getColumnIndex("Start_Miles"));
				String end = milesCSV.getString(milesCSV.getColumnIndex("End_Miles"));
				String total = milesCSV.getString(milesCSV.getColumnIndex("Miles_Total"));
				String notes = milesCSV.getString(milesCSV.getColumnIndex("Notes"));


				writer.append(cardate);
				writer.append(',');

				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(start);
				writer.append(',');

				writer.append(end);
				writer.append(',');

				writer.append(total);
				writer.append(',');

				// Notes are quoted through csvField because they can hold commas or line breaks.
				writer.append(csvField(notes));

				writer.append('\n');

			}
			writer.flush();
			writer.close();
			milesCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(Exception e) {
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(milesCSV);
		}
	}

	/**
	 * Exports all business-mileage rows to business_miles_all.csv with five columns and no Notes
	 * column.
	 */
	public void exportAllMilesCSV(){
		mDbHelper.open();
		Cursor milesCSV = mDbHelper.getAllMilesCSV();
		startManagingCursor(milesCSV);

		try {

			File sd = Environment.getExternalStorageDirectory();

			String csvPath = "/Auto_Log_Backup/CSV/business_miles_" + "all" + ".csv";
			File csvFile = new File(sd, csvPath);
			FileWriter writer = new FileWriter(csvFile.toString());


			writer.append("Date");
			writer.append(',');

			writer.append("Car");
			writer.append(',');

			writer.append("Odometer Start Reading");
			writer.append(',');

			writer.append("Odometer EndReading");
			writer.append(',');	

			writer.append("Total Miles");

			writer.append('\n');

			while(milesCSV.moveToNext()) {
				String carmake = milesCSV.getString(milesCSV.getColumnIndex("Make_Model"));
				String cardate = milesCSV.getString(milesCSV.getColumnIndex("Date"));
				String start = milesCSV.getString(milesCSV.getColumnIndex("Start_Miles"));
				String end = milesCSV.getString(milesCSV.getColumnIndex("End_Miles"));
				String total = milesCSV.getString(milesCSV.getColumnIndex("Miles_Total"));


				writer.append(cardate);
				writer.append(',');

				writer.append(csvField(carmake));
				writer.append(',');

				writer.append(start);
				writer.append(',');

				writer.append(end);
				writer.append(',');

				writer.append(total);

				writer.append('\n');

			}
			writer.flush();
			writer.close();
			milesCSV.close();
			
			if(mDbHelper.isopen()){
				mDbHelper.close();
			}

		} catch(Exception e) {
			Log.e(null, e.toString());
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			stopManagingCursor(milesCSV);
		}
	}
}
