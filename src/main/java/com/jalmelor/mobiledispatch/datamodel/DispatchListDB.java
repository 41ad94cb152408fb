/*
 * Holds one dispatch-list row and moves it between text, SOAP properties and local storage. A row
 * is filled either by loadClass, which cuts each "Name=value;" pair out of a text line and routes
 * the value by its column type through loadClassProperty into setProperty, or by any caller of
 * setProperty directly. getProperty and getPropertyInfo expose the same fourteen indexed columns
 * for serialisation. The static helpers work on the shared Statics.lstDispatchListUI list and on
 * the local SQLite database opened through DispatchDBHelper. deleteLocalDispatch uses both: it
 * removes a dispatch's rows from the database, then marks its in-memory row "Not Visited".
 */
package com.jalmelor.mobiledispatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Row of the dispatch list, filled either from a "Name=value;" text line by loadClass or by index
 * through setProperty. Index i means the same column in lstColumns, lstColumnType,
 * lstColumnObject, getProperty, getPropertyInfo and setProperty, so a new column must go at the
 * same position in all six.
 */
public class DispatchListDB implements KvmSerializable {
    /**
     * Set to true by loadClass once every column has been parsed; only setLoaded changes it
     * otherwise.
     */
    private boolean loaded = false;
    private List<String> lstColumns;
    /**
     * Filled in the constructor with the field values at that moment (0 and nulls) and not updated
     * afterwards in this class; only its size is read, by getPropertyCount.
     */
    private List<Object> lstColumnObject;
    private List<Integer> lstColumnType;

    /**
     * Column type codes stored in lstColumnType and switched on by loadClassProperty; C_LIST has
     * no branch there, so a column of that type would be left unset.
     */
    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;
    static final int C_LIST = 4;

    //region Variables
    private int DispatchID;
    private Date Date;
    private String AccountName;
    private String ShipToAccountName;
    private String Address;
    private String Phone;
    private String Symptom;
    private String CallType;
    private String EquipmentId;
    private String ModelNumber;
    private String SerialNumber;
    private String CurrentStatusDescription;
    private String PriorityDescription;
    private String DispatchAddressDescription;
    //endregion

    //region Getters
    public boolean isLoaded() { return loaded;}
    public int getDispatchID() {
        return DispatchID;
    }
    public Date getDate() {
        return Date;
    }
    public String getAccountName() {
        return AccountName;
    }
    public String getShipToAccountName() {
        return ShipToAccountName;
    }
    public String getAddress() {
        return Address;
    }
    public String getPhone() {
        return Phone;
    }
    public String getSymptom() {
        return Symptom;
    }
    public String getCallType() {
        return CallType;
    }
    public String getEquipmentId() {
        return EquipmentId;
    }
    public String getModelNumber() { return ModelNumber;}
    public String getSerialNumber() { return SerialNumber;}
    public String getCurrentStatusDescription() { return CurrentStatusDescription;}
    public String getPriorityDescription() {return PriorityDescription;}
    public String getDispatchAddressDescription() {return DispatchAddressDescription;}

    //endregion

    //region Setters
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    public void setDispatchID(int DispatchID) {this.DispatchID = DispatchID;}
    public void setDate(Date Date) {
        this.Date = Date;
    }
    public void setAccountName(String accountName) {
        AccountName = accountName;
    }
    public void setShipToAccountName(String shipToAccountName) {
        ShipToAccountName = shipToAccountName;
    }
    public void setAddress(String address) {
        Address = address;
    }
    public void setPhone(String phone) {
        Phone = phone;
    }
    public void setSymptom(String symptom) {
        Symptom = symptom;
    }
    public void setCallType(String CallType) {
        this.CallType = CallType;
    }
    public void setEquipmentId(String EquipmentId) {this.EquipmentId = EquipmentId;}
    public void setModelNumber(String ModelNumber) {this.ModelNumber = ModelNumber;}
    public void setSerialNumber(String SerialNumber) {this.SerialNumber = SerialNumber;}
    public void setCurrentStatusDescription(String CurrentStatusDescription) {this.CurrentStatusDescription = CurrentStatusDescription;}
    public void setPriorityDescription(String PriorityDescription) {this.PriorityDescription = PriorityDescription;}
    public void setDispatchAddressDescription(String DispatchAddressDescription) {this.DispatchAddressDescription = DispatchAddressDescription;}

    //endregion

    public DispatchListDB()
    {
        lstColumns = new ArrayList<String>();
        lstColumns.add("ID");
        lstColumns.add("Date");
        lstColumns.add("AccountName");
        lstColumns.add("Address");
        lstColumns.add("Phone");
        lstColumns.add("Symptom");
        lstColumns.add("CallType");
        lstColumns.add("EquipmentId");
        lstColumns.add("ModelNumber");
        lstColumns.add("CurrentStatusDescription");
        lstColumns.add("PriorityDescription");
        lstColumns.add("SerialNumber");
        lstColumns.add("DispatchAddressDescription");
        lstColumns.add("ShipToAccountName");

        lstColumnType = new ArrayList<Integer>();
        lstColumnType.add(C_INTEGER);
        lstColumnType.add(C_DATE);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);

        lstColumnObject = new ArrayList<Object>();
        lstColumnObject.add(DispatchID);
        lstColumnObject.add(Date);
        lstColumnObject.add(AccountName);
        lstColumnObject.add(Address);
        lstColumnObject.add(Phone);
        lstColumnObject.add(Symptom);
        lstColumnObject.add(CallType);
        lstColumnObject.add(EquipmentId);
        lstColumnObject.add(ModelNumber);
        lstColumnObject.add(CurrentStatusDescription);
        lstColumnObject.add(PriorityDescription);
        lstColumnObject.add(SerialNumber);
        lstColumnObject.add(DispatchAddressDescription);
        lstColumnObject.add(ShipToAccountName);
     }

    //****************************************************************************************
    // LoadClass( String Line )
    //****************************************************************************************
    public void loadClass( String Line )
    {
        int i;
        int Position;
        int End;
        String strValue;

        for (i = 0; i < lstColumns.size(); i++) {
            // "AccountName=" also occurs inside "ShipToAccountName=", so a match at the end of a
            // longer name is passed over.
            Position = ColumnText.indexOf(Line, lstColumns.get(i));
            // Skips the name and the one character after it, the "=": for "ID=42;Date=..." the
            // name is found at 0, so Position = 0 + 2 + 1 = 3, End is the ";" at 5, and the value
            // is "42".
            Position = Position + lstColumns.get(i).length() + 1;
            // Every value, the last one included, must be followed by ";", otherwise End is -1 and
            // substring throws StringIndexOutOfBoundsException.
            End = Line.indexOf(";", Position);
            strValue = Line.substring(Position, End).trim();

            loadClassProperty(i, strValue);
        }

        // Reached only when every column parsed without an exception; a failed parse leaves loaded
        // as it was.
        setLoaded(true);
    }

    /**
     * Linear scan of the shared UI list that returns the first row with this ID, or null when none
     * matches.
     */
    public static DispatchListDB getItemFromStaticList(int DispatchID) {
        for (DispatchListDB Item : Statics.lstDispatchListUI) {
            if (Item.getDispatchID() == DispatchID) {
                return Item;
            }
        }
        return null;
    }

    public static void deleteItemFromStaticList(int DispatchID) {
        // Walks backwards so that removing index i does not shift the rows still to be checked;
        // every row with the ID is removed, not only the first.
        for (int i = Statics.lstDispatchListUI.size() - 1; i >= 0; i--) {
            if (Statics.lstDispatchListUI.get(i).getDispatchID() == DispatchID) {
                Statics.lstDispatchListUI.remove(i);
            }
        }
    }

    private void loadClassProperty( int Index, String strValue )
    {
        // Converts the text to the type its column expects before setProperty; an integer column
        // with non-numeric text throws NumberFormatException from Integer.parseInt.
        switch(getPropertyType(Index))
        {
            case C_STRING:
                setProperty(Index, strValue);
                break;
            case C_INTEGER:
                setProperty(Index, Integer.parseInt(strValue) );
                break;
            case C_DOUBLE:
                setProperty(Index, Double.parseDouble(strValue) );
                break;
            case C_DATE:
                // Replaces every "T" with a space, so text such as "yyyy-MM-ddTHH:mm:ss" reaches
                // DateFunction.getDateFromService as "yyyy-MM-dd HH:mm:ss".
                setProperty(Index, strValue.replace("T", " ") );
                break;
        }
    }
    // Returns the column count when the title is not found
    public int getColumnIndex( String ColumnTitle )
    {
        // Starts at the column count so that a miss returns it: "Phone" gives 4, an unknown title
        // gives 14, and with duplicate titles the first wins because of the break.
        int Index = lstColumns.size();
        int i;

        for( i=0; i < lstColumns.size(); i++ )
        {
            if( lstColumns.get( i ).equals( ColumnTitle ) )
            {
                Index = i;
                break;
            }
        }
        return Index;
    }

    /**
     * Reads every _id of the local Dispatch table; if the database is not open, the returned list
     * is empty.
     */
    public static List<Integer> localDispatchIDList() {
        List<Integer> lstDispatchID = new ArrayList<Integer>();

        DispatchDBHelper DP = new DispatchDBHelper(DispatcherApp.getContext());
        SQLiteDatabase db = DP.getReadableDatabase();
        if( db.isOpen() ) {
            String[] ColumnName = {"_id"};
            Cursor c = db.query("Dispatch", ColumnName, null, null, null, null, null);
            // moveToFirst reads the first row and moveToNext each later one; an empty table adds
            // nothing.
            if (c.moveToFirst()) {
                lstDispatchID.add(c.getInt(0));
                while (c.moveToNext()) {
                    lstDispatchID.add(c.getInt(0));
                }
            }
            c.close();
            db.close();
        }

        return lstDispatchID;
    }

    /**
     * Deletes a dispatch and all of its log rows from the local database and returns the total
     * number of rows removed. For each DispatchLog row, its parts, solutions and meter reads go
     * before the log row, then the Dispatch row itself; two logs each with three parts and one
     * solution give 2 × (3 + 1 + 0 + 1) + 1 = 11.
     */
    public static Integer deleteLocalDispatch(Integer DispatchID) {
        Integer Result = 0;

        DispatchDBHelper DP = new DispatchDBHelper(DispatcherApp.getContext());
        SQLiteDatabase db = DP.getWritableDatabase();

        String[] ColumnName = null;
        String Where = "DispatchID = " + DispatchID;
        String[] WhereValue = null;
        String GroupBy = null;
        String Having = null;
        String OrderBy = null;

        Cursor c = db.query("DispatchLog", ColumnName, Where, WhereValue, GroupBy, Having, OrderBy);

        Integer LogID;

        while (c.moveToNext())
        {
            // Takes the log key from the third column of the all-columns query, so this depends on
            // the column order of the DispatchLog table.
            LogID = c.getInt(2);

            // Delete Parts
            Result = Result + db.delete("DispatchLogPart", "DispatchLogID = " + LogID, null);

            // Delete Solutions
            Result = Result + db.delete("DispatchLogSolution", "DispatchLogID = " + LogID, null);

            // Delete Meter Reads
            Result = Result + db.delete("DispatchLogMeterRead", "DispatchLogID = " + LogID, null);

            // Delete Log Entry
            Result = Result + db.delete("DispatchLog", "_id = " + LogID, null);
        }

        c.close();

        // Delete Dispatch
        Result = Result + db.delete("Dispatch", "_id = " + DispatchID, null);

        DP.close();
        db.close();

        // Keeps the in-memory list in step with the database: the row stays in the UI list but
        // shows "Not Visited". If the ID is not in the list, nothing changes.
        DispatchListDB item = DispatchListDB.getItemFromStaticList(DispatchID);
        if (item != null)
        {
            item.setCurrentStatusDescription( "Not Visited" );
        }

        return Result;
    }
    //region KvmSerializable
    public String getColumnTitle( int index )
    {
        // Throws IndexOutOfBoundsException outside 0–13, as getPropertyType does.
        return lstColumns.get(index);
    }
    public int getPropertyType( int index )
    {
        return lstColumnType.get(index);
    }
    @Override
    public Object getProperty(int index) {
        // Index order must match lstColumns, e.g. 11 is SerialNumber and 13 ShipToAccountName; any
        // other index returns null.
        switch(index)
        {
            case 0: return DispatchID;
            case 1: return Date;
            case 2: return AccountName;
            case 3: return Address;
            case 4: return Phone;
            case 5: return Symptom;
            case 6: return CallType;
            case 7: return EquipmentId;
            case 8: return ModelNumber;
            case 9: return CurrentStatusDescription;
            case 10: return PriorityDescription;
            case 11: return SerialNumber;
            case 12: return DispatchAddressDescription;
            case 13: return ShipToAccountName;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Returns 14, the number of entries the constructor added.
        return lstColumnObject.size();
    }

    @Override
    public void getPropertyInfo( int index, Hashtable properties, PropertyInfo info) {
        // ID is described as an integer, Date as a plain object and every other column as a
        // string; an index outside 0–13 leaves info unchanged.
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = lstColumns.get(index);
                break;
            case 1:
                info.type = PropertyInfo.OBJECT_CLASS;
                info.name = lstColumns.get(index);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = lstColumns.get(index);
                break;
        }
    }


    @Override
    public void setProperty(int index, Object newValue) {
        // A null newValue throws NullPointerException in every branch; an index outside 0–13 is
        // ignored.
        switch(index)
        {
            case 0:
                setDispatchID(Integer.parseInt(newValue.toString()));
                break;
            case 1:
                // Date text is parsed by DateFunction.getDateFromService; when called from
                // loadClass, its "T" has already been swapped for a space.
                setDate(DateFunction.getDateFromService(newValue.toString()));
                break;
            case 2:
                // The literal text "anyType{}" is stored as an empty string; any other value is
                // stored as its toString.
                setAccountName( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 3:
                setAddress( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 4:
                setPhone( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 5:
                setSymptom( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 6:
                setCallType( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 7:
                setEquipmentId( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 8:
                setModelNumber( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 9:
                setCurrentStatusDescription( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 10:
                setPriorityDescription( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 11:
                setSerialNumber(  ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 12:
                setDispatchAddressDescription( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
            case 13:
                setShipToAccountName( ! newValue.equals( "anyType{}" ) ? newValue.toString() : "" );
                break;
        }
    }
    //endregion
}
