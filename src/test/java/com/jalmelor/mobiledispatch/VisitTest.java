/*
 * Drives service calls through the app's screens and then checks the results both in the app's
 * local data and in the ERP server's database. The main test signs in, loads the catalog, opens a
 * call from the dispatch list and adds a visit through the call's popup menu. It fills in the
 * form, feeds a barcode straight to BarcodeReader's detector, picks one part out of two with the
 * same vendor number, saves, and compares DispatchDB with rows read over JDBC. Rows are seeded
 * with sql before signing in, so the app's downloads already include them. The popup helpers find
 * the popup's ListView and click entries by title.
 */
package com.jalmelor.mobiledispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.shared.BarcodeReader;
import com.jalmelor.mobiledispatch.shared.Statics;

import erpservice.ErpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VisitTest extends ErpTestBase {

    @Test
    public void visitIsRecordedSavedAndUploaded() throws Exception {
        // two catalog items under one vendor product number, and an earlier visit whose meter
        // read the new visit copies
        sql("UPDATE Catalog SET VendorProductID = 'VPN-SHARED' WHERE ID IN (3003, 3004)");
        pastVisit(5005, 1001, "2025-01-15 09:30:00", "Checked tray 2");
        // This meter read belongs to visit 5005 on equipment 7001, meter type 41; its new reading,
        // 15230, must stay on that visit after the new visit is saved.
        sql("INSERT INTO DispatchLogMeterRead VALUES (5305, 5005, 7001, 41, 15000, 15230, TIMESTAMP '2025-01-15 09:30:00', 'ATURNER', NULL)");
        // The catalog has to be loaded before part lookups by vendor product number can find items
        // 3003 and 3004.
        MenuUI menu = signInWithCatalog();
        DispatchUI call = openCall(menu, 1001);

        choose(call, "Add Visit");
        // Tapping arrival and then departure stamps both times, which are checked later as
        // non-null.
        call.findViewById(R.id.btnLogArrival).performClick();
        call.findViewById(R.id.btnLogDeparture).performClick();
        select(call, R.id.spLogStatus, "Waiting for Parts");
        type(call, R.id.etLogComment, "Replaced the pickup roller");
        type(call, R.id.etLogMileageBegin, "100");
        // Mileage runs from 100 to 112; MileageEnd is read back from the local copy, and both
        // values are checked on the server.
        type(call, R.id.etLogMileageEnd, "112");

        // the camera's part: a detection handed to the detector BarcodeReader built
        call.findViewById(R.id.btnLogScan).performClick();
        BarcodeReader reader = startNext(BarcodeReader.class);
        Barcode barcode = new Barcode();
        barcode.displayValue = "TN-450";
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.put(0, barcode);
        // The detector is read from BarcodeReader's private field barcodeDetector, so renaming
        // that field breaks this test.
        Field detector = BarcodeReader.class.getDeclaredField("barcodeDetector");
        detector.setAccessible(true);
        ((Detector<Barcode>) detector.get(reader)).deliver(new Detector.Detections<>(barcodes));
        settle();
        // After a read, BarcodeReader closes, and the scanned item becomes the visit's first part
        // row, stored on the server as catalog 3001.
        assertTrue(reader.isFinishing());

        // a number found twice: the one chosen in CatalogItemSelectUI joins the visit
        type(call, R.id.etLogVendorProductID, "VPN-SHARED");
        call.findViewById(R.id.btnLogAddPart).performClick();
        CatalogItemSelectUI chooser = startNext(CatalogItemSelectUI.class);
        ListView items = chooser.findViewById(R.id.dispatch_list_listview);
        // Items 3003 and 3004 share VPN-SHARED, so both are listed for the user to choose from.
        assertEquals(2, items.getCount());
        // The row is found by CatalogDB ID rather than by position, so the list order does not
        // matter.
        for (int i = 0; i < items.getCount(); i++) {
            if (((CatalogDB) items.getItemAtPosition(i)).getID() == 3004) {
                items.performItemClick(null, i, 0);
            }
        }
        assertTrue(chooser.isFinishing());

        type(call, R.id.etLogVendorProductID, "NO-SUCH");
        call.findViewById(R.id.btnLogAddPart).performClick();
        assertEquals("Vendor product number NO-SUCH was not found in the catalog.", ShadowToast.getTextOfLatestToast());
        // An unknown number shows a toast instead of opening the chooser, and the part list stays
        // at two rows.
        assertNull(startedIntents(CatalogItemSelectUI.class));
        LinearLayout parts = call.findViewById(R.id.llLogParts);
        assertEquals(2, parts.getChildCount());
        // The second row is item 3004, shown with quantity 1, its vendor product number and its
        // description.
        assertEquals("(1) VPN-SHARED Fuser Assembly 220V", ((TextView) parts.getChildAt(1)).getText().toString());

        select(call, R.id.spLogSolution, "Replaced Part");
        call.findViewById(R.id.btnLogAddSolution).performClick();
        ((EditText) ((LinearLayout) call.findViewById(R.id.llLogMeterReads)).getChildAt(1)).setText("16000");
        call.findViewById(R.id.btnLogSave).performClick();
        settle();
        // Saving closes the visit form: the static fragment reference is cleared and the save
        // button is no longer in the call's view tree.
        assertNull(Statics.current_dispatch_log_fragment);
        assertNull(call.findViewById(R.id.btnLogSave));

        // A DispatchDB with only its ID set is filled from the app's local data; the past visit
        // sits at index 0 and the new visit at index 1.
        DispatchDB local = new DispatchDB();
        local.DispatchID = 1001;
        local.loadFromLocalDatabase(false);
        DispatchLogDB visit = local.DispatchLogs.get(1);
        assertEquals("Replaced the pickup roller", visit.getComment());
        assertEquals(12, visit.getStatusID());
        assertEquals(112, visit.getMileageEnd());
        assertTrue(visit.getArrival() != null && visit.getDeparture() != null);
        assertEquals(2, visit.getDispatchLogParts().size());
        assertEquals(21, visit.getDispatchLogSolutions().get(0).getSolutionID());
        assertEquals(16000, visit.getDispatchLogMeterReads().get(0).getNewMeterReading());
        assertEquals(15230, local.DispatchLogs.get(0).getDispatchLogMeterReads().get(0).getNewMeterReading());

        // The server assigns the new visit's ID when the visit is uploaded, so the row is found by
        // the values the form sent.
        int visitID = Integer.parseInt(query("SELECT ID FROM DispatchLog WHERE DispatchID = 1001"
                + " AND Comment = 'Replaced the pickup roller' AND StatusID = 12 AND MileageBegin = 100"
                + " AND MileageEnd = 112 AND Arrival IS NOT NULL AND Departure IS NOT NULL").get(0));
        // query returns strings, so the lists compare by their toString form; ORDER BY keeps the
        // two part IDs in a fixed order.
        assertEquals("[3001, 3004]", query("SELECT CatalogID FROM DispatchLogPart WHERE DispatchLogID = " + visitID
                + " AND Quantity = 1 AND ConditionID = 31 ORDER BY CatalogID").toString());
        assertEquals("[21]", query("SELECT SolutionID FROM DispatchLogSolution WHERE DispatchLogID = " + visitID).toString());
        assertEquals("[16000]", query("SELECT NewMeterReading FROM DispatchLogMeterRead WHERE DispatchLogID = " + visitID).toString());
        assertEquals("[15230]", query("SELECT NewMeterReading FROM DispatchLogMeterRead WHERE DispatchLogID = 5005").toString());
        // The server's Meter row for equipment 7001 and meter type 41 now holds the new visit's
        // reading.
        assertEquals("[16000]", query("SELECT Reading FROM Meter WHERE ContractEquipmentID = 7001 AND MeterTypeID = 41").toString());

        // After the call is reopened, its popup lists the new visit and the past visit, each
        // titled with its date. %tD prints month/day/two-digit year, the same form as the past
        // visit's entry.
        call.closeDispatch(null);
        List<String> titles = menuTitles(popupMenu(openCall(menu, 1001)));
        assertTrue(titles.contains(String.format(Locale.ENGLISH, "Visit - %tD", new Date())));
        assertTrue(titles.contains("Visit - 01/15/25"));
    }

    @Test
    public void eachPastVisitEntryOpensItsOwnVisit() throws Exception {
        pastVisit(5005, 1002, "2025-01-10 09:00:00", "First look");
        pastVisit(5006, 1002, "2025-01-12 09:00:00", "Second look");
        DispatchUI call = openCall(signInWithCatalog(), 1002);

        // Each dated entry loads its own visit. Back closes that visit's form before the next
        // entry is chosen.
        choose(call, "Visit - 01/10/25");
        assertEquals("First look", ((EditText) call.findViewById(R.id.etLogComment)).getText().toString());
        call.onBackPressed();
        settle();
        choose(call, "Visit - 01/12/25");
        assertEquals("Second look", ((EditText) call.findViewById(R.id.etLogComment)).getText().toString());
        call.onBackPressed();
        settle();
        // This entry opens the call's visit that is still open, whose comment comes from the seed
        // data rather than from this test.
        choose(call, "Resume Open Visit");
        assertEquals("Measured the mounting points", ((EditText) call.findViewById(R.id.etLogComment)).getText().toString());
        // back closes the visit, then the call
        call.onBackPressed();
        settle();
        call.onBackPressed();
        assertTrue(call.isFinishing());
    }

    @Test
    public void buttonCountsDownToFirstContactUntilTheContactIsCalled() throws Exception {
        // With the call's date moved ten minutes into the past, the label should read Menu 50:00
        // or a little less, so 49 or 50 minutes are accepted to allow for the seconds that setup
        // takes.
        sql("UPDATE Dispatch SET Date = DATEADD(MINUTE, -10, LOCALTIMESTAMP) WHERE ID = 1001");
        DispatchUI call = openCall(signInWithCatalog(), 1001);
        Button button = call.findViewById(R.id.popup_menu_id);
        assertTrue(button.getText().toString(), button.getText().toString().matches("Menu (49|50):\\d\\d"));

        choose(call, "Call Contact");
        // Call Contact dials the contact's number through a started tel: intent.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:555-0101", dial.getDataString());
        String stopped = button.getText().toString();
        // Real time passes and the main looper runs its due callbacks, so a countdown that was
        // still running would have changed the label.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, button.getText().toString());
        // a later call keeps the first contact's time
        DispatchDB dispatch = ((DispatchFragment) call.getSupportFragmentManager().findFragmentById(R.id.dispatchfragmentcontainer)).getDispatchData();
        Date first = dispatch.FirstContact;
        choose(call, "Call Contact");
        assertEquals(first, dispatch.FirstContact);
    }

    private MenuUI signInWithCatalog() {
        MenuUI menu = signIn();
        // the first start's catalog load, which signIn leaves aside
        Robolectric.buildActivity(MasterCatalogUI.class).setup();
        settle();
        return menu;
    }

    /**
     * The first grid entry opens the dispatch list. The call is clicked at the position its ID has
     * in Statics.lstDispatchListUI, which must be in the same order as the ListView rows. When the
     * ID is absent, nothing is clicked.
     */
    private DispatchUI openCall(MenuUI menu, int dispatchID) {
        ((GridView) menu.findViewById(R.id.gvMenu)).performItemClick(null, 0, 0);
        DispatchListUI list = startNext(DispatchListUI.class);
        ListView calls = list.findViewById(R.id.dispatch_list_listview);
        for (int i = 0; i < Statics.lstDispatchListUI.size(); i++) {
            if (Statics.lstDispatchListUI.get(i).getDispatchID() == dispatchID) {
                calls.performItemClick(null, i, 0);
            }
        }
        return startNext(DispatchUI.class);
    }

    /** Opens the call's popup menu and returns its list of entries. */
    private static ListView popupMenu(DispatchUI call) {
        call.findViewById(R.id.popup_menu_id).performClick();
        settle();
        // The popup's entries sit in a ListView somewhere inside its content view, so findList
        // searches for it.
        return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null when there is
     * none. The loop condition stops at views that are not ViewGroups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> menuTitles(ListView entries) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            // Each popup entry is a MenuItem, so titles come from getTitle.
            titles.add(((MenuItem) entries.getItemAtPosition(i)).getTitle().toString());
        }
        return titles;
    }

    private static void choose(DispatchUI call, String title) {
        ListView entries = popupMenu(call);
        // The title doubles as the failure message, so a missing entry names itself.
        int position = menuTitles(entries).indexOf(title);
        assertTrue(title, position >= 0);
        entries.performItemClick(null, position, 0);
        settle();
    }

    /**
     * Selects the item equal to text, so the spinner's items must be Strings to match. With no
     * match the selection is unchanged, and with duplicates the last match wins.
     */
    private static void select(Activity activity, int id, String text) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Inserts a visit on dispatchID with employee 101 and all four timestamp values set to date;
     * the entry title in the call's popup comes from that date.
     */
    private static void pastVisit(int id, int dispatchID, String date, String comment) throws Exception {
        sql("INSERT INTO DispatchLog VALUES (?, ?, TIMESTAMP '" + date + "', 101, TIMESTAMP '" + date + "',"
                + " TIMESTAMP '" + date + "', TIMESTAMP '" + date + "', 12, ?, NULL, 0, 0, 'ATURNER', NULL)", id, dispatchID, comment);
    }

    /**
     * Each statement opens its own connection, which autocommits by JDBC default, so the change is
     * visible to the app's next download. Values bind to the ? placeholders in order.
     */
    private static void sql(String statement, Object... values) throws Exception {
        try (Connection connection = ErpServer.connection();
             PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Returns the first column of each row as text in result order, so selects that return more
     * than one row need ORDER BY for stable comparisons.
     */
    private static List<String> query(String select) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection connection = ErpServer.connection();
             ResultSet rs = connection.createStatement().executeQuery(select)) {
            while (rs.next()) {
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
