/*
 * Fuel-log screen: a spinner of car rows from the database drives a list of that car's fuel
 * records. onCreate opens the database helper and reads the unit setting once. Each onResume
 * reopens the helper if onPause closed it, rebuilds the spinner and reattaches its listener.
 * Picking a car passes the first column of its row to fillData, which swaps in a fresh fuel
 * cursor. Tapping or long-pressing a record opens AddFuel with its row id, and a confirmed delete
 * refills the list.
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

public class ViewFuel extends ListActivity {
	private Spinner car;
	private AutoDBAdapter mDbHelper;
	/**
	 * Adapter over the car cursor. It stays null when no car exists, and the try blocks in onPause
	 * and onDestroy absorb that case.
	 */
	SimpleCursorAdapter carAdapter;
	SharedPreferences prefs;
	/**
	 * Holds the "unitPref" setting, read once in onCreate, so that fillData can choose a row
	 * layout.
	 */
	String userPreference = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_tablist);

		car = (Spinner) findViewById(R.id.tab_spinner);
		
		mDbHelper = new AutoDBAdapter(this);
		mDbHelper.open();
				
		registerForContextMenu(getListView());
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Falls back to "0" when the setting was never saved.
        userPreference = prefs.getString("unitPref","0");
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.view_fuel_menu, menu);
		return true;
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		
		try{
			// If fillSpinner found no cars, carAdapter was never set. The resulting exception is
			// swallowed so the database is still closed below.
			carAdapter.getCursor().close();
		}
		catch(Exception e){
			
		}
		mDbHelper.close();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// On the first resume the helper is already open from onCreate. After a pause it was
		// closed and must be reopened before the queries in fillSpinner.
		if(!mDbHelper.isopen()){
			mDbHelper.open();
		}
		
		// The spinner is rebuilt from a new cursor because onPause closed the previous one. The
		// listener is attached only after the adapter is in place.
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
			case R.id.main_fuel: 
				finish();
			break;
			
			case R.id.add_fuel:
				showAddFuel();
				break;
				
			case R.id.view_graph_fuel:
				 
				// commit writes graphType 0 to the private "Version" preferences synchronously, so
				// the value is stored before ViewGraph is launched.
				SharedPreferences versionNo = getSharedPreferences("Version", MODE_PRIVATE );
				SharedPreferences.Editor prefEditor = versionNo.edit();
				prefEditor.putInt("graphType", 0);
				prefEditor.commit();
				
				showViewGraph();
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
				
						// Reads the spinner's selected row as a Cursor and passes its first column
						// to fillData. On Honeycomb and later the cursor is released from activity
						// management once used.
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
	
	public void showAddFuel(){
		Intent i=new Intent(this, AddFuel.class);
		startActivity(i);
	}
	
	public void showViewGraph(){
		
		Intent i=new Intent(this, ViewGraph.class);
		
		startActivity(i);
	}
	
	
	private void fillSpinner() {
		
		Spinner carSpinner=(Spinner)findViewById(R.id.tab_spinner);
		// With no rows, the cursor is closed at once and checkCarCount prompts for a car.
		// Otherwise each spinner entry shows the Make_Model column.
		Cursor carCursor = mDbHelper.fetchOneCar();
		startManagingCursor(carCursor);
		String[] from = new String[] { "Make_Model" };
        int[] to = new int[] { android.R.id.text1 };
        
        if( carCursor.getCount()==0){	
        	carCursor.close();
        	checkCarCount();
        }
        else {
        	
        	carAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,carCursor, from, to);
        	carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	carSpinner.setAdapter(carAdapter);
        	
        }
        // On Honeycomb and later the activity stops managing this cursor, leaving its closing to
        // onPause and onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(carCursor);		
		
	}
	
	
	public void checkCarCount(){
    	
    	// The dialog cannot be cancelled. Yes opens AddCar, and returning from it runs onResume,
    	// which rebuilds the spinner. No finishes this screen.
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
		// The value taken from the spinner row selects which fuel records are fetched. "Date",
		// "MPG" and "CPM" map in order onto the three text views.
		Cursor fuelCursor=mDbHelper.fetchAllFuel(id);
        
        startManagingCursor(fuelCursor);
        
        String[] from = new String[] { "Date", "MPG", "CPM" };
        int[] to = new int[] {R.id.fuel_text1, R.id.fuel_text3, R.id.cost_per_mile2 };
        
        
        // The default "0" picks list_multin_line_fuel. Any other value picks the variant ending in
        // _l, with the same column mapping.
        if(userPreference.equals("0")){
            FuelListCursorAdapter fuel = new FuelListCursorAdapter(this, R.layout.list_multin_line_fuel, fuelCursor, from, to);
            setListAdapter(fuel);
            
        }
        else{
        	  
        	FuelListCursorAdapter fuel = new FuelListCursorAdapter(this, R.layout.list_multin_line_fuel_l, fuelCursor, from, to);
            setListAdapter(fuel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(fuelCursor);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu,v,menuInfo);
			MenuInflater inflater=getMenuInflater();
			inflater.inflate(R.menu.menu_longpress, menu);
			
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		
		boolean result= true;
		switch(item.getItemId()){
			case R.id.longpress_view:
				// info.id is the long-pressed row's id, sent to AddFuel under "_id" with request
				// code 1, exactly as a plain tap does.
				AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo(); 
				
				Intent i = new Intent(this, AddFuel.class); 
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
			            	   // The menu info is read again through the final item. After the
			            	   // delete, the list is refilled for the spinner's current car so the
			            	   // removed row disappears.
			            	   AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo(); 
			            	   mDbHelper.deleteFuel(info.id);
			            	   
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
		Intent i = new Intent(this, AddFuel.class); 
		// A plain tap opens the same edit screen as the long-press view item, keyed by the row id.
		i.putExtra("_id", id);
		startActivityForResult(i,1);
	}

}
