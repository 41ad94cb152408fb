/*
 * Robolectric tests that drive the dispatch screens against the ERP service's database and compare
 * what the screens and the local SQLite tables hold. Each test calls start() first, because it
 * signs in and sets the menu that openCall and partHistory click through. Service rows are changed
 * with SQL between steps, so a test can tell whether a screen read the service or the local copy.
 * The items and texts helpers flatten view trees into strings, and describe and table do the same
 * for a call in memory and on disk. That lets a save and load round trip be checked with a single
 * string comparison.
 */
package com.jalmelor.mobiledispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogPartDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogSolutionDB;
import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;

import erpservice.ErpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DispatchTest extends ErpTestBase {

    /**
     * Menu screen from signIn; it stays null until start() runs, and every helper that clicks the
     * menu grid needs it.
     */
    private MenuUI menu;

    /** Signs in and syncs the master catalog from the menu, as the first start asks for. */
    private void start() {
        // Grid position 1 starts the master catalog screen, which startNext is told to expect.
        menu = signIn();
        ((GridView) menu.findViewById(R.id.gvMenu)).performItemClick(null, 1, 1);
        startNext(MasterCatalogUI.class);
    }

    /**
     * Grid position 0 opens the dispatch list, and the row at position is then clicked; in these
     * tests row 0 is call 1001 and row 1 is call 1002.
     */
    private DispatchUI openCall(int position) {
        ((GridView) menu.findViewById(R.id.gvMenu)).performItemClick(null, 0, 0);
        DispatchListUI list = startNext(DispatchListUI.class);
        ((ListView) list.findViewById(R.id.dispatch_list_listview)).performItemClick(null, position, 0);
        return startNext(DispatchUI.class);
    }

    private static DispatchFragment fragment(DispatchUI ui) {
        // The call's details are shown by the fragment placed in dispatchfragmentcontainer, not by
        // the activity itself.
        return (DispatchFragment) ui.getSupportFragmentManager().findFragmentById(R.id.dispatchfragmentcontainer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DispatchHistoryUI partHistory(DispatchUI ui) throws Exception {
        // Reads the fragment's private popup field by reflection and fires its part-history item
        // without showing the menu; renaming that field breaks this helper.
        Field popup = DispatchFragment.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(fragment(ui))).getMenu().performIdentifierAction(R.id.miDispatchPartHistory, 0);
        return startNext(DispatchHistoryUI.class);
    }

    /** The texts a RecyclerView shows, one line per item. */
    private static String items(View root, int id) {
        // Measures and lays out the list at 1000 by 4000 pixels, because a RecyclerView only
        // creates child views during layout; without it getChildCount would be 0. Only items that
        // fit in that height are read.
        RecyclerView view = root.findViewById(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            text.append(texts(view.getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    /**
     * Depth-first concatenation of every TextView's text under view, with no separator; a view
     * that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void callShowsFromServiceThenFromItsLocalCopy() throws Exception {
        start();
        // The screen finds its call through the DispatchID extra, here 1001.
        Intent call1001 = new Intent().putExtra("DispatchID", 1001);
        // closed before the call arrives; turned, it shows the call again
        beforeTheAnswers(() -> Robolectric.buildActivity(DispatchUI.class, call1001).setup().get(), DispatchUI::onBackPressed);
        List<DispatchUI> turned = new ArrayList<>();
        beforeTheAnswers(() -> Robolectric.buildActivity(DispatchUI.class, call1001).setup(), turning -> turned.add(turning.recreate().get()));
        assertEquals("1001", text(fragment(turned.get(0)).getView(), R.id.ddDispatchID));

        // Changes account 1's address before the call is opened, so the navigation check below
        // proves the address comes from the service.
        ErpServer.connection().createStatement().executeUpdate("UPDATE Account SET Address = '120 Harbor Way #4' WHERE ID = 1");
        DispatchUI ui = openCall(0);
        View call = fragment(ui).getView();
        assertEquals("1001", text(call, R.id.ddDispatchID));
        assertEquals("EQ-7001", text(call, R.id.ddEquipmentId));
        assertEquals("Dana Price", text(call, R.id.ddContactName));
        assertEquals("555-0101", text(call, R.id.ddContactPhone));
        assertEquals("Paper jams in tray 2", text(call, R.id.ddSymptom));
        assertEquals("Multifunction Copier MX-5050", text(call, R.id.ddEquipmentDescription));
        // Opening the call does not fill in FirstContact.
        assertNull(fragment(ui).getDispatchData().FirstContact);
        call.findViewById(R.id.ddEquipmentDescription).performClick();
        Intent navigation = shadowOf(ui.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation", navigation.getData().getScheme());
        // Spaces in the address become '+', the '#' stays, and the zip code follows a comma: "120
        // Harbor Way #4" with zip 62701 gives q=120+Harbor+Way+#4,62701.
        assertEquals("q=120+Harbor+Way+#4,62701", navigation.getData().getSchemeSpecificPart());

        // saved as the visit screen saves it; the service's copy changes afterwards
        fragment(ui).getDispatchData().saveToLocalDatabase();
        // After the local save, the service's contact name changes; the reopened call still shows
        // Dana Price, so the local copy wins.
        ErpServer.connection().createStatement().executeUpdate("UPDATE Dispatch SET ContactName = 'Changed' WHERE ID = 1001");
        ui.closeDispatch(null);
        DispatchUI again = openCall(0);
        assertEquals("Dana Price", text(fragment(again).getView(), R.id.ddContactName));

        // Part history receives the equipment ID 7001 that belongs to call 1001.
        assertEquals(7001, partHistory(again).getContractEquipmentID());

        // call 1002's account lacks its zip code: the message, from the service and from the local copy
        ErpServer.connection().createStatement().executeUpdate("UPDATE Account SET ZipCode = NULL WHERE ID = 2");
        // Each pass saves and closes the call, so the second pass opens the copy written by the
        // first.
        for (int open = 0; open < 2; open++) {
            DispatchUI noZip = openCall(1);
            fragment(noZip).getView().findViewById(R.id.ddEquipmentDescription).performClick();
            assertEquals("Address for the equipment was incomplete.", ShadowToast.getTextOfLatestToast());
            // No navigation intent is started when the zip code is missing; only the toast
            // appears.
            assertNull(shadowOf(noZip.getApplication()).getNextStartedActivity());
            fragment(noZip).getDispatchData().saveToLocalDatabase();
            noZip.closeDispatch(null);
        }
    }

    @Test
    public void historyShowsEarlierVisitsAndNeedsEquipment() throws Exception {
        start();
        DispatchHistoryUI history = partHistory(openCall(0));
        View root = history.getWindow().getDecorView();
        // newest first; call 1001 has no visits yet, so only 902 and 901 are on the strip
        assertEquals("11/20/24\n05/10/24\n", items(root, R.id.HistoryDispatchRecyclerView));

        RecyclerView strip = root.findViewById(R.id.HistoryDispatchRecyclerView);
        // Child 1 is the older entry, 05/10/24, which is call 901.
        strip.getChildAt(1).performClick();
        // Lets the work posted by the click run before the detail texts are read.
        settle();
        assertEquals("901", text(root, R.id.tvHistoryDispatchID));
        assertEquals("Alex Turner", text(root, R.id.tvHistoryClosedBy));
        assertEquals("Replaced toner and cleaned the rollers", text(root, R.id.tvHistoryLogComment));
        assertEquals("Completed", text(root, R.id.tvHistoryLogStatus));
        assertEquals("(1) Toner Cartridge Black\n", items(root, R.id.rvLogParts));
        assertEquals("Replaced Part\nCleaned\n", items(root, R.id.rvLogSolutions));
        assertEquals("05/10/24 - 10,000 (Black & White)\n05/10/24 - 3,000 (Color)\n", items(root, R.id.rvLogMeterReads));

        // Child 0 selects call 902; its second visit, at index 1 of the log list, holds the drum
        // comment and two parts.
        strip.getChildAt(0).performClick();
        settle();
        ((RecyclerView) root.findViewById(R.id.HistoryLogRecyclerView)).getChildAt(1).performClick();
        settle();
        assertEquals("Installed the new drum", text(root, R.id.tvHistoryLogComment));
        assertEquals("(1) Drum Unit\n(1) Waste Toner Box\n", items(root, R.id.rvLogParts));

        // Switches to the view of all visits, listed newest call first, where a part on order
        // carries the [On Order] tag and each entry ends with its date.
        root.findViewById(R.id.bHistoryViewStyle).performClick();
        settle();
        assertEquals("(1)  [On Order]DR-420 - Drum Unit (11-20-2024)\n(1) DR-420 - Drum Unit (11-22-2024)\n"
                + "(1) WT-300 - Waste Toner Box (11-22-2024)\n(1) TN-450 - Toner Cartridge Black (05-10-2024)\n",
                items(root, R.id.rvAllParts));
        assertEquals("Adjusted - (11/20/24)\nReplaced Part - (11/22/24)\nReplaced Part - (05/10/24)\nCleaned - (05/10/24)\n",
                items(root, R.id.rvAllSolutions));
        assertEquals("11/22/24 - 12,000 (Black & White)\n11/22/24 - 3,900 (Color)\n05/10/24 - 10,000 (Black & White)\n"
                + "05/10/24 - 3,000 (Color)\n", items(root, R.id.rvAllMeterReads));

        // turned, the screen shows the strip again; back closes it while a visit shows
        DispatchHistoryUI turned = Robolectric.buildActivity(DispatchHistoryUI.class, history.getIntent()).setup().recreate().get();
        settle();
        assertEquals("11/20/24\n05/10/24\n", items(turned.getWindow().getDecorView(), R.id.HistoryDispatchRecyclerView));
        // Selects a visit on the first instance, so that pressing back finishes the screen instead
        // of returning to the strip.
        strip.getChildAt(0).performClick();
        settle();
        history.onBackPressed();
        assertTrue(history.isFinishing());

        // Call 1002 has no contract equipment, so history shows a toast and keeps ID 0.
        DispatchHistoryUI none = partHistory(openCall(1));
        assertEquals("No Contract Equipment was supplied. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, none.getContractEquipmentID());
    }

    /**
     * Writes every field of a call, then each visit's properties, status, parts, solutions and
     * meter reads, one line each, so two calls can be compared as strings.
     */
    private static String describe(DispatchDB call) {
        StringBuilder text = new StringBuilder(call.DispatchID + "|" + call.Date + "|" + call.FirstContact + "|"
                + call.ContractEquipmentID + "|" + call.EquipmentId + "|" + call.CatalogDescription + "|" + call.ContactName + "|"
                + call.ContactPhone + "|" + call.Symptom + "|" + call.CallType + "|" + call.Comment + "|" + call.ServicesCovered + "|"
                + call.Address + "|" + call.ZipCode + "|" + call.getCloseEmployeeName() + "\n");
        for (DispatchLogDB visit : call.DispatchLogs) {
            // getProperty reads values that are set by refreshProperties, so that call has to come
            // first.
            visit.refreshProperties();
            for (int i = 0; i < visit.getPropertyCount(); i++) {
                text.append(visit.getProperty(i)).append('|');
            }
            text.append(visit.getStatusDescription()).append('\n');
            for (DispatchLogPartDB p : visit.getDispatchLogParts()) {
                text.append(p.getDispatchLogID() + "|" + p.getCatalogID() + "|" + p.getVendorProductID() + "|" + p.getCatalogDescription()
                        + "|" + p.getConditionID() + "|" + p.getConditionDescription() + "|" + p.getQuantity() + "|" + p.isWarranty()
                        + "|" + p.isOnOrder() + "|" + p.getUpdater() + "|" + p.getUpdated() + "\n");
            }
            for (DispatchLogSolutionDB s : visit.getDispatchLogSolutions()) {
                text.append(s.getFastTrackID() + "|" + s.getDispatchLogID() + "|" + s.getSolutionID() + "|" + s.getSolutionDescription() + "\n");
            }
            for (DispatchLogMeterReadDB m : visit.getDispatchLogMeterReads()) {
                for (int i = 0; i < m.getPropertyCount(); i++) {
                    text.append(m.getPropertyValue(i)).append('|');
                }
                text.append(m.getMeterDate() + "|" + m.getContractEquipmentUsageID() + "\n");
            }
        }
        return text.toString();
    }

    /** The rows of a table; the children's own _id is left out, since each save writes them afresh. */
    private static String table(String name) {
        // Rows come in _id order; a NULL column is appended as the text "null".
        SQLiteDatabase db = new DispatchDBHelper(DispatcherApp.getContext()).getReadableDatabase();
        Cursor c = db.query(name, null, null, null, null, null, "_id");
        StringBuilder text = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Column index 2 is kept only for Dispatch and DispatchLog and is dropped for the
                // three child tables.
                if (i != 2 || name.equals("Dispatch") || name.equals("DispatchLog")) {
                    text.append(c.getString(i)).append('|');
                }
            }
            text.append('\n');
        }
        c.close();
        db.close();
        return text.toString();
    }

    private static String uploadReady(int dispatchID) {
        SQLiteDatabase db = new DispatchDBHelper(DispatcherApp.getContext()).getReadableDatabase();
        // The Dispatch row's _id is the call's DispatchID; moveToFirst assumes that the row
        // exists.
        Cursor c = db.rawQuery("SELECT UploadReady FROM Dispatch WHERE _id = ?", new String[]{String.valueOf(dispatchID)});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    private static String tables() {
        // All five tables in a fixed order, so one string can stand for the whole saved state.
        return table("Dispatch") + table("DispatchLog") + table("DispatchLogPart") + table("DispatchLogSolution") + table("DispatchLogMeterRead");
    }

    @Test
    public void callWithTwoVisitsSurvivesSaveAndLoad() {
        start();
        // closed call 902 (two visits) is not on the list, so its screen is started directly
        DispatchUI ui = Robolectric.buildActivity(DispatchUI.class, new Intent().putExtra("DispatchID", 902)).setup().get();
        settle();
        DispatchDB original = fragment(ui).getDispatchData();
        // Call 902 arrives from the service with two visits.
        assertEquals(2, original.DispatchLogs.size());
        original.saveToLocalDatabase();
        String saved = tables();

        DispatchDB copy = new DispatchDB();
        copy.DispatchID = 902;
        // A fresh object that is given only the ID is filled from the local tables alone.
        copy.loadFromLocalDatabase(false);
        assertEquals(true, copy.loaded);
        assertEquals(describe(original), describe(copy));

        // saving the copy again updates the same rows
        copy.saveToLocalDatabase();
        // Saving the loaded copy leaves the tables unchanged, so saving updates the existing rows
        // instead of adding new ones.
        assertEquals(saved, tables());
        // "a\nb\n".split("\n") drops the trailing empty string, giving 2, so no visit row was
        // duplicated.
        assertEquals(2, table("DispatchLog").split("\n").length);
    }

    @Test
    public void failedUploadLeavesUploadReadySet() {
        start();
        // Call 9999 exists only locally; the service does not know it, so its upload fails.
        DispatchDB unknown = new DispatchDB();
        unknown.DispatchID = 9999;
        unknown.saveToLocalDatabase();
        unknown.uploadToService();
        settle();
        assertEquals("**** Upload NOT successful ****", ShadowToast.getTextOfLatestToast());
        // The row still reads "1", so it will be sent again on a later upload.
        assertEquals("1", uploadReady(9999));

        DispatchDB call = fragment(openCall(0)).getDispatchData();
        call.saveToLocalDatabase();
        call.uploadToService();
        settle();
        // a call the service knows is stored there, and the local row is no longer waiting
        assertEquals("0", uploadReady(1001));
    }
}
