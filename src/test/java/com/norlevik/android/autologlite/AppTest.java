package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps: the app's database, starting screens from Home as a user does, and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AutoDBAdapter db;
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void openDatabase() {
        screens.clear();
        db = new AutoDBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** Today minus the given months, as the app stores dates. */
    protected static String date(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    protected static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** Clicks the button on the start screen, then starts the screen it asked for. */
    protected static <T extends Activity> T fromHome(int button, Class<T> expected) {
        Home home = home();
        home.findViewById(button).performClick();
        return next(home, expected);
    }

    /** Starts the activity that the given one asked for last, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The user opens another screen from this one, then comes back with Back. */
    protected static void leaveAndReturn(Activity activity) {
        screens.get(activity).pause().stop().restart().resume();
        idle();
    }

    /** Turns the device, so the screen saves its state and is created again. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T activity) {
        ActivityController<T> controller = ((ActivityController<T>) screens.get(activity)).recreate();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Long-presses a list row and picks the context menu item at the given index. */
    protected static void longPress(ListView list, int row, int menuItem) {
        idle();
        View child = list.getChildAt(row);
        child.performLongClick();
        idle();
        shadowOf(dialog()).clickOnItem(menuItem);
        idle();
    }

    protected static String rowText(ListView list, int row, int id) {
        idle();
        return ((android.widget.TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
