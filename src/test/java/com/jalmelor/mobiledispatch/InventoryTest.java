/*
 * Drives the signed-in app through its main menu to check car stock, car stock search, call
 * transfer, the upload queue and catalog search, comparing what the screens and Statics hold with
 * rows read over JDBC from the ERP server's database. Every test starts from the state ErpTestBase
 * resets. Menu entries are found by their label, and startNext then fails the test if the expected
 * screen was not started. The helpers click list rows by team member name or call ID, read a row's
 * text, read the local UploadReady flag and call the server's getDispatchList directly over SOAP.
 * A final test sets and reads one property on several record types, as a SOAP writer would.
 */
package com.jalmelor.mobiledispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.datamodel.ContactDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchListDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.datamodel.InventoryDB;
import com.jalmelor.mobiledispatch.datamodel.InventoryKitDB;
import com.jalmelor.mobiledispatch.datamodel.InventoryLocatorDB;
import com.jalmelor.mobiledispatch.datamodel.TeamMemberDB;
import com.jalmelor.mobiledispatch.datamodel.TechnicianDailyLogDB;
import com.jalmelor.mobiledispatch.datamodel.UserDB;
import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;
import com.jalmelor.mobiledispatch.shared.Statics;

import erpservice.ErpServer;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InventoryTest extends ErpTestBase {

    @Test
    public void carStockListsTheTechniciansStock() throws Exception {
        InventoryUI stock = open(signIn(), "Car Stock", InventoryUI.class);
        List<String> expected = new ArrayList<>();
        // The server-side expectation for location 501 is sorted by description and built as
        // "description quantity", the same format the loop over Statics.CarStock uses.
        ResultSet rs = ErpServer.connection().createStatement().executeQuery("SELECT c.Description, i.QuantityOnHand"
                + " FROM Inventory i JOIN Catalog c ON c.ID = i.CatalogID WHERE i.LocationID = 501 ORDER BY c.Description");
        while (rs.next()) {
            expected.add(rs.getString(1) + " " + rs.getInt(2));
        }
        List<String> held = new ArrayList<>();
        for (InventoryDB item : Statics.CarStock) {
            held.add(item.getCatalogDescription() + " " + item.getQuantityOnHand());
        }
        // List equality checks order as well as content, so CarStock must hold the server's rows
        // in description order.
        assertEquals(expected, held);
        // A known seed row, so the test cannot pass with both lists empty.
        assertTrue(held.contains("Toner Cartridge Black 3"));

        ListView list = (ListView) stock.findViewById(R.id.InventoryListViewer);
        assertEquals(expected.size(), list.getAdapter().getCount());
        // The row's position is taken from the held list, which relies on the adapter showing
        // items in CarStock order.
        View row = list.getAdapter().getView(held.indexOf("Toner Cartridge Black 3"), null, list);
        assertEquals("TN-450", text(row, R.id.InventoryItemVendorProductID));
        assertEquals("Toner Cartridge Black", text(row, R.id.InventoryItemDescription));
        assertEquals("3", text(row, R.id.InventoryItemQuantity));
        assertEquals("Available", text(row, R.id.InventoryItemStatus));
    }

    @Test
    public void carStockWithoutAnAnswerSaysSo() {
        MenuUI menu = signIn();
        // A token the server never issued makes the car stock request fail, so the screen must
        // show the access message and leave CarStock empty.
        Statics.CurrentUser.setToken("not-issued");
        open(menu, "Car Stock", InventoryUI.class);
        assertEquals("This system is not accessible.  Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Statics.CarStock.size());
    }

    @Test
    public void carStockSearchFindsTheDescriptionInAnyCase() {
        MenuUI menu = signIn();
        // Car Stock is opened first, so the stock is loaded before the search screen runs; the
        // no-match toast shows that the search looks in car stock.
        open(menu, "Car Stock", InventoryUI.class);
        InventorySearchUI search = open(menu, "Car Stock Search", InventorySearchUI.class);
        EditText txtSearch = (EditText) search.findViewById(R.id.txtInventorySearch);
        // The search button has no id here, so it is taken as the second child of the text field's
        // parent, and a layout change there breaks this lookup.
        View bSearch = ((ViewGroup) txtSearch.getParent()).getChildAt(1);
        ListView list = (ListView) search.findViewById(R.id.InventorySearchListViewer);

        // Mixed-case "tONER" checks that matching ignores case; the two hits must come back in
        // this order.
        txtSearch.setText("tONER");
        bSearch.performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Toner Cartridge Black", text(list.getAdapter().getView(0, null, list), R.id.InventoryItemDescription));
        assertEquals("Waste Toner Box", text(list.getAdapter().getView(1, null, list), R.id.InventoryItemDescription));

        txtSearch.setText("stapler");
        bSearch.performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No car stock item matches the search.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferMovesACallToAnotherTeamMember() throws Exception {
        MenuUI menu = signIn();
        TeamMemberListUI from = open(menu, "Transfer Call", TeamMemberListUI.class);
        assertEquals("Transfer From:", ((TextView) from.findViewById(R.id.team_member_purpose)).getText().toString());
        // The From list is matched by EmployeeName, and picking it starts a TransferDispatchUI
        // with that member's calls.
        pick(from, R.id.team_member_listview, "Blair Chen");

        TransferDispatchUI calls = startNext(TransferDispatchUI.class);
        pick(calls, R.id.dispatch_list_listview, "1003");

        TeamMemberListUI to = startNext(TeamMemberListUI.class);
        // The To heading is trimmed before comparing, so surrounding whitespace in it does not
        // fail the test.
        assertEquals("Transfer To:", ((TextView) to.findViewById(R.id.team_member_purpose)).getText().toString().trim());
        pick(to, R.id.team_member_listview, "Casey Ortiz");
        // After the target is picked, the app starts TransferDispatchUI and then MenuUI; each
        // startNext throws if its start is missing, so the order of the flow is checked.
        startNext(TransferDispatchUI.class);
        startNext(MenuUI.class);

        // The server's row for call 1003 must now carry employee 103.
        ResultSet rs = ErpServer.connection().createStatement().executeQuery("SELECT EmployeeID FROM Dispatch WHERE ID = 1003");
        rs.next();
        assertEquals(103, rs.getInt(1));
        // The pending transfer list is emptied once the transfer completes.
        assertEquals(0, Statics.DispatchTransfers.size());
        SoapObject received = dispatchList(103);
        assertEquals(1, received.getPropertyCount());
        // SoapObject's toString lists properties as name=value;, so the text check finds call 1003
        // in the only returned entry.
        assertTrue(received.getProperty(0).toString().contains("ID=1003;"));
        assertEquals(0, dispatchList(102).getPropertyCount());
    }

    @Test
    public void queueUploadsTheCallsReadyForUpload() throws Exception {
        // A local call with one visit is saved, which must mark it ready for upload.
        MenuUI menu = signIn();
        DispatchDB call = new DispatchDB();
        call.DispatchID = 1001;
        DispatchLogDB visit = new DispatchLogDB();
        visit.setDispatchID(1001);
        visit.setEmployeeID(101);
        visit.setDate(new Date());
        visit.setArrival(new Date());
        visit.setStatusID(12);
        visit.setComment("Feed roller ordered");
        call.DispatchLogs.add(visit);
        call.saveToLocalDatabase();
        assertEquals(1, uploadReady(1001));

        // QueueTimer is run once on its own thread and joined; settle then lets the AsyncTasks it
        // started finish before the flag and the server row are checked.
        Thread timer = new Thread(menu.new QueueTimer());
        timer.start();
        timer.join();
        settle();

        assertEquals(0, uploadReady(1001));
        ResultSet rs = ErpServer.connection().createStatement().executeQuery(
                "SELECT StatusID, Comment FROM DispatchLog WHERE DispatchID = 1001");
        assertTrue(rs.next());
        assertEquals(12, rs.getInt(1));
        assertEquals("Feed roller ordered", rs.getString(2));
    }

    @Test
    public void searchCatalogFindsByDescriptionAndByNumberWithPrices() throws Exception {
        // searchCatalog is called only after the Master Catalog screen has opened and settled.
        open(signIn(), "Master Catalog", MasterCatalogUI.class);

        List<CatalogDB> found = CatalogDB.searchCatalog("cartridge");
        assertEquals(1, found.size());
        assertEquals(3001, found.get(0).getID());
        ResultSet rs = ErpServer.connection().createStatement().executeQuery("SELECT MSRP, CurrentCost FROM Catalog WHERE ID = 3001");
        rs.next();
        // A delta of 0 requires the app to hold exactly the number the server stores.
        assertEquals(rs.getInt(1), found.get(0).getMSRP(), 0);
        assertEquals(rs.getInt(2), found.get(0).getCurrentCost(), 0);

        found = CatalogDB.searchCatalog("VPN-SHARED");
        assertEquals(2, found.size());
        // The two matches may come in any order, so the ID sum (3003 + 3004 = 7007) checks both.
        assertEquals(3003 + 3004, found.get(0).getID() + found.get(1).getID());
    }

    @Test
    public void recordsServeTheirCurrentValuesToTheSoapWriter() {
        // Some records convert on the way in: "1001" set on DispatchListDB reads back as the
        // number 1001, and "7.5" on TechnicianDailyLogDB reads back as "7.50".
        assertEquals("Acme Printing", served(new ContactDB(), 0, "Acme Printing"));
        assertEquals(1001, served(new DispatchListDB(), 0, "1001"));
        assertEquals(250, served(new DispatchLogMeterReadDB(), 10, "250"));
        assertEquals(3, served(new InventoryDB(), 17, "3"));
        assertEquals(3001, served(new InventoryKitDB(), 3, "3001"));
        assertEquals("Main Warehouse", served(new InventoryLocatorDB(), 1, "Main Warehouse"));
        assertEquals("Blair Chen", served(new TeamMemberDB(), 1, "Blair Chen"));
        assertEquals("7.50", served(new TechnicianDailyLogDB(), 8, "7.5"));
        assertEquals("Alex Turner", served(new UserDB(), 7, "Alex Turner"));
    }

    /**
     * Each grid item equal to the label is clicked; if none matches, nothing starts and startNext
     * throws.
     */
    private <T extends Activity> T open(MenuUI menu, String label, Class<T> cls) {
        GridView grid = (GridView) menu.findViewById(R.id.gvMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, 0);
            }
        }
        return startNext(cls);
    }

    /** Clicks the row of a team member (by name) or of a call (by ID). */
    private void pick(Activity activity, int listID, String key) {
        ListView list = (ListView) activity.findViewById(listID);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is not a TeamMemberDB is cast to DispatchListDB, so the list must hold
            // one of these two types.
            String name = (item instanceof TeamMemberDB) ? ((TeamMemberDB) item).EmployeeName
                    : String.valueOf(((DispatchListDB) item).getDispatchID());
            if (name.equals(key)) {
                // Only the first match is clicked, with the adapter's own item id.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    /** Sets one property and answers what a SOAP writer then reads at that index. */
    private static Object served(KvmSerializable record, int index, Object value) {
        record.setProperty(index, value);
        return record.getProperty(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int uploadReady(int dispatchID) {
        // The app's local SQLite database is read; moveToFirst is not checked, so the call's row
        // must exist.
        Cursor c = new DispatchDBHelper(DispatcherApp.getContext()).getReadableDatabase().rawQuery(
                "SELECT UploadReady FROM Dispatch WHERE _id = ?", new String[]{String.valueOf(dispatchID)});
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    private static SoapObject dispatchList(int employeeID) throws Exception {
        SoapObject request = new SoapObject("http://erp.example/", "getDispatchList");
        request.addProperty("_nEmployeeID", employeeID);
        // The signed-in user's token is sent, so signIn must have run first.
        request.addProperty("_sToken", Statics.CurrentUser.getToken());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, the envelope is written in the form an .asmx service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("http://erp.example/WebService/ERPWebService.asmx").call("http://erp.example/getDispatchList", envelope);
        // The response is cast to SoapObject; each of its properties is one listed call.
        return (SoapObject) envelope.getResponse();
    }
}
