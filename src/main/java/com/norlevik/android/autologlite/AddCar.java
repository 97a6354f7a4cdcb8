/*
 * Shows a form for adding a car or editing an existing one, stored through AutoDBAdapter. onCreate
 * finds the views, opens the database and restores any saved row id. onResume reopens the database
 * that onPause closed, takes the row id from the intent extras if none was restored, and fills the
 * form once. Save checks that make and odometer are filled in, then inserts or updates the car and
 * finishes with RESULT_OK.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddCar extends Activity {

    private AutoDBAdapter mDbHelper;
    private EditText make;
    private EditText odometer;
    private EditText notes;
    private Button cancel;
    private Button save;
    /**
     * A null id means a new car. An id with no matching row also means a new car, through check.
     */
    private Long mRowId;
	// Set when the row id has no matching car, so saving adds a new one instead
	private Boolean check = false;
	private Boolean populated = false;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_car);
		make = (EditText)findViewById(R.id.make_model);
		odometer =(EditText)findViewById(R.id.odometer_c);
		notes = (EditText)findViewById(R.id.car_notes);
        mDbHelper = new AutoDBAdapter(this);
        mDbHelper.open();

		
		cancel = (Button)findViewById(R.id.cancel_c);
		save = (Button)findViewById(R.id.confirm_c);
		registerListeners();
		
		// The id is only saved when it is non-null. Bundle.getLong gives 0 for a missing key, not
		// null.
		mRowId = (savedInstanceState == null) ? null :
            savedInstanceState.getLong("_id");

	}
		
		/**
		 * Must run after cancel and save are found in onCreate, or setting the listeners would hit
		 * null fields.
		 */
		public void registerListeners() {
			cancel.setOnClickListener( 
					new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(AddCar.this, "No Changes Made" , Toast.LENGTH_SHORT).show();
							finish();
						}
					}	
					);	

			save.setOnClickListener( 
					new View.OnClickListener() {
						public void onClick(View v) {
							saveState();
						}
					}	
					);	

		}

        /**
         * Runs only when no id came from saved state, so a restored id wins over the intent's.
         * Extras without "_id" give 0, which populateFields then looks up like any other id.
         */
        private void setRowIdFromIntent() {
            if (mRowId == null) {
                Bundle extras = getIntent().getExtras();
                mRowId = extras != null ? extras.getLong("_id")
                                        : null;
            }
        }

    	public void displayCars() {
    		Intent intent = new Intent(this,ViewCar.class);
    		startActivity(intent);
    		
    		
    	}
		
 	    @Override
 	    protected void onPause() {
 	        super.onPause();
 	        // The database is closed on every pause; onResume reopens it before the form is read
 	        // or saved.
 	        mDbHelper.close();
 	    }

 	    @Override
 	    protected void onResume() {
 	        super.onResume();
		        if(!mDbHelper.isopen()) {
					mDbHelper.open();
			    }
 	        setRowIdFromIntent();
 	        // Filled on the first resume only, so unsaved edits survive leaving the screen and
 	        // coming back.
 	        if (!populated) {
 	            populateFields();
 	            populated = true;
 	        }
 	    }
 	    
 	    
 	   @Override
 	    protected void onDestroy() {
 	        super.onDestroy();
 	       mDbHelper.close();
 	    }
 	  @Override
		public void onConfigurationChanged(Configuration newConfig){
		  super.onConfigurationChanged(newConfig);
		    }

        /**
         * If the lookup finds a row, its Make_Model, Miles and Notes columns fill the form. An
         * empty cursor leaves the fields blank and sets check, so saving inserts instead of
         * updating with an unmatched id.
         */
        private void populateFields() {
        	if (mRowId != null) {
        	    Cursor car = mDbHelper.fetchCar(mRowId);
        	    startManagingCursor(car);
        	    if(car.getCount()>0) {
        	    make.setText(car.getString(car.getColumnIndexOrThrow("Make_Model")));
        	    odometer.setText(car.getString(car.getColumnIndexOrThrow("Miles")));
        	    notes.setText(car.getString(car.getColumnIndexOrThrow("Notes")));
        	    } else {
					check = true;
				}
                    // On Honeycomb and later, the cursor is released and closed right after
                    // reading. Below that, the activity keeps managing it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    	stopManagingCursor(car);
                    	car.close();
                    }
        	}
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (mRowId != null) {
                outState.putLong("_id", mRowId);
            }
        }
        
        /**
         * Inserts when there is no id or check is set, and updates otherwise. Both paths need a
         * non-blank make and odometer; notes may be empty. For example, make "Civic" with odometer
         * "  " shows the odometer message and stays on the screen.
         */
        private void saveState() {
            String model = make.getText().toString();
            String miles = odometer.getText().toString();
            if(mRowId == null || check == true) {
              if (model.trim().length()==0 || miles.trim().length()==0) {
                  if (model.trim().length()==0){
                      Toast.makeText(AddCar.this, "Please Enter a Make and Model" , Toast.LENGTH_SHORT).show();
                  } else {
                      Toast.makeText(AddCar.this, "Please Enter Odometer Reading" , Toast.LENGTH_SHORT).show();
                  }
              } else {
            long id = mDbHelper.addCar(
                    	model, miles,notes.getText().toString()
                    );
            // addCar's id is stored only when positive; the screen finishes in either case.
            if (id > 0) {
                mRowId = id;
            }
            Toast.makeText(AddCar.this, "Car Added" , Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            }
            } else {
                if (model.trim().length()==0 || miles.trim().length()==0) {
                    if (model.trim().length()==0){
                        Toast.makeText(AddCar.this, "Please Enter a Make and Model" , Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddCar.this, "Please Enter Odometer Reading" , Toast.LENGTH_SHORT).show();
                    }
                } else {
            mDbHelper.updateCar(
                    mRowId, 
                    model, 
                    miles,
                    notes.getText().toString() 
                );
            Toast.makeText(AddCar.this, "Car Updated" , Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                }
            }
        }

}
