/*
 * Covers fuel and service entry, their logs and the car's odometer, with each test starting from a
 * fresh database and adding car 1 directly. Screens are reached from Home, or through logTab for
 * the two log tabs, and forms are filled with AppTest's type and click. Each assertion reads what
 * a screen shows, the latest toast or dialog, or rows through the database helper. column closes
 * each cursor it reads.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FuelServiceTest extends AppTest {

    /**
     * Reads the first row only, and closes the cursor before returning, so the cursor cannot be
     * read again.
     */
    private String column(Cursor c, String name) {
        c.moveToFirst();
        String value = c.getString(c.getColumnIndexOrThrow(name));
        c.close();
        return value;
    }

    /** Opens the log from Home and starts the tab's activity, which Robolectric's TabHost doesn't. */
    private <T extends android.app.Activity> T logTab(String tag, Class<T> screen) {
        ViewTabs tabs = fromHome(R.id.btn_Log, ViewTabs.class);
        TabHost host = tabs.getTabHost();
        // The tab's content intent is checked for the expected class and then started as its own
        // activity.
        Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    @Test
    public void fillUpComputesMpgCostsAndAddsTripToCar() {
        db.addCar("Civic", "1000", "");
        AddFuel fuel = fromHome(R.id.btn_Fuel, AddFuel.class);
        type(fuel, R.id.amount_pumped, "10");
        type(fuel, R.id.miles_f, "300");
        type(fuel, R.id.paid_f, "35");
        // MPG is trip over amount: 300 / 10 = 30.
        assertEquals("MPG: 30", text(fuel, R.id.MPG_Result));
        // The per-gallon cost is paid over amount: 35 / 10 = 3.5.
        assertEquals("3.5", text(fuel, R.id.paid_g_cost));
        type(fuel, R.id.paid_g_cost, "3.459");
        // Typing a per-gallon cost recalculates paid the other way: 3.459 × 10 = 34.59.
        assertEquals("34.59", text(fuel, R.id.paid_f));
        type(fuel, R.id.paid_f, "35");
        click(fuel, R.id.confirm_F);
        assertEquals("Fuel Added", ShadowToast.getTextOfLatestToast());

        Cursor row = db.fetchFuel(1);
        assertEquals("30", row.getString(row.getColumnIndexOrThrow("MPG")));
        assertEquals("3.5", row.getString(row.getColumnIndexOrThrow("Gallon_Cost")));
        assertEquals(date(0), row.getString(row.getColumnIndexOrThrow("Date")));
        row.close();
        // Cost per mile is 35 / 300 = 0.1166…, stored rounded as 0.12.
        assertEquals("0.12", column(db.fetchAllFuel("1"), "CPM"));
        // The trip is added to the car's odometer: 1000 + 300 = 1300.
        assertEquals("1300", column(db.fetchCarMiles(1), "Miles"));
    }

    @Test
    public void partialFillStoresZeroMpgAndMissingFieldsWarn() {
        db.addCar("Civic", "1000", "");
        AddFuel fuel = fromHome(R.id.btn_Fuel, AddFuel.class);
        // Warnings come in a fixed order: amount pumped, then paid or gallon cost, then the number
        // check, then trip.
        click(fuel, R.id.confirm_F);
        assertEquals("Please Enter Amount Pumped", ShadowToast.getTextOfLatestToast());
        type(fuel, R.id.amount_pumped, "8");
        click(fuel, R.id.confirm_F);
        assertEquals("Please Enter Amount Paid or Gallon Cost", ShadowToast.getTextOfLatestToast());
        // A lone "." is where typing ".5" starts; it is no number yet.
        type(fuel, R.id.paid_f, ".");
        type(fuel, R.id.miles_f, "200");
        click(fuel, R.id.confirm_F);
        assertEquals("Please Enter a Number", ShadowToast.getTextOfLatestToast());
        // None of the failed saves stored a fuel row.
        assertEquals(0, db.fetchFuel(1).getCount());
        type(fuel, R.id.paid_f, "");
        type(fuel, R.id.miles_f, "");
        // With paid empty, the gallon cost gives paid 8 × 4 = 32.0, which is checked below.
        type(fuel, R.id.paid_g_cost, "4");
        click(fuel, R.id.confirm_F);
        assertEquals("Please Enter Trip Reading", ShadowToast.getTextOfLatestToast());
        type(fuel, R.id.miles_f, "200");
        // Ticks partial fill, so MPG is stored as 0 rather than 200 / 8.
        fuel.findViewById(R.id.fuel_partial).performClick();
        click(fuel, R.id.confirm_F);
        assertEquals("0", column(db.fetchFuel(1), "MPG"));
        assertEquals("32.0", column(db.fetchFuel(1), "F_Paid"));
        // Cost per mile still uses the trip: 32 / 200 = 0.16.
        assertEquals("0.16", column(db.fetchAllFuel("1"), "CPM"));
    }

    @Test
    public void everyEntryScreenAsksForACarFirst() {
        // No car exists in this test, so each screen must open on the add-car question. The arrays
        // pair each button with the screen it starts.
        int[] buttons = { R.id.btn_Fuel, R.id.btn_Service, R.id.btn_Business_Mileage };
        Class<?>[] screens = { AddFuel.class, AddService.class, ViewMiles.class };
        for (int i = 0; i < buttons.length; i++) {
            android.app.Activity screen = fromHome(buttons[i], screens[i].asSubclass(android.app.Activity.class));
            assertEquals("You need to add a Car first. Add Car?", message());
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(AddCar.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void fuelLogListsNewestFirstEditsAndDeletes() {
        db.addCar("Civic", "1000", "");
        db.addFuel("1", "10", date(2), "30", "120", "12", "3", "0.25", "");
        db.addFuel("1", "10", date(0), "40", "300", "30", "4", "0.13", "");
        ViewFuel log = logTab("Fuel", ViewFuel.class);
        // Rows are listed newest first, so row 0 holds the date(0) entry, id 2.
        assertEquals(date(0), rowText(log.getListView(), 0, R.id.fuel_text1));
        assertEquals("MPG", rowText(log.getListView(), 0, R.id.fuel_text2));
        assertEquals("Cost per Mile : $", rowText(log.getListView(), 0, R.id.cost_per_mile1));

        // Row 1 is the older entry, id 1, with a trip of 120.
        shadowOf(log.getListView()).performItemClick(1);
        AddFuel edit = next(log, AddFuel.class);
        assertEquals("120", ((EditText) edit.findViewById(R.id.miles_f)).getText().toString());
        type(edit, R.id.miles_f, "100");
        click(edit, R.id.confirm_F);
        assertEquals("Fuel Updated", ShadowToast.getTextOfLatestToast());
        // Cutting the trip from 120 to 100 lowers the odometer by the difference of 20, giving
        // 1000 - 20 = 980. MPG becomes 100 / 10 = 10.
        assertEquals("980", column(db.fetchCarMiles(1), "Miles"));
        assertEquals("10", column(db.fetchFuel(1), "MPG"));

        // Kept so the test can check below that refilling the list closes the cursor it replaced.
        Cursor shown = ((android.widget.CursorAdapter) log.getListAdapter()).getCursor();
        // Deletes row 0, the newer entry, id 2.
        longPress(log.getListView(), 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, log.getListAdapter().getCount());
        assertEquals(0, db.fetchFuel(2).getCount());
        assertTrue(shown.isClosed());
        // A cursor left managed would be requeried, closed, when the user comes back.
        assertTrue(shadowOf(log).getManagedCursors().isEmpty());
    }

    @Test
    public void entryBeingEditedSurvivesTurningTheDevice() {
        db.addCar("Civic", "1000", "");
        db.addFuel("1", "10", date(0), "30", "120", "12", "3", "0.25", "");
        db.addService("1", "Tires", date(0), "400", "900");
        ViewFuel fuelLog = logTab("Fuel", ViewFuel.class);
        shadowOf(fuelLog.getListView()).performItemClick(0);
        // The editor is recreated right after opening, so the checks below show that the row's
        // values survive a configuration change.
        AddFuel fuel = rotate(next(fuelLog, AddFuel.class));
        assertEquals("120", text(fuel, R.id.miles_f));
        ViewServices serviceLog = logTab("Service", ViewServices.class);
        shadowOf(serviceLog.getListView()).performItemClick(0);
        AddService service = rotate(next(serviceLog, AddService.class));
        assertEquals("Tires", text(service, R.id.service_type));
        // Saving after the turn still reports an update of the existing row.
        click(service, R.id.confirm_S);
        assertEquals("Service Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceSavesWithDateAndRaisesOdometer() {
        db.addCar("Civic", "1000", "");
        AddService service = fromHome(R.id.btn_Service, AddService.class);
        type(service, R.id.service_type, "Oil Change");
        click(service, R.id.confirm_S);
        // Service warnings come in order: amount paid, then odometer.
        assertEquals("Please Enter Amount Paid", ShadowToast.getTextOfLatestToast());
        type(service, R.id.amount_s, "29.99");
        click(service, R.id.confirm_S);
        assertEquals("Please Enter Odometer Reading", ShadowToast.getTextOfLatestToast());
        type(service, R.id.odometer_s, "41000");
        click(service, R.id.confirm_S);
        assertEquals("Service Added", ShadowToast.getTextOfLatestToast());
        assertEquals(date(0), column(db.fetchService(1), "Date"));
        // The service reading of 41000 is above the stored 1000, so it becomes the odometer.
        assertEquals("41000", column(db.fetchCarMiles(1), "Miles"));

        // A reading more than 150 below the stored odometer leaves it alone.
        service = fromHome(R.id.btn_Service, AddService.class);
        type(service, R.id.service_type, "Wipers");
        type(service, R.id.amount_s, "10");
        type(service, R.id.odometer_s, "40800");
        click(service, R.id.confirm_S);
        // 40800 is 200 below 41000, which is past the 150 allowed.
        assertEquals("41000", column(db.fetchCarMiles(1), "Miles"));
    }

    @Test
    public void serviceLogListsNewestFirstEditsDeletesAndOpensGraph() {
        db.addCar("Civic", "1000", "");
        db.addService("1", "Tires", date(3), "400", "900");
        db.addService("1", "Oil", date(0), "30", "1000");
        ViewServices log = logTab("Service", ViewServices.class);
        // Newest first: Oil, dated today, is row 0.
        assertEquals("Oil", rowText(log.getListView(), 0, R.id.service_text3));

        // Row 1 is Tires, id 1.
        shadowOf(log.getListView()).performItemClick(1);
        AddService edit = next(log, AddService.class);
        assertEquals("Tires", ((EditText) edit.findViewById(R.id.service_type)).getText().toString());
        type(edit, R.id.amount_s, "420");
        click(edit, R.id.confirm_S);
        assertEquals("Service Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("420", column(db.fetchService(1), "S_Paid"));
        // Editing keeps the entry's original date rather than setting today.
        assertEquals(date(3), column(db.fetchService(1), "Date"));

        // Row 1 is still Tires, which is now deleted, leaving Oil.
        longPress(log.getListView(), 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, log.getListAdapter().getCount());
        assertTrue(db.fetchService(1).getCount() == 0);
        assertTrue(shadowOf(log).getManagedCursors().isEmpty());

        shadowOf(log).clickMenuItem(R.id.view_graph_servcie);
        // The graph menu stores type 3, which is ViewGraph's service cost, before starting
        // ViewGraph.
        assertEquals(3, log.getSharedPreferences("Version", 0).getInt("graphType", -1));
        next(log, ViewGraph.class);
    }
}
