/*
 * Checks that the report screen computes one-month and six-month figures and pages between its
 * views, and that the graph screen plots the five newest entries, oldest first. Entries are added
 * through db with relative dates before each screen is built.
 */
package com.norlevik.android.autologlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportGraphTest extends AppTest {

    /**
     * Runs pending work, then reads the values array of the LineGraph that the chart container
     * holds as its first child.
     */
    private static double[] plotted(ViewGraph graph) {
        idle();
        ViewGroup chart = (ViewGroup) graph.findViewById(R.id.chart);
        return ((ViewGraph.LineGraph) chart.getChildAt(0)).values;
    }

    @Test
    public void reportShowsOneAndSixMonthFigures() {
        db.addCar("Civic", "1000", "");
        db.addFuel("1", "10", date(0), "40", "300", "30", "4", "0.14", "");
        db.addFuel("1", "10", date(0), "30", "200", "20", "3", "0.1", "");
        db.addFuel("1", "20", date(5), "100", "200", "10", "5", "0.5", "");
        db.addService("1", "Oil", date(0), "50", "1000");
        db.addService("1", "Brakes", date(5), "200", "800");
        ViewReport report = fromHome(R.id.btn_Report, ViewReport.class);
        idle();
        // These are the two date(0) fill-ups: MPG (30+20)/2 = 25, fuel 40+30 = 70, gallon (4+3)/2
        // = 3.5, CPM (0.14+0.1)/2 = 0.12, and a total of 70 + 50 service = 120.
        assertEquals("Average MPG: 25", text(report, R.id.One_MonthMPG));
        assertEquals("Fuel Cost: $70", text(report, R.id.One_MonthFuel));
        assertEquals("Service Cost: $50", text(report, R.id.One_MonthService));
        assertEquals("Gallon Average: $3.5", text(report, R.id.One_MonthGal));
        assertEquals("Average CPM: $0.12", text(report, R.id.One_MonthCPM));
        assertEquals("Total Cost: $120", text(report, R.id.One_MonthTotal));
        // The six-month figures add the date(5) entries: MPG (30+20+10)/3 = 20, and a total of 170
        // fuel + 250 service = 420.
        assertEquals("Average MPG: 20", text(report, R.id.Six_MonthMPG));
        assertEquals("Total Cost: $420", text(report, R.id.Six_MonthTotal));

        ViewFlipper pages = (ViewFlipper) report.findViewById(R.id.details);
        // The Next button flips between the two pages and changes its label on the second one.
        click(report, R.id.Report_Next);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("Previous Screen", text(report, R.id.Report_Next));
        click(report, R.id.Report_Next);
        assertEquals(0, pages.getDisplayedChild());
        click(report, R.id.Report_Home);
        assertEquals(true, report.isFinishing());
    }

    @Test
    public void graphsShowLastFiveEntriesOldestFirst() {
        db.addCar("Civic", "1000", "");
        // Entry i is dated date(5 - i), so i = 0 is the oldest and i = 5 the newest. The paid
        // amounts run from 10 to 60, the MPG from 20 to 25 and the services from 100 to 105.
        for (int i = 0; i < 6; i++) {
            db.addFuel("1", "10", date(5 - i), Integer.toString(10 * (i + 1)), "200",
                    Integer.toString(20 + i), "2", "0.1", "");
            db.addService("1", "Oil", date(5 - i), Integer.toString(100 + i), "1000");
        }
        ViewFuel fuelLog = Robolectric.buildActivity(ViewFuel.class).setup().get();
        shadowOf(fuelLog).clickMenuItem(R.id.view_graph_fuel);
        ViewGraph graph = next(fuelLog, ViewGraph.class);
        assertEquals("Civic", text(graph, R.id.car_graph));
        // Six fill-ups exist, so the oldest (paid 10) is dropped and the rest are plotted oldest
        // first.
        assertArrayEquals(new double[] { 20, 30, 40, 50, 60 }, plotted(graph), 0);

        ((Spinner) graph.findViewById(R.id.graph_type)).setSelection(1);
        assertArrayEquals(new double[] { 21, 22, 23, 24, 25 }, plotted(graph), 0);

        ViewServices serviceLog = Robolectric.buildActivity(ViewServices.class).setup().get();
        shadowOf(serviceLog).clickMenuItem(R.id.view_graph_servcie);
        graph = next(serviceLog, ViewGraph.class);
        // Opened from the service log, the graph starts at spinner position 3 and plots the
        // service costs.
        assertEquals(3, ((Spinner) graph.findViewById(R.id.graph_type)).getSelectedItemPosition());
        assertArrayEquals(new double[] { 101, 102, 103, 104, 105 }, plotted(graph), 0);
    }
}
