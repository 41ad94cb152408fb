/*
 * Holds one user's login and employee details, and lets ksoap2 read and write them by index
 * through the KvmSerializable methods. Thirteen fields are also reachable by column position.
 * lstColumns, lstColumnType and the switches in getProperty, getPropertyInfo and setProperty share
 * one order, from ValidDate at 0 to Token at 12. loadClass walks that order over a "Name=value;"
 * text line. loadClassProperty converts each value by its column type and passes it to
 * setProperty, which stores it through the named setter. Active, LunchAlarmHours, AppVersion,
 * AuthorizedBranchIDs and OureaCustomerID are not in lstColumns and are changed only through their
 * setters.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UserDB implements KvmSerializable
{
    private String LoginID;
    private int EmployeeID;
    private String FastTrackLoginID;
    /**
     * Boxed, so it stays null until set and getProperty(5) then returns null, while int fields
     * such as EmployeeID read as 0 before any value is stored.
     */
    private Integer BranchID;
    private String BranchName;
    private String EmployeeName;
    private int EmployeeTypeID;
    private String EmployeeType;
    private String Active;
    private int LunchAlarmHours;

    private Date ValidDate;
    private String Status;
    /**
     * Public, so it can also be assigned without setInventoryLocationID; setProperty stores column
     * 10 here.
     */
    public Integer InventoryLocationID;
    private Date AppVersionDate;
    private String Token;
    private String AppVersion;
    private String AuthorizedBranchIDs;
    private Integer OureaCustomerID;

    /**
     * These three lists run in parallel with the switches in getProperty and setProperty: entry i
     * of each names, types and holds the same field. Adding or moving a column means changing all
     * five in the same order.
     */
    private List<String> lstColumns;
    private List<Integer> lstColumnType = new ArrayList<>();
    private List<Object> lstColumnObject;

    // ValidDate
    public Date getValidDate() {
        return ValidDate;
    }

    public void setValidDate(Date validDate) {
        ValidDate = validDate;
    }

    // LoginID
    public String getLoginID() {
        return LoginID;
    }
    public void setLoginID(String loginID) {
        LoginID = loginID;
    }

    // Status
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    // EmployeeID
    public int getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(int employeeID) {
        EmployeeID = employeeID;
    }

    // FastTrackLoginID
    public String getFastTrackLoginID() {
        return FastTrackLoginID;
    }

    public void setFastTrackLoginID(String fastTrackLoginID) {
        FastTrackLoginID = fastTrackLoginID;
    }

    // BranchID
    public Integer getBranchID() {
        return BranchID;
    }

    public void setBranchID(Integer branchID) {
        BranchID = branchID;
    }

    // BranchName
    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    // EmployeeName
    public String getEmployeeName() {
        return EmployeeName;
    }

    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    // EmployeeTypeID
    public int getEmployeeTypeID() {
        return EmployeeTypeID;
    }

    public void setEmployeeTypeID(int employeeTypeID) {
        EmployeeTypeID = employeeTypeID;
    }

    // EmployeeType
    public String getEmployeeType() {
        return EmployeeType;
    }

    public void setEmployeeType(String employeeType) {
        EmployeeType = employeeType;
    }

    // InventoryLocationID
    public Integer getInventoryLocationID() {
        return InventoryLocationID;
    }

    public void setInventoryLocationID(Integer inventoryLocationID) {
        InventoryLocationID = inventoryLocationID;
    }

    // AppVersionDate
    public Date getAppVersionDate() {
        return AppVersionDate;
    }

    public void setAppVersionDate(Date appVersionDate) {
        AppVersionDate = appVersionDate;
    }

    // Token
    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    // OureaCustomerID
    public Integer getOureaCustomerID() {
        return OureaCustomerID;
    }

    public void setOureaCustomerID(int oureaCustomerID) {
        OureaCustomerID = oureaCustomerID;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        Active = active;
    }

    // AuthorizedBranchIDs
    public String getAuthorizedBranchIDs() {
        return AuthorizedBranchIDs;
    }

    public void setAuthorizedBranchIDs(String authorizedBranchIDs) {
        AuthorizedBranchIDs = authorizedBranchIDs;
    }

    // AppVersion
    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    // LunchAlarmHours
    public int getLunchAlarmHours() {
        return LunchAlarmHours;
    }

    public void setLunchAlarmHours(int lunchAlarmHours) {
        LunchAlarmHours = lunchAlarmHours;
    }

    /**
     * Type codes held in lstColumnType; loadClassProperty switches on them to decide how a text
     * value is converted before it reaches setProperty.
     */
    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;

    /**
     * Fills this instance's column lists. Each list must end up with 13 entries in the same order,
     * because loadClass iterates lstColumns while loadClassProperty looks up lstColumnType by the
     * same index.
     */
    public UserDB() {
        // Entry i is the type of the name added at position i of lstColumns below. Positions 0 and
        // 11 (ValidDate, AppVersionDate) are dates, and 3, 5, 8 and 10 (EmployeeID, BranchID,
        // EmployeeTypeID, InventoryLocationID) are integers. The rest are strings.
        lstColumnType.add(C_DATE);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_INTEGER);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_INTEGER);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_INTEGER);
        lstColumnType.add(C_STRING);
        lstColumnType.add(C_INTEGER);
        lstColumnType.add(C_DATE);
        lstColumnType.add(C_STRING);

        lstColumns = new ArrayList<>();
        lstColumns.add("ValidDate");
        lstColumns.add("Status");
        lstColumns.add("LoginID");
        lstColumns.add("EmployeeID");
        lstColumns.add("FastTrackLoginID");
        lstColumns.add("BranchID");
        lstColumns.add("BranchName");
        lstColumns.add("EmployeeName");
        lstColumns.add("EmployeeTypeID");
        lstColumns.add("EmployeeType");
        lstColumns.add("InventoryLocationID");
        lstColumns.add("AppVersionDate");
        lstColumns.add("Token");

        lstColumnObject = new ArrayList<>();

        // These values are read once, while every field is still null or 0. Later setter calls
        // change the fields, not this list; getProperty returns the fields themselves and this
        // list gives the property count.
        lstColumnObject.add(getValidDate());
        lstColumnObject.add(getStatus());
        lstColumnObject.add(getLoginID());
        lstColumnObject.add((getEmployeeID()));
        lstColumnObject.add(getFastTrackLoginID());
        lstColumnObject.add(getBranchID());
        lstColumnObject.add(getBranchName());
        lstColumnObject.add(getEmployeeName());
        lstColumnObject.add(getEmployeeTypeID());
        lstColumnObject.add(getEmployeeType());
        lstColumnObject.add(getInventoryLocationID());
        lstColumnObject.add(getAppVersionDate());
        lstColumnObject.add(getToken());
    }

    // Reads each column's value from a line of "Name=value;" pairs
    public void loadClass(String lineToRead) {
        int subEnd, subBegin;

        // Columns are filled in list order, so every one of the 13 must appear in the line. If a
        // value has no later ';', indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, and the columns before it stay set.
        for (int i = 0; i < lstColumns.size(); i++) {
            // For the column "Status" (6 characters) found at position 10, the value begins at 10
            // + 6 + 1 = 17, just past the '='. The first occurrence of the name in the line that
            // is not the end of a longer name, as LoginID in FastTrackLoginID, is used.
            subBegin = ColumnText.indexOf(lineToRead, lstColumns.get(i));
            subBegin = subBegin + lstColumns.get(i).length() + 1;
            // Searching from subBegin finds the ';' that ends this value. For example,
            // "Status=OK;" with the name at 10 gives subBegin 17 and subEnd 19, so the substring
            // is "OK".
            subEnd = lineToRead.indexOf(";", subBegin);
            // Spaces around the value are dropped, so "Status= OK ;" also yields "OK".
            String lineProperty = lineToRead.substring(subBegin, subEnd).trim();

            loadClassProperty(i, lineProperty);
        }
    }

    /**
     * An integer column whose text is empty or not a number makes Integer.parseInt throw
     * NumberFormatException before setProperty is reached.
     */
    private void loadClassProperty(int i, String lineProperty) {
        switch (getPropertyType(i)) {
            case C_STRING:
                setProperty(i, lineProperty);
                break;

            case C_INTEGER:
                setProperty(i, Integer.parseInt(lineProperty));
                break;

            case C_DATE:
                // Every "T" in the text becomes a space, so a date and time joined by "T" reach
                // DateFunction.getDateFromService, through setProperty index 0 or 11, joined by a
                // space instead.
                setProperty(i, lineProperty.replace("T", " "));
                break;

            case C_DOUBLE:
                setProperty(i, Double.parseDouble(lineProperty));
                break;
        }
    }

    /**
     * Linear search by exact, case-sensitive name. An unknown title runs the loop to the end and
     * returns lstColumns.size(), which is 13, one past the last index. Passing that result to
     * getColumnTitle or getPropertyType throws IndexOutOfBoundsException.
     */
    public int getColumnIndex(String titleColumn) {
        int i = 0;
        while ((i < lstColumns.size()) && (!lstColumns.get(i).equals(titleColumn))) {
            i++;
        }

        return i;
    }

    public String getColumnTitle(int index) {
        return lstColumns.get(index);
    }

    public int getPropertyType(int index) {
        return lstColumnType.get(index);
    }

    /**
     * Returns the live fields, so values set after construction come back. Int fields are returned
     * boxed as Integer, and an index outside 0 to 12 gives null.
     */
    @Override
    public Object getProperty(int index)
    {
        switch (index) {
            case 0: return ValidDate;
            case 1: return Status;
            case 2: return LoginID;
            case 3: return EmployeeID;
            case 4: return FastTrackLoginID;
            case 5: return BranchID;
            case 6: return BranchName;
            case 7: return EmployeeName;
            case 8: return EmployeeTypeID;
            case 9: return EmployeeType;
            case 10: return InventoryLocationID;
            case 11: return AppVersionDate;
            case 12: return Token;
        }
        return null;
    }

    /**
     * The constructor adds 13 entries to lstColumnObject, so a caller that iterates by this count
     * asks for indices 0 to 12.
     */
    @Override
    public int getPropertyCount()
    {
        return this.lstColumnObject.size();
    }

    /**
     * Sets only name and type for the requested index. Both date fields are declared OBJECT_CLASS,
     * and an index with no matching case leaves info unchanged.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch(index)
        {
            case 0:
                info.type = PropertyInfo.OBJECT_CLASS;
                info.name = "ValidDate";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Status";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "LoginID";
                break;
            case 3:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "EmployeeID";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FastTrackLoginID";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "BranchID";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "BranchName";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EmployeeName";
                break;
            case 8:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "EmployeeTypeID";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "EmployeeType";
                break;
            case 10:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "InventoryLocationID";
                break;
            case 11:
                info.type = PropertyInfo.OBJECT_CLASS;
                info.name = "AppVersionDate";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Token";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "AppVersion";
                break;
        }
    }

    /**
     * Every case goes through value.toString(), so a null value throws NullPointerException.
     * Integer columns 3, 5, 8 and 10 accept an Integer or its text: both 42 and "42" store 42. An
     * index outside 0 to 12 is ignored.
     */
    @Override
    public void setProperty(int index, Object value)
    {
        switch (index) {
            case 0:
                // Date columns arrive as text and are converted by
                // DateFunction.getDateFromService; index 11 does the same for AppVersionDate.
                setValidDate(DateFunction.getDateFromService(value.toString()));
                break;

            case 1:
                setStatus(value.toString());
                break;

            case 2:
                setLoginID(value.toString());
                break;

            case 3:
                setEmployeeID(Integer.parseInt(value.toString()));
                break;

            case 4:
                setFastTrackLoginID(value.toString());
                break;

            case 5:
                setBranchID(Integer.parseInt(value.toString()));
                break;

            case 6:
                setBranchName(value.toString());
                break;

            case 7:
                setEmployeeName(value.toString());
                break;

            case 8:
                setEmployeeTypeID(Integer.parseInt(value.toString()));
                break;

            case 9:
                setEmployeeType(value.toString());
                break;

            case 10:
                setInventoryLocationID(Integer.parseInt(value.toString()));
                break;

            case 11:
                setAppVersionDate(DateFunction.getDateFromService(value.toString()));
                break;

            case 12:
                setToken(value.toString());
                break;
        }
    }
}
