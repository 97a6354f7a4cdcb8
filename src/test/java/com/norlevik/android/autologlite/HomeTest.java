/*
 * Checks Home's start-up behaviour: the update dialog shown only on the first start, the default
 * preferences it writes, the screen each button and menu item opens, the swipe to more options and
 * the exit question. The other two tests set up a car whose last oil change was at 40000. They
 * check the tire-rotation question and the oil-change warning across repeated starts of Home.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void startShowsUpdateOnceWritesDefaultsAndOpensEveryScreen() {
        Home home = home();
        // The first start shows the update notes dialog.
        TextView body = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogBody);
        assertTrue(body.getText().toString().contains("CSV export"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("0", prefs.getString("unitPref", null));
        assertEquals("$", prefs.getString("currencyPref", null));
        assertEquals(0.26f, home.getSharedPreferences("Version", 0).getFloat("version_no", 0), 0);

        // Buttons and expected screens are paired by index.
        int[] buttons = { R.id.btn_Fuel, R.id.btn_Service, R.id.btn_Log, R.id.btn_Cars,
                R.id.btn_Business_Mileage, R.id.btn_Report };
        Class<?>[] screens = { AddFuel.class, AddService.class, ViewTabs.class, ViewCar.class,
                ViewMiles.class, ViewReport.class };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.more_options);
        assertEquals(More_Options.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A drag from x 400 to x 100 at the same height, 300 pixels to the left, counts as a swipe
        // and opens More_Options just as the menu item does.
        long t = SystemClock.uptimeMillis();
        home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(More_Options.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.exit);
        assertEquals("Are you sure want to quit the application?", message());
        // No keeps Home open; Yes below finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        shadowOf(home).clickMenuItem(R.id.exit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // With the version now stored, a second start shows no update dialog.
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tireQuestionStoresTicksThenOilWarningShows() {
        // 42500 miles against an oil change at 40000.
        long car = db.addCar("Civic", "42500", "");
        db.addService(Long.toString(car), "Oil Change", date(1), "30", "40000");
        home();
        assertEquals("Checkmark if you rotated the tires last oil change",
                shadowOf(dialog()).getTitle().toString());
        // Ticks the first car in the list, and both rotation values are then stored as 1.
        shadowOf(dialog()).clickOnItem(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", db.getRotateInfo(car));
        assertEquals("1", db.getRotateMessage(car));

        ShadowAlertDialog.reset();
        home();
        assertEquals("Change Oil", shadowOf(dialog()).getTitle().toString());
        // The next change is due at 43000, so 43000 - 42500 = 500 miles remain. Showing the
        // warning stores -1 as the rotate message.
        assertEquals("The Civic needs only 500 miles to change the oil.", message());
        assertEquals("-1", db.getRotateMessage(car));
    }

    @Test
    public void unTickedCarIsRemindedToRotateAndWarningWindowFollowsPrefs() {
        long car = db.addCar("Civic", "42100", "");
        db.addService(Long.toString(car), "oil", date(1), "30", "40000");
        // Marks the car as not ticked, so the warning adds the rotation reminder.
        db.updateRoatateTire("Civic", "2", "0");
        home();
        // 42100 is short of 43000 - 800, so no warning yet.
        assertNull(dialog());

        PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("OilChangePref", "1000").commit();
        home();
        assertEquals("Change Oil and Rotate Tires", shadowOf(dialog()).getTitle().toString());
        assertTrue(message().endsWith("900 miles to change the oil.\n Also, it is recommended to rotate the tires."));
        // After the combined warning, the rotate message is 1.
        assertEquals("1", db.getRotateMessage(car));
    }
}
