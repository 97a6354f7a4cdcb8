/*
 * Drives the car list and the car editor the way a user would, through AppTest's helpers, and
 * checks what lands in the database. One test adds, edits and deletes a car, and checks that the
 * car's fuel and service rows go with it. The other checks that an empty make or odometer keeps
 * the form open and saves nothing.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarsTest extends AppTest {

    /**
     * Closes the cursor after counting, so callers can pass a query straight in.
     */
    private int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void addEditAndDeleteCarFromList() {
        ViewCar list = fromHome(R.id.btn_Cars, ViewCar.class);
        shadowOf(list).clickMenuItem(R.id.add_car);
        AddCar add = next(list, AddCar.class);
        type(add, R.id.make_model, "Ford Focus");
        type(add, R.id.odometer_c, "12000");
        type(add, R.id.car_notes, "blue");
        click(add, R.id.confirm_c);
        assertEquals("Car Added", ShadowToast.getTextOfLatestToast());

        // Opened again from Home so the list shows the car just saved. The first car gets id 1,
        // which the later queries rely on.
        list = fromHome(R.id.btn_Cars, ViewCar.class);
        assertEquals("Ford Focus", rowText(list.getListView(), 0, R.id.DBViewRow));
        shadowOf(list.getListView()).performItemClick(0);
        AddCar edit = next(list, AddCar.class);
        assertEquals("blue", ((EditText) edit.findViewById(R.id.car_notes)).getText().toString());
        type(edit, R.id.car_notes, "red");
        click(edit, R.id.confirm_c);
        Cursor car = db.fetchCar(1);
        assertEquals("red", car.getString(car.getColumnIndexOrThrow("Notes")));
        // Changing only the notes leaves the odometer as it was entered.
        assertEquals("12000", car.getString(car.getColumnIndexOrThrow("Miles")));
        car.close();

        // Fuel and service rows for car 1 let the test check that the delete removes them too.
        db.addFuel("1", "10", date(0), "35", "300", "30", "3.5", "0.12", "");
        db.addService("1", "Oil", date(0), "30", "12000");
        list = fromHome(R.id.btn_Cars, ViewCar.class);
        // Index 1 of the long-press menu is delete; index 0 is view.
        longPress(list.getListView(), 0, 1);
        assertEquals("Are you sure you want to delete this item?", message());
        // No leaves the car in place; the same long press is then repeated and confirmed.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db.carCount());
        longPress(list.getListView(), 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.carCount());
        assertEquals(0, count(db.fetchAllFuel("1")));
        assertEquals(0, count(db.fetchAllServices("1")));
        assertEquals(0, list.getListAdapter().getCount());
    }

    @Test
    public void emptyMakeOrOdometerSavesNothing() {
        db.addCar("Jeep", "500", "");
        ViewCar list = fromHome(R.id.btn_Cars, ViewCar.class);
        longPress(list.getListView(), 0, 0);
        AddCar edit = next(list, AddCar.class);
        type(edit, R.id.make_model, "");
        click(edit, R.id.confirm_c);
        assertEquals("Please Enter a Make and Model", ShadowToast.getTextOfLatestToast());
        // The editor stays open on the warning, so the entry can be corrected.
        assertFalse(edit.isFinishing());

        shadowOf(list).clickMenuItem(R.id.add_car);
        AddCar add = next(list, AddCar.class);
        type(add, R.id.make_model, "Jeep 2");
        click(add, R.id.confirm_c);
        assertEquals("Please Enter Odometer Reading", ShadowToast.getTextOfLatestToast());
        // The new car had no odometer, so the only car is still the original Jeep, with its name
        // unchanged by the failed edit.
        assertEquals(1, db.carCount());
        Cursor car = db.fetchCar(1);
        assertEquals("Jeep", car.getString(car.getColumnIndexOrThrow("Make_Model")));
        car.close();
    }
}
