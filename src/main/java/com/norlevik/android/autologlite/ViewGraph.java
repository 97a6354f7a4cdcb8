/*
 * Draws a chart for one car, the one fetchOneCar returns, for whichever graph type the spinner
 * holds. onCreate builds the spinner labels from the unit preference and selects the stored type.
 * onResume reopens the database, loads the car's id and name and draws, and every later selection
 * redraws. drawGraph asks the database for an array of values and swaps a new LineGraph into the
 * chart container, which scales the points to its own size when drawn. When no car row comes back
 * and the car count is zero, a dialog offers AddCar or closes the screen.
 */
package com.norlevik.android.autologlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Line graph of the last five entries of the car. The graph type (0 fuel cost, 1 MPG or KPL,
 * 2 cost per mile or kilometer, 3 service cost) starts at "graphType" in the Version preferences
 * and can be changed in the spinner.
 */
public class ViewGraph extends Activity {
	private AutoDBAdapter mDbHelper;
	private Spinner graphType;
	private TextView carName;
	private ViewGroup chart;
	/**
	 * Taken from the first column of fetchOneCar's row. It stays null while no car is found, and
	 * then drawGraph draws nothing.
	 */
	private String carId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cost_graph);

		carName = (TextView) findViewById(R.id.car_graph);
		graphType = (Spinner) findViewById(R.id.graph_type);
		chart = (ViewGroup) findViewById(R.id.chart);

		mDbHelper = new AutoDBAdapter(this);
		mDbHelper.open();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String[] types;
		// "0" is the default and stands for miles; any other value gives kilometer labels. The
		// order of both arrays matches drawGraph's type numbers.
		if (prefs.getString("unitPref", "0").equals("0")) {
			types = new String[] { "Fuel Cost", "MPG", "Cost per Mile", "Service Cost" };
		} else {
			types = new String[] { "Fuel Cost", "KPL", "Cost per Kilometer", "Service Cost" };
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphType.setAdapter(adapter);
		// Selects the stored graph type, or 0 when none was stored. ViewServices stores 3 before
		// opening this screen, as the service test checks.
		graphType.setSelection(getSharedPreferences("Version", MODE_PRIVATE).getInt("graphType", 0));

		graphType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				drawGraph(position);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause closed the helper, so it is reopened here before the car is read again.
		if (!mDbHelper.isopen()) {
			mDbHelper.open();
		}
		Cursor carCursor = mDbHelper.fetchOneCar();
		if (carCursor.moveToFirst()) {
			carId = carCursor.getString(0);
			carName.setText(carCursor.getString(carCursor.getColumnIndexOrThrow("Make_Model")));
		} else {
			// An empty result by itself shows nothing; the dialog appears only when the table
			// holds no car at all.
			checkCarCount();
		}
		carCursor.close();
		// Redraws on each return, so entries added elsewhere appear.
		drawGraph(graphType.getSelectedItemPosition());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	public void checkCarCount() {
		if (mDbHelper.carCount() == 0) {
			new AlertDialog.Builder(this)
					.setMessage("You need to add a Car first. Add Car?")
					.setTitle("Add Car").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Starts AddCar without finishing this screen, so it resumes after the
							// car is saved and onResume then loads that car.
							startActivity(new Intent(ViewGraph.this, AddCar.class));
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}
	}

	private void drawGraph(int type) {
		// Also covers selection callbacks that arrive before a car has been loaded or after
		// onPause has closed the database.
		if (carId == null || !mDbHelper.isopen()) {
			return;
		}
		double[] values;
		switch (type) {
			case 1:
				values = mDbHelper.getMPGGraph(carId);
				break;
			case 2:
				values = mDbHelper.getCPMGraph(carId);
				break;
			case 3:
				values = mDbHelper.getServiceGraph(carId);
				break;
			// Type 0 and any unknown type draw the fuel cost.
			default:
				values = mDbHelper.getFuelCostGraph(carId);
				break;
		}
		// Each call replaces the previous chart rather than stacking graphs.
		chart.removeAllViews();
		chart.addView(new LineGraph(this, values));
	}

	/** Draws the values left to right, joined by lines, each written above its point. */
	static class LineGraph extends View {
		final double[] values;
		/**
		 * One paint serves the lines, dots and labels, so all of them share the orange color,
		 * stroke and text size.
		 */
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		LineGraph(Context context, double[] values) {
			super(context);
			this.values = values;
			paint.setColor(Color.rgb(255, 140, 0));
			paint.setStrokeWidth(4);
			paint.setTextSize(28);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float margin = 48;
			float width = getWidth() - 2 * margin;
			float height = getHeight() - 2 * margin;
			// Starting at 0 keeps the baseline at zero. When every value is at or below zero, max
			// stays 0 and becomes 1 below, so the scaling never divides by zero.
			double max = 0;
			for (double value : values) {
				max = Math.max(max, value);
			}
			if (max == 0) {
				max = 1;
			}
			DecimalFormat df = new DecimalFormat("###.##");
			float lastX = 0, lastY = 0;
			// An empty array skips the loop and draws nothing.
			for (int i = 0; i < values.length; i++) {
				// Points are spread evenly over the width, and a lone point is centered. For
				// example, a view 496 wide leaves a width of 400, and five values land at x 48,
				// 148, 248, 348 and 448.
				float x = margin + (values.length == 1 ? width / 2 : width * i / (values.length - 1));
				// Heights are scaled to the largest value and measured up from the bottom. With
				// height 300 and max 30, a value of 15 gives y = 48 + 300 - 150 = 198, and the max
				// sits at the top margin, y 48.
				float y = margin + height - (float) (height * values[i] / max);
				// The first point has no earlier point to join, so lines start from the second
				// point.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				canvas.drawCircle(x, y, 6, paint);
				// "###.##" rounds to two decimals and drops trailing zeros, so 3.456 prints "3.46"
				// and 30.0 prints "30". The label sits 14 pixels above the dot.
				canvas.drawText(df.format(values[i]), x, y - 14, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
