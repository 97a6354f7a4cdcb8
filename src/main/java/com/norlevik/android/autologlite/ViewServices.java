/*
 * Lists the service records of the car chosen in a spinner and lets the user open, add or delete
 * them. onResume reopens the database, fills the spinner (or offers to add a car when there is
 * none) and attaches a listener. Each selection passes column 0 of the chosen row to fillData,
 * which swaps in a new list adapter. The carAdapter field is shared between fillSpinner and the
 * pause and destroy handlers that close its cursor. Taps and long-press items open AddService with
 * the row id; delete asks first, then reloads the list.
 */
package com.norlevik.android.autologlite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

/**
 * Springs activity to view saved services for each vehicle
 * 
 * 
 */
public class ViewServices extends ListActivity {

	private Spinner car;
	/**
	 * Set only when at least one car exists, so it stays null on a first resume with no cars. The
	 * try blocks in onPause and onDestroy absorb the exception that closing through it then
	 * raises.
	 */
	SimpleCursorAdapter carAdapter;
	private AutoDBAdapter mDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_tablist);

		mDbHelper = new AutoDBAdapter(this);
		mDbHelper.open();

		car = (Spinner) findViewById(R.id.tab_spinner);
		// Long-presses on list rows open the menu_longpress context menu, which
		// onContextItemSelected handles.
		registerForContextMenu(getListView());
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.view_service_menu, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			carAdapter.getCursor().close();
		} catch (Exception ex) {
			// Runs if no cursor
		}
		// The spinner's cursor is closed first, and fillSpinner makes a new one on the next
		// resume.
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prevents closed database errors opening
		if (!(mDbHelper.isopen())) {
			mDbHelper.open();
		}
		// fillSpinner runs before the listener is attached. The spinner then reports its initial
		// selection, which fills the list.
		fillSpinner();
		spinnerListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			carAdapter.getCursor().close();
			((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		} catch (Exception ex) {
			// Runs if no cursor

		}
		mDbHelper.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void fillSpinner() {

		Spinner carSpinner = (Spinner) findViewById(R.id.tab_spinner);

		Cursor carCursor = mDbHelper.fetchOneCar();
		startManagingCursor(carCursor);

		String[] from = new String[] { "Make_Model" };
		int[] to = new int[] { android.R.id.text1 };

		// With no cars, the cursor is closed at once and no adapter is set, so the spinner keeps
		// any earlier adapter while the dialog offers AddCar.
		if (carCursor.getCount() == 0) {
			carCursor.close();
			checkCarCount();
		} else {
			carAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, carCursor, from, to);
			carAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			carSpinner.setAdapter(carAdapter);
		}

		// On Honeycomb and later, the cursor leaves activity management, so closing it is left to
		// onPause and onDestroy through carAdapter.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			stopManagingCursor(carCursor);
		}
	}

	public void spinnerListener() {

		car.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// getItemAtPosition gives the spinner's cursor moved to the chosen row. Its column
				// 0 is the key that fillData passes to fetchAllServices.
				Cursor value = (Cursor) car.getItemAtPosition(car
						.getSelectedItemPosition());
				startManagingCursor(value);
				String model = value.getString(0);

				fillData(model);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					stopManagingCursor(value);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

	}

	// Checks to see if they have any cars
	public void checkCarCount() {
		// carCount is checked again before the non-cancelable dialog appears. Yes opens AddCar and
		// No closes this screen.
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

	public void showAddCar() {

		Intent i = new Intent(this, AddCar.class);
		// When AddCar returns, onResume refills the spinner with the new car.
		startActivity(i);
	}

	private void fillData(String id) {

		// The list's previous cursor is replaced below, so it is closed here.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		// Get all of the services from the database and create the item list
		Cursor serviceCursor = mDbHelper.fetchAllServices(id);
		// fetchAllServices returns the rows for car key id. Their Date and S_Type columns fill
		// service_text1 and service_text3 in each row.
		startManagingCursor(serviceCursor);

		String[] from = new String[] { "Date", "S_Type" };
		int[] to = new int[] { R.id.service_text1, R.id.service_text3, };

		// Now create an array adapter and set it to display using our row
		SimpleCursorAdapter services = new SimpleCursorAdapter(this,
				R.layout.list_multin_line_service, serviceCursor, from, to);
		setListAdapter(services);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, this cursor is closed by the next fillData or by onDestroy,
			// not by activity management.
			stopManagingCursor(serviceCursor);
		}
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		SharedPreferences versionNo;
		SharedPreferences.Editor prefEditor;

		// Returns true for the three handled items; anything else goes to the superclass.
		switch (item.getItemId()) {
			case R.id.main_service: {
				finish();
				result = true;
				break;
			}

			case R.id.view_graph_servcie: {
				// graphType 3 is stored in the private "Version" preferences before ViewGraph
				// starts. commit writes synchronously, so the value is saved by the time the new
				// activity begins.
				versionNo = getSharedPreferences("Version", Context.MODE_PRIVATE);
				prefEditor = versionNo.edit();
				prefEditor.putInt("graphType", 3);
				prefEditor.commit();
				showViewGraph();
				result = true;
				break;
			}

			case R.id.add_service: {
				// This is needed to show the add activity on the screen
				showAddService();
				result = true;
				break;
			}

			default:
				result = super.onMenuItemSelected(featureId, item);
		}// End of switch statement

		return result;
	}

	public void showAddService() {
		Intent i = new Intent(this, AddService.class);
		startActivity(i);
	}

	public void showViewGraph() {
		Intent i = new Intent(this, ViewGraph.class);
		startActivity(i);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_longpress, menu);

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.longpress_view:
				// info.id is the list row's id, which a cursor adapter takes from the _id column.
				// AddService receives it as the "_id" extra under request code 1.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				// Use of the putExtra allows us to save the service id to the
				// intent so we can use it when the activity resumes on result
				Intent i = new Intent(this, AddService.class);
				i.putExtra("_id", info.id);
				startActivityForResult(i, 1);

				result = true;

				break;
			case R.id.longpress_delete:

				// item is final so the Yes handler can read its menu info later, when the button
				// is pressed.
				new AlertDialog.Builder(this)
						.setMessage("Are you sure you want to delete this item?")
						.setTitle("Delete").setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
										// After the delete, the list is rebuilt for the car
										// currently selected in the spinner, so the removed row
										// disappears.
										mDbHelper.deleteService(info.id);
										Cursor value = (Cursor) car.getItemAtPosition(car.getSelectedItemPosition());
										startManagingCursor(value);
										String model = value.getString(0);
										fillData(model);
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											stopManagingCursor(value);
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									// No leaves the data untouched and only closes the dialog.
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();

				result = true;

				break;

			default:
				result = super.onContextItemSelected(item);
		}

		return result;

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, AddService.class);
		// A plain tap acts like the long-press view item: id is the row's _id, sent as the "_id"
		// extra with request code 1.
		i.putExtra("_id", id);
		startActivityForResult(i, 1);
	}
}
