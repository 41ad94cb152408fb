package com.jalmelor.mobiledispatch.datamodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelor.mobiledispatch.db.CatalogDBHelper;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class defines a single instance of the MasterCatalog.
 */
public class CatalogDB
{
    /**
     * Each column name's position in this list is the index that setProperty expects for that
     * field.
     */
    public List<String> lstColumns = new ArrayList<>();
    private int ID;
    private int VendorDepartmentID;
    private int FastTrackCatalogID;
    private String ModelNumber;
    private String Description;
    private String VendorProductID;
    private String OEM;
    private String AllVPNs;
    private Double MSRP;
    private Double CurrentCost;
    private boolean Selected;

    public int getID()
    {
        return ID;
    }
    public void setID(int ID)
    {
        this.ID = ID;
    }

    public int getVendorDepartmentID()
    {
        return VendorDepartmentID;
    }
    public void setVendorDepartmentID(int vendorDepartmentID)
    {
        VendorDepartmentID = vendorDepartmentID;
    }

    public int getFastTrackCatalogID()
    {
        return FastTrackCatalogID;
    }
    public void setFastTrackCatalogID(int fastTrackCatalogID)
    {
        FastTrackCatalogID = fastTrackCatalogID;
    }

    public String getModelNumber()
    {
        return ModelNumber;
    }
    public void setModelNumber(String modelNumber)
    {
        ModelNumber = modelNumber;
    }

    public String getDescription()
    {
        return Description;
    }
    public void setDescription(String description)
    {
        Description = description;
    }

    public String getVendorProductID()
    {
        return VendorProductID;
    }
    public void setVendorProductID(String vendorProductID)
    {
        VendorProductID = vendorProductID;
    }

    public String getOEM()
    {
        return OEM;
    }
    public void setOEM(String OEM)
    {
        this.OEM = OEM;
    }

    public String getAllVPNs()
    {
        return AllVPNs;
    }
    public void setAllVPNs(String allVPNs)
    {
        AllVPNs = allVPNs;
    }

    public Double getMSRP()
    {
        return MSRP;
    }
    public void setMSRP(Double MSRP)
    {
        this.MSRP = MSRP;
    }

    public Double getCurrentCost()
    {
        return CurrentCost;
    }
    public void setCurrentCost(Double currentCost)
    {
        CurrentCost = currentCost;
    }

    public boolean isSelected()
    {
        return Selected;
    }
    public void setSelected(boolean selected)
    {
        Selected = selected;
    }

    /**
     * The constructor consists of a list of the fields that identify this object in the database. This object
     * is a direct association to the database table for the master catalog.
     */
    public CatalogDB()
    {
        // The explicit indexes 0–9 must stay in step with the cases in setProperty.
        lstColumns.add(0, "ID");
        lstColumns.add(1, "VendorDepartmentID");
        lstColumns.add(2, "FastTrackCatalogID");
        lstColumns.add(3, "ModelNumber");
        lstColumns.add(4, "Description");
        lstColumns.add(5, "VendorProductID");
        lstColumns.add(6, "OEM");
        lstColumns.add(7, "AllVPNs");
        lstColumns.add(8, "MSRP");
        lstColumns.add(9, "CurrentCost");
    }

    /**
     * Based on the index and value, sets the item attached to that index to correspond to the value.
     * @param index The location for the value.
     * @param value The value of the field.
     */
    public void setProperty(int index, String value)
    {
        // Indexes outside 0–9 are ignored. Cases 0–2 throw NumberFormatException on non-integer
        // text, and cases 8–9 throw it on non-numeric text.
        switch (index)
        {
            case 0:
                setID(Integer.parseInt(value));
                break;
            case 1:
                setVendorDepartmentID(Integer.parseInt(value));
                break;
            case 2:
                setFastTrackCatalogID(Integer.parseInt(value));
                break;
            case 3:
                // ksoap2 renders an empty SOAP element as "anyType{}". Only the model number is
                // turned into an empty string; the other text fields keep the value as given.
                if(value.equals("anyType{}"))
                    value="";
                setModelNumber(value);
                break;
            case 4:
                setDescription(value);
                break;
            case 5:
                setVendorProductID(value);
                break;
            case 6:
                setOEM(value);
                break;
            case 7:
                setAllVPNs(value);
                break;
            case 8:
                setMSRP(Double.parseDouble(value));
                break;
            case 9:
                setCurrentCost(Double.parseDouble(value));
                break;
        }
    }

    /**
     * When the local database is found to need synchronizing with the server, this method is called to
     * move all data from the server into the local database.
     * @param context The context of the application so that it can appear as part of this application space.
     * @param catalog The set of values that will be used to fill the local database.
     * @return The indicator of whether or not the synchronizing was able to be completed.
     */
    public static boolean synchronizeLocalDatabase(Context context, List<CatalogDB> catalog)
    {
        boolean blnSuccess = true;

        // The database file is removed first so the helper recreates it and the inserts go into an
        // empty table.
        if (Statics.catalogDatabase.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            Statics.catalogDatabase.delete();
        }

        // The in-memory catalog is reset even when the database fails to open, leaving it empty.
        Statics.MasterCatalog = new HashMap<String, CatalogDB>();

        CatalogDBHelper dbHelper = new CatalogDBHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (database.isOpen())
        {
            // An empty catalog leaves both the table and the map empty and still returns true.
            if (!catalog.isEmpty())
            {
                // One transaction for all rows makes the load all-or-nothing and avoids a commit
                // per row.
                database.beginTransaction();

                try
                {
                    // The statement is compiled once and rebound for each row. The NOMADCatalogID
                    // column receives the FastTrackCatalogID value.
                    SQLiteStatement stmt = database.compileStatement("INSERT INTO Catalog " +
                            "(_id," +
                            "VendorDepartmentID," +
                            "NOMADCatalogID," +
                            "ModelNumber," +
                            "Description," +
                            "VendorProductID," +
                            "OEM," +
                            "AllVPNs," +
                            "MSRP," +
                            "CurrentCost) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

                    for (CatalogDB row : catalog)
                    {
                        // bindString rejects null, and getMSRP or getCurrentCost returning null
                        // throws. Either way the exception leaves through the catch and finally
                        // blocks, which roll back every row inserted so far and close the database.
                        stmt.bindLong(1, row.getID());
                        stmt.bindLong(2, row.getVendorDepartmentID());
                        stmt.bindLong(3, row.getFastTrackCatalogID());
                        stmt.bindString(4, row.getModelNumber());
                        stmt.bindString(5, row.getDescription());
                        stmt.bindString(6, row.getVendorProductID());
                        stmt.bindString(7, row.getOEM());
                        stmt.bindString(8, row.getAllVPNs());
                        // Prices are stored as Double.toString text, e.g. 12.5 becomes "12.5". The
                        // readers parse this text back into a double.
                        stmt.bindString(9, row.getMSRP().toString());
                        stmt.bindString(10, row.getCurrentCost().toString());
                        stmt.execute();

                        // Keep a running copy of the master catalog vendor product numbers with the catalog list item
                        Statics.MasterCatalog.put(row.getVendorProductID(), row);
                    }

                    // Without this call endTransaction rolls the inserts back.
                    database.setTransactionSuccessful();
                } catch (RuntimeException ex)
                {
                    // The rolled back table is empty, so the in-memory catalog is emptied with it.
                    Statics.MasterCatalog = new HashMap<String, CatalogDB>();
                    blnSuccess = false;
                    throw ex;
                } finally
                {
                    database.endTransaction();
                    if (!blnSuccess)
                        dbHelper.close();
                }
            }
        } else
            blnSuccess = false;

        database.close();
        dbHelper.close();

        return blnSuccess;
    }

    /**
     * Loads all catalog records from the local database and refills the in-memory master catalog with them.
     * @return The list of catalog records.
     */
    public static List<CatalogDB> loadMasterCatalogFromLocalDB()
    {
        // The map is rebuilt from scratch so it matches the database contents exactly.
        Statics.MasterCatalog = new HashMap<String, CatalogDB>();
        CatalogDBHelper dbHelper = new CatalogDBHelper(DispatcherApp.getContext());
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // Get the master catalog now ordered by VendorProductID
        Cursor cursor = database.query("Catalog", null, null, null, null, null, "VendorProductID");
        List<CatalogDB> catalogList = new ArrayList<CatalogDB>();

        while (cursor.moveToNext())
        {
            CatalogDB catalog = new CatalogDB();
            // The cursor indexes assume the table's column order matches the insert order, with
            // _id first. A null column list in the query returns the columns in table order.
            catalog.setID(cursor.getInt(0));
            catalog.setVendorDepartmentID(cursor.getInt(1));
            catalog.setFastTrackCatalogID(cursor.getInt(2));
            catalog.setModelNumber(cursor.getString(3));
            catalog.setDescription(cursor.getString(4));
            catalog.setVendorProductID(cursor.getString(5));
            catalog.setOEM(cursor.getString(6));
            catalog.setAllVPNs(cursor.getString(7));
            catalog.setMSRP(cursor.getDouble(8));
            catalog.setCurrentCost(cursor.getDouble(9));

            // Rows arrive sorted by VendorProductID, so duplicates are adjacent and the last one
            // read stays in the map.
            Statics.MasterCatalog.put(catalog.VendorProductID, catalog);
            catalogList.add(catalog);
        }
        cursor.close();
        database.close();
        dbHelper.close();

        return catalogList;
    }

    /**
     * Retrieves the records that fit the requested vendor product ID.
     * @param vendorProductID The vendor product identifier used to identify a catalog record.
     * @return The matching catalog items.
     */
    public static List<CatalogDB> getCatalogItem(String vendorProductID)
    {
        List<CatalogDB> catalogList = new ArrayList<CatalogDB>();

        CatalogDBHelper dbHelper = new CatalogDBHelper(DispatcherApp.getContext());
        Cursor cursor = dbHelper.fetchCatalogByVendorProductID(vendorProductID);

        // A null cursor yields an empty list.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                CatalogDB catalog = new CatalogDB();
                catalog.setID(cursor.getInt(0));
                catalog.setVendorDepartmentID(cursor.getInt(1));
                catalog.setFastTrackCatalogID(cursor.getInt(2));
                catalog.setModelNumber(cursor.getString(3));
                catalog.setDescription(cursor.getString(4));
                catalog.setVendorProductID(cursor.getString(5));
                catalog.setOEM(cursor.getString(6));
                catalog.setAllVPNs(cursor.getString(7));
                // The stored price text is parsed back. Text that is not a number throws
                // NumberFormatException.
                catalog.setMSRP(Double.parseDouble(cursor.getString(8)));
                catalog.setCurrentCost(Double.parseDouble(cursor.getString(9)));

                catalogList.add(catalog);
            }
            cursor.close();
        }
        dbHelper.close();

        return catalogList;
    }

    /**
     * Retrieves a particular record that fits the requested fast track catalog identifier.
     * @param catalogID The fast track identifier used to identify a catalog record.
     * @return The identified catalog item.
     */
    public static CatalogDB getCatalogItem(int catalogID)
    {
        // The result is null when the cursor is null or holds no row. Only the first matching row
        // is used.
        CatalogDB catalog = null;

        CatalogDBHelper dbHelper = new CatalogDBHelper(DispatcherApp.getContext());
        Cursor cursor = dbHelper.fetchCatalogByCatalogID(catalogID);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                catalog = new CatalogDB();
                catalog.setID(cursor.getInt(0));
                catalog.setVendorDepartmentID(cursor.getInt(1));
                catalog.setFastTrackCatalogID(cursor.getInt(2));
                catalog.setModelNumber(cursor.getString(3));
                catalog.setDescription(cursor.getString(4));
                catalog.setVendorProductID(cursor.getString(5));
                catalog.setOEM(cursor.getString(6));
                catalog.setAllVPNs(cursor.getString(7));
                catalog.setMSRP(Double.parseDouble(cursor.getString(8)));
                catalog.setCurrentCost(Double.parseDouble(cursor.getString(9)));
            }
            cursor.close();
        }
        dbHelper.close();

        return catalog;
    }

    /**
     * Executes a search of items in the catalog that match the criteria provided.
     * @param search Contains some part of the catalog information.
     * @return List of the records that match the search criteria.
     */
    public static List<CatalogDB> searchCatalog(String search)
    {
        List<CatalogDB> catalog = new ArrayList<CatalogDB>();

        SQLiteDatabase database = new CatalogDBHelper(DispatcherApp.getContext()).getReadableDatabase();

        // If the database cannot be opened, the result is an empty list.
        if (database.isOpen())
        {
            // The search text is wrapped for a substring match, e.g. "abc" becomes "%abc%". It is
            // passed as a bound argument, yet any % or _ inside it still act as wildcards.
            String pattern = "%" + search + "%";
            Cursor cursor = database.rawQuery("SELECT _id, " +
                    "VendorDepartmentID, " +
                    "NOMADCatalogID, " +
                    "ModelNumber, " +
                    "Description, " +
                    "VendorProductID, " +
                    "OEM, " +
                    "AllVPNs, " +
                    "MSRP, " +
                    "CurrentCost " +
                    "FROM Catalog " +
                    "WHERE AllVPNs LIKE ? OR Description LIKE ? ORDER BY VendorDepartmentID, ModelNumber, Description",
                    new String[] { pattern, pattern });

            while (cursor.moveToNext())
            {
                CatalogDB product = new CatalogDB();
                // The product is added before its fields are set. The list holds the same object,
                // so the values set afterwards still appear in it.
                catalog.add(product);

                product.setID(cursor.getInt(0));
                product.setVendorDepartmentID(cursor.getInt(1));
                product.setFastTrackCatalogID(cursor.getInt(2));
                product.setModelNumber(cursor.getString(3));
                product.setDescription(cursor.getString(4));
                product.setVendorProductID(cursor.getString(5));
                product.setOEM(cursor.getString(6));
                product.setAllVPNs(cursor.getString(7));
                product.setMSRP(Double.parseDouble(cursor.getString(8)));
                product.setCurrentCost(Double.parseDouble(cursor.getString(9)));
            }
            cursor.close();
            database.close();
        }

        return catalog;
    }

    /**
     * Looks through the currently loaded list of inventory and returns the list of inventory items that match
     * the search text provided.
     * @param search The search text to match against.
     * @return The list of inventory items that match the search text.
     */
    public static List<InventoryDB> searchCarStock(String search)
    {
        List<InventoryDB> inventoryList = new ArrayList<InventoryDB>();

        // The search runs over the in-memory Statics.CarStock only, comparing case-insensitively
        // against the description. An empty search text matches every item.
        for (InventoryDB item : Statics.CarStock)
        {
            if (item.getCatalogDescription().toLowerCase().contains(search.toLowerCase()))
                inventoryList.add(item);
        }

        return inventoryList;
    }
}
