/*
 * Shows the cars from the database in a full-screen list and sends each choice on to another
 * screen or to a deletion. The database helper is opened in onCreate, closed in onPause and
 * reopened in onResume, and onResume also rebuilds the list's cursor through fillData. onDestroy
 * closes the last cursor and the helper. A row tap and the context menu's view entry both pass the
 * row's _id to AddCar as the "_id" extra, while the options menu starts AddCar with no extra.
 * Deletion runs only after the Yes button of a dialog, and then the list is refilled.
 */
package com.norlevik.android.autologlite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists every car by make and model. A tap or a long press "view" opens the car in AddCar, and a
 * long press "delete" removes it together with its service and fuel entries.
 */
public class ViewCar extends ListActivity {
	/**
	 * Every query and deletion here goes through this helper, so it has to be open before fillData
	 * runs.
	 */
	private AutoDBAdapter mDbHelper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_list);

		mDbHelper = new AutoDBAdapter(this);
		mDbHelper.open();

		registerForContextMenu(getListView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause closed the helper, so a return to this screen must reopen it before the list is
		// refilled. The check also skips a second open right after onCreate.
		if(!mDbHelper.isopen()){
			mDbHelper.open();
		}
		// Refilled on each resume, so cars added or edited in AddCar show up on return.
		fillData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor the adapter still holds; there is no adapter if fillData never ran.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		mDbHelper.close();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()){
			// Ends this screen, returning to the one that started it.
			case R.id.main_car:
				finish();
				break;

			case R.id.add_car:
				Intent i=new Intent(this, AddCar.class);
				startActivity(i);
				break;

			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
		}
		return result;
	}

	private void fillData() {
		// The list's previous cursor is replaced below, so it is closed here.
		if (getListAdapter() != null) ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
		Cursor carCursor=mDbHelper.fetchAllCars();
		startManagingCursor(carCursor);

		String[] from = new String[] { "Make_Model" };
		int[] to = new int[] { R.id.DBViewRow };

		// Binds the Make_Model column of each row to the DBViewRow text view. The adapter takes
		// each row's id from the cursor's _id column, and that id is the one passed on to AddCar
		// and to the deletes.
		SimpleCursorAdapter cars = new SimpleCursorAdapter(this, R.layout.view_row, carCursor, from, to);
		setListAdapter(cars);
		// From Honeycomb on, the cursor is released from activity management, so its closing stays
		// with fillData and onDestroy. A managed cursor that fillData had closed would otherwise
		// be requeried when the user comes back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) stopManagingCursor(carCursor);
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
				// info.id is the _id of the long-pressed row, so AddCar opens on that car.
				AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo();
				Intent i = new Intent(this, AddCar.class);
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
			            	   // The menu item is final and captured, so the row's id is read only
			            	   // when Yes is pressed.
			            	   AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo();
			            	   // The car's service and fuel rows go with it.
			            	   mDbHelper.deleteCar(info.id);
			            	   mDbHelper.deleteCarService(info.id);
			            	   mDbHelper.deleteCarFuel(info.id);
			            	   // Reads the list again so the deleted car's row disappears at once.
			            	   fillData();
			               }
			           })
			           .setNegativeButton("No", new DialogInterface.OnClickListener() {
			               // No only dismisses the dialog; setCancelable(false) above means Back
			               // cannot close it.
			               public void onClick(DialogInterface dialog, int id) {
			               }
			           })
			           .show();
			break;

			default:
				// Items that are not in menu_longpress go to the default handling, and its result
				// is returned.
				result= super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, AddCar.class);
		// id is the tapped row's _id from the adapter, the same value the context menu's view
		// entry passes.
		i.putExtra("_id", id);
		startActivityForResult(i,1);
	}

}
