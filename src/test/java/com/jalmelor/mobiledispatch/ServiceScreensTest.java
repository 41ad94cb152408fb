/*
 * Exercises the service call list, master catalog sync, inventory locator, lunch break and end of
 * day screens, and the fixed dates of DateFunction. Menu entries are opened by grid position, and
 * results are checked both on screen and in the server's tables over JDBC. beforeTheAnswers closes
 * a screen before its loaded data is posted, and unreachable opens a screen while the
 * ksoap2.endpoint property points where nothing answers; together they cover early closing and
 * saving after a failed load. Buttons without ids are found by their text through a depth-first
 * search of the window's views.
 */
package com.jalmelor.mobiledispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.DispatchListDB;
import com.jalmelor.mobiledispatch.db.CatalogDBHelper;
import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DateFunction;

import erpservice.ErpServer;

import org.junit.Test;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;

/** Service calls, master catalog, inventory locator, lunch break and end of day log. */
public class ServiceScreensTest extends ErpTestBase {

    @Test
    public void serviceCallsListTheOpenCallsAndDropLocalCopiesNoLongerAssigned() throws Exception {
        localCatalog();
        // a visit kept on the device for call 1003, which belongs to another technician
        SQLiteDatabase local = new DispatchDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues call = new ContentValues();
        // The local row carries only its _id, which is enough for localDispatchIDList to report
        // it.
        call.put("_id", 1003);
        local.insert("Dispatch", null, call);
        local.close();

        // Menu entry 0 opens the service call list; call 1003 is not among the two rows shown.
        DispatchListUI list = open(signIn(), 0, DispatchListUI.class);
        ListView calls = list.findViewById(R.id.dispatch_list_listview);
        assertEquals(2, calls.getAdapter().getCount());
        View first = calls.getAdapter().getView(0, null, calls);
        View second = calls.getAdapter().getView(1, null, calls);
        assertEquals("ID: 1001", text(first, R.id.ListDispatchId));
        assertEquals("N", text(first, R.id.ListCurrentCallStatus));
        assertEquals("ID: 1002", text(second, R.id.ListDispatchId));
        assertEquals("I", text(second, R.id.ListCurrentCallStatus));
        // The second call's status is I, and its ID text is drawn in blue.
        assertEquals(Color.BLUE, ((TextView) second.findViewById(R.id.ListDispatchId)).getCurrentTextColor());
        // Loading the list drops the local copy of a call the server no longer lists for this
        // technician.
        assertFalse(DispatchListDB.localDispatchIDList().contains(1003));

        calls.performItemClick(second, 1, 1002);
        // The tapped row's call ID travels to DispatchUI as the DispatchID extra.
        assertEquals(1002, startedIntents(DispatchUI.class).getIntExtra("DispatchID", 0));

        // a reload that finds no calls leaves no rows to tap
        try (Connection db = ErpServer.connection()) {
            // Closing every call on the server makes the next reload come back empty.
            db.createStatement().executeUpdate("UPDATE Dispatch SET Closed = TRUE");
        }
        // The inner AsyncTask is run again by hand; settle waits for it through the base class's
        // counted executor.
        list.new DispatchListWebService().execute();
        settle();
        assertEquals(0, calls.getAdapter().getCount());
        // an empty answer that comes as plain text
        list.new DispatchListWebService().onPostExecute(new SoapPrimitive("anyType{}"));
        assertEquals("There are no outstanding Dispatch Calls.  Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noOpenCallsGivesItsMessage() {
        localCatalog();
        // tech3 has no open calls, so the list shows only the message.
        open(signIn("tech3", "service3"), 0, DispatchListUI.class);
        assertEquals("There are no outstanding Dispatch Calls.  Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncReplacesTheLocalCatalogWithTheRequestedCategories() throws Exception {
        MenuUI menu = signIn();
        MasterCatalogUI catalog = open(menu, 1, MasterCatalogUI.class);
        GridView rows = catalog.findViewById(R.id.master_catalog_viewer);
        // Before sync, the local catalog has 6 rows and lacks PC-500.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("45.99", catalogRow(rows, "TN-450"));
        assertNull(catalogRow(rows, "PC-500"));

        try (Connection db = ErpServer.connection()) {
            // Raising 3001's MSRP and moving 3007 into category 626 should make a sync show 7
            // rows, the price 4999 shown as 49.99, and PC-500 appearing.
            db.createStatement().executeUpdate("UPDATE Catalog SET MSRP = 4999 WHERE ID = 3001");
            db.createStatement().executeUpdate("UPDATE Catalog SET ProductCategoryID = 626 WHERE ID = 3007");
        }
        catalog.findViewById(R.id.bCatalogSync).performClick();
        settle();
        rows = catalog.findViewById(R.id.master_catalog_viewer);
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("49.99", catalogRow(rows, "TN-450"));
        assertEquals("39.99", catalogRow(rows, "PC-500"));
        // The Sync button must be enabled again once the sync ends.
        assertTrue(catalog.findViewById(R.id.bCatalogSync).isEnabled());
    }

    @Test
    public void inventoryLocatorShowsEveryLocationAndDialsOnlyThoseWithAPhone() {
        InventoryLocatorUI locator = open(signIn(), 4, InventoryLocatorUI.class);
        search(locator, "no such part");
        assertEquals("The part could not be located.", ShadowToast.getTextOfLatestToast());

        search(locator, "toner cartridge");
        TableLayout table = locator.findViewById(R.id.inventory_locator_table);
        // Children 1 and 2 are the location rows used below.
        assertEquals(3, table.getChildCount());
        View blairsCar = table.getChildAt(1);
        assertEquals("Car 502 - Blair Chen", ((TextView) ((ViewGroup) blairsCar).getChildAt(1)).getText().toString());
        blairsCar.performClick();
        // A location without a phone only shows a toast; one with a phone starts an ACTION_DIAL
        // with a tel: URI.
        assertEquals("No phone number is available.", ShadowToast.getTextOfLatestToast());
        table.getChildAt(2).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
    }

    @Test
    public void lunchBreakStampsBeginAndEndAndUploadsTheDailyLog() throws Exception {
        MenuUI menu = signIn();
        LunchBreakUI lunch = open(menu, 5, LunchBreakUI.class);
        TextView begin = lunch.findViewById(R.id.tvLunchBegin);
        TextView end = lunch.findViewById(R.id.tvLunchEnd);
        assertEquals("", begin.getText().toString());
        lunch.findViewById(R.id.btnLunchBegin).performClick();
        // Tapping End stamps a time, and a long press on it clears it again.
        lunch.findViewById(R.id.btnLunchEnd).performClick();
        assertNotEquals("", end.getText().toString());
        lunch.findViewById(R.id.btnLunchEnd).performLongClick();
        assertEquals("", end.getText().toString());
        String stamped = begin.getText().toString();
        // Saving with only Begin set uploads a null LunchEnd and finishes the screen.
        click(lunch, "Save");
        settle();
        assertEquals("Lunch Break has begun", ShadowToast.getTextOfLatestToast());
        assertTrue(lunch.isFinishing());
        try (Connection db = ErpServer.connection();
             ResultSet log = db.createStatement().executeQuery("SELECT LunchBegin, LunchEnd FROM TechnicianDailyLog WHERE EmployeeID = 101")) {
            assertTrue(log.next());
            assertNotNull(log.getTimestamp(1));
            assertNull(log.getTimestamp(2));
        }
        lunch = open(menu, 5, LunchBreakUI.class);
        // Reopening the screen shows the Begin time read back from the server.
        assertEquals(stamped, ((TextView) lunch.findViewById(R.id.tvLunchBegin)).getText().toString());

        // closed before the daily log arrives
        beforeTheAnswers(() -> Robolectric.buildActivity(LunchBreakUI.class).setup().get(), early -> click(early, "Close"));
        // saved after the daily log could not be loaded: nothing is saved and the screen stays
        lunch = unreachable(LunchBreakUI.class);
        click(lunch, "Save");
        assertFalse(lunch.isFinishing());
    }

    @Test
    public void endOfDayLogIsEditedAndUploadedButNotWithATextThatIsNoNumber() throws Exception {
        MenuUI menu = signIn();
        TechnicianDailyLogUI log = open(menu, 6, TechnicianDailyLogUI.class);
        // A day with no stored hours shows 0.00.
        assertEquals("0.00", ((EditText) log.findViewById(R.id.txtNormal)).getText().toString());
        ((EditText) log.findViewById(R.id.txtNormal)).setText("7.5");
        ((EditText) log.findViewById(R.id.txtCompanyVehicleBusiness)).setText("42");
        click(log, "Save");
        settle();
        assertEquals("Daily Log successfully uploaded", ShadowToast.getTextOfLatestToast());
        // BigDecimal keeps the column's scale, so 7.5 is read back as "7.50" and 42 as "42.00".
        assertEquals("7.50 42.00", storedHoursAndMiles());

        log = open(menu, 6, TechnicianDailyLogUI.class);
        assertEquals("7.50", ((EditText) log.findViewById(R.id.txtNormal)).getText().toString());
        ((EditText) log.findViewById(R.id.txtNormal)).setText("eight");
        click(log, "Save");
        settle();
        assertFalse(log.isFinishing());
        assertEquals("7.50 42.00", storedHoursAndMiles());

        beforeTheAnswers(() -> Robolectric.buildActivity(TechnicianDailyLogUI.class).setup().get(), early -> click(early, "Close"));
        log = unreachable(TechnicianDailyLogUI.class);
        click(log, "Save");
        assertFalse(log.isFinishing());
    }

    /** Opens the screen while the service cannot be reached. */
    private static <T extends Activity> T unreachable(Class<T> screen) {
        String endpoint = System.getProperty("ksoap2.endpoint");
        // Loopback port 1 stands for an endpoint nothing answers, so the screen's load must fail
        // with the access message.
        System.setProperty("ksoap2.endpoint", "http://127.0.0.1:1/");
        try {
            T activity = Robolectric.buildActivity(screen).setup().get();
            settle();
            assertEquals("This system is not accessible.  Please try again.", ShadowToast.getTextOfLatestToast());
            return activity;
        } finally {
            // The endpoint is restored even when the assertion fails, so later screens reach the
            // shared server again.
            System.setProperty("ksoap2.endpoint", endpoint);
        }
    }

    @Test
    public void dateFunctionGivesItsFixedDatesAndNoDateForTextThatIsNone() {
        DateFunction dates = new DateFunction();
        assertEquals("12-31-2999", DateFunction.getDate_MM_DD_YYYY(dates.getEndOfTime()));
        assertEquals("06-01-2079", DateFunction.getDate_MM_DD_YYYY(dates.getSmallEndOfTime()));
        assertEquals("01-01-1900", DateFunction.getDate_MM_DD_YYYY(dates.getBeginOfTime()));
        // A year-first text gives no SQL date.
        assertNull(DateFunction.getSQLDate("2025-01-15"));
    }

    private <T extends Activity> T open(MenuUI menu, int entry, Class<T> screen) {
        GridView entries = menu.findViewById(R.id.gvMenu);
        // The entry is chosen by position, so reordering the menu changes which screen opens.
        entries.performItemClick(null, entry, 0);
        return startNext(screen);
    }

    /** The local catalog the app keeps, as a former Sync left it. */
    private static void localCatalog() {
        // Opening and closing a writable database makes the helper create its tables before
        // sign-in.
        new CatalogDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The price shown on the catalog row of that vendor product ID, or null when none shows it. */
    private static String catalogRow(GridView rows, String vendorProductID) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row view is built fresh, with no view to reuse, so the texts match the
            // adapter's current data.
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.master_catalog_column_vpid).equals(vendorProductID)) {
                return text(row, R.id.master_catalog_column_msrp);
            }
        }
        return null;
    }

    private static void search(InventoryLocatorUI locator, String description) {
        ((EditText) locator.findViewById(R.id.txtILVendorProductId)).setText(description);
        locator.findViewById(R.id.bInventoryLocatorSearch).performClick();
        settle();
    }

    /** Clicks the button showing that text, as the screen's android:onClick buttons have no id. */
    private static void click(Activity screen, String label) {
        // The first Button found depth-first with that exact, case-sensitive text is clicked; a
        // missing button fails with the label as the message.
        View button = find(screen.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String storedHoursAndMiles() throws Exception {
        try (Connection db = ErpServer.connection();
             ResultSet log = db.createStatement().executeQuery("SELECT Normal, CompanyVehicleBusiness FROM TechnicianDailyLog WHERE EmployeeID = 101")) {
            assertTrue(log.next());
            return log.getBigDecimal(1) + " " + log.getBigDecimal(2);
        }
    }
}
