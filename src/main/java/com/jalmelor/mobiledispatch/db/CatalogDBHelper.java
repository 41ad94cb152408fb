/*
 * Opens, and on first use creates, a local SQLite file holding one Catalog table of products. It
 * answers three lookups: by description text, by vendor product number and by catalog id. Each
 * lookup returns a Cursor from getReadableDatabase over the same ten columns in the same order,
 * and the caller must close it. An empty key, or a catalog id below 1, makes a lookup return every
 * row rather than none.
 */
package com.jalmelor.mobiledispatch.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class CatalogDBHelper extends SQLiteOpenHelper {
    public static final String COLM_ROW_ID ="_id";
    public static final String COLM_MODEL_NUMBER = "ModelNumber";
    public static final String COLM_DESCRIPTION = "Description";
    public static final String COLM_VENDOR_PRODUCT_ID = "VendorProductID";
    public static final String COLM_ALL_VPNS = "AllVPNs";
    public static final String COLM_VENDOR_DEPT_ID = "VendorDepartmentID";
    public static final String COLM_CATALOG_ID = "NOMADCatalogID";
    public static final String COLM_VENDOR_NAME = "OEM";
    public static final String COLM_MSRP = "MSRP";
    public static final String COLM_CURRENT_COST = "CurrentCost";

    private static final String CATALOG_DATABASE = "localCatalog.dat";

    /**
     * Entry i gives the type of column i, in the order of the CREATE statement and the query
     * projections. _id, VendorDepartmentID and NOMADCatalogID are Integer; the other seven, MSRP
     * and CurrentCost included, are String.
     */
    public static final String[] CATALOG_COL_TYPE = { "Integer",
            "Integer",
            "Integer",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String",
            "String"};

    public static final int F_ID = 4;

    private final Context thisContext;
    private CatalogDBHelper mDbHelper;

    public CatalogDBHelper(Context context)
    {
        // SQLiteOpenHelper opens the file by this name. It calls onCreate the first time the file
        // is opened, and onUpgrade only when the version stored in the file is below the version
        // passed here.
        super(context, CATALOG_DATABASE, null, 1);

        this.thisContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is a plain integer column with no primary key, so duplicate or null ids are
        // accepted. MSRP and CurrentCost are created as text.
        String CATALOG_CREATE = "CREATE TABLE Catalog (" +
                " _id integer," +
                " VendorDepartmentID integer," +
                " NOMADCatalogID integer," +
                " ModelNumber text," +
                " Description text," +
                " VendorProductID text," +
                " OEM text," +
                " AllVPNs text," +
                " MSRP text," +
                " CurrentCost text);";

        db.execSQL(CATALOG_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // SQLiteOpenHelper runs this inside a transaction, so if either ALTER throws, neither
        // added column is kept.
        if(oldVersion < 4)
        {
            db.execSQL("ALTER TABLE Catalog ADD COLUMN MSRP integer;");
            db.execSQL("ALTER TABLE Catalog ADD COLUMN CurrentCost integer;");
        }
    }

    public Cursor fetchCatalogByDescription(String description) throws SQLException {
        Cursor retCursor;

        // Null and empty text take the same branch and return the whole table unfiltered.
        if (description == null || description.length() == 0)
        {
            retCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    null, null, null, null, null);
        }
        else
        {
            // The text is bound as a parameter inside "%...%", so quotes in it are taken
            // literally, while any % or _ it contains still act as LIKE wildcards. For example,
            // "pump" matches every description containing it, in any ASCII letter case, because
            // SQLite LIKE ignores ASCII case by default.
            retCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    COLM_DESCRIPTION + " like ?",
                    new String[] {"%" + description + "%"}, null, null, null, null);
        }

        return retCursor;
    }

    public Cursor fetchCatalogByVendorProductID(String vendorProductId) throws SQLException
    {
        Cursor mCursor;
        // A given id must equal VendorProductID exactly, which is case-sensitive under SQLite's
        // default text comparison; no id selects every row.
        if(vendorProductId != null && vendorProductId.length() != 0)
        {
            mCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    COLM_VENDOR_PRODUCT_ID + " = ?",
                    new String[] {vendorProductId}, null, null, null, null);
        }
        else
        {

            mCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    null, null, null, null, null);
        }

        // No exact match: search the list of all vendor product numbers
        if (mCursor.getCount() == 0)
        {
            // The fallback runs whenever the first query found no rows, including an empty id
            // against an empty table, and the first cursor is closed before it is replaced. For
            // example, "AB12" with no exact row still finds a row whose AllVPNs holds "XY9,AB12"
            // through the pattern "%AB12%". A null id turns into the text "null" inside the
            // pattern.
            mCursor.close();
            mCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    COLM_ALL_VPNS + " LIKE ? ",
                    new String[] {"%" + vendorProductId + "%"}, null, null, null, null);
        }

        return  mCursor;
    }

    public Cursor fetchCatalogByCatalogID(int catalogID) throws SQLException {
        Cursor mCursor;

        // As in the other fetch methods, the cursor comes from this helper's own database.

        if (catalogID < 1)
        {
            // Zero and negative ids return every row.
            mCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    null, null, null, null, null);
        }
        else
        {
            // The id is formatted into the selection rather than bound as a parameter.
            // Locale.ENGLISH keeps its digits ASCII whatever the device locale, so 57 yields
            // "NOMADCatalogID = 57".
            mCursor = this.getReadableDatabase().query("Catalog", new String[] {
                            COLM_ROW_ID,
                            COLM_VENDOR_DEPT_ID,
                            COLM_CATALOG_ID,
                            COLM_MODEL_NUMBER,
                            COLM_DESCRIPTION,
                            COLM_VENDOR_PRODUCT_ID,
                            COLM_VENDOR_NAME,
                            COLM_ALL_VPNS,
                            COLM_MSRP,
                            COLM_CURRENT_COST},
                    String.format(Locale.ENGLISH, "%s = %d",
                            COLM_CATALOG_ID,
                            catalogID),
                    null, null, null, null, null);
        }
        return mCursor;
    }
}
