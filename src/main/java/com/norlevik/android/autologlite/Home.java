/*
 * Home screen of the car log: it opens the database, runs the oil-change and tire-rotation checks
 * for every stored car, shows a one-time update dialog, loads an ad and seeds default unit and
 * currency preferences. Six buttons, the options menu and a left fling each start another
 * activity. The rotation flag of each car is read and rewritten by compareMiles on every launch
 * and set by the Save button of the checkOilChange dialog. mDbHelper is opened in onCreate, closed
 * in onPause and onDestroy, and reopened in onResume if it is closed.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class Home extends Activity implements GestureDetector.OnGestureListener{
	private GestureDetector gestureScanner;
	private Button viewCar;
	private Button addFuel;
	private Button addService;
	private Button viewLog;
	/**
	 * Oil-change interval in miles, overwritten from the OilPref preference by each compareMiles
	 * call.
	 */
	private int milesChange;
	private Button viewReport;
	/**
	 * Shared by every check, dialog handler and lifecycle method; it must be open before
	 * checkOilChange runs.
	 */
	private AutoDBAdapter mDbHelper;
	private Button businessMiles;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	/** Hiding Title bar of this activity screen */
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	/** Making this activity, full screen */
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	WindowManager.LayoutParams.FLAG_FULLSCREEN);
	/** Setting an orientation for this activity screen */
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	/** Displaying the User interface for this activity on the screen */
	setContentView(R.layout.home);
	addFuel = (Button) findViewById(R.id.btn_Fuel);
	addService = (Button) findViewById(R.id.btn_Service);
	viewLog = (Button) findViewById(R.id.btn_Log);
	viewCar = (Button) findViewById(R.id.btn_Cars);
	viewReport = (Button) findViewById(R.id.btn_Report);
	businessMiles = (Button) findViewById(R.id.btn_Business_Mileage);
	// Receives the activity's unconsumed touch events through onTouchEvent and reports gestures
	// back to the callbacks below.
	gestureScanner = new GestureDetector(this);
	registerListeners();
	mDbHelper = new AutoDBAdapter(this);
    mDbHelper.open();
    // Databases upgraded from before Cars.Notes existed get the column here.
    mDbHelper.fixColumnName();
    // Runs after fixColumnName so the queries and updates it makes see the upgraded car table.
    checkOilChange();

    SharedPreferences versionNo = getSharedPreferences("Version", MODE_PRIVATE);
    SharedPreferences.Editor prefEditor = versionNo.edit();
    float version = versionNo.getFloat("version_no", 0F);
    // Any stored version other than 0.26, including the 0 default on a first run, shows the update
    // dialog once and records 0.26, so later launches skip the dialog.
    if(version!= 0.26F) {
  	          prefEditor.putFloat("version_no", 0.26F); /* update version number */
  	          showUpdateInfo();
  		      prefEditor.commit();} 
    else if (version == 0.26F) {
        	      prefEditor.putFloat("version_no", 0.26F);
        	      prefEditor.commit();       	
              }        
    /* Display ads here */
    AdView adView = (AdView)this.findViewById(R.id.ad );
    // An empty request asks for an ad with no targeting.
    AdRequest request = new AdRequest();
    adView.loadAd(request);
    /* End show ads here */

    /* check for preferences */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = prefs.edit();
    String unitPreference = prefs.getString("unitPref", "n");
    String currencyreference = prefs.getString("currencyPref", "n");
 
    // The "n" default marks a key that was never stored; the unit preference is then seeded with
    // "0".
    if (unitPreference == "n") {
    	editor.putString("unitPref", "0");
    	editor.commit(); 
      }
   
    // Same check for currency, which is seeded with "$".
    if (currencyreference == "n") {
    	editor.putString("currencyPref", "$");
    	editor.commit();
      }
    
    }

    /**
     * Cancelable pop-up listing what changed in this release, with a button that closes it.
     */
    public void showUpdateInfo() {
    	final Dialog dialog = new Dialog(Home.this);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.setTitle("Auto Log Full Updates  V1.4.9");
		dialog.setCancelable(true);
		/** Setting the text body  */
		TextView text = (TextView) dialog.findViewById(R.id.DialogBody);
		text.setText("* CSV export Notes added to Business Miles \n\n\n\n\n\nEmail comments,suggestions or concerns to: " +
				"support@mail.example\n\n");
		// Makes the support address in the body tappable as an email link.
		Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
		/** Setting the Button  */
		Button button = (Button) dialog.findViewById(R.id.dialogButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Closing the pop up dialog */
				dialog.cancel();
			}
	        });
			dialog.show(); 	  
    }
   
    /** Registers the click listeners of the home screen buttons */
	public void registerListeners() {
		// Each button only starts its own screen; none of them passes extras in the intent.
		addFuel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayAddFuel();
			}
		});
		addService.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayAddService();
			}
		});

		viewLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayViewLog();
			}
		});
		viewCar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayViewCars();
			}
		});
		viewReport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayViewReport();
			}
		});
		businessMiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayBusinessMiles();
			}
		});
	}
	/** This is a function will direct it to see the addFuel screen*/
	public void displayAddFuel() {
		Intent i = new Intent(this, AddFuel.class);
		startActivity(i);
	}
	/** This is a function will direct it to see the addService screen*/
	public void displayAddService() {
		Intent i = new Intent(this, AddService.class);
		startActivity(i);
	}
	/** This is a function will direct it to see the ViewLog screen*/
	public void displayViewLog(){
    Intent i = new Intent(this, ViewTabs.class);
    startActivity(i);
    }

	/** This is a function will direct it to see the ViewCar screen*/
	public void displayViewCars(){
	    Intent i = new Intent(this, ViewCar.class);
	    startActivity(i);
	}
	/** this is a function will direct it to see the ViewReport */
	public void displayViewReport(){
		Intent i = new Intent(this, ViewReport.class);
		startActivity(i);
	}
    /** This is a function will direct it to see the ViewMiles screen*/
	public void displayBusinessMiles(){
		   Intent i = new Intent(this, ViewMiles.class);
		   startActivity(i);
	}
	
	/** Creating the menu at main screen */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exit_menu, menu);
		return true;
		}
		/** Performing the action on selecting the menu items  */
		public boolean onMenuItemSelected(int featureId, MenuItem item){
		// Items not handled here fall through to the default menu handling.
		switch (item.getItemId()) {
		/** This menu item opens the more options screen */
		case R.id.more_options:{
		            Intent i = new Intent(this,More_Options.class);
		            startActivity(i);
			return true;}
		/** This will exit the AutoLog Application on selecting  */

		case R.id.exit:{
		// Quitting is confirmed first; "Yes" finishes only this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure want to quit the application?")
           .setTitle("Quit")
           .setCancelable(false)
           .setPositiveButton("Yes",
        		   new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               Home.this.finish();
           }
       })
       .setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
       });
		builder.show();

		 return true;}
		default:
		return super.onMenuItemSelected(featureId, item);
		}
	}
		
		/** Closing database when activity paused */		
	@Override 
	protected void onPause() {
		super.onPause();
		// The helper is closed on every pause and reopened by onResume, so the database is never
		// held open while the screen is hidden.
		mDbHelper.close();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, when the helper is already open, hence the
		// isopen check.
		if (!mDbHelper.isopen()) {mDbHelper.open();} }  /** Opening the database again when activity resumed */
	
	/** Closing the database when activity closed */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDbHelper.close();
    }
	
	public void checkOilChange() {
		// Builds parallel lists of car ids and Make_Model names, runs compareMiles for each car,
		// and then may ask which cars had their tires rotated.
		Cursor carCursor = mDbHelper.fetchAllCars2();
		startManagingCursor(carCursor);
		 ArrayList<String>carID = new ArrayList<String>();
	     ArrayList<String>carmake = new ArrayList<String>();
		carCursor.moveToFirst();
		while(carCursor.isAfterLast() == false) {
        String id = carCursor.getString(carCursor
            .getColumnIndex("_id"));
        String make = carCursor.getString(carCursor.getColumnIndex("Make_Model"));
         carID.add(id);
         carmake.add(make);
		carCursor.moveToNext();}
		
        // items and states share their index with carID, so item i is the car with id
        // carID.get(i); every box starts unchecked.
        final CharSequence[] items = new CharSequence[carID.size()];
        final boolean[] states = new boolean[carID.size()];

        for (int i = 0; i< carID.size(); i++)
        		{compareMiles(Long.parseLong(carID.get(i)));
        		items[i] = carmake.get(i);
        		states[i] = false;}
	    // On API 11 and later the cursor is unmanaged and closed here; on older systems the
	    // activity keeps managing it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {stopManagingCursor(carCursor); carCursor.close();}
        try {
        // Shown only when the adapter reports blank rotation data; if that check throws,
        // createColumns is called instead.
        if (mDbHelper.checkIfRoatateisBlank()) {
	     AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);   
	  	  dialog1.setTitle("Checkmark if you rotated the tires last oil change");
	  	  dialog1.setMultiChoiceItems(items, states, 
	  	  new DialogInterface.OnMultiChoiceClickListener() {

	  	  public void onClick(DialogInterface dialogInterface, int item, boolean state) {
	  		  }
	  	  });
	  	  
	  	  // The dialog writes each check into states, so the empty listener above is enough and
	  	  // Save only reads the array.
	  	  dialog1.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	  		  public void onClick(DialogInterface dialog, int which) {
	  			  // Cars are updated by make name: checked ones get "1","1" and unchecked ones
	  			  // "2","0".
	  			  for (int i=0;i<items.length;i++) {
	  			  if (states[i]) {
	  				 mDbHelper.updateRoatateTire(items[i].toString(),"1","1");}
	  			  else
	  				 mDbHelper.updateRoatateTire(items[i].toString(),"2","0");
	  			  }
	  			  }
	  	  }).show();
	  
        }} catch (Exception e) {
        	mDbHelper.createColumns();}
	
	}	
	
	/**
	 * Warns when a car is near its next oil change and keeps the per-car rotation flag in step so
	 * a rotation is suggested on alternate oil changes.
	 */
	public void compareMiles(long rowid) {
		Cursor oil = null;
		 Cursor carmiles = mDbHelper.fetchCarMiles(rowid);
	     startManagingCursor(carmiles);
	     int retrievedCarMile = carmiles.getInt(carmiles.getColumnIndexOrThrow("Miles"));
	     String make = carmiles.getString(carmiles.getColumnIndexOrThrow("Make_Model"));
	     try {
	     // S_Miles is the mileage of the stored oil service for this car.
	     oil = mDbHelper.fetchOil(rowid);
	     startManagingCursor(oil);
	     int sMiles = oil.getInt(oil.getColumnIndexOrThrow("S_Miles"));
	     /* Retrieve perferences  */
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	     milesChange = Integer.parseInt(prefs.getString("OilPref", "3000"));
	     int change = (sMiles + milesChange);
	     // Example: S_Miles 10000 with the defaults gives change 13000 and a warning threshold of
	     // 12200, so a car at 12500 miles is warned with 500 miles left.
	     if (retrievedCarMile >= change-Integer.parseInt(prefs.getString("OilChangePref", "800"))) {
	    	 String rotate = "";
	    	 String title = "";
	    	 // Rotation cycle traced through this method: "2","0" inside the window suggests
	    	 // rotation and becomes "2","1"; outside the window "2","1" becomes "1","0"; inside
	    	 // the window that becomes "1","-1" with no suggestion; outside it "1","-1" goes back
	    	 // to "2","0".
	    	 if (mDbHelper.getRotateInfo(rowid).equals("2")) {
	    		 title = " and Rotate Tires";
	    		 rotate = "\n Also, it is recommended to rotate the tires.";
	    		 mDbHelper.updateRoatateTire(make,"2","1");
	    	 }
	    		 
	    	 else if (mDbHelper.getRotateInfo(rowid).equals("1")) {
	    		 mDbHelper.updateRoatateTire(make,"1","-1");
	    	 }
	    	 // Becomes negative once the car has passed the due mileage; the message still prints
	    	 // that number.
	    	 int left = (change-retrievedCarMile); 
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	builder.setMessage("The "+make +" needs only "+ left +" miles to change the oil."+rotate)
	           .setTitle("Change Oil"+title)
	           .setCancelable(false)
	           .setPositiveButton("OK",
	        		   new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       }).show();}
	     else if(mDbHelper.getRotateInfo(rowid).equals("1") && (mDbHelper.getRotateMessage(rowid).equals("-1"))){
	    	 // Outside the warning window the flag is flipped only after a warning has marked it,
	    	 // so repeated launches leave it unchanged.
	    	 mDbHelper.updateRoatateTire(make,"2","0");
	 	     
	     }
	     else if(mDbHelper.getRotateInfo(rowid).equals("2") && (mDbHelper.getRotateMessage(rowid).equals("1"))) {
	    	 mDbHelper.updateRoatateTire(make,"1","0");
	      
	     }
	    	    	
	    	 }	  catch(Exception e) {}
	     // Any exception in the block above is ignored, so checkOilChange continues with the next
	     // car; oil stays null if fetchOil threw.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){stopManagingCursor(oil);
	     stopManagingCursor(carmiles);
	     carmiles.close();
	     if (oil != null) oil.close();}
	
		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event lets the detector receive the rest of the gesture.
		return true;
	}

	/** A fling to the left opens the more options screen */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		 float fromPosition = e1.getRawX();
	        float toPosition = e2.getRawX();
         // A fling whose end is left of its start, in screen x, opens the more options screen.
         if(fromPosition > toPosition){
        	  Intent i = new Intent(this,More_Options.class);
	            startActivity(i);
 }   
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent me){
		// Only touches not consumed by the buttons reach this method.
		return gestureScanner.onTouchEvent(me);
	}
	
}
