/*
 * Tests the options screen: database backup and import, CSV export, the About and Help dialogs,
 * and the unit and currency settings. The backup code finds the database through Environment, so
 * each test first links that path to Robolectric's data folder. Each test adds one car and builds
 * More_Options before it runs. CSV exports run in the background, so exportCsv polls for the
 * completion toast before it reads the file.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreOptionsTest extends AppTest {
    /**
     * The activity under test, built anew for each test by linkDataFolder.
     */
    private More_Options options;
    /**
     * The symbolic link under ANDROID_DATA; a test may remove it and recreate it to hide the
     * database.
     */
    private Path link;

    /**
     * The code finds the database at Environment.getDataDirectory()/data/PACKAGE/databases, as on
     * a device. Surefire points ANDROID_DATA at a folder of ours; link the package there to the
     * data folder that Robolectric gives the app.
     */
    @Before
    public void linkDataFolder() throws Exception {
        link = Paths.get(System.getenv("ANDROID_DATA"), "data",
                RuntimeEnvironment.getApplication().getPackageName());
        // The folders above the link may not exist yet, and the link cannot be made without them.
        Files.createDirectories(link.getParent());
        // A link left by an earlier test is removed, since createSymbolicLink fails when the path
        // already exists.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
        db.addCar("Civic", "1000", "");
        options = Robolectric.buildActivity(More_Options.class).setup().get();
    }

    /**
     * Resolves a path under the Auto_Log_Backup folder on external storage, where exports and
     * imports look.
     */
    private static File backupFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Auto_Log_Backup/" + name);
    }

    /**
     * Opens the export dialog, picks the period at the given item index, waits for the export and
     * returns the named file's lines. The toast is reset before the pick so that only a new toast
     * ends the wait. The loop checks up to 100 times, 50 ms apart, so it waits about five seconds,
     * and idle lets the toast be posted. For example, period 0 writes the *_month.csv files and
     * period 1 writes the *_6month.csv files.
     */
    private List<String> exportCsv(int period, String name) throws Exception {
        click(options, R.id.btn_CSVExport);
        ShadowToast.reset();
        shadowOf(dialog()).clickOnItem(period);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Operation Complete", ShadowToast.getTextOfLatestToast());
        return Files.readAllLines(backupFile("CSV/" + name).toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void backupThenImportRestoresTheDatabase() throws Exception {
        // With the link gone the app cannot find the database, so the export must not report
        // success.
        Files.delete(link);
        click(options, R.id.btn_Export);
        assertTrue(!"Backup Complete".equals(ShadowToast.getTextOfLatestToast()));
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());

        click(options, R.id.btn_Import);
        // No backup file exists yet, so the import shows this message in place of the
        // confirmation.
        assertEquals("No Database found to Import", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        // The test's own connection is closed around each export and import, and opened only to
        // change data in between.
        db.close();
        click(options, R.id.btn_Export);
        assertEquals("Backup Complete", ShadowToast.getTextOfLatestToast());
        assertTrue(backupFile("Auto_Log.db").length() > 0);

        db.open();
        // Car 1 is deleted after the backup, so the Civic can come back only from the imported
        // file.
        db.deleteCar(1);
        db.close();
        click(options, R.id.btn_Import);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Import Complete", ShadowToast.getTextOfLatestToast());
        ViewCar cars = Robolectric.buildActivity(ViewCar.class).setup().get();
        assertEquals("Civic", rowText(cars.getListView(), 0, R.id.DBViewRow));
    }

    @Test
    public void csvExportWritesEachLogForThePeriod() throws Exception {
        // The Tires service at date(3) sits outside the month export but inside the six-month one.
        // The sizes show this: 2 lines (header plus Oil) for the month and 3 for six months.
        db.addService("1", "Oil", date(0), "30", "1000");
        db.addService("1", "Tires", date(3), "400", "900");
        db.addFuel("1", "10", date(0), "35", "300", "30", "3.5", "0.12", null);
        db.addMileCount("1", "1000", "1250.5", "250.5", date(0), "client, lunch");

        List<String> service = exportCsv(0, "service_month.csv");
        assertEquals("Date,Car,Odometer Reading,Service Type,Amount Paid", service.get(0));
        assertEquals(date(0) + ",Civic,1000,Oil,30", service.get(1));
        assertEquals(2, service.size());
        List<String> fuel = Files.readAllLines(backupFile("CSV/fuel_month.csv").toPath());
        assertEquals("Date,Car,Fuel Pumped,Trip Reading,Odometer,Amount Paid,Gallon Cost,MPG,Cost Per Mile",
                fuel.get(0));
        assertEquals(date(0) + ",Civic,10,300, ,35,3.5,30,0.12", fuel.get(1));
        List<String> miles = Files.readAllLines(backupFile("CSV/business_miles_month.csv").toPath());
        // The notes contain a comma, so the exporter wraps that field in double quotes.
        assertEquals(date(0) + ",Civic,1000,1250.5,250.5,\"client, lunch\"", miles.get(1));

        assertEquals(3, exportCsv(1, "service_6month.csv").size());
    }

    @Test
    public void aboutShowsVersionAndHelpOpensManual() {
        click(options, R.id.btn_About);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("About Auto Log Lite 1.4.9", shadowOf(about).getTitle().toString());
        assertTrue(((TextView) about.findViewById(R.id.DialogBody)).getText().toString()
                .contains("dollar,euro,pound, and yen"));

        click(options, R.id.btn_Help);
        // Help asks for confirmation first; the positive answer starts an ACTION_VIEW intent for
        // the manual page.
        assertEquals("Are you sure want to leave Auto Log?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://manual.example/download.html", view.getDataString());
    }

    @Test
    public void settingsChangeUnitsAndCurrencyOnScreens() {
        click(options, R.id.btn_Settings);
        pref settings = next(options, pref.class);
        ListPreference unit = (ListPreference) settings.findPreference("unitPref");
        assertEquals("Kilometers and Litres", unit.getEntries()[1]);
        // Entry 1 is the metric choice, so the screens below must label kilometres and show KPL.
        unit.setValue("1");
        ListPreference currency = (ListPreference) settings.findPreference("currencyPref");
        assertEquals(4, currency.getEntryValues().length);
        currency.setValue("€");
        // The setting is read back from the default shared preferences, where the screens look it
        // up.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("unitPref", null));

        db.addFuel("1", "10", date(0), "35", "300", "30", "3.5", "0.12", "");
        ViewFuel log = Robolectric.buildActivity(ViewFuel.class).setup().get();
        assertEquals("KPL", rowText(log.getListView(), 0, R.id.fuel_text2));
        assertEquals("Cost per Kilometer : €", rowText(log.getListView(), 0, R.id.cost_per_mile1));
        ViewReport report = Robolectric.buildActivity(ViewReport.class).setup().get();
        // The report fills its fields only after queued work runs, so idle comes before the reads.
        idle();
        assertEquals("Fuel Cost: €35", text(report, R.id.One_MonthFuel));
        assertEquals("Average KPL: 30", text(report, R.id.One_MonthMPG));
    }
}
