/*
 * Holds one kit component for ksoap2 property access and for loading from text. Values arrive in
 * one of two ways: loadClass parses a name, one character and a ';'-ended value per column, as
 * InventoryDB.loadClass does, or InventoryDB.loadInventoryKits calls setProperty directly. Both
 * ways end in setProperty, which parses each integer from the value's text.
 */
package com.jalmelor.mobiledispatch.datamodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One kit component of an inventory item. The lists and the getProperty and setProperty cases
 * share the index order 0 ID to 7 Blank. InventoryDB.loadInventoryKits relies on these same positions.
 */
public class InventoryKitDB implements KvmSerializable {

	/**
	 * Type codes for lstColumnType, read through getPropertyType in loadClassProperty; no column
	 * here uses C_DATE or C_DOUBLE.
	 */
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;

	private List<String> lstColumns = new ArrayList<String>();
	private List<Integer> lstColumnType;
	/**
	 * Only its size is read, by getPropertyCount, which therefore reports 8 properties.
	 */
	private List<Object> lstColumnObject;

	/* Table Columns */
	public Integer ID;
	public Integer ParentCatalogID;
	public Integer CatalogKitID;
	public Integer CatalogID;
	public String CatalogDescription;
	public String VendorProductID;
	public Integer Quantity;
	public String Blank;

	public InventoryKitDB() {
		lstColumns.add("ID");
		lstColumns.add("ParentCatalogID");
		lstColumns.add("CatalogKitID");
		lstColumns.add("CatalogID");
		lstColumns.add("CatalogDescription");
		lstColumns.add("VendorProductID");
		lstColumns.add("Quantity");
		lstColumns.add("Blank");

		lstColumnType = new ArrayList<Integer>();
		lstColumnType.add(C_INTEGER); /* ID */
		lstColumnType.add(C_INTEGER); /* ParentCatalogID */
		lstColumnType.add(C_INTEGER); /* CatalogKitID */
		lstColumnType.add(C_INTEGER); /* CatalogID */
		lstColumnType.add(C_STRING); /* CatalogDescription */
		lstColumnType.add(C_STRING); /* VendorProductID */
		lstColumnType.add(C_INTEGER); /* Quantity */
		lstColumnType.add(C_STRING); /* Blank */

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(this.ID); /* 0 ID */
		lstColumnObject.add(this.ParentCatalogID); /* 1 ParentCatalogID */
		lstColumnObject.add(this.CatalogKitID); /* 2 CatalogKitID */
		lstColumnObject.add(this.CatalogID); /* 3 CatalogID */
		lstColumnObject.add(this.CatalogDescription); /* 4 */
		lstColumnObject.add(this.VendorProductID); /* 5 */
		lstColumnObject.add(this.Quantity); /* 6 */
		lstColumnObject.add(this.Blank); /* 7 */
	}

	public void loadClass(String data) {
		int I = 0;
		int j = 0;
		int k = 0;

		// The bound size - 2 stops at index 6, so Blank (7) is never read here. Each value found
		// must be followed by ';', or substring throws StringIndexOutOfBoundsException. The text
		// null leaves the field unset.
		for (I = 0; I <= (lstColumns.size() - 2); I++) {
			// A match at the end of a longer name, as CatalogID in ParentCatalogID, is passed over.
			j = ColumnText.indexOf(data, lstColumns.get(I));
			if (j >= 0) {
				// For "Quantity=3;" the search for ';' starts at the 3, and columnData becomes
				// "3".
				k = data.indexOf(";", j
						+ (lstColumns.get(I).length() + 1));
				String columnData = data.substring(
						j + (lstColumns.get(I).length() + 1), k).trim();
				if (!columnData.equals("null")) {
					loadClassProperty(I, columnData);
				}
			}
		}
	}

	/**
	 * Integer columns are parsed here and again in setProperty, and text such as "abc" throws
	 * NumberFormatException; string columns pass through unchanged.
	 */
	private void loadClassProperty(int j, String columnData) {
		switch (getPropertyType(j)) {
		case C_DATE:
			setProperty(j, columnData.replace("T", " "));
			break;
		case C_INTEGER:
			setProperty(j, Integer.parseInt(columnData));
			break;
		case C_DOUBLE:
			setProperty(j, Double.parseDouble(columnData));
			break;
		case C_STRING:
			setProperty(j, columnData);
			break;
		}
	}

	/**
	 * When the name is absent this returns lstColumns.size(), 8, not -1.
	 */
	public int getColumnIndex(String columnName) {
		int I = 0;
		for  (I = 0; I < lstColumns.size(); I++) {
			if (lstColumns.get(I).equals(columnName)) {
				return I;
			}
		}
		return I;
	}

	public String getColumnTitle(int I) {
		return lstColumns.get(I);
	}

	public int getPropertyType(int I) {
		return lstColumnType.get(I);
	}

	@Override
	public Object getProperty(int j) {
		// Any index outside 0 to 7 falls through to null.
		switch (j) {
		case 0: return ID;
		case 1: return ParentCatalogID;
		case 2: return CatalogKitID;
		case 3: return CatalogID;
		case 4: return CatalogDescription;
		case 5: return VendorProductID;
		case 6: return Quantity;
		case 7: return Blank;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return lstColumnObject.size();
	}

	@Override
	public void getPropertyInfo(int j, Hashtable map, PropertyInfo info) {
		// Names and types are written out per case and must be kept equal to lstColumns and
		// lstColumnType by hand; an index outside 0 to 7 leaves info unchanged.
		switch (j) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ID";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ParentCatalogID";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CatalogKitID";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "CatalogID";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CatalogDescription";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "VendorProductID";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Quantity";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Blank";
			break;
		}
	}

	@Override
	public void setProperty(int j, Object value) {
		// Index 7 (Blank) and any other index without a case are ignored, so Blank stays null.
		// Strings are stored as toString() gives them, with no anyType{} handling as in
		// InventoryDB. A null value throws NullPointerException.
		switch (j) {
		case 0: /* 0 */
			ID = Integer.parseInt(value.toString());
			break;
		case 1: /* 1 */
			ParentCatalogID = Integer.parseInt(value.toString());
			break;
		case 2: /* 2 */
			CatalogKitID = Integer.parseInt(value.toString());
			break;
		case 3: /* 3 */
			CatalogID = Integer.parseInt(value.toString());
			break;
		case 4: /* 4 */
			CatalogDescription = value.toString();
			break;
		case 5: /* 5 */
			VendorProductID = value.toString();
			break;
		case 6: /* 6 */
			Quantity = Integer.parseInt(value.toString());
			break;
		}
	}
}
