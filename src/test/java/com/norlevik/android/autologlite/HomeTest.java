package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void firstStartShowsUpdateOnceAndWritesDefaults() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("0", prefs.getString("unitPref", null));
        assertEquals("$", prefs.getString("currencyPref", null));
    }
}
