/*
 * Creates the local SQLite file for dispatch work: a Dispatch table plus tables for log entries,
 * parts, solutions and meter readings. DispatchLog rows point to a dispatch through DispatchID,
 * and part, solution and meter-read rows point to a log entry through DispatchLogID; no foreign
 * key constraints are declared. Each public *_COL_TYPE array gives one type name per column of its
 * table, in the same order as that table's CREATE statement, so a column added or moved in one
 * must be matched in the other. Dates and booleans are stored in text columns; only the arrays
 * mark them Date or Boolean.
 */
package com.jalmelor.mobiledispatch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DispatchDBHelper extends SQLiteOpenHelper
{
    private static final String DISPATCH_DATABASE = "localDispatch.dat";

    /**
     * 31 entries for the 31 Dispatch columns. Updated, Date and FirstContact are Date. _id,
     * CallTypeID, ContractID, ContractEquipmentID, CurrentStatusID, CloseEmployeeID and
     * DispatchAddressID are Integer. The last two, DeleteRow and UploadReady, are Boolean although
     * the table stores them as text.
     */
    public static final String[] DISPATCH_COL_TYPE = {"String",
            "Date",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
            "String",
            "Date",
            "String",
            "String",
            "String",
            "Date",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "Integer",
            "Integer",
            "String",
            "Integer",
            "String",
            "Boolean",
    "Boolean"};

    /**
     * 16 entries matching DispatchLog's 16 columns. TravelBegin, Arrival and Departure are Date,
     * the mileage and FastTrackKeyID columns are Integer, and DeleteRow is Boolean.
     */
    public static final String[] DISPATCH_LOG_COL_TYPE = {"String",
            "Date",
            "Integer",
            "Integer",
            "Date",
            "Integer",
            "Date",
            "Date",
            "Date",
            "Integer",
            "String",
            "String",
            "Integer",
            "Integer",
            "Integer",
    "Boolean"};

    /**
     * 13 entries for DispatchLogPart: Warranty and OnOrder are Boolean, InventoryStatusID,
     * QualifiedContractID and FastTrackKeyID are Integer, and DeleteRow comes last as Boolean.
     */
    public static final String[] DISPATCH_PART_COL_TYPE = {"String",
            "Date",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
            "Boolean",
            "Boolean",
            "Integer",
            "Integer",
            "Integer",
    "Boolean"};

    /**
     * 7 entries for DispatchLogSolution, ending with DeleteRow as Boolean.
     */
    public static final String[] DISPATCH_SOLUTION_COL_TYPE = {"String",
            "Date",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
    "Boolean"};

    /**
     * 12 entries for DispatchLogMeterRead. That table has no DeleteRow column, so the array ends
     * with FastTrackKeyID as Integer; MeterDate is Date.
     */
    public static final String[] DISPATCH_METER_READ_COL_TYPE = {"String",
            "Date",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
            "Integer",
            "String",
            "Integer",
            "Integer",
            "Date",
            "Integer"};

    public DispatchDBHelper(Context context)
    {
        // SQLiteOpenHelper compares this version with the one stored in the file to choose between
        // onCreate and onUpgrade.
        super(context, DISPATCH_DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // List of dispatch records
        String DISPATCH_CREATE = "create table Dispatch ( " +
                "Updater text, " +
                "Updated text, " +
                "_id integer primary key, " +
                "CallTypeID integer, " +
                "ContractID integer, " +
                "ContractEquipmentID integer, " +
                "Comment text, " +
                "Date text, " +
                "ContactName text, " +
                "ContactPhone text, " +
                "ContactEmail text, " +
                "FirstContact text, " +
                "Closed text, " +
                "AccountName text, " +
                "CatalogDescription text, " +
                "SerialNumber text, " +
                "EquipmentId text, " +
                "Symptom text, " +
                "CallType text, " +
                "ServicesCovered text, " +
                "Address text, " +
                "City text, " +
                "State text, " +
                "ZipCode text, " +
                "CurrentStatusID integer, " +
                "CloseEmployeeID integer, " +
                "CloseEmployeeName text, " +
                "DispatchAddressID integer, " +
                "DispatchAddressDescription text, " +
                "DeleteRow text, " +
                "UploadReady text);";

        // Here _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and keeps
        // whatever id is inserted. The four tables below use AUTOINCREMENT, under which SQLite
        // never reuses the id of a deleted row.
        db.execSQL(DISPATCH_CREATE);

        //Record of actions taken on a dispatch
        String DISPATCH_LOG_CREATE = "create table DispatchLog ( " +
                "Updater text, " +
                "Updated text, " +
                "_id integer primary key AUTOINCREMENT, " +
                "DispatchID integer, " +
                "Date text, " +
                "EmployeeID integer, " +
                "TravelBegin text, " +
                "Arrival text, " +
                "Departure text, " +
                "StatusID integer, " +
                "Comment text, " +
                "CSOFile text, " +
                "MileageBegin integer, " +
                "MileageEnd integer, " +
                "FastTrackKeyID integer, " +
                "DeleteRow text);";

        // All tables are created within this single onCreate call, which SQLiteOpenHelper wraps in
        // a transaction, so a failing statement leaves none of them in the file.
        db.execSQL(DISPATCH_LOG_CREATE);

        //Parts used on a dispatch
        String DISPATCH_LOG_PART_CREATE = "create table DispatchLogPart ( " +
                "Updater text, " +
                "Updated text, " +
                "_id integer primary key AUTOINCREMENT, " +
                "DispatchLogID integer, " +
                "CatalogID integer, " +
                "ConditionID integer, " +
                "Quantity integer, " +
                "Warranty text, " +
                "OnOrder text, " +
                "InventoryStatusID integer, " +
                "QualifiedContractID integer, " +
                "FastTrackKeyID integer, " +
                "DeleteRow text );";

        // This table is created already holding OnOrder and InventoryStatusID, the two columns
        // that onUpgrade adds to older files.
        db.execSQL(DISPATCH_LOG_PART_CREATE);

        //Solutions to dispatches
        String DISPATCH_LOG_SOLUTION_CREATE = "create table DispatchLogSolution ( " +
                "Updater text, " +
                "Updated text, " +
                "_id integer primary key AUTOINCREMENT, " +
                "DispatchLogID integer, " +
                "SolutionID integer, " +
                "FastTrackKeyID integer, " +
                "DeleteRow text);";

        db.execSQL(DISPATCH_LOG_SOLUTION_CREATE);

        // Meter read log
        String DISPATCH_LOG_METER_READ_CREATE = "create table DispatchLogMeterRead ( " +
                "Updater text, " +
                "Updated text, " +
                "_id integer primary key AUTOINCREMENT, " +
                "DispatchLogID integer, " +
                "ContractEquipmentUsageID integer, " +
                "ContractEquipmentID integer, " +
                "MeterTypeID integer, " +
                "MeterTypeDescription text, " +
                "LastMeterReading integer, " +
                "NewMeterReading integer, " +
                "MeterDate text, " +
                "FastTrackKeyID integer);";

        db.execSQL(DISPATCH_LOG_METER_READ_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each branch brings DispatchLogPart in an existing file toward the columns onCreate now
        // creates. The work runs inside SQLiteOpenHelper's upgrade transaction.
        if(oldVersion < 3)
        {
            //drop parts required table and add OnOrder field
            db.execSQL("ALTER TABLE DispatchLogPart ADD COLUMN OnOrder text;");
            // DROP TABLE without IF EXISTS throws SQLiteException when the table is absent, and
            // the transaction then rolls back the OnOrder column added just before.
            db.execSQL("DROP TABLE DispatchLogPartRequired;");
        }
        else if(oldVersion < 4)
        {
            db.execSQL("ALTER TABLE DispatchLogPart ADD COLUMN InventoryStatusID integer;");
        }

    }
}
