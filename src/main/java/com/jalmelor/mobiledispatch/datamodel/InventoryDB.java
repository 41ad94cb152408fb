/*
 * Holds one inventory item for ksoap2, which reads and writes it by index through
 * getPropertyCount, getPropertyInfo, getProperty and setProperty. loadClass fills it from a text
 * dump instead. For each column it finds the name with ColumnText.indexOf and takes the value from
 * one character past the name up to the next ';'. It skips the text null, converts the value by
 * type in loadClassProperty and stores it through setProperty. The kit block goes to
 * loadInventoryKits, which builds InventoryKitDB objects. Setting CatalogID also pulls AllVPNs and
 * MSRP from CatalogDB, so an MSRP read later in the same load replaces the catalog price.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A row of inventory data exchanged through ksoap2 by property index. lstColumns, lstColumnType,
 * lstColumnObject, lstColumnProperty and the cases in getProperty and setProperty share one index
 * order, from 0 StatusDate to 20 Availability. Inserting or reordering a column in one place means
 * changing all of them. lstColumns and lstColumnType end with InventoryKits (21), which loadClass
 * reads into the kit list and which is no property.
 */
public class InventoryDB implements KvmSerializable {

	/**
	 * Type codes stored in lstColumnType and switched on by loadClassProperty; C_LIST has no case
	 * there, so loadClass routes InventoryKits to loadInventoryKits itself.
	 */
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;
	static final int C_LIST = 4;

	/**
	 * Column names in property order, 22 entries; a name's position is the index used by
	 * getProperty, setProperty and getPropertyType, and getPropertyInfo sends it as the wire name.
	 */
	private List<String> lstColumns = new ArrayList<String>();
	/**
	 * Type code per column, 22 entries, read through getPropertyType.
	 */
	private List<Integer> lstColumnType;
	/**
	 * Only its size is read, by getPropertyCount: 21 entries, one fewer than lstColumns, so ksoap2
	 * handles indexes 0 to 20 and never InventoryKits (21).
	 */
	private List<Object> lstColumnObject;
	/**
	 * ksoap2 type per index for getPropertyInfo; it must hold at least getPropertyCount entries or
	 * get(j) throws IndexOutOfBoundsException.
	 */
	private List<Object> lstColumnProperty;

	/* Table Columns */
	private Integer InventoryStatusID;
	private Date StatusDate;
	private Integer CatalogID;
	private String CatalogDescription;
	private String SerialNumber;
	private String VendorProductID;
	private Integer LocationID;
	private String LocationDescription;
	private Integer StatusID;
	private String StatusDescription;
	private Integer ConditionID;
	private String ConditionDescription;
	private Integer QualifiedContractID;
	private String QualifiedContractDescription;
	private Integer VendorID;
	private String VendorDescription;
	private String LocationPhone;

	private Integer QuantityOnHand;
	private Double MSRP;
	private String AllVPNs;
	private String Availability;
	/**
	 * Created empty in the constructor and only appended to by loadInventoryKits, so loading twice
	 * adds the kits again after the earlier ones.
	 */
	private List<InventoryKitDB> InventoryKits;

	public Integer getInventoryStatusID() {
		return InventoryStatusID;
	}

	public void setInventoryStatusID(Integer inventoryStatusID) {
		InventoryStatusID = inventoryStatusID;
	}

	public Date getStatusDate() {
		return StatusDate;
	}

	public void setStatusDate(Date statusDate) {
		StatusDate = statusDate;
	}

	public Integer getCatalogID() {
		return CatalogID;
	}

	/**
	 * Besides storing the ID, this refreshes AllVPNs and MSRP from the CatalogDB entry for it, or
	 * sets "" and 0.0 when there is none; any MSRP or AllVPNs set earlier is overwritten, so set
	 * CatalogID first.
	 */
	public void setCatalogID(Integer catalogID) {
		CatalogID = catalogID;
		CatalogDB catalogItem = CatalogDB.getCatalogItem(getCatalogID());
		if (catalogItem == null) {
			setAllVPNs("");
			setMSRP(0.0);
		} else {
			setAllVPNs(catalogItem.getAllVPNs());
			setMSRP(catalogItem.getMSRP());
		}
	}

	public String getCatalogDescription() {
		return CatalogDescription;
	}

	public void setCatalogDescription(String catalogDescription) {
		CatalogDescription = catalogDescription;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getVendorProductID() {
		return VendorProductID;
	}

	public void setVendorProductID(String vendorProductID) {
		VendorProductID = vendorProductID;
	}

	public Integer getLocationID() {
		return LocationID;
	}

	public void setLocationID(Integer locationID) {
		LocationID = locationID;
	}

	public String getLocationDescription() {
		return LocationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		LocationDescription = locationDescription;
	}

	public Integer getStatusID() {
		return StatusID;
	}

	public void setStatusID(Integer statusID) {
		StatusID = statusID;
	}

	public String getStatusDescription() {
		return StatusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		StatusDescription = statusDescription;
	}

	public Integer getConditionID() {
		return ConditionID;
	}

	public void setConditionID(Integer conditionID) {
		ConditionID = conditionID;
	}

	public String getConditionDescription() {
		return ConditionDescription;
	}

	public void setConditionDescription(String conditionDescription) {
		ConditionDescription = conditionDescription;
	}

	public Integer getQualifiedContractID() {
		return QualifiedContractID;
	}

	public void setQualifiedContractID(Integer qualifiedContractID) {
		QualifiedContractID = qualifiedContractID;
	}

	public String getQualifiedContractDescription() {
		return QualifiedContractDescription;
	}

	public void setQualifiedContractDescription(
			String qualifiedContractDescription) {
		QualifiedContractDescription = qualifiedContractDescription;
	}

	public Integer getVendorID() {
		return VendorID;
	}

	public void setVendorID(Integer vendorID) {
		VendorID = vendorID;
	}

	public String getVendorDescription() {
		return VendorDescription;
	}

	public void setVendorDescription(String vendorDescription) {
		VendorDescription = vendorDescription;
	}

	public String getLocationPhone() {
		return LocationPhone;
	}

	public void setLocationPhone(String locationPhone) {
		LocationPhone = locationPhone;
	}

	public Integer getQuantityOnHand() {
		return QuantityOnHand;
	}

	public void setQuantityOnHand(Integer quantityOnHand) {
		QuantityOnHand = quantityOnHand;
	}

	public String getAvailability() {
		return Availability;
	}

	public void setAvailability(String availability) {
		Availability = availability;
	}

	public String getAllVPNs() {
		return AllVPNs;
	}

	public void setAllVPNs(String allVPNs) {
		AllVPNs = allVPNs;
	}

	public List<InventoryKitDB> getInventoryKits() {
		return InventoryKits;
	}

	public void setInventoryKits(List<InventoryKitDB> inventoryKits) {
		InventoryKits = inventoryKits;
	}

	public Double getMSRP() {
		return MSRP;
	}

	public void setMSRP(Double mSRP) {
		MSRP = mSRP;
	}

	/**
	 * All fields are still null while the index tables are built, so the getter calls below add 21
	 * nulls to lstColumnObject.
	 */
	public InventoryDB() {
		/* Add columns */
		lstColumns.add("StatusDate");
		lstColumns.add("CatalogID");
		lstColumns.add("CatalogDescription");
		lstColumns.add("SerialNumber");
		lstColumns.add("VendorProductID");
		lstColumns.add("LocationID");
		lstColumns.add("LocationDescription");
		lstColumns.add("StatusID");
		lstColumns.add("StatusDescription");
		lstColumns.add("ConditionID");
		lstColumns.add("ConditionDescription");
		lstColumns.add("QualifiedContractID");
		lstColumns.add("QualifiedContractDescription");
		lstColumns.add("VendorID");
		lstColumns.add("VendorDescription");
		lstColumns.add("LocationPhone");
		lstColumns.add("InventoryStatusID");
		lstColumns.add("QuantityOnHand");
		lstColumns.add("MSRP");
		lstColumns.add("AllVPNs");
		lstColumns.add("Availability");
		lstColumns.add("InventoryKits");

		lstColumnType = new ArrayList<Integer>();
		lstColumnType.add(C_DATE); /* StatusDate */
		lstColumnType.add(C_INTEGER); /* CatalogID */
		lstColumnType.add(C_STRING); /* CatalogDescription */
		lstColumnType.add(C_STRING); /* SerialNumber */
		lstColumnType.add(C_STRING); /* VendorProductID */
		lstColumnType.add(C_INTEGER); /* LocationID */
		lstColumnType.add(C_STRING); /* LocationDescription */
		lstColumnType.add(C_INTEGER); /* StatusID */
		lstColumnType.add(C_STRING); /* StatusDescription */
		lstColumnType.add(C_INTEGER); /* ConditionID */
		lstColumnType.add(C_STRING); /* ConditionDescription */
		lstColumnType.add(C_INTEGER); /* QualifiedContractID */
		lstColumnType.add(C_STRING); /* QualifiedContractDescription */
		lstColumnType.add(C_INTEGER); /* VendorID */
		lstColumnType.add(C_STRING); /* VendorDescription */
		lstColumnType.add(C_STRING); /* LocationPhone */
		lstColumnType.add(C_INTEGER); /* InventoryStatusID */
		lstColumnType.add(C_INTEGER); /* QuantityOnHand */
		lstColumnType.add(C_DOUBLE); /* MSRP */
		lstColumnType.add(C_STRING); /* AllVPNs */
		lstColumnType.add(C_STRING); /* Availability */
		lstColumnType.add(C_LIST); /* InventoryKits */

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(this.getStatusDate()); /* 0 StatusDate */
		lstColumnObject.add(this.getCatalogID()); /* 1 CatalogID */
		lstColumnObject.add(this.getCatalogDescription()); /* 2 */
		lstColumnObject.add(this.getSerialNumber()); /* 3 */
		lstColumnObject.add(this.getVendorProductID()); /* 4 */
		lstColumnObject.add(this.getLocationID()); /* 5 */
		lstColumnObject.add(this.getLocationDescription()); /* 6 */
		lstColumnObject.add(this.getStatusID()); /* 7 */
		lstColumnObject.add(this.getStatusDescription()); /* 8 */
		lstColumnObject.add(this.getConditionID()); /* 9 */
		lstColumnObject.add(this.getConditionDescription()); /* 10 */
		lstColumnObject.add(this.getQualifiedContractID()); /* 11 */
		lstColumnObject.add(this.getQualifiedContractDescription()); /* 12 */
		lstColumnObject.add(this.getVendorID()); /* 13 */
		lstColumnObject.add(this.getVendorDescription()); /* 14 */
		lstColumnObject.add(this.getLocationPhone()); /* 15 */
		lstColumnObject.add(this.getInventoryStatusID()); /* 16 */
		lstColumnObject.add(this.getQuantityOnHand()); /* 17 */
		lstColumnObject.add(this.getMSRP()); /* 18 */
		lstColumnObject.add(this.getAllVPNs()); /* 19 */
		lstColumnObject.add(this.getAvailability()); /* 20 */

		// StatusDate and MSRP are given OBJECT_CLASS rather than a typed class; the rest use
		// INTEGER_CLASS or STRING_CLASS to match lstColumnType.
		lstColumnProperty = new ArrayList<Object>();
		lstColumnProperty.add(PropertyInfo.OBJECT_CLASS); /* 0 StatusDate */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 1 CatalogID */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 2 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 3 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 4 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 5 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 6 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 7 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 8 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 9 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 10 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 11 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 12 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 13 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 14 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 15 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 16 */
		lstColumnProperty.add(PropertyInfo.INTEGER_CLASS); /* 17 */
		lstColumnProperty.add(PropertyInfo.OBJECT_CLASS); /* 18 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 19 */
		lstColumnProperty.add(PropertyInfo.STRING_CLASS); /* 20 */

		// Starts the kit list empty so loadInventoryKits can append to it without a null check.
		setInventoryKits(new ArrayList<InventoryKitDB>());
	}

	/**
	 * Values are applied in column order, so CatalogID (1) runs setCatalogID before MSRP (18) is
	 * read, and a non-null MSRP in data replaces the catalog price. A column missing from data
	 * leaves its field unchanged. A found name with no ';' after its value makes indexOf return -1
	 * and substring throw StringIndexOutOfBoundsException.
	 */
	public void loadClass(String data) {
		int I = 0;
		int j = 0;
		int k = 0;

		// Every column is read, the kits (index 21) too. Availability (index 20) has no case in
		// setProperty, so its value is not kept.
		for (I = 0; I <= (lstColumns.size() - 1); I++) {
			// A match at the end of a longer name, as StatusID in InventoryStatusID, is passed over.
			j = ColumnText.indexOf(data, lstColumns.get(I));
			if (j >= 0) {
				// The search starts one character past the name; for "CatalogID=42;" it starts at
				// the 4, and columnData becomes "42".
				k = data.indexOf(";", j
						+ (lstColumns.get(I).length() + 1));
				String columnData = data.substring(
						j + (lstColumns.get(I).length() + 1), k).trim();
				// The text null means no value: the field keeps what it had, and for InventoryKits
				// the list stays as it is.
				if (!columnData.equals("null")) {
					// For InventoryKits only the piece up to the first ';' is checked against
					// null; the kit parser gets the offset of the value and reads on to the end of
					// data.
					if (lstColumns.get(I).equals("InventoryKits")) {
						loadInventoryKits(data,
								j + (lstColumns.get(I).length() + 1));
					} else {
						// AllVPNs (19) has no case in setProperty either, so its loaded text is
						// dropped and the field keeps what setCatalogID gave it.
						loadClassProperty(I, columnData);
					}
				}
			}
		}
	}

	/**
	 * Splits the rest of data on the marker InventoryKit_VM and builds one InventoryKitDB for each
	 * piece after the first, which is the text before the first marker. Each piece must contain
	 * every name below, with a ';' after its value. Values go in by position, not by name, so J 0
	 * (InventoryStatusID) sets the kit's ID and J 6 (QuantityOnHand) sets its Quantity.
	 */
	private void loadInventoryKits(String data, int index) {
		/* First remove everything before InventoryKits= */
		data = data.substring(index);

		/* Get the InventoryKit data */
		List<String> lstKitColumns = new ArrayList<String>();
		// This order must match InventoryKitDB's indexes 0 to 7; Blank (7) is read, but
		// InventoryKitDB.setProperty has no case 7, so it is not stored.
		lstKitColumns.add("InventoryStatusID");
		lstKitColumns.add("ParentCatalogID");
		lstKitColumns.add("CatalogKitID");
		lstKitColumns.add("CatalogID");
		lstKitColumns.add("CatalogDescription");
		lstKitColumns.add("VendorProductID");
		lstKitColumns.add("QuantityOnHand");
		lstKitColumns.add("Blank");

		int I = 0;
		int J = 0;
		int start = 0;
		int end = 0;
		String columnData = "";

		// With no marker in data the array has one element, and no kit is added.
		String Inventorydata[] = data.split("InventoryKit_VM");
		for (I = 1; I < Inventorydata.length; I++) {
			InventoryKitDB InventoryKit = new InventoryKitDB();
			for (J = 0; J < lstKitColumns.size(); J++) {
				// As in loadClass, CatalogID in ParentCatalogID is passed over.
				start = ColumnText.indexOf(Inventorydata[I], lstKitColumns.get(J));
				// Skips the name and the one character after it, as loadClass does.
				start = start + lstKitColumns.get(J).length() + 1;
				end = Inventorydata[I].indexOf(";", start);

				columnData = Inventorydata[I].substring(start, end).trim();
				if (!columnData.equals("null")) {
					// InventoryKitDB.setProperty parses indexes 0 to 3 and 6 with
					// Integer.parseInt, so non-numeric text there throws NumberFormatException.
					InventoryKit.setProperty(J, columnData);
				}
			}
			// Kits from this call follow any already in the list.
			getInventoryKits().add(InventoryKit);
		}
	}

	/**
	 * Converts the text by the column's type code, then stores it with setProperty at the same
	 * index. For dates every T becomes a space before setProperty hands the text to
	 * DateFunction.getDateFromService. Integers and doubles are parsed here, so text such as "abc"
	 * throws NumberFormatException. A type code with no case, such as C_LIST, stores nothing.
	 */
	private void loadClassProperty(int j, String columnData) {
		switch (getPropertyType(j)) {
		case C_DATE:
			setProperty(j, columnData.replace("T", " "));
			break;
		case C_INTEGER:
			// setProperty calls toString and parses again, so an Integer and its decimal text give
			// the same result.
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
	 * When the name is absent this returns lstColumns.size() (22), not -1. Check the result
	 * against the column count before using it as an index.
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

	/**
	 * Throws IndexOutOfBoundsException for any index outside 0 to 21.
	 */
	public int getPropertyType(int I) {
		return lstColumnType.get(I);
	}

	@Override
	public Object getProperty(int j) {
		// Index 21 (InventoryKits) and any index outside 0 to 20 fall through to null.
		switch (j) {
		case 0: return StatusDate;
		case 1: return CatalogID;
		case 2: return CatalogDescription;
		case 3: return SerialNumber;
		case 4: return VendorProductID;
		case 5: return LocationID;
		case 6: return LocationDescription;
		case 7: return StatusID;
		case 8: return StatusDescription;
		case 9: return ConditionID;
		case 10: return ConditionDescription;
		case 11: return QualifiedContractID;
		case 12: return QualifiedContractDescription;
		case 13: return VendorID;
		case 14: return VendorDescription;
		case 15: return LocationPhone;
		case 16: return InventoryStatusID;
		case 17: return QuantityOnHand;
		case 18: return MSRP;
		case 19: return AllVPNs;
		case 20: return Availability;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return lstColumnObject.size();
	}

	@Override
	public void getPropertyInfo(int j, Hashtable map, PropertyInfo info) {
		// Both lists share the index, so the type and name given for j come from the same column.
		info.type = lstColumnProperty.get(j);
		info.name = lstColumns.get(j);
	}

	@Override
	public void setProperty(int j, Object value) {
		// Every case works from value.toString(), so it accepts text or boxed numbers, and a null
		// value throws NullPointerException. Numeric cases throw NumberFormatException on text
		// that is not a number. String cases store the literal anyType{} as an empty string.
		// Indexes 19, 20 and any without a case are ignored.
		switch (j) {
		case 0: /* StatusDate */
			// loadClassProperty has already turned each T into a space before this parse.
			setStatusDate(DateFunction.getDateFromService(value.toString()));
			break;
		case 1: /* CatalogID */
			// Goes through setCatalogID, so this also resets AllVPNs and MSRP.
			setCatalogID(Integer.parseInt(value.toString()));
			break;
		case 2: /* CatalogDescription */
			setCatalogDescription((!value.equals("anyType{}") ? value.toString()
					: ""));
			break;
		case 3: /* SerialNumber */
			setSerialNumber((!value.equals("anyType{}") ? value.toString() : ""));
			break;
		case 4: /* VendorProductID */
			setVendorProductID((!value.equals("anyType{}") ? value.toString()
					: ""));
			break;
		case 5: /* LocationID */
			setLocationID(Integer.parseInt(value.toString()));
			break;
		case 6: /* LocationDescription */
			setLocationDescription((!value.equals("anyType{}") ? value
					.toString() : ""));
			break;
		case 7: /* StatusID */
			setStatusID(Integer.parseInt(value.toString()));
			break;
		case 8: /* StatusDescription */
			setStatusDescription((!value.equals("anyType{}") ? value.toString()
					: ""));
			break;
		case 9: /* ConditionID */
			setConditionID(Integer.parseInt(value.toString()));
			break;
		case 10: /* ConditionDescription */
			setConditionDescription((!value.equals("anyType{}") ? value
					.toString() : ""));
			break;
		case 11: /* QualifiedContractID */
			setQualifiedContractID(Integer.parseInt(value.toString()));
			break;
		case 12: /* QualifiedContractDescription */
			setQualifiedContractDescription((!value.equals("anyType{}") ? value
					.toString() : ""));
			break;
		case 13: /* VendorID */
			setVendorID(Integer.parseInt(value.toString()));
			break;
		case 14: /* VendorDescription */
			setVendorDescription((!value.equals("anyType{}") ? value.toString()
					: ""));
			break;
		case 15: /* LocationPhone */
			setLocationPhone((!value.equals("anyType{}") ? value.toString()
					: ""));
			break;
		case 16: /* InventoryStatusID */
			setInventoryStatusID(Integer.parseInt(value.toString()));
			break;
		case 17: /* QuantityOnHand */
			setQuantityOnHand(Integer.parseInt(value.toString()));
			break;
		case 18: /* MSRP */
			// Replaces the MSRP that setCatalogID derived when CatalogID was set earlier.
			setMSRP(Double.parseDouble(value.toString()));
			break;
		}
	}
}
