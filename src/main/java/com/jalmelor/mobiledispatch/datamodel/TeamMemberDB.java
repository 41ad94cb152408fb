/*
 * Holds one team member, an employee ID and a name, filled from "Name=value;" text by loadClass or
 * by a ksoap2 deserializer through KvmSerializable, with both paths ending in setProperty. Column
 * 0 (EmployeeID, integer) and column 1 (EmployeeName, string) keep the same index in lstColumns,
 * lstColumnType and every switch.
 */
package com.jalmelor.mobiledispatch.datamodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TeamMemberDB implements KvmSerializable {

    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;

    					// Column Description
    private List<String> lstColumns = new ArrayList<String>();
    private List<Integer> lstColumnType;
    private List<Object> lstColumnObject;

	public int    EmployeeID;         	// 0 integer
	public String EmployeeName;        	// 1 string

	public TeamMemberDB() {
		
		super();
		lstColumns.add("EmployeeID");      	// 0 integer
		lstColumns.add("EmployeeName");    	// 1 string
		
		lstColumnType = new ArrayList<Integer>();
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_STRING);

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(EmployeeID);
		lstColumnObject.add(EmployeeName);

	}

	public void loadClass(String sClass) {
		int nStart;
		int nIdx;
		String sValue;
		for (nIdx=0;nIdx<lstColumns.size();nIdx++) {
			// Both keys must appear in sClass, each closed by ';'. For example, "EmployeeID=12;
			// EmployeeName=Tech A;" gives the ID value start 0+10+1=11, the text "12", and the
			// name "Tech A".
			nStart = sClass.indexOf(lstColumns.get(nIdx) + "=");
			nStart = nStart + lstColumns.get(nIdx).length() + 1;	
			int nEnd = sClass.indexOf(";", nStart);
			sValue = sClass.substring(nStart,nEnd);
			sValue = sValue.trim();
			// A literal null is passed on as well: the name stores the text "null" and the ID's
			// parseInt throws.
			loadClassProperty(nIdx, sValue);
		}
	}

	private void loadClassProperty(int nColumn, String sValue) {
		switch (getPropertyType(nColumn)) {
		case C_STRING:
			setProperty(nColumn, sValue);
			break;
		case C_INTEGER:
			setProperty(nColumn, Integer.parseInt(sValue));
			break;
		case C_DATE:
			setProperty(nColumn, sValue.replace("T", " "));
			break;
		case C_DOUBLE:
			setProperty(nColumn, Double.parseDouble(sValue));
			break;
		}
	}

    /**
     * Returns 2, the column count, when the key is not found.
     */
    public int getColumnIndex(String sColumn) {
    	int nOut = 0;
    	for (nOut=0;nOut<lstColumns.size();nOut++) {
    		if (lstColumns.get(nOut).equals(sColumn)) {break;}
    	}
    	return nOut;
    }

    public String getColumnTitle(int nIdx) {
    	return lstColumns.get(nIdx);
    }

    public int getPropertyType(int nIdx) {
    	return lstColumnType.get(nIdx);
    }

    @Override
    public Object getProperty(int nIdx) {
		switch (nIdx) {
		case 0: return EmployeeID;
		case 1: return EmployeeName;
		}
		return null;
    }

	@Override
	public int getPropertyCount() {
		return lstColumnObject.size();
	}

	@Override
	public void getPropertyInfo(int nIdx, @SuppressWarnings("rawtypes") Hashtable propTable, PropertyInfo info) {
		switch (nIdx) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "EmployeeID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EmployeeName";
			break;
		}
	}

	@Override
	public void setProperty(int nIndex, Object value) {
		// Case 0 parses the value's text, so it takes either the Integer from loadClassProperty or
		// numeric text from the deserializer; indexes other than 0 and 1 are ignored.
		switch (nIndex) {
		case 0:
			EmployeeID = Integer.parseInt(value.toString());
			break;
		case 1:
			EmployeeName = value.toString();
			break;
		}
	}

}
