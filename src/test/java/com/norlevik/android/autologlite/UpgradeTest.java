/*
 * Checks that the app opens databases written with older schema versions and carries their data
 * forward. oldDatabase writes a version-2, 3 or 4 schema file with one car, one fill-up and one
 * service. Each test then opens it through db or the screens, which triggers the upgrade, and
 * reads back the added or computed columns.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpgradeTest extends AppTest {

    /** Replaces the app's database with one of an older schema version, holding a car, a fill-up and a service. */
    private void oldDatabase(int version, String fuelColumns, String milesColumns) {
        // The test's connection is closed first so that the file can be deleted and recreated.
        db.close();
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("Auto_Log.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Auto_Log.db"), null);
        old.execSQL("create table Cars (_id integer primary key autoincrement, Make_Model text not null, Miles text not null);");
        old.execSQL("create table Service (_id integer primary key autoincrement, Car_ID text not null, S_Type text not null, Date DATE not null, S_Paid text not null, S_Miles text not null);");
        // fuelColumns and milesColumns are extra column definitions, each ending in ", ", and ""
        // leaves them out. For example, version 2 has neither Gallon_Cost nor CPM.
        old.execSQL("create table Fuel (_id integer primary key autoincrement, Car_ID text not null, Fuel_Pumped text not null, F_Miles text not null, Date DATE not null, MPG text not null, " + fuelColumns + "F_Paid text not null);");
        old.execSQL("create table Car_Miles (_id integer primary key autoincrement, Date DATE not null, Car_ID text not null, Start_Miles text not null, End_Miles text not null, " + milesColumns + "Miles_Total text not null);");
        old.execSQL("insert into Cars (Make_Model, Miles) values ('Civic', '1000')");
        old.execSQL("insert into Service (Car_ID, S_Type, Date, S_Paid, S_Miles) values ('1', 'Oil', ?, '30', '1000')", new Object[] { date(0) });
        old.execSQL("insert into Fuel (Car_ID, Fuel_Pumped, F_Miles, Date, MPG, F_Paid) values ('1', '5', '10', ?, '2', '20')", new Object[] { date(0) });
        // The stored version number decides which upgrade steps run when the app next opens the
        // file.
        old.setVersion(version);
        old.close();
    }

    @Test
    public void versionFourDatabaseWorksInTheApp() {
        // This schema's Cars table has no Notes column, so saving and reading car notes works only
        // after the upgrade has added it.
        oldDatabase(4, "Gallon_Cost text, CPM text, ", "Notes text, ");
        home();
        ViewCar cars = fromHome(R.id.btn_Cars, ViewCar.class);
        shadowOf(cars.getListView()).performItemClick(0);
        AddCar edit = next(cars, AddCar.class);
        type(edit, R.id.car_notes, "old car");
        click(edit, R.id.confirm_c);
        db.open();
        Cursor car = db.fetchCar(1);
        assertEquals("old car", car.getString(car.getColumnIndexOrThrow("Notes")));
        car.close();
        assertEquals(1, Robolectric.buildActivity(ViewFuel.class).setup().get().getListAdapter().getCount());
        assertEquals(1, Robolectric.buildActivity(ViewServices.class).setup().get().getListAdapter().getCount());
    }

    @Test
    public void versionTwoFuelGetsWholeNumberCostPerMile() {
        oldDatabase(2, "", "");
        db.open();
        Cursor fuel = db.fetchAllFuel("1");
        fuel.moveToFirst();
        // The version-2 fill-up has no cost columns, so the upgrade computes them: CPM 20 paid /
        // 10 miles = 2, shown without decimals, and Gallon_Cost 20 / 5 gallons = 4.0.
        assertEquals("2", fuel.getString(fuel.getColumnIndexOrThrow("CPM")));
        assertEquals(4.0, fuel.getDouble(fuel.getColumnIndexOrThrow("Gallon_Cost")), 0);
        fuel.close();
    }

    @Test
    public void versionThreeUpgradesWhereTheDecimalMarkIsAComma() {
        oldDatabase(3, "Gallon_Cost text, ", "");
        SQLiteDatabase old = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("Auto_Log.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // These values make CPM 30 / 300 = 0.1, a fraction, so the locale's decimal mark matters.
        old.execSQL("update Fuel set F_Miles = '300', F_Paid = '30'");
        old.close();
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, and the stored CPM must still read
        // "0.1". The old default is restored in finally so that later tests keep their locale even
        // if the open fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            db.open();
        } finally {
            Locale.setDefault(before);
        }
        Cursor fuel = db.fetchAllFuel("1");
        fuel.moveToFirst();
        assertEquals("0.1", fuel.getString(fuel.getColumnIndexOrThrow("CPM")));
        fuel.close();
    }
}
