/*
 * Drives the business-mileage screens end to end through the shared helpers of AppTest: it adds a
 * trip after walking through each input check, reopens the list to edit that trip, then deletes
 * it. Each step's result is checked against the toast text, the list rows and the stored row that
 * db.fetchMilesInfo returns.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MilesTest extends AppTest {

    @Test
    public void addEditAndDeleteBusinessMiles() {
        db.addCar("Civic", "1000", "");
        ViewMiles list = fromHome(R.id.btn_Business_Mileage, ViewMiles.class);
        shadowOf(list).clickMenuItem(R.id.add_miles_info);
        AddMiles add = next(list, AddMiles.class);
        // The end reading is typed first so that the missing start reading is the first check to
        // fail.
        type(add, R.id.miles_oend, "1250.5");
        click(add, R.id.confirm_Mi);
        assertEquals("Please Enter Start Amount", ShadowToast.getTextOfLatestToast());
        type(add, R.id.miles_ostart, "1000");
        type(add, R.id.miles_oend, "");
        click(add, R.id.confirm_Mi);
        assertEquals("Please Enter End Amount", ShadowToast.getTextOfLatestToast());
        // A lone "." passes both empty checks but is not a number, so the third message appears.
        type(add, R.id.miles_oend, ".");
        click(add, R.id.confirm_Mi);
        assertEquals("Please Enter a Number", ShadowToast.getTextOfLatestToast());
        type(add, R.id.miles_oend, "1250.5");
        type(add, R.id.miles_notes, "client visit");
        click(add, R.id.confirm_Mi);
        // The total is end minus start, 1250.5 - 1000 = 250.5.
        assertEquals("Total Miles: 250.5 Added", ShadowToast.getTextOfLatestToast());

        // The list is reopened from home so that it shows the new row.
        list = fromHome(R.id.btn_Business_Mileage, ViewMiles.class);
        assertEquals("250.5", rowText(list.getListView(), 0, R.id.text3));
        assertEquals("Total Miles", rowText(list.getListView(), 0, R.id.text2));
        shadowOf(list.getListView()).performItemClick(0);
        AddMiles edit = next(list, AddMiles.class);
        assertEquals("Total Miles: 250.5", ((TextView) edit.findViewById(R.id.Miles_Result)).getText().toString());
        type(edit, R.id.miles_oend, "1300");
        // The typed end value must still be in the field after the activity is left and resumed.
        leaveAndReturn(edit);
        assertEquals("1300", text(edit, R.id.miles_oend));
        click(edit, R.id.confirm_Mi);
        Cursor row = db.fetchMilesInfo(1);
        // After the edit the total is 1300 - 1000, stored as "300.0", and the notes from the add
        // are kept.
        assertEquals("300.0", row.getString(row.getColumnIndexOrThrow("Miles_Total")));
        assertEquals("client visit", row.getString(row.getColumnIndexOrThrow("Notes")));
        row.close();

        longPress(list.getListView(), 0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(0, db.fetchMilesInfo(1).getCount());
        // After the delete the list must hold no managed cursors.
        assertTrue(shadowOf(list).getManagedCursors().isEmpty());
    }
}
