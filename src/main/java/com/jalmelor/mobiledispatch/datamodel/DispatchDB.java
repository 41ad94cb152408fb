/*
 * Carries a service call between the service, the local SQLite tables and the screens. Service
 * text is parsed by plain string searches in loadClass, and local rows by column position in
 * loadFromLocalDatabase; both rebuild DispatchLogs as a new list. saveToLocalDatabase writes every
 * row and sets UploadReady. uploadToService serialises the call to XML and posts it through
 * postDispatch, whose success clears UploadReady again, so a call that was saved but not confirmed
 * stays marked. Two keys link the rows: a visit's AndroidKeyID is its local _id, used by its child
 * rows in the tables, while its FastTrackID is the service's key, used by the child objects and in
 * the XML.
 */
package com.jalmelor.mobiledispatch.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.db.CatalogDBHelper;
import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlSerializer;

/**
 * A service call with its visits (DispatchLogs), each holding its parts, solutions and meter
 * reads. It is filled from one getDispatch or getServiceHistory record by loadClass, or from the
 * five tables of the local dispatch database, and written back to both.
 * Index i means the same column in lstColumns, DispatchDBHelper.DISPATCH_COL_TYPE, getProperty
 * and setProperty; the service sends the first 29 of them, DeleteRow and UploadReady are local.
 */
public class DispatchDB {
    //region Variables
    public int DispatchID;
    /**
     * Set only by loadFromLocalDatabase: true when the Dispatch row was found.
     */
    public boolean loaded = false;
    public Date Date;
    public Date FirstContact;
    public int ContractEquipmentID;
    public String EquipmentId;
    public String CatalogDescription;
    public String ContactName;
    public String ContactPhone;
    public String Symptom;
    public String CallType;
    public String Comment;
    public String ServicesCovered;
    public String Address;
    public String ZipCode;
    /**
     * Both loaders assign a fresh list, so after a reload a visit object taken from the old list
     * is no longer part of this call.
     */
    public List<DispatchLogDB> DispatchLogs = new ArrayList<DispatchLogDB>();

    private String Updater;
    private Date Updated;
    private int CallTypeID;
    private int ContractID;
    private String ContactEmail;
    private String Closed;
    private String AccountName;
    private String SerialNumber;
    private String City;
    private String State;
    private int CurrentStatusID;
    private int CloseEmployeeID;
    private String CloseEmployeeName;
    private int DispatchAddressID;
    private String DispatchAddressDescription;
    /**
     * DeleteRow and UploadReady exist only locally; loadClass leaves them as they are.
     */
    private boolean DeleteRow;
    private boolean UploadReady;

    // Index 2 is "ID" in the service record and "_id" in the Dispatch table.
    private static final List<String> lstColumns = Arrays.asList("Updater", "Updated", "ID",
            "CallTypeID", "ContractID", "ContractEquipmentID", "Comment", "Date", "ContactName",
            "ContactPhone", "ContactEmail", "FirstContact", "Closed", "AccountName",
            "CatalogDescription", "SerialNumber", "EquipmentId", "Symptom", "CallType",
            "ServicesCovered", "Address", "City", "State", "ZipCode", "CurrentStatusID",
            "CloseEmployeeID", "CloseEmployeeName", "DispatchAddressID",
            "DispatchAddressDescription", "DeleteRow", "UploadReady");
    /**
     * loadClass reads indexes 0 to 28, the service's columns. Indexes 29 and 30 keep their current
     * values.
     */
    private static final int SERVICE_COLUMN_COUNT = 29;

    // Position n is the index DispatchLogDB.setProperty takes for that name.
    private static final List<String> lstLogColumns = Arrays.asList("Updater", "Updated", "ID",
            "DispatchID", "Date", "EmployeeID", "TravelBegin", "Arrival", "Departure", "StatusID",
            "Comment", "CSOFile", "MileageBegin", "MileageEnd");
    // Position n is the index DispatchLogPartDB.setProperty takes for that name.
    private static final List<String> lstPartColumns = Arrays.asList("Updater", "Updated", "ID",
            "DispatchLogID", "CatalogID", "ConditionID", "Quantity", "Warranty", "VendorProductID",
            "CatalogDescription", "ConditionDescription", "OnOrder");
    // Position n is the index DispatchLogSolutionDB.setProperty takes for that name.
    private static final List<String> lstSolutionColumns = Arrays.asList("Updater", "Updated",
            "ID", "DispatchLogID", "SolutionID", "SolutionDescription");
    // Names of the visit, part, solution and meter read values that are parsed as int. An empty
    // one ("anyType{}") is read as 0, since Integer.parseInt throws on it.
    private static final List<String> lstIntegerColumns = Arrays.asList("ID", "DispatchID",
            "EmployeeID", "StatusID", "MileageBegin", "MileageEnd", "DispatchLogID", "CatalogID",
            "ConditionID", "Quantity", "SolutionID", "FastTrackKeyID", "ContractEquipmentID",
            "MeterTypeID", "LastMeterReading", "ContractEquipmentUsageID", "NewMeterReading");
    //endregion

    public String getCloseEmployeeName() {
        return CloseEmployeeName;
    }

    //****************************************************************************************
    // loadClass( String sData ): one getDispatch / getServiceHistory record, visits included
    //****************************************************************************************
    public void loadClass(String sData) {
        // The visits repeat names such as Updater, Date and Comment, so the call's own values are
        // read only from the text before "DispatchLogs=".
        int nLogs = sData.indexOf("DispatchLogs=");
        // For example, in "anyType{ID=12; Comment=a; DispatchLogs=anyType{...}}" the call's
        // Comment is read from "anyType{ID=12; Comment=a; " only.
        String sDispatch = (nLogs >= 0) ? sData.substring(0, nLogs) : sData;

        for (int nIdx = 0; nIdx < SERVICE_COLUMN_COUNT; nIdx++) {
            // A name missing from the text yields "", which setProperty turns into that column's
            // empty value.
            setProperty(nIdx, getFieldValue(sDispatch, lstColumns.get(nIdx)));
        }

        // Cleared even when the text has no visits, so a reload never keeps earlier visits.
        DispatchLogs = new ArrayList<DispatchLogDB>();
        if (nLogs >= 0) {
            loadDispatchLogs(sData.substring(nLogs));
        }
    }

    /**
     * Each visit starts at a "DispatchLog_VM" marker, and element 0 of the split is the text
     * before the first one. Within a visit, its parts, solutions and meter reads are cut apart at
     * their list names and split on their record names the same way.
     */
    private void loadDispatchLogs(String sData) {
        // split takes a regular expression. This marker has no special characters, and the part,
        // solution and meter read markers do not contain it, so only visits are cut here.
        String sLogs[] = sData.split("DispatchLog_VM");
        for (int nLog = 1; nLog < sLogs.length; nLog++) {
            String sLog = sLogs[nLog];
            DispatchLogDB dispatchLog = new DispatchLogDB();

            // An empty start is found at 0, so the header runs from the start of the visit to its
            // parts list.
            String sHeader = getSection(sLog, "", "DispatchLogParts=");
            for (int nIdx = 0; nIdx < lstLogColumns.size(); nIdx++) {
                // Empty values become "0" for the int names in lstIntegerColumns and "" for the
                // rest.
                dispatchLog.setProperty(nIdx, getRecordValue(sHeader, lstLogColumns.get(nIdx)));
            }

            // A missing list gives "", whose split is one empty element, so the loop adds no
            // parts.
            String sParts[] = getSection(sLog, "DispatchLogParts=", "DispatchLogSolutions=").split("DispatchLogPart_VM");
            for (int nPart = 1; nPart < sParts.length; nPart++) {
                DispatchLogPartDB dispatchLogPart = new DispatchLogPartDB();
                for (int nIdx = 0; nIdx < lstPartColumns.size(); nIdx++) {
                    dispatchLogPart.setProperty(nIdx, getRecordValue(sParts[nPart], lstPartColumns.get(nIdx)));
                }
                dispatchLog.getDispatchLogParts().add(dispatchLogPart);
            }

            String sSolutions[] = getSection(sLog, "DispatchLogSolutions=", "DispatchLogMeterReads=").split("DispatchLogSolution_VM");
            for (int nSolution = 1; nSolution < sSolutions.length; nSolution++) {
                DispatchLogSolutionDB dispatchLogSolution = new DispatchLogSolutionDB();
                for (int nIdx = 0; nIdx < lstSolutionColumns.size(); nIdx++) {
                    dispatchLogSolution.setProperty(nIdx, getRecordValue(sSolutions[nSolution], lstSolutionColumns.get(nIdx)));
                }
                dispatchLog.getDispatchLogSolutions().add(dispatchLogSolution);
            }

            // With null as the end, the meter reads run to the end of the visit's text.
            String sMeterReads[] = getSection(sLog, "DispatchLogMeterReads=", null).split("DispatchLogMeterRead_VM");
            for (int nMeterRead = 1; nMeterRead < sMeterReads.length; nMeterRead++) {
                // DispatchLogMeterReadDB.loadClass parses its int columns as they stand, so empty
                // ones are given as 0 first.
                String sMeterRead = sMeterReads[nMeterRead];
                for (String sName : lstIntegerColumns) {
                    // For example, "LastMeterReading=anyType{};" becomes "LastMeterReading=0;".
                    // Only values written exactly this way, semicolon included, are replaced.
                    sMeterRead = sMeterRead.replace(sName + "=anyType{};", sName + "=0;");
                }
                DispatchLogMeterReadDB dispatchLogMeterRead = new DispatchLogMeterReadDB();
                dispatchLogMeterRead.loadClass(sMeterRead);
                dispatchLog.getDispatchLogMeterReads().add(dispatchLogMeterRead);
            }

            DispatchLogs.add(dispatchLog);
        }
    }

    /**
     * Text from sStart (or the beginning when it is "") up to sEnd (or the end when sEnd is null
     * or missing); "" when sStart is missing.
     */
    private static String getSection(String sData, String sStart, String sEnd) {
        int nStart = sData.indexOf(sStart);
        if (nStart < 0) {
            return "";
        }
        // The end is searched from the start position, so an earlier occurrence of sEnd is
        // ignored.
        int nEnd = (sEnd == null) ? -1 : sData.indexOf(sEnd, nStart);
        return (nEnd < 0) ? sData.substring(nStart) : sData.substring(nStart, nEnd);
    }

    /**
     * The value after "Name=" up to the next ";", or "" when the name is missing. The name must
     * follow "{" or a space, so "ID" does not match the end of "CallTypeID".
     */
    private static String getFieldValue(String sData, String sName) {
        // The "{" form matches the first field of a record, and the " " form matches any later
        // field, which follows "; ".
        int nStart = sData.indexOf("{" + sName + "=");
        if (nStart < 0) {
            nStart = sData.indexOf(" " + sName + "=");
        }
        if (nStart < 0) {
            return "";
        }
        // Skips the leading "{" or space, the name and "=". In "{ID=12;" the value begins at "12"
        // and ends before ";".
        nStart = nStart + sName.length() + 2;
        return sData.substring(nStart, sData.indexOf(";", nStart)).trim();
    }

    // An empty value comes back as "" or, for an int column, as "0".
    private static String getRecordValue(String sData, String sName) {
        String sValue = getFieldValue(sData, sName);
        // The service may also send the word "null", which is treated as empty like "anyType{}".
        if (sValue.isEmpty() || sValue.equals("anyType{}") || sValue.equals("null")) {
            sValue = lstIntegerColumns.contains(sName) ? "0" : "";
        }
        return sValue;
    }

    //region Properties
    private Object getProperty(int nIndex) {
        // Returns the field for a lstColumns index, with ints and booleans boxed; any other index
        // gives null.
        switch (nIndex) {
            case 0: return Updater;
            case 1: return Updated;
            case 2: return DispatchID;
            case 3: return CallTypeID;
            case 4: return ContractID;
            case 5: return ContractEquipmentID;
            case 6: return Comment;
            case 7: return Date;
            case 8: return ContactName;
            case 9: return ContactPhone;
            case 10: return ContactEmail;
            case 11: return FirstContact;
            case 12: return Closed;
            case 13: return AccountName;
            case 14: return CatalogDescription;
            case 15: return SerialNumber;
            case 16: return EquipmentId;
            case 17: return Symptom;
            case 18: return CallType;
            case 19: return ServicesCovered;
            case 20: return Address;
            case 21: return City;
            case 22: return State;
            case 23: return ZipCode;
            case 24: return CurrentStatusID;
            case 25: return CloseEmployeeID;
            case 26: return CloseEmployeeName;
            case 27: return DispatchAddressID;
            case 28: return DispatchAddressDescription;
            case 29: return DeleteRow;
            case 30: return UploadReady;
        }
        return null;
    }

    /**
     * Takes the text of a service record or of a Dispatch table column. Null and "anyType{}" are
     * empty: "" for text, 0 for numbers, null for dates, false for booleans. An empty Address or
     * ZipCode stays null, which DispatchFragment checks before it starts navigation.
     */
    private void setProperty(int nIndex, Object value) {
        // Cursor text and parsed service text both arrive as String, so equals can catch
        // "anyType{}".
        String sValue = (value == null || value.equals("anyType{}")) ? "" : value.toString().trim();
        Object oValue;
        // The type named for the index decides the parse, so DISPATCH_COL_TYPE must say "Integer",
        // "Date" or "Boolean" exactly; any other name keeps the value as text.
        switch (DispatchDBHelper.DISPATCH_COL_TYPE[nIndex]) {
            case "Integer":
                // The text "null" also reads as 0. Any other text that is not a number makes
                // parseInt throw NumberFormatException.
                oValue = (sValue.isEmpty() || sValue.equals("null")) ? 0 : Integer.parseInt(sValue);
                break;
            case "Date":
                oValue = getDateValue(sValue);
                break;
            case "Boolean":
                // "1" comes from the table and "true" from the service; any other text is false.
                oValue = sValue.equals("1") || sValue.equals("true");
                break;
            default:
                // Indexes 20 and 23 are Address and ZipCode, the only text fields left null when
                // empty.
                oValue = (sValue.isEmpty() && (nIndex == 20 || nIndex == 23)) ? null : sValue;
                break;
        }

        // Each cast must match the type that DISPATCH_COL_TYPE gives the index: Integer for 2 to
        // 5, 24, 25 and 27; Date for 1, 7 and 11; Boolean for 29 and 30; text otherwise. A
        // mismatch throws ClassCastException.
        switch (nIndex) {
            case 0: Updater = (String) oValue; break;
            case 1: Updated = (Date) oValue; break;
            case 2: DispatchID = (Integer) oValue; break;
            case 3: CallTypeID = (Integer) oValue; break;
            case 4: ContractID = (Integer) oValue; break;
            case 5: ContractEquipmentID = (Integer) oValue; break;
            case 6: Comment = (String) oValue; break;
            case 7: Date = (Date) oValue; break;
            case 8: ContactName = (String) oValue; break;
            case 9: ContactPhone = (String) oValue; break;
            case 10: ContactEmail = (String) oValue; break;
            case 11: FirstContact = (Date) oValue; break;
            case 12: Closed = (String) oValue; break;
            case 13: AccountName = (String) oValue; break;
            case 14: CatalogDescription = (String) oValue; break;
            case 15: SerialNumber = (String) oValue; break;
            case 16: EquipmentId = (String) oValue; break;
            case 17: Symptom = (String) oValue; break;
            case 18: CallType = (String) oValue; break;
            case 19: ServicesCovered = (String) oValue; break;
            case 20: Address = (String) oValue; break;
            case 21: City = (String) oValue; break;
            case 22: State = (String) oValue; break;
            case 23: ZipCode = (String) oValue; break;
            case 24: CurrentStatusID = (Integer) oValue; break;
            case 25: CloseEmployeeID = (Integer) oValue; break;
            case 26: CloseEmployeeName = (String) oValue; break;
            case 27: DispatchAddressID = (Integer) oValue; break;
            case 28: DispatchAddressDescription = (String) oValue; break;
            case 29: DeleteRow = (Boolean) oValue; break;
            case 30: UploadReady = (Boolean) oValue; break;
        }
    }

    // The column as the Dispatch table stores it: dates as getDateText, booleans as "1" or "0".
    private String getPropertyValue(int nIndex) {
        // Ints become decimal text; null text stays null, which ContentValues stores as NULL.
        Object oValue = getProperty(nIndex);
        switch (DispatchDBHelper.DISPATCH_COL_TYPE[nIndex]) {
            case "Date":
                return getDateText((Date) oValue);
            case "Boolean":
                // The boolean fields are primitives, so this cast never meets null.
                return ((Boolean) oValue) ? "1" : "0";
            default:
                return (oValue == null) ? null : oValue.toString();
        }
    }
    //endregion

    //region Local database
    /**
     * Dates are stored to the second in the service's layout without the "T", which
     * DateFunction.getDateFromService reads back.
     */
    private static String getDateText(Date date) {
        // Uses the pattern yyyy-MM-dd HH:mm:ss with English digits; null stays null, so the column
        // is stored as NULL.
        return (date == null) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    private static Date getDateValue(String sValue) {
        // The service puts "T" between date and time. Replacing it lets table text and service
        // text share one reader.
        return (sValue == null || sValue.isEmpty()) ? null : DateFunction.getDateFromService(sValue.replace("T", " "));
    }

    private static boolean getBooleanValue(String sValue) {
        // Null, "0" and any other text read as false.
        return "1".equals(sValue) || "true".equals(sValue);
    }

    /**
     * Reads the Dispatch row whose _id is DispatchID with its visits, parts, solutions and meter
     * reads. loaded tells whether the row was there. With bUpload, a loaded call is then sent to
     * the service.
     */
    public void loadFromLocalDatabase(boolean bUpload) {
        DispatchDBHelper DP = new DispatchDBHelper(DispatcherApp.getContext());
        SQLiteDatabase db = DP.getReadableDatabase();
        // The call's own ID keys both its Dispatch row and its DispatchLog rows.
        String[] sDispatchID = {String.valueOf(DispatchID)};

        // All columns are selected, so the cursor columns follow DISPATCH_COL_TYPE.
        Cursor c = db.query("Dispatch", null, "_id = ?", sDispatchID, null, null, null);
        // moveToFirst is false when no row has this _id, which leaves the fields as they were.
        loaded = c.moveToFirst();
        if (loaded) {
            for (int nIdx = 0; nIdx < lstColumns.size(); nIdx++) {
                setProperty(nIdx, c.getString(nIdx));
            }

            // Visits are rebuilt only when the call was found; otherwise DispatchLogs is left
            // untouched.
            DispatchLogs = new ArrayList<DispatchLogDB>();
            // Ordered by _id, so visits come back in the order they were first stored.
            Cursor cLog = db.query("DispatchLog", null, "DispatchID = ?", sDispatchID, null, null, "_id");
            while (cLog.moveToNext()) {
                DispatchLogs.add(loadDispatchLog(db, cLog));
            }
            cLog.close();
        }
        c.close();
        DP.close();
        db.close();

        // The upload starts after the database is closed and sends the fields just loaded.
        if (loaded && bUpload) {
            uploadToService();
        }
    }

    /**
     * One DispatchLog row with its parts, solutions and meter reads. Their tables hold the local
     * _id of the visit in DispatchLogID; the objects get the visit's service key instead, as the
     * service sends it. Part and solution descriptions are not stored, so they are looked up in
     * the local catalog and the code values.
     */
    private DispatchLogDB loadDispatchLog(SQLiteDatabase db, Cursor c) {
        // Columns are read by position, so the DispatchLog table must keep this order: 0 Updater,
        // 1 Updated, 2 _id, 3 DispatchID, 4 Date, 5 EmployeeID, 6 TravelBegin, 7 Arrival, 8
        // Departure, 9 StatusID, 10 Comment, 11 CSOFile, 12 MileageBegin, 13 MileageEnd, 14 the
        // service key, 15 DeleteRow.
        DispatchLogDB dispatchLog = new DispatchLogDB();
        dispatchLog.setUpdater(c.getString(0));
        dispatchLog.setUpdated(getDateValue(c.getString(1)));
        dispatchLog.setAndroidKeyID(c.getInt(2));
        dispatchLog.setDispatchID(c.getInt(3));
        dispatchLog.setDate(getDateValue(c.getString(4)));
        dispatchLog.setEmployeeID(c.getInt(5));
        dispatchLog.setTravelBegin(getDateValue(c.getString(6)));
        dispatchLog.setArrival(getDateValue(c.getString(7)));
        dispatchLog.setDeparture(getDateValue(c.getString(8)));
        // A visit with a departure time counts as completed.
        dispatchLog.setCompleted(dispatchLog.getDeparture() != null);
        dispatchLog.setStatusID(c.getInt(9));
        dispatchLog.setComment(c.getString(10));
        dispatchLog.setCSOFile(c.getString(11));
        dispatchLog.setMileageBegin(c.getInt(12));
        dispatchLog.setMileageEnd(c.getInt(13));
        dispatchLog.setFastTrackID(c.getInt(14));
        dispatchLog.setDelete(getBooleanValue(c.getString(15)));
        // A visit the service has not given a key yet was added on this device.
        dispatchLog.setAdd(dispatchLog.getFastTrackID() == 0);

        // The child tables hold the visit's local _id, not its service key.
        String[] sLogID = {String.valueOf(dispatchLog.getAndroidKeyID())};

        // One catalog connection serves all the part lookups of this visit.
        CatalogDBHelper catalogHelper = new CatalogDBHelper(DispatcherApp.getContext());
        SQLiteDatabase catalogDatabase = catalogHelper.getReadableDatabase();
        Cursor cPart = db.query("DispatchLogPart", null, "DispatchLogID = ?", sLogID, null, null, "_id");
        while (cPart.moveToNext()) {
            DispatchLogPartDB dispatchLogPart = new DispatchLogPartDB();
            dispatchLogPart.setUpdater(cPart.getString(0));
            dispatchLogPart.setUpdated(getDateValue(cPart.getString(1)));
            dispatchLogPart.setAndroidKeyID(cPart.getInt(2));
            // The stored local key is replaced by the visit's service key, the form the service
            // uses.
            dispatchLogPart.setDispatchLogID(dispatchLog.getFastTrackID());
            dispatchLogPart.setCatalogID(cPart.getInt(4));
            dispatchLogPart.setConditionID(cPart.getInt(5));
            dispatchLogPart.setQuantity(cPart.getInt(6));
            dispatchLogPart.setWarranty(getBooleanValue(cPart.getString(7)));
            dispatchLogPart.setOnOrder(getBooleanValue(cPart.getString(8)));
            dispatchLogPart.setInventoryStatusID(cPart.getInt(9));
            dispatchLogPart.setQualifiedContractID(cPart.getInt(10));
            dispatchLogPart.setDelete(getBooleanValue(cPart.getString(12)));
            dispatchLogPart.setConditionDescription(CodeValueDB.getCodeValueDescription(dispatchLogPart.getConditionID()));
            // A part's CatalogID is the catalog row's _id (CatalogDB.getCatalogItem(int) looks up
            // NOMADCatalogID instead).
            Cursor cCatalog = catalogDatabase.query("Catalog", new String[]{"VendorProductID", "Description"},
                    "_id = ?", new String[]{String.valueOf(dispatchLogPart.getCatalogID())}, null, null, null);
            // A part whose catalog row is gone gets no vendor number or description.
            if (cCatalog.moveToFirst()) {
                dispatchLogPart.setVendorProductID(cCatalog.getString(0));
                dispatchLogPart.setCatalogDescription(cCatalog.getString(1));
            }
            cCatalog.close();
            dispatchLog.getDispatchLogParts().add(dispatchLogPart);
        }
        cPart.close();
        catalogHelper.close();

        Cursor cSolution = db.query("DispatchLogSolution", null, "DispatchLogID = ?", sLogID, null, null, "_id");
        while (cSolution.moveToNext()) {
            DispatchLogSolutionDB dispatchLogSolution = new DispatchLogSolutionDB();
            dispatchLogSolution.setUpdater(cSolution.getString(0));
            dispatchLogSolution.setUpdated(getDateValue(cSolution.getString(1)));
            dispatchLogSolution.setAndroidKeyID(cSolution.getInt(2));
            dispatchLogSolution.setDispatchLogID(dispatchLog.getFastTrackID());
            dispatchLogSolution.setSolutionID(cSolution.getInt(4));
            dispatchLogSolution.setFastTrackID(cSolution.getInt(5));
            dispatchLogSolution.setDelete(getBooleanValue(cSolution.getString(6)));
            dispatchLogSolution.setSolutionDescription(CodeValueDB.getCodeValueDescription(dispatchLogSolution.getSolutionID()));
            dispatchLog.getDispatchLogSolutions().add(dispatchLogSolution);
        }
        cSolution.close();

        Cursor cMeterRead = db.query("DispatchLogMeterRead", null, "DispatchLogID = ?", sLogID, null, null, "_id");
        while (cMeterRead.moveToNext()) {
            DispatchLogMeterReadDB dispatchLogMeterRead = new DispatchLogMeterReadDB();
            dispatchLogMeterRead.setUpdater(cMeterRead.getString(0));
            dispatchLogMeterRead.setUpdated(getDateValue(cMeterRead.getString(1)));
            dispatchLogMeterRead.setAndroidKeyID(cMeterRead.getInt(2));
            dispatchLogMeterRead.setDispatchLogID(dispatchLog.getFastTrackID());
            dispatchLogMeterRead.setContractEquipmentUsageID(cMeterRead.getInt(4));
            dispatchLogMeterRead.setContractEquipmentID(cMeterRead.getInt(5));
            dispatchLogMeterRead.setMeterTypeID(cMeterRead.getInt(6));
            dispatchLogMeterRead.setMeterTypeDescription(cMeterRead.getString(7));
            dispatchLogMeterRead.setLastMeterReading(cMeterRead.getInt(8));
            dispatchLogMeterRead.setNewMeterReading(cMeterRead.getInt(9));
            dispatchLogMeterRead.setMeterDate(getDateValue(cMeterRead.getString(10)));
            dispatchLog.getDispatchLogMeterReads().add(dispatchLogMeterRead);
        }
        cMeterRead.close();

        return dispatchLog;
    }

    /**
     * Writes the call, its visits, parts, solutions and meter reads to the five tables and marks
     * the call ready for upload. The call keeps DispatchID as its _id and a visit keeps its
     * AndroidKeyID, so saving again replaces their rows; a new visit (AndroidKeyID 0) is inserted
     * and takes the new _id. A visit's parts, solutions and meter reads are written afresh on
     * every save.
     */
    public void saveToLocalDatabase() {
        // Set before the row is written, so the stored call carries UploadReady "1" until
        // postDispatch confirms the upload.
        UploadReady = true;

        DispatchDBHelper DP = new DispatchDBHelper(DispatcherApp.getContext());
        SQLiteDatabase db = DP.getWritableDatabase();

        ContentValues values = new ContentValues();
        for (int nIdx = 0; nIdx < lstColumns.size(); nIdx++) {
            // With index 2 stored as _id, replace overwrites this call's earlier row instead of
            // adding a second one.
            values.put((nIdx == 2) ? "_id" : lstColumns.get(nIdx), getPropertyValue(nIdx));
        }
        db.replace("Dispatch", null, values);

        for (DispatchLogDB dispatchLog : DispatchLogs) {
            values = new ContentValues();
            values.put("Updater", dispatchLog.getUpdater());
            values.put("Updated", getDateText(dispatchLog.getUpdated()));
            // A new visit sends no _id, so SQLite assigns the next row id.
            if (dispatchLog.getAndroidKeyID() > 0) {
                values.put("_id", dispatchLog.getAndroidKeyID());
            }
            // Every visit row takes this call's DispatchID, whatever the visit object holds.
            values.put("DispatchID", DispatchID);
            values.put("Date", getDateText(dispatchLog.getDate()));
            values.put("EmployeeID", dispatchLog.getEmployeeID());
            values.put("TravelBegin", getDateText(dispatchLog.getTravelBegin()));
            values.put("Arrival", getDateText(dispatchLog.getArrival()));
            values.put("Departure", getDateText(dispatchLog.getDeparture()));
            values.put("StatusID", dispatchLog.getStatusID());
            values.put("Comment", dispatchLog.getComment());
            values.put("CSOFile", dispatchLog.getCSOFile());
            values.put("MileageBegin", dispatchLog.getMileageBegin());
            values.put("MileageEnd", dispatchLog.getMileageEnd());
            values.put("FastTrackKeyID", dispatchLog.getFastTrackID());
            values.put("DeleteRow", dispatchLog.isDelete() ? "1" : "0");
            // replace returns the row id. Keeping it as AndroidKeyID makes the next save replace
            // the same row, and the children below use it: a new visit given id 7 stores its parts
            // with DispatchLogID 7.
            dispatchLog.setAndroidKeyID((int) db.replace("DispatchLog", null, values));

            String[] sLogID = {String.valueOf(dispatchLog.getAndroidKeyID())};
            // Children are deleted and inserted again, so items removed from the lists also leave
            // the tables, and their local keys change on every save.
            db.delete("DispatchLogPart", "DispatchLogID = ?", sLogID);
            db.delete("DispatchLogSolution", "DispatchLogID = ?", sLogID);
            db.delete("DispatchLogMeterRead", "DispatchLogID = ?", sLogID);

            for (DispatchLogPartDB dispatchLogPart : dispatchLog.getDispatchLogParts()) {
                values = new ContentValues();
                values.put("Updater", dispatchLogPart.getUpdater());
                values.put("Updated", getDateText(dispatchLogPart.getUpdated()));
                // Children point to the visit's local _id just obtained, not to its service key.
                values.put("DispatchLogID", dispatchLog.getAndroidKeyID());
                values.put("CatalogID", dispatchLogPart.getCatalogID());
                values.put("ConditionID", dispatchLogPart.getConditionID());
                values.put("Quantity", dispatchLogPart.getQuantity());
                values.put("Warranty", dispatchLogPart.isWarranty() ? "1" : "0");
                values.put("OnOrder", dispatchLogPart.isOnOrder() ? "1" : "0");
                values.put("InventoryStatusID", dispatchLogPart.getInventoryStatusID());
                values.put("QualifiedContractID", dispatchLogPart.getQualifiedContractID());
                values.put("FastTrackKeyID", dispatchLogPart.getServerKeyID());
                values.put("DeleteRow", dispatchLogPart.isDelete() ? "1" : "0");
                // insert returns the new row id, which becomes the part's local key.
                dispatchLogPart.setAndroidKeyID((int) db.insert("DispatchLogPart", null, values));
            }

            for (DispatchLogSolutionDB dispatchLogSolution : dispatchLog.getDispatchLogSolutions()) {
                values = new ContentValues();
                values.put("Updater", dispatchLogSolution.getUpdater());
                values.put("Updated", getDateText(dispatchLogSolution.getUpdated()));
                values.put("DispatchLogID", dispatchLog.getAndroidKeyID());
                values.put("SolutionID", dispatchLogSolution.getSolutionID());
                values.put("FastTrackKeyID", dispatchLogSolution.getFastTrackID());
                values.put("DeleteRow", dispatchLogSolution.isDelete() ? "1" : "0");
                dispatchLogSolution.setAndroidKeyID((int) db.insert("DispatchLogSolution", null, values));
            }

            for (DispatchLogMeterReadDB dispatchLogMeterRead : dispatchLog.getDispatchLogMeterReads()) {
                values = new ContentValues();
                values.put("Updater", dispatchLogMeterRead.getUpdater());
                values.put("Updated", getDateText(dispatchLogMeterRead.getUpdated()));
                values.put("DispatchLogID", dispatchLog.getAndroidKeyID());
                values.put("ContractEquipmentUsageID", dispatchLogMeterRead.getContractEquipmentUsageID());
                values.put("ContractEquipmentID", dispatchLogMeterRead.getContractEquipmentID());
                values.put("MeterTypeID", dispatchLogMeterRead.getMeterTypeID());
                values.put("MeterTypeDescription", dispatchLogMeterRead.getMeterTypeDescription());
                values.put("LastMeterReading", dispatchLogMeterRead.getLastMeterReading());
                values.put("NewMeterReading", dispatchLogMeterRead.getNewMeterReading());
                values.put("MeterDate", getDateText(dispatchLogMeterRead.getMeterDate()));
                values.put("FastTrackKeyID", dispatchLogMeterRead.getServerKeyID());
                // The meter read's new row id is not kept on the object.
                db.insert("DispatchLogMeterRead", null, values);
            }
        }

        DP.close();
        db.close();
    }
    //endregion

    //region Upload
    private static String getXMLValue(Object value) {
        // Null becomes an empty attribute, since the serializer needs text.
        if (value == null) {
            return "";
        }
        // Dates use the same text as the tables; ints and booleans use toString, for example "12"
        // or "true".
        return (value instanceof Date) ? getDateText((Date) value) : value.toString();
    }

    /**
     * Sends all of the call's visits with their parts, solutions and meter reads to saveDispatch,
     * leaving out those marked for deletion. The service replaces the call's stored visits with
     * these.
     */
    public void uploadToService() {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            serializer.startTag("", "Dispatch");
            // The root carries the call's ID, and every visit written follows as a child element.
            serializer.attribute("", "ID", String.format(Locale.ENGLISH, "%d", DispatchID));
            for (DispatchLogDB dispatchLog : DispatchLogs) {
                // A visit marked for deletion is not written, and neither are its parts, solutions
                // or meter reads.
                if (dispatchLog.isDelete()) {
                    continue;
                }
                // getProperty serves the values as of the last refresh.
                dispatchLog.refreshProperties();
                serializer.startTag("", "DispatchLog");
                for (int nIdx = 0; nIdx < lstLogColumns.size(); nIdx++) {
                    // Attributes follow lstLogColumns, whose position n is the index getProperty
                    // takes.
                    serializer.attribute("", lstLogColumns.get(nIdx), getXMLValue(dispatchLog.getProperty(nIdx)));
                }
                // Properties 14 and 17, past the 14 names in lstLogColumns, are sent as Add and
                // Completed.
                serializer.attribute("", "Add", getXMLValue(dispatchLog.getProperty(14)));
                serializer.attribute("", "Completed", getXMLValue(dispatchLog.getProperty(17)));

                for (DispatchLogPartDB dispatchLogPart : dispatchLog.getDispatchLogParts()) {
                    if (dispatchLogPart.isDelete()) {
                        continue;
                    }
                    serializer.startTag("", "DispatchLogPart");
                    serializer.attribute("", "Updater", getXMLValue(dispatchLogPart.getUpdater()));
                    serializer.attribute("", "Updated", getXMLValue(dispatchLogPart.getUpdated()));
                    // ID is the part's service key, not its local row id.
                    serializer.attribute("", "ID", getXMLValue(dispatchLogPart.getServerKeyID()));
                    serializer.attribute("", "DispatchLogID", getXMLValue(dispatchLogPart.getDispatchLogID()));
                    serializer.attribute("", "CatalogID", getXMLValue(dispatchLogPart.getCatalogID()));
                    serializer.attribute("", "ConditionID", getXMLValue(dispatchLogPart.getConditionID()));
                    serializer.attribute("", "Quantity", getXMLValue(dispatchLogPart.getQuantity()));
                    serializer.attribute("", "Warranty", getXMLValue(dispatchLogPart.isWarranty()));
                    serializer.attribute("", "VendorProductID", getXMLValue(dispatchLogPart.getVendorProductID()));
                    serializer.attribute("", "CatalogDescription", getXMLValue(dispatchLogPart.getCatalogDescription()));
                    serializer.attribute("", "ConditionDescription", getXMLValue(dispatchLogPart.getConditionDescription()));
                    serializer.attribute("", "OnOrder", getXMLValue(dispatchLogPart.isOnOrder()));
                    serializer.endTag("", "DispatchLogPart");
                }

                for (DispatchLogSolutionDB dispatchLogSolution : dispatchLog.getDispatchLogSolutions()) {
                    if (dispatchLogSolution.isDelete()) {
                        continue;
                    }
                    serializer.startTag("", "DispatchLogSolution");
                    serializer.attribute("", "Updater", getXMLValue(dispatchLogSolution.getUpdater()));
                    serializer.attribute("", "Updated", getXMLValue(dispatchLogSolution.getUpdated()));
                    // ID is the solution's service key, not its local row id.
                    serializer.attribute("", "ID", getXMLValue(dispatchLogSolution.getFastTrackID()));
                    serializer.attribute("", "DispatchLogID", getXMLValue(dispatchLogSolution.getDispatchLogID()));
                    serializer.attribute("", "SolutionID", getXMLValue(dispatchLogSolution.getSolutionID()));
                    serializer.attribute("", "SolutionDescription", getXMLValue(dispatchLogSolution.getSolutionDescription()));
                    serializer.endTag("", "DispatchLogSolution");
                }

                // One PropertyInfo is reused; getPropertyInfo fills in the name for each index
                // before it is written.
                PropertyInfo info = new PropertyInfo();
                // Every meter read is sent, with one attribute for each property the object
                // reports.
                for (DispatchLogMeterReadDB dispatchLogMeterRead : dispatchLog.getDispatchLogMeterReads()) {
                    serializer.startTag("", "DispatchLogMeterRead");
                    for (int nIdx = 0; nIdx < dispatchLogMeterRead.getPropertyCount(); nIdx++) {
                        dispatchLogMeterRead.getPropertyInfo(nIdx, null, info);
                        serializer.attribute("", info.name, getXMLValue(dispatchLogMeterRead.getPropertyValue(nIdx)));
                    }
                    serializer.endTag("", "DispatchLogMeterRead");
                }

                serializer.endTag("", "DispatchLog");
            }
            serializer.endTag("", "Dispatch");
            serializer.endDocument();
            serializer.flush();
            // The post runs in the background, so this method returns before the service answers.
            new postDispatch(writer.toString()).execute();
        } catch (IOException e) {
            // Only failures while writing the XML land here; a failed post is reported by
            // postDispatch.
            Toast.makeText(DispatcherApp.getContext(), "**** Error Creating Dispatch XML File ****", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An answer above 0 clears UploadReady in the local row. Anything else leaves it set, so the
     * queue sends the call again, and says the upload failed.
     */
    protected class postDispatch extends AsyncTask<String, Object, Object> {

        private String URL = "https://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "saveDispatch";

        private String sXML;

        public postDispatch(String sXML) {
            this.sXML = sXML;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The service answers with a number. A value above 0, for example "1", counts as
            // success; 0 or no answer leaves UploadReady set.
            if (result != null && Integer.valueOf(result.toString()) > 0) {
                // Cleared in memory first so that getPropertyValue(30) yields "0" for the update.
                UploadReady = false;

                DispatchDBHelper DP = new DispatchDBHelper(DispatcherApp.getContext());
                SQLiteDatabase db = DP.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("UploadReady", getPropertyValue(30));
                // Only the UploadReady column of this call's row changes.
                db.update("Dispatch", values, "_id = ?", new String[]{String.valueOf(DispatchID)});
                DP.close();
                db.close();
            } else {
                Toast.makeText(DispatcherApp.getContext(), "**** Upload NOT successful ****", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(String... strings) {
            // Stays null when the call throws or returns nothing, which onPostExecute treats as a
            // failure.
            String sResult = null;
            try {
                SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapRequest);
                soapRequest.addProperty("_sXML", sXML);
                HttpTransportSE transportSE = new HttpTransportSE(URL);
                transportSE.call(NAMESPACE + METHOD_NAME, envelope);
                if (envelope.getResponse() != null) {
                    sResult = envelope.getResponse().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sResult;
        }
    }
    //endregion
}
