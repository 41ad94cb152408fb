/*
 * Holds one inventory locator row: a catalog item's location, contact details, condition, status
 * and quantity. It is filled either from "Name=value;" text through loadClass or by a ksoap2
 * deserializer through the KvmSerializable methods. All members share one column index, 0 to 8:
 * lstColumns gives each column's text key, lstColumnType its conversion, and the switches in
 * getProperty, getPropertyInfo and setProperty map the index to a field. loadClass converts each
 * value in loadClassProperty and stores it through setProperty, so a new column must be added to
 * every one of these in the same position.
 */
package com.jalmelor.mobiledispatch.datamodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class InventoryLocatorDB implements KvmSerializable {

    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;

    					// Column Description
    private List<String> lstColumns = new ArrayList<String>();
    private List<Integer> lstColumnType;
    /**
     * Only its size is read, by getPropertyCount; the entries are the field values boxed at
     * construction and do not follow later changes to the fields.
     */
    private List<Object> lstColumnObject;

	public String CatalogDescription;  // 0 string
	public String LocationName;        // 1 string
	public String LocationType;        // 2 string
	public String City;                // 3 string
	public String State;               // 4 string
	public String Phone;               // 5 string
	public String ConditionDescription;// 6 string
	public String StatusDescription;   // 7 string
	public int    Quantity;            // 8 integer
	
	public InventoryLocatorDB() {
		
		super();
		lstColumns.add("CatalogDescription");       // 0 string
		lstColumns.add("LocationName");             // 1 string
		lstColumns.add("LocationType");             // 2 string
		lstColumns.add("City");                     // 3 string
		lstColumns.add("State");                    // 4 string
		lstColumns.add("Phone");                    // 5 string
		lstColumns.add("ConditionDescription");     // 6 string
		lstColumns.add("StatusDescription");        // 7 string
		// Column 8 is keyed QuantityOnHand although its value lives in the Quantity field, so
		// getColumnIndex and loadClass need this key.
		lstColumns.add("QuantityOnHand");           // 8 integer
		
		lstColumnType = new ArrayList<Integer>();
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(CatalogDescription);
		lstColumnObject.add(LocationName);
		lstColumnObject.add(LocationType);
		lstColumnObject.add(City);
		lstColumnObject.add(State);
		lstColumnObject.add(Phone);
		lstColumnObject.add(ConditionDescription);
		lstColumnObject.add(StatusDescription);
		lstColumnObject.add(Quantity);

	}

	public void loadClass(String sClass) {
		int nStart;
		int nIdx;
		String sValue;
		for (nIdx=0;nIdx<lstColumns.size();nIdx++) {
			// The key is searched with its trailing '=', and the value runs to the next ';', which
			// must exist or substring throws. For example, in "City=Reno; QuantityOnHand=4;" City
			// is found at 0, the value starts at 0+4+1=5, the ';' is at 9, and "Reno" is stored.
			nStart = sClass.indexOf(lstColumns.get(nIdx) + "=");
			if (nStart >= 0) {
				nStart = nStart + lstColumns.get(nIdx).length() + 1;	
				int nEnd = sClass.indexOf(";", nStart);
				sValue = sClass.substring(nStart,nEnd);
				sValue = sValue.trim();
				// A missing key or a literal null leaves the field at its current value.
				if (!sValue.equals("null")) {
					loadClassProperty(nIdx, sValue);
				}
			}
		}
	}

	/**
	 * Converts the trimmed text by the column's type code before setProperty stores it; integer
	 * text that does not parse throws NumberFormatException.
	 */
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
     * Searches for an exact key match; when nothing matches, the loop runs out and returns the
     * list size, 9, so callers must check the result against the column count.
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

    /**
     * Quantity comes back boxed as an Integer; any index outside 0 to 8 yields null.
     */
    @Override
    public Object getProperty(int nIdx) {
		switch (nIdx) {
		case 0: return CatalogDescription;
		case 1: return LocationName;
		case 2: return LocationType;
		case 3: return City;
		case 4: return State;
		case 5: return Phone;
		case 6: return ConditionDescription;
		case 7: return StatusDescription;
		case 8: return Quantity;
		}
		return null;
    }

	@Override
	public int getPropertyCount() {
		return lstColumnObject.size();
	}

	/**
	 * Gives ksoap2 the element name and type for each index, and these names must match what the
	 * service uses; an index outside 0 to 8 leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int nIdx, @SuppressWarnings("rawtypes") Hashtable propTable, PropertyInfo info) {
		switch (nIdx) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CatalogDescription";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LocationName";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LocationType";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "City";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "State";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Phone";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ConditionDescription";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "StatusDescription";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "QuantityOnHand";
			break;
		}
	}

	@Override
	public void setProperty(int nIndex, Object value) {
		// The marker text anyType{} is swapped for an empty string before the switch; value must
		// not be null because equals and toString are called on it.
		if (value.equals("anyType{}")) {
			value = "";
		}
		switch (nIndex) {
		case 0:
			CatalogDescription = value.toString();
			break;
		case 1:
			LocationName = value.toString();
			break;
		case 2:
			LocationType = value.toString();
			break;
		case 3:
			City = value.toString();
			break;
		case 4:
			State = value.toString();
			break;
		case 5:
			Phone = value.toString();
			break;
		case 6:
			ConditionDescription = value.toString();
			break;
		case 7:
			StatusDescription = value.toString();
			break;
		// Going through toString lets this accept both the Integer from loadClassProperty and
		// numeric text from the deserializer.
		case 8:
			Quantity = Integer.parseInt(value.toString());
			break;
		}
	}

}
