/*
 * Mileage-log screen: the selected car in a spinner chooses which mileage records fill the list
 * below it. The database helper opens in onCreate, closes in onPause and reopens in onResume.
 * After reopening, fillSpinner rebuilds the car list and spinnerListener reattaches the selection
 * handler. A selection hands the first column of the car row to fillData, which closes the old
 * list cursor and sets a new adapter. Record taps, long-press view and a confirmed delete all act
 * on the row id, and a delete triggers a refill.
 */
package com.norlevik.android.autologlite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

public class ViewMiles extends ListActivity {
	
	private Spinner car;
	private AutoDBAdapter mDbHelper;
	/**
	 * Remains null when the car query returns no rows, which is why the cursor closes in onPause
	 * and onDestroy sit inside try blocks.
	 */
	SimpleCursorAdapter carAdapter;
	
	SharedPreferences prefs;
	/**
	 * The "unitPref" value read in onCreate, later compared with "0" in fillData to pick the row
	 * layout.
	 */
	String userPreference = "";
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_tablist_mileage);

		car = (Spinner) findViewById(R.id.tab_spinner);
		
		mDbHelper = new AutoDBAdapter(this);
		mDbHelper.open();
		
		
		registerForContextMenu(getListView());
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // "0" is used when no value was ever stored.
        userPreference = prefs.getString("unitPref","0");
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.view_miles_menu, menu);
		return true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try{
			// Closing the spinner cursor before the helper means the next onResume starts from a
			// new query.
			carAdapter.getCursor().close();
		}
		catch(Exception e){
			
		}
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// The check avoids a second open on the first resume, when onCreate has already opened the
		// helper.
		if(!mDbHelper.isopen()){
			mDbHelper.open();
		}
		
		// Order matters here: the adapter must exist before the listener reads selected rows from
		// it.
		fillSpinner();
		spinnerListener();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try{
			carAdapter.getCursor().close();
			((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		}
		catch(Exception e){
			
		}
		mDbHelper.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		boolean result = true;
		switch (item.getItemId()){
			// Finishing this activity is the only action of the main_fuel item on this screen.
			case R.id.main_fuel: 
				finish();
			break;
			
			case R.id.add_miles_info:
				showAddMiles();
				break;
				
			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
		}
		return result; 
	}
	
	
	
	//******************************** Spinner Listener	*********************************//
	public void spinnerListener(){
		
		car.setOnItemSelectedListener(new OnItemSelectedListener() {
		
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				
					// The selected spinner row is a Cursor whose first column identifies the car
					// for fetchAllMILES. Management stops right after use on Honeycomb and later.
					Cursor value = (Cursor)car.getItemAtPosition(car.getSelectedItemPosition());
		    		startManagingCursor(value);
		    		String model = value.getString(0);
					fillData(model);
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(value);


			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		
		});
		
	}
	
	public void showAddMiles(){
		Intent i=new Intent(this, AddMiles.class);
		
		startActivity(i);
	}
	
	private void fillSpinner() {
		
		Spinner carSpinner=(Spinner)findViewById(R.id.tab_spinner);
		Cursor carCursor = mDbHelper.fetchOneCar();
		startManagingCursor(carCursor);
		String[] from = new String[] { "Make_Model" };
        int[] to = new int[] { android.R.id.text1 };
        
        // An empty result closes the cursor and defers to checkCarCount. Otherwise a new adapter
        // shows Make_Model in the standard spinner item.
        if( carCursor.getCount()==0){	
        	carCursor.close();
        	checkCarCount();
        }
        else {
        	
        	carAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,carCursor, from, to);
        	carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	carSpinner.setAdapter(carAdapter);
        	
        }
        // From Honeycomb on, the cursor leaves activity management, so only this class's own close
        // calls release it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(carCursor);		
		
	}
	
	
	public void checkCarCount(){
    	
    	// Only when the car count is zero: Yes leads to AddCar, and the next onResume refills the
    	// spinner. No ends this activity.
    	if( mDbHelper.carCount()  == 0){	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("You need to add a Car first. Add Car?")
		    	   .setTitle("Add Car")
		           .setCancelable(false)
		           .setPositiveButton("Yes", 
		        		   new DialogInterface.OnClickListener() {
		        			
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				showAddCar();
		        				
		        			}
		           })
		           
		           .setNegativeButton("No", 
		        		   new DialogInterface.OnClickListener() {
		        			
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				finish();
		        				
		        			}
		           })
		           .show();
		        		   
			}	

    	}
	
	public void showAddCar(){
		
		Intent i=new Intent(this, AddCar.class);
		startActivity(i);
	}
	
	private void fillData(String id) {
	    	
		// The list's previous cursor is replaced below, so it is closed here.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		// "Date" and "Miles_Total" from each mileage row fill text1 and text3 in that order.
		Cursor milesCursor=mDbHelper.fetchAllMILES(id);
        
        startManagingCursor(milesCursor);
        
        String[] from = new String[] { "Date", "Miles_Total" };
        int[] to = new int[] { R.id.text1,R.id.text3};
        
        // A stored "0" selects list_multin_line. Every other value selects list_multin_line_l.
        // Both use a plain SimpleCursorAdapter.
        if(userPreference.equals("0")){
        	
        	SimpleCursorAdapter miles = new SimpleCursorAdapter(this, R.layout.list_multin_line, milesCursor, from, to);
            setListAdapter(miles);
        	
        }
        else{
        	SimpleCursorAdapter miles = new SimpleCursorAdapter(this, R.layout.list_multin_line_l, milesCursor, from, to);
            setListAdapter(miles);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(milesCursor);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu,v,menuInfo);
			MenuInflater inflater=getMenuInflater();
			inflater.inflate(R.menu.menu_longpress , menu);
			
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		
		boolean result= true;
		switch(item.getItemId()){
			case R.id.longpress_view:
				// The long-pressed row's id goes to AddMiles as "_id" with request code 1, the
				// same as in onListItemClick.
				AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo(); 
				
				Intent i = new Intent(this, AddMiles.class); 
				i.putExtra("_id", info.id); 
				
				startActivityForResult(i,1);
				break;
				
			case R.id.longpress_delete:
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("Are you sure you want to delete this item?")
				       .setTitle("Delete")
			           .setCancelable(false)
			           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo(); 
			            	   // After the record is removed, the list is rebuilt from the
			            	   // spinner's current selection so it reflects the deletion.
			            	   mDbHelper.deleteMilesInfo(info.id);
			            	   
			            	   Cursor value = (Cursor)car.getItemAtPosition(car.getSelectedItemPosition());
			           		   startManagingCursor(value);
			           		   String model = value.getString(0);
								fillData(model);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(value);
			                   
			               }
			           })
			           .setNegativeButton("No", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			               }
			           })
			           .show();
				
				
			break;
			
			default:
				
				result= super.onContextItemSelected(item);
		}
		return result;
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Opens AddMiles for the tapped record, passing its row id under "_id".
		Intent i = new Intent(this, AddMiles.class); 
		i.putExtra("_id", id);
		startActivityForResult(i,1);
	}

}
