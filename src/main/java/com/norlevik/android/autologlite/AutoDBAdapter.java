/*
 * Stores and reads a vehicle log in a local SQLite database with four tables: cars, service
 * visits, fuel fill-ups and mileage trips, with child rows linked to a car by its row id stored as
 * text. Callers construct the adapter with a Context and must call open() before any other method,
 * because every query goes through the mDb handle it sets. The nested helper builds or upgrades
 * the schema when the database is opened. The probe methods createColumns, createColumns2 and
 * fixColumnName add missing columns at run time, while the remaining methods insert, update,
 * delete, aggregate or return Cursors that the caller closes.
 */
package com.norlevik.android.autologlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;

public class AutoDBAdapter {

	private static final String DATABASE_NAME = "Auto_Log.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version; onUpgrade only
	 * has branches for stored versions 1 to 5.
	 */
	private static final int DATABASE_VERSION = 6;
	private static final String DATABASE_SERVICE = "Service";
	private static final String DATABASE_FUEL = "Fuel";
	private static final String DATABASE_CAR = "Cars";
	private static final String DATABASE_MILES = "Car_Miles";

	/**
	 * Several constants share one column string: all four row-id keys are "_id", both notes keys
	 * are "Notes", and the car-id and date keys match across tables. Methods mix them freely, for
	 * example deleteFuel filters with KEY_ROWID.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_SDATE = "Date";
	public static final String KEY_CARID = "Car_ID";
	public static final String KEY_SMILES = "S_Miles";
	public static final String KEY_STYPE = "S_Type";
	public static final String KEY_PUMPED = "Fuel_Pumped";
	public static final String KEY_SPAID = "S_Paid";
	public static final String KEY_FROWID = "_id";
	public static final String KEY_FDATE = "Date";
	public static final String KEY_FCARID = "Car_ID";
	public static final String KEY_FMILES = "F_Miles";
	public static final String KEY_FMPG = "MPG";
	public static final String KEY_FPAID = "F_Paid";
	public static final String KEY_SROWID = "_id";
	public static final String KEY_MAKE = "Make_Model";
	public static final String KEY_MILES = "Miles";
	public static final String KEY_GALLONCOST = "Gallon_Cost";
	public static final String KEY_COST_PER_MILE = "CPM";
	public static final String KEY_ROTATE_TIRE = "Rotate_Tire";
	public static final String KEY_ROTATE_MESSAGE = "Rotate_Message";
	public static final String KEY_ODOMETER="Odometer";
	public static final String KEY_CAR_NOTES = "Notes";
	public static final String KEY_MILESROWID = "_id";
	public static final String KEY_MILESDATE = "Date";
	public static final String KEY_MILESCARID = "Car_ID";
	public static final String KEY_STARTMILES = "Start_Miles";
	public static final String KEY_ENDMILES = "End_Miles";
	public static final String KEY_MILESTOTAL = "Miles_Total";
	public static final String KEY_MILESNOTES = "Notes";

	/**
	 * Mileage values are stored as text, so comparisons and sorting on them follow text rules
	 * unless SQL converts them. The notes column uses KEY_CAR_NOTES, whose string equals
	 * KEY_MILESNOTES.
	 */
	private static final String DATABASE_CREATE_MILES = "create table "
			+ DATABASE_MILES + " (" + KEY_MILESROWID
			+ " integer primary key autoincrement, " + KEY_MILESDATE
			+ " DATE not null, " + KEY_MILESCARID + " text not null, "
			+ KEY_STARTMILES + " text not null," + KEY_ENDMILES 
			+ " text not null," + KEY_CAR_NOTES + " text," + KEY_MILESTOTAL 
			+ " text not null);";

	/**
	 * Car_ID holds the Cars row id as text; the CSV joins compare it with the integer _id.
	 */
	private static final String DATABASE_CREATE_SERVICE = "create table "
			+ DATABASE_SERVICE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_CARID
			+ " text not null, " + KEY_STYPE + " text not null, "
			+ KEY_SDATE + " DATE not null, " + KEY_SPAID
			+ " text not null, " + KEY_SMILES + " text not null);";

	/**
	 * Gallon_Cost, CPM and Odometer are nullable because upgrades add them to existing rows; every
	 * other column must be supplied on insert.
	 */
	private static final String DATABASE_CREATE_FUEL = "create table "
			+ DATABASE_FUEL + " (" + KEY_FROWID
			+ " integer primary key autoincrement, " + KEY_FCARID
			+ " text not null, " + KEY_PUMPED + " text not null, "
			+ KEY_FMILES + " text not null, " + KEY_FDATE + " DATE not null, "
			+ KEY_FMPG + " text not null, " + KEY_GALLONCOST  + " text , " + KEY_COST_PER_MILE 
			+ " text , " + KEY_ODOMETER + " text , " 
			+ KEY_FPAID + " text not null );";

	/**
	 * Rotate_Tire and Rotate_Message have no default, so cars added without them read back as
	 * null.
	 */
	private static final String DATABASE_CREATE_CAR = "create table "
			+ DATABASE_CAR + " (" + KEY_SROWID
			+ " integer primary key autoincrement, " + KEY_MAKE + " text not null, " 
			+ KEY_CAR_NOTES + " text,"
			+ KEY_ROTATE_TIRE + " text, "
			+ KEY_ROTATE_MESSAGE + " text, " + KEY_MILES
			+ " text not null);";

	/**
	 * Kept only so that open() can build the helper; the constructor does no database work.
	 */
	private final Context mCtx;// Context for database

	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, and creates all four tables
		 * directly in their current form, so no upgrade step is needed afterwards.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE_CAR);
			db.execSQL(DATABASE_CREATE_SERVICE);
			db.execSQL(DATABASE_CREATE_FUEL);
			db.execSQL(DATABASE_CREATE_MILES);

		}

		/**
		 * Branches test the exact stored version and do not fall through, so each branch must
		 * bring its version to the current schema by itself. A stored version of 2 runs the first
		 * Gallon_Cost branch and then the combined 2-or-3 branch, whose probe then finds the
		 * column and skips adding it again.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion == 5){
				db.execSQL("ALTER TABLE Cars ADD COLUMN Notes TEXT;");
			}
			if (oldVersion == 1) {
				db.execSQL(DATABASE_CREATE_MILES);
			}
			if (oldVersion == 2 ){
				db.execSQL("ALTER TABLE Fuel ADD COLUMN Gallon_Cost TEXT;");
				// SQLite converts the text operands to numbers for the division; F_Paid "30.00"
				// and Fuel_Pumped "8.0" give 3.75, which round(...,3) keeps as 3.75.
				db.execSQL("UPDATE Fuel SET Gallon_Cost=round(F_Paid/Fuel_Pumped,3) WHERE Gallon_Cost is null;");
			}
			if (oldVersion == 3 || oldVersion == 2){
				try{
					// Preparing a SELECT that names a missing column raises SQLiteException, so
					// reaching close() proves the column exists and the catch adds it only when
					// absent.
					db.rawQuery("Select Gallon_Cost from Fuel;",null).close();
				}catch (SQLiteException e){
					db.execSQL("ALTER TABLE Fuel ADD COLUMN Gallon_Cost TEXT;");
					db.execSQL("UPDATE Fuel SET Gallon_Cost=round(F_Paid/Fuel_Pumped,3) WHERE Gallon_Cost is null;");
				}
				Double miles,cost;
				String cpmTotal = "0";
				db.execSQL("ALTER TABLE Car_Miles ADD COLUMN Notes TEXT;");
				db.execSQL("ALTER TABLE Fuel ADD COLUMN CPM TEXT;");
				// Fill in cost per mile for existing fuel rows
				Cursor cpm = db.rawQuery("Select F_Paid,F_Miles,_id from Fuel;",null);
				// Each F_Miles and F_Paid string is parsed with Double.parseDouble, so a stored
				// value that is not a number throws NumberFormatException and stops the upgrade.
				while(cpm.moveToNext()){			
					miles = Double.parseDouble(cpm.getString(cpm.getColumnIndex("F_Miles")));
					cost = Double.parseDouble(cpm.getString(cpm.getColumnIndex("F_Paid")));
					// Pads a one-digit fraction to two digits. For cost 30 and miles 300, df gives
					// "0.1", ss[1].substring(1) is empty, and cpmTotal becomes "0.10". A whole-number
					// quotient such as 20/10 gives "2", which has no fraction part. ss[1] then
					// throws, and the catch keeps "2".
					DecimalFormat df = new DecimalFormat("#.##");
					// A '.' separator in every locale keeps the split below and the SQL literal
					// working.
					DecimalFormatSymbols symbols = new DecimalFormatSymbols();
					symbols.setDecimalSeparator('.');
					df.setDecimalFormatSymbols(symbols);
					// Only a positive cost is divided and formatted.
					if (cost>0){
						cpmTotal = df.format(cost/miles).toString();
						
						String[] ss = cpmTotal.split("\\.");
						try{
							if ((ss[1].substring(1).length()) == 0 ){
								cpmTotal = cpmTotal+"0";
							}
						}catch (Exception e){}
					}
					// CPM is written as an unquoted numeric literal built from the formatted
					// string, with the row's own _id selecting the row.
					db.execSQL("UPDATE Fuel SET CPM="+cpmTotal+" WHERE _id="+cpm.getString(cpm.getColumnIndex("_id"))+";");					
				}      
				cpm.close();
				// These three columns are the same ones the version 4 branch adds, so stored
				// versions 2, 3 and 4 all end with them.
				db.execSQL("ALTER TABLE Fuel ADD COLUMN Odometer TEXT;");
				db.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Tire TEXT;");
				db.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Message TEXT;");
			}
			if (oldVersion == 4 ){
				db.execSQL("ALTER TABLE Fuel ADD COLUMN Odometer TEXT;");
				db.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Tire TEXT;");
				db.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Message TEXT;");
			}
		}
	}

	/**
	 * Both fields stay null until open() runs, so any other method called first fails with a
	 * NullPointerException on mDb.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public AutoDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Uses the same probe-then-alter pattern as the upgrade code: any exception from selecting
	 * Notes is taken to mean the column is missing and it is added.
	 */
	public void fixColumnName(){
		try{
			Cursor cpm = mDb.rawQuery("Select Notes from Cars;",null);
			cpm.close();
		}catch (Exception e){
			mDb.execSQL("ALTER TABLE Cars ADD COLUMN Notes TEXT;");
		}
	}
	/**
	 * getWritableDatabase is where onCreate or onUpgrade runs, so schema changes happen on the
	 * first open. Returning this allows new AutoDBAdapter(ctx).open() in one expression.
	 */
	public AutoDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Reports the state of the handle from the latest open(); calling it before open() throws
	 * instead of returning false.
	 */
	public Boolean isopen() throws SQLException {
		if (mDb.isOpen()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * After this call the adapter needs another open(), which builds a fresh helper and handle.
	 */
	public void close() {
		mDbHelper.close();
		mDb.close();
	}
	/**
	 * Three independent probes, each adding its column only when the SELECT fails; a second call
	 * finds all three columns and changes nothing.
	 */
	public void createColumns(){
		try{
			mDb.rawQuery("Select Odometer from Fuel;",null).close();
		}catch (Exception e){
			mDb.execSQL("ALTER TABLE Fuel ADD COLUMN Odometer TEXT;");
		}
		try{
			mDb.rawQuery("Select Rotate_Tire from Cars;",null).close();
		}catch (Exception e){
			mDb.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Tire TEXT;");
		}
		try{
			mDb.rawQuery("Select Rotate_Message from Cars;",null).close();
		}catch (Exception e){
			mDb.execSQL("ALTER TABLE Cars ADD COLUMN Rotate_Message TEXT;");
		}
	}
	/**
	 * Two probes: the first adds and fills Gallon_Cost, and the second, when CPM is missing, adds
	 * Car_Miles.Notes and Fuel.CPM and then fills CPM for every fuel row with the same formatting
	 * as onUpgrade.
	 */
	public void createColumns2(){
		try{
			Cursor cpm = mDb.rawQuery("Select Gallon_Cost from Fuel;",null);
			cpm.close();
		}catch (SQLiteException e){
			mDb.execSQL("ALTER TABLE Fuel ADD COLUMN Gallon_Cost TEXT;");
			mDb.execSQL("UPDATE Fuel SET Gallon_Cost=round(F_Paid/Fuel_Pumped,3) WHERE Gallon_Cost is null;");
		}
		try{
			Cursor cpm = mDb.rawQuery("Select CPM from Fuel;",null);
			cpm.close();
		}catch (Exception e){
			Double miles,cost;
			String cpmTotal = "0";
			mDb.execSQL("ALTER TABLE Car_Miles ADD COLUMN Notes TEXT;");
			mDb.execSQL("ALTER TABLE Fuel ADD COLUMN CPM TEXT;");
			Cursor cpm = mDb.rawQuery("Select F_Paid,F_Miles,_id from Fuel;",null);
			while(cpm.moveToNext()){			
				miles = Double.parseDouble(cpm.getString(cpm.getColumnIndex("F_Miles")));
				cost = Double.parseDouble(cpm.getString(cpm.getColumnIndex("F_Paid")));
				DecimalFormat df = new DecimalFormat("#.##");
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setDecimalSeparator('.');				

				df.setDecimalFormatSymbols(symbols);				
				if (cost>0){
					cpmTotal = df.format(cost/miles).toString();
					
					String[] ss = cpmTotal.split("\\.");
					try{
						if ((ss[1].substring(1).length()) == 0 ){
							cpmTotal = cpmTotal+"0";
						}
					}catch (Exception e2){}
				}
				mDb.execSQL("UPDATE Fuel SET CPM="+cpmTotal+" WHERE _id="+cpm.getString(cpm.getColumnIndex("_id"))+";");					
			}      
			cpm.close();
		}
	}
	/**
	 * Returns true when at least one car has a null Rotate_Tire, for example one added through
	 * addCar, which never sets it. The lower-case table name works because SQLite identifiers are
	 * case-insensitive.
	 */
	public boolean checkIfRoatateisBlank() {
		Cursor c = mDb.rawQuery("Select * from cars where Rotate_Tire is null",null);
		if (c.getCount() != 0){
			c.close();
			return true;
		}
		c.close();
		return false;
	}
	/**
	 * Reads F_Paid from at most five rows for the car, newest Date first, and reverses them so the
	 * array runs oldest to newest. With seven rows paid 1 to 7 in date order, the query yields
	 * 7,6,5,4,3 and the result is [3,4,5,6,7]. No rows gives the one-element array [0], so callers
	 * always get a non-empty array.
	 */
	public double[] getFuelCostGraph(String id)
	{
		ArrayList<String> al = new ArrayList<String>();
		
		// Date is a text value, so "most recent" follows the order of the stored strings.
		Cursor c = mDb.rawQuery("select * from Fuel where Car_ID = ? order by Date desc limit 5", new String[] { id });
			
		c.moveToFirst();
			while (c.isAfterLast() == false) {
					String paid = c.getString(c.getColumnIndex("F_Paid"));
					al.add(paid);
				c.moveToNext();
			}
		Collections.reverse(al);
		double[] result;
		if (al.size()==0){
			result = new double[1];
			result[0] = 0;
		}else{
			String[] temp = new String[al.size()];
		al.toArray(temp);
		result = new double[temp.length];
		for(int i=0;i<temp.length;i++)
			result[i] = Double.parseDouble(temp[i]);
		}
		 c.close();
		return result;
	}
	/**
	 * Same five-row, oldest-first pattern as getFuelCostGraph, but skips rows whose MPG is zero.
	 * Because MPG has TEXT affinity, the literal 0 is compared as the text '0', so only rows
	 * storing exactly "0" are left out.
	 */
	public double[] getMPGGraph(String id)
	{
		ArrayList<String> al = new ArrayList<String>();
		
		Cursor c = mDb.rawQuery("select * from Fuel where Car_ID = ? and MPG <> 0 order by Date desc limit 5", new String[] { id });
		
		c.moveToFirst();
			while (c.isAfterLast() == false) {
					String mpg = c.getString(c.getColumnIndex("MPG"));
					al.add(mpg);
				c.moveToNext();
			}
			Collections.reverse(al);
			double[] result;
			if (al.size()==0){
				result = new double[1];
				result[0] = 0;
			}else{
				String[] temp = new String[al.size()];
			al.toArray(temp);
			result = new double[temp.length]; 
			for(int i=0;i<temp.length;i++)
				result[i] = Double.parseDouble(temp[i]);
			}
			 c.close();  
			return result;
	}
	/**
	 * Same five-row, oldest-first pattern over the CPM column, with [0] when the car has no fuel
	 * rows.
	 */
	public double[] getCPMGraph(String id)
	{
		ArrayList<String> al = new ArrayList<String>();
		
		Cursor c = mDb.rawQuery("select * from Fuel where Car_ID = ? order by Date desc limit 5", new String[] { id });
		
		c.moveToFirst();
			while (c.isAfterLast() == false) {
					String cpm = c.getString(c.getColumnIndex("CPM"));
					al.add(cpm);
				c.moveToNext();
			}
			Collections.reverse(al);
			double[] result;
			if (al.size()==0){
				result = new double[1];
				result[0] = 0;
			}else{
				String[] temp = new String[al.size()];
				al.toArray(temp);
				result = new double[temp.length]; 
				for(int i=0;i<temp.length;i++)
					result[i] = Double.parseDouble(temp[i]);
			}
			 c.close();  
			return result;
	}
	/**
	 * Same five-row, oldest-first pattern over service S_Paid values, with [0] when the car has no
	 * service rows.
	 */
	public double[] getServiceGraph(String id)
	{
		ArrayList<String> al = new ArrayList<String>();
		
		Cursor c = mDb.rawQuery("select * from Service where Car_ID = ? order by Date desc limit 5", new String[] { id });
		
		c.moveToFirst();
			while (c.isAfterLast() == false) {
				String paid = c.getString(c.getColumnIndex("S_Paid"));
				al.add(paid);
				c.moveToNext();
			}
			Collections.reverse(al);
			double[] result;
			if (al.size()==0){
				result = new double[1];
				result[0] = 0;
			}else{
				String[] temp = new String[al.size()];
				al.toArray(temp);
				result = new double[temp.length]; 
				for(int i=0;i<temp.length;i++)
					result[i] = Double.parseDouble(temp[i]);
			}
			 c.close();  
			return result;
	}
	/**
	 * Matches cars by name rather than id, doubling single quotes so a name such as O'Neil becomes
	 * 'O''Neil' inside the literal. Every car with that exact name is updated, and the result is
	 * true when at least one row changed.
	 */
	public boolean updateRoatateTire(String make,String rotate,String message) {
		ContentValues args = new ContentValues();
		args.put(KEY_ROTATE_MESSAGE, message);
		args.put(KEY_ROTATE_TIRE, rotate);
		
		return mDb.update(DATABASE_CAR, args, KEY_MAKE + "='" + make.replace("'", "''") + "'", null) > 0;
	}
	/**
	 * The id must belong to an existing car: moveToNext moves onto the only row, and with no row
	 * the getString call throws. A car whose message was never set returns null.
	 */
	public String getRotateMessage(long id) {
		Cursor c = mDb.rawQuery("Select * from " + DATABASE_CAR + " where " + KEY_SROWID + " =" + id,null);
		c.moveToNext();
		String s = c.getString(c.getColumnIndexOrThrow(KEY_ROTATE_MESSAGE));
		c.close();
		return s;
	}
	/**
	 * Same lookup as getRotateMessage, reading Rotate_Tire instead, with the same need for an
	 * existing id.
	 */
	public String getRotateInfo(long id) {
		Cursor c = mDb.rawQuery("Select * from " + DATABASE_CAR + " where " + KEY_SROWID + " =" + id,null);
		c.moveToNext();
		String s = c.getString(c.getColumnIndexOrThrow(KEY_ROTATE_TIRE));
		c.close();
		return s;
	}
	/**
	 * Returns id, name and miles sorted by name; fetchAllCars2 returns the same columns with no
	 * ORDER BY, so its row order is whatever SQLite produces.
	 */
	public Cursor fetchAllCars() {
		return mDb.query(DATABASE_CAR, new String[] { KEY_SROWID, KEY_MAKE,
				KEY_MILES }, null, null, null, null, KEY_MAKE + " ASC");
	}

	public Cursor fetchAllCars2() {
		return mDb.query(DATABASE_CAR, new String[] { KEY_SROWID, KEY_MAKE,
				KEY_MILES }, null, null, null, null, null);
	}

	/**
	 * Limit "1" returns a single car without choosing a particular one, or an empty cursor when no
	 * cars exist.
	 */
	public Cursor fetchOneCar() {
		return mDb.query(DATABASE_CAR, new String[] { KEY_SROWID, KEY_MAKE,
				KEY_MILES }, null, null, null, null, null, "1");

	}

	/**
	 * The car id is bound as a parameter, and rows come newest first by the text Date.
	 */
	public Cursor fetchAllServices(String id) {
		return mDb.query(DATABASE_SERVICE, new String[] { KEY_ROWID, KEY_CARID,
				KEY_STYPE, KEY_SDATE, KEY_SPAID, KEY_SMILES }, KEY_CARID + "=?",
				new String[] { id }, null, null, KEY_SDATE + " DESC");
	}

	/**
	 * Includes Gallon_Cost and CPM but not Odometer; fetchFuel is the query that returns Odometer.
	 */
	public Cursor fetchAllFuel(String id) {
		return mDb.query(DATABASE_FUEL, new String[] { KEY_FROWID, KEY_FCARID,
				KEY_PUMPED, KEY_FDATE, KEY_FPAID, KEY_FMILES, KEY_FMPG, KEY_GALLONCOST , KEY_COST_PER_MILE }, KEY_FCARID + "=?", new String[] { id },
				null, null, KEY_FDATE + " DESC");
	}

	/**
	 * Omits the Notes column; fetchMilesInfo returns it for a single row.
	 */
	public Cursor fetchAllMILES(String id) {
		return mDb.query(DATABASE_MILES, new String[] { KEY_MILESROWID,
				KEY_MILESDATE, KEY_MILESCARID, KEY_STARTMILES, KEY_ENDMILES,
				KEY_MILESTOTAL }, KEY_MILESCARID + "=?", new String[] { id }, null, null, KEY_MILESDATE + " DESC");
	}
	
	/**
	 * Averages MPG for one car over an inclusive BETWEEN range on the text Date, so past and
	 * current must use the stored date format to compare correctly. For MPG "20" and "30" in range
	 * the result is 25.0. No matching rows and a true zero average both come back as 0.00.
	 */
	public double getFuelMPG(String id, String past, String current) {
		Cursor fuel = mDb.rawQuery("Select AVG(MPG) from Fuel Where Date BETWEEN ? and ? and " + KEY_FCARID + "=?", new String[] { past, current, id });
		double amount = 0;
		if (fuel.moveToFirst()){
			amount = fuel.getDouble(0);
		}
		if (amount != 0)
		{
			fuel.close();
			if(String.valueOf(amount) != null){
				return amount;
			}else return 0.00;
		}else{
			fuel.close();
			return 0.00;
		}
	}
	/**
	 * Sums F_Paid over the same inclusive date range for one car; "10.50" and "20.25" give 30.75,
	 * and no rows gives 0.00.
	 */
	public double getFuelCost(String id, String string, String string2) {
		Cursor fuel = mDb.rawQuery("Select SUM(F_Paid) from Fuel Where Date BETWEEN ? and ? and " + KEY_FCARID + "=?", new String[] { string, string2, id });
		double amount = 0;
		if (fuel.moveToFirst()){
			amount = fuel.getDouble(0);
		}
		if (amount != 0)
		{
			fuel.close();
			if(String.valueOf(amount) != null){
				return amount;
			}else return 0.00;
		}else{
			fuel.close();
			return 0.00;
		}
	}
	/**
	 * Averages Gallon_Cost over the range; AVG skips rows whose Gallon_Cost is null, so such rows
	 * neither add to the total nor count in the divisor.
	 */
	public double getGallonCost(String id, String string, String string2) {
		Cursor fuel = mDb.rawQuery("Select AVG(Gallon_Cost) from Fuel Where Date BETWEEN ? and ? and " + KEY_FCARID + "=?", new String[] { string, string2, id });
		double amount = 0;
		if (fuel.moveToFirst()){
			amount = fuel.getDouble(0);
		}
		if (amount != 0)
		{
			fuel.close();
			if(String.valueOf(amount) != null){
				return amount;
			}else return 0.00;
		}else{
			fuel.close();
			return 0.00;
		}
	}
	/**
	 * Averages CPM over the range for one car, returning 0.00 when nothing matches.
	 */
	public double getCPMCost(String id, String string, String string2) {
		Cursor fuel = mDb.rawQuery("Select AVG(CPM) from Fuel Where Date BETWEEN ? and ? and " + KEY_FCARID + "=?", new String[] { string, string2, id });
		double amount = 0;
		if (fuel.moveToFirst()){
			amount = fuel.getDouble(0);
		}
		if (amount != 0)
		{
			fuel.close();
			if(String.valueOf(amount) != null){
				return amount;
			}else return 0.00;
		}else{
			fuel.close();
			return 0.00;
		}
	}
	/**
	 * Sums S_Paid from Service over the inclusive date range for one car, returning 0.00 when
	 * nothing matches.
	 */
	public double getServiceCost(String id, String string, String string2) {
		Cursor service = mDb.rawQuery("Select SUM(S_Paid) from Service Where Date BETWEEN ? and ? and " + KEY_CARID + "=?", new String[] { string, string2, id });
		double amount = 0;
		if (service.moveToFirst()){
			amount = service.getDouble(0);
		}
		if (amount != 0)
		{
			service.close();
			if(String.valueOf(amount) != null){
				return amount;
			}else return 0.00;
		}else{
			service.close();
			return 0.00;
		}
	}


	/**
	 * Inserts one car with fixed name and mileage; insert returns the new row id, or -1 if the
	 * insert fails.
	 */
	public long InsertCar() {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_MAKE, "Ford Mustang");
		initialValues.put(KEY_MILES, "123456");

		return mDb.insert(DATABASE_CAR, null, initialValues);
	}

	/**
	 * Inserts one fixed service row tied to car id "4" whether or not that car exists.
	 */
	public long InsertService() {
		ContentValues initialValues = new ContentValues();

		
		initialValues.put(KEY_CARID, "4");
		initialValues.put(KEY_STYPE, "Oil Change2");
		initialValues.put(KEY_SDATE, "01-26-2011");
		initialValues.put(KEY_SMILES, "123456");
		initialValues.put(KEY_SPAID, "2.23");
		
		return mDb.insert(DATABASE_SERVICE, null, initialValues);
		
	}

	/**
	 * Inserts a fixed fuel row without Gallon_Cost, CPM or Odometer, so those stay null.
	 */
	public long InsertFuel() {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CARID, "4");
		initialValues.put(KEY_PUMPED, "5.6");
		initialValues.put(KEY_FDATE, "01-26-2011");
		initialValues.put(KEY_FMILES, "123456");
		initialValues.put(KEY_FMPG, "22045.7");
		initialValues.put(KEY_FPAID, "2.23");
		return mDb.insert(DATABASE_FUEL, null, initialValues);
	}

	/**
	 * Removes only the Cars row. No foreign keys are declared, so the car's service, fuel and
	 * mileage rows remain until deleted separately, for example with deleteCarService and
	 * deleteCarFuel.
	 */
	public boolean deleteCar(long rowId) {

		return mDb.delete(DATABASE_CAR, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Car_ID has TEXT affinity, so the numeric id in the filter is compared as text; id 4 matches
	 * rows storing "4". False means the car had no service rows.
	 */
	public boolean deleteCarService(long rowId) {

		return mDb.delete(DATABASE_SERVICE, KEY_CARID + "=" + rowId, null) > 0;
	}

	/**
	 * Same text-affinity match as deleteCarService, applied to the Fuel table.
	 */
	public boolean deleteCarFuel(long rowId) {

		return mDb.delete(DATABASE_FUEL, KEY_CARID + "=" + rowId, null) > 0;
	}

	/**
	 * Deletes a single service row by its own _id, not by car.
	 */
	public boolean deleteService(long rowId) {

		return mDb.delete(DATABASE_SERVICE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteFuel(long rowId) {

		return mDb.delete(DATABASE_FUEL, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteMilesInfo(long rowId) {

		return mDb.delete(DATABASE_MILES, KEY_MILESROWID + "=" + rowId, null) > 0;
	}

	/**
	 * When the row exists the cursor is already on it; otherwise it is empty and before the first
	 * row. The caller closes it either way.
	 */
	public Cursor fetchService(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_SERVICE, new String[] { KEY_ROWID, KEY_CARID,
				KEY_STYPE, KEY_SDATE, KEY_SPAID, KEY_SMILES }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * Returns only S_Miles from the newest service for the car whose type contains "Oil"; SQLite
	 * LIKE ignores ASCII case, so "oil change" also matches.
	 */
	public Cursor fetchOil(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_SERVICE, new String[] {KEY_SMILES }, KEY_CARID
				+ "=" + rowId + " and " + KEY_STYPE + " LIKE '%Oil%'", null, null, null, KEY_SDATE + " DESC", "1");
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Unlike fetchAllFuel, this includes Odometer and leaves out CPM.
	 */
	public Cursor fetchFuel(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_FUEL, new String[] { KEY_ROWID, KEY_FCARID,
				KEY_PUMPED, KEY_FDATE, KEY_FPAID, KEY_FMILES,KEY_GALLONCOST, KEY_ODOMETER, KEY_FMPG }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Adds Notes to the columns that the car list queries return.
	 */
	public Cursor fetchCar(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_CAR, new String[] { KEY_ROWID, KEY_MAKE,
				KEY_MILES,KEY_CAR_NOTES }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Cursor fetchCarMiles(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_CAR, new String[] { KEY_MAKE,KEY_MILES },  KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Returns every Car_Miles column for one trip, including Notes.
	 */
	public Cursor fetchMilesInfo(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_MILES, new String[] {
				KEY_MILESROWID, KEY_MILESDATE, KEY_MILESCARID,
				KEY_STARTMILES, KEY_ENDMILES, KEY_MILESTOTAL,KEY_MILESNOTES},
				KEY_MILESROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Replaces name, miles and notes together; passing null for notes clears it. True means the id
	 * matched a row.
	 */
	public boolean updateCar(long rowId, String model, String miles,String notes) {
		ContentValues args = new ContentValues();
		args.put(KEY_MAKE, model);
		args.put(KEY_MILES, miles);
		args.put(KEY_CAR_NOTES, notes);
		
		return mDb.update(DATABASE_CAR, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean updateCarMiles(long rowId, String miles) {
		ContentValues args = new ContentValues();
		args.put(KEY_MILES, miles);
		
		return mDb.update(DATABASE_CAR, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * The model argument is written to Car_ID, so it must be the owning car's row id as text.
	 */
	public boolean updateService(long rowId, String model, String sType,
			String date, String paid, String miles) {
		ContentValues args = new ContentValues();
		args.put(KEY_CARID, model);
		args.put(KEY_STYPE, sType);
		args.put(KEY_SDATE, date);
		args.put(KEY_SPAID, paid);
		args.put(KEY_SMILES, miles);
		return mDb.update(DATABASE_SERVICE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Overwrites all nine data columns at once; callers pass the recomputed MPG, gallon cost and
	 * cost per mile along with the raw values.
	 */
	public boolean updateFuel(long rowId, String model, String pumped,
			String date, String paid, String miles,String MPG, String GallonC, String cpm, String odom) {
		ContentValues args = new ContentValues();
		args.put(KEY_CARID, model);
		args.put(KEY_PUMPED, pumped);
		args.put(KEY_FDATE, date);
		args.put(KEY_FPAID, paid);
		args.put(KEY_FMILES, miles);
		args.put(KEY_FMPG, MPG);
		args.put(KEY_GALLONCOST, GallonC);
		args.put(KEY_COST_PER_MILE, cpm);
		args.put(KEY_ODOMETER, odom);
		
		return mDb.update(DATABASE_FUEL, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Rewrites every field of one trip, including the car link and notes; true when the row
	 * exists.
	 */
	public boolean updateMilesTotal(long rowId, String carid, String startmiles,
			String endmiles, String totalmiles,String date,String notes
			) {
		ContentValues args = new ContentValues();
		args.put(KEY_MILESCARID, carid);
		args.put(KEY_STARTMILES, startmiles);
		args.put(KEY_ENDMILES, endmiles);
		args.put(KEY_MILESTOTAL, totalmiles);
		args.put(KEY_MILESDATE, date);
		args.put(KEY_MILESNOTES, notes);
		return mDb.update(DATABASE_MILES, args, KEY_MILESROWID + "=" + rowId,
				null) > 0;
	}


	/**
	 * Leaves Rotate_Tire and Rotate_Message null, which is what checkIfRoatateisBlank detects.
	 */
	public long addCar(String model, String miles, String notes) {
		ContentValues args = new ContentValues();
		args.put(KEY_MAKE, model);
		args.put(KEY_MILES, miles);
		args.put(KEY_CAR_NOTES, notes);

		return mDb.insert(DATABASE_CAR, null, args);
	}

	public long addService(String model, String sType, String date,
			String paid, String miles) {
		ContentValues args = new ContentValues();
		args.put(KEY_CARID, model);
		args.put(KEY_STYPE, sType);
		args.put(KEY_SDATE, date);
		args.put(KEY_SPAID, paid);
		args.put(KEY_SMILES, miles);
		return mDb.insert(DATABASE_SERVICE, null, args);
	}
	
	/**
	 * The model argument goes into Car_ID; derived values such as MPG and CPM are stored exactly
	 * as the strings passed in.
	 */
	public long addFuel(String model, String pumped, String date,
			String paid, String miles, String MPG, String GallonC, String cpm, String odom) {
		ContentValues args = new ContentValues();
		args.put(KEY_CARID, model);
		args.put(KEY_PUMPED, pumped);
		args.put(KEY_FDATE, date);
		args.put(KEY_FPAID, paid);
		args.put(KEY_FMILES, miles);
		args.put(KEY_FMPG, MPG);
		args.put(KEY_GALLONCOST, GallonC);
		args.put(KEY_COST_PER_MILE, cpm);
		args.put(KEY_ODOMETER, odom);
		return mDb.insert(DATABASE_FUEL, null, args);
	}
	
	public long addMileCount(String carid, String startmiles, String endmiles,
			String totalmiles,String date, String notes) {
		ContentValues args = new ContentValues();
		args.put(KEY_MILESCARID, carid);
		args.put(KEY_STARTMILES, startmiles);
		args.put(KEY_ENDMILES, endmiles);
		args.put(KEY_MILESTOTAL, totalmiles);
		args.put(KEY_MILESDATE, date);
		args.put(KEY_MILESNOTES, notes);
		return mDb.insert(DATABASE_MILES, null, args);
	}

	/**
	 * Counts every row in Cars, with no filter.
	 */
	public long carCount() {
		
		return DatabaseUtils.queryNumEntries(mDb, DATABASE_CAR);

	}
	/**
	 * Joins each service to its car so rows carry the car name instead of its id. The text Car_ID
	 * matches the integer _id because SQLite applies numeric affinity to the text side. Services
	 * whose car is gone drop out, and the unqualified Date resolves to the service date because
	 * Cars has no Date column.
	 */
	public Cursor getServiceCSV(String past,String current) {
		Cursor service;

		service = mDb.rawQuery("SELECT c."+KEY_MAKE+", s."+KEY_STYPE+", s."+KEY_SDATE+", s."+
				KEY_SPAID+", s."+KEY_SMILES+ " FROM "+ DATABASE_SERVICE+" as s, "+DATABASE_CAR +
				" as c  where s."+KEY_CARID+" = c."+KEY_SROWID+" and "+KEY_SDATE+" BETWEEN ? and ?" + 
				" Order By s."+KEY_CARID, new String[] { past, current });
		return service;
	}
	/**
	 * Same join with no date filter, ordered by car id.
	 */
	public Cursor getAllServiceCSV() {
		Cursor service;

		service = mDb.rawQuery("SELECT c."+KEY_MAKE+", s."+KEY_STYPE+", s."+KEY_SDATE+", s."+
				KEY_SPAID+", s."+KEY_SMILES+ " FROM "+ DATABASE_SERVICE+" as s, "+DATABASE_CAR +
				" as c  where s."+KEY_CARID+" = c."+KEY_SROWID +" Order By s."+KEY_CARID, null);
		return service;
	}
	/**
	 * KEY_SDATE and KEY_CARID hold the same strings as the fuel keys, so the filter applies to
	 * Fuel.Date and the ordering to f.Car_ID. This export includes Odometer.
	 */
	public Cursor getFuelCSV(String past,String current) {
		Cursor fuel;

		fuel = mDb.rawQuery("SELECT c."+KEY_MAKE+", f."+KEY_PUMPED+", f."+KEY_FMILES+", f."+
				KEY_FDATE+", f."+KEY_FMPG+ ", f."+KEY_FPAID+
				", f."+KEY_GALLONCOST+", f."+KEY_COST_PER_MILE+", f."+KEY_ODOMETER+
				" FROM "+ DATABASE_FUEL+" as f, "+DATABASE_CAR +
				" as c  where f."+KEY_FCARID+" = c."+KEY_SROWID+" and "+KEY_SDATE+" BETWEEN ? and ?" + 
				" Order By f."+KEY_CARID, new String[] { past, current });
		return fuel;
	}
	/**
	 * Replaces each null Odometer with a single space; the lower-case column name matches because
	 * identifiers are case-insensitive.
	 */
	public void updateFuelNull() {
		mDb.execSQL("UPDATE Fuel SET Odometer=' ' where odometer is null");
	}
	/**
	 * Unfiltered fuel export; unlike getFuelCSV it leaves out Odometer.
	 */
	public Cursor getAllFuelCSV() {
		Cursor fuel;

		fuel = mDb.rawQuery("SELECT c."+KEY_MAKE+", f."+KEY_PUMPED+", f."+KEY_FMILES+", f."+
				KEY_FDATE+", f."+KEY_FMPG+ ", f."+KEY_FPAID+", f."+KEY_GALLONCOST
				+" , f."+KEY_COST_PER_MILE+ " FROM "+ DATABASE_FUEL+" as f, "+DATABASE_CAR +
				" as c  where f."+KEY_FCARID+" = c."+KEY_SROWID+" Order By f."+KEY_CARID, null);
		return fuel;
	}
	/**
	 * Filters on Car_Miles.Date, the only Date column among the joined tables, and includes trip
	 * notes.
	 */
	public Cursor getMilesCSV(String past,String current) {
		Cursor miles;

		miles = mDb.rawQuery("SELECT c." + KEY_MAKE + ", ca." + KEY_MILESDATE + ", ca." + KEY_STARTMILES + ", ca." +
				KEY_ENDMILES + ", ca." + KEY_MILESTOTAL + ", ca." + KEY_MILESNOTES  + " FROM " + DATABASE_MILES  + " as ca, " + DATABASE_CAR +
				" as c  where ca." + KEY_MILESCARID  + " = c." + KEY_SROWID + " and " + KEY_MILESDATE + " BETWEEN ? and ?" +
				" Order By ca." + KEY_MILESCARID, new String[] { past, current });
		return miles;
	}
	/**
	 * Exports every trip joined to its car name, without the Notes column.
	 */
	public Cursor getAllMilesCSV() {
		Cursor miles;

		miles = mDb.rawQuery("SELECT c." + KEY_MAKE + ", ca." + KEY_MILESDATE + ", ca." + KEY_STARTMILES + ", ca." +
				KEY_ENDMILES + ", ca." + KEY_MILESTOTAL  + " FROM " + DATABASE_MILES  + " as ca, " + DATABASE_CAR +
				" as c  where ca." + KEY_MILESCARID  + " = c." + KEY_SROWID + " Order By ca." + KEY_MILESCARID, null);
		return miles;
	}
}
