/*
 * Holds one meter reading for a dispatch log and exposes its fields to ksoap2 as twelve indexed
 * properties, 0 through 11, so the record can be written into or read from a SOAP message. The
 * same index order is kept in the constructor's three lists and in the switches of getProperty,
 * getPropertyInfo, setProperty and getPropertyValue. loadClass parses text of the form Name=value;
 * by finding each column's value, converting it by the column's type code in loadClassProperty and
 * handing it to setProperty. getPropertyValue turns each field back into text.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class DispatchLogMeterReadDB implements KvmSerializable {

	public void setServerKeyID(long serverKeyID) {
		// The server key is not stored.
	}

	// Type codes held in lstColumnType; loadClassProperty chooses how to parse a column's text by
	// them.
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;

	// Each field except AndroidKeyID is bound to one property index below, so AndroidKeyID is
	// neither parsed by loadClass nor exposed to ksoap2.
	private int ContractEquipmentID;
	private int MeterTypeID;
	private String MeterTypeDescription;
	private int LastMeterReading;
	private Date MeterDate;
	private int ContractEquipmentUsageID;
	private int NewMeterReading;
	private boolean Add;
	private String Updater;
	private Date Updated;
	private long FastTrackKeyID;
	private int DispatchLogID;
	private int AndroidKeyID;

	// Names, type codes and initial values form three parallel lists: position x in each describes
	// property index x, and loadClass searches the text for each name followed by '='.
	private List<String> lstColumns = new ArrayList<String>();
	private List<Integer> lstColumnType;
	// Filled once with the fields' values at construction time (null, 0 or false);
	// getPropertyCount reads only its size, which is 12.
	private List<Object> lstColumnObject;

	// Builds the lists in property index order; adding or moving a column means changing every
	// list here and every switch below so the indices keep matching.
	public DispatchLogMeterReadDB() {

		lstColumns.add("Updater"); // 0; string
		lstColumns.add("Updated"); // 1; date
		lstColumns.add("FastTrackKeyID"); // 2; int
		lstColumns.add("DispatchLogID"); // 3; int
		lstColumns.add("ContractEquipmentID"); // 4; int
		lstColumns.add("MeterTypeID"); // 5; int
		lstColumns.add("MeterTypeDescription"); // 6; string
		lstColumns.add("LastMeterReading"); // 7; int
		lstColumns.add("MeterDate"); // 8; date
		lstColumns.add("ContractEquipmentUsageID"); // 9; int
		lstColumns.add("NewMeterReading");// 10; int
		lstColumns.add("Add");// 11; string
		lstColumnType = new ArrayList<Integer>();

		lstColumnType.add(C_STRING);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_STRING);

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(Updater);
		lstColumnObject.add(Updated);
		lstColumnObject.add(FastTrackKeyID);
		lstColumnObject.add(DispatchLogID);
		lstColumnObject.add(ContractEquipmentID);
		lstColumnObject.add(MeterTypeID);
		lstColumnObject.add(MeterTypeDescription);
		lstColumnObject.add(LastMeterReading);
		lstColumnObject.add(MeterDate);
		lstColumnObject.add(ContractEquipmentUsageID);
		lstColumnObject.add(NewMeterReading);
		lstColumnObject.add(Add);

	}
	
	public String getUpdater() {
		return Updater;
	}

	public void setUpdater(String updater) {
		this.Updater = updater;
	}

	public Date getUpdated() {
		return Updated;
	}

	public void setUpdated(Date updated) {
		this.Updated = updated;
	}

	public long getServerKeyID() {
		return FastTrackKeyID;
	}

	public int getContractEquipmentUsageID() {
		return ContractEquipmentUsageID;
	}

	public void setContractEquipmentUsageID(int contractEquipmentUsageID) {
		this.ContractEquipmentUsageID = contractEquipmentUsageID;
	}

	public int getDispatchLogID() {
		return DispatchLogID;
	}

	public void setDispatchLogID(int dispatchLogID) {
		this.DispatchLogID = dispatchLogID;
	}

	public int getContractEquipmentID() {
		return ContractEquipmentID;
	}

	public void setContractEquipmentID(int contractEquipmentID) {
		this.ContractEquipmentID = contractEquipmentID;
	}

	public int getMeterTypeID() {
		return MeterTypeID;
	}

	public void setMeterTypeID(int meterTypeID) {
		this.MeterTypeID = meterTypeID;
	}

	public String getMeterTypeDescription() {
		return MeterTypeDescription;
	}

	public void setMeterTypeDescription(String meterTypeDescription) {
		this.MeterTypeDescription = meterTypeDescription;
	}

	public int getLastMeterReading() {
		return LastMeterReading;
	}

	public void setLastMeterReading(int lastMeterReading) {
		this.LastMeterReading = lastMeterReading;
	}

	public int getNewMeterReading() {
		return NewMeterReading;
	}

	public void setNewMeterReading(int newMeterReading) {
		this.NewMeterReading = newMeterReading;
	}

	public Date getMeterDate() {
		return MeterDate;
	}

	public void setMeterDate(Date meterDate) {
		this.MeterDate = meterDate;
	}

	public boolean isAdd() {
		return Add;
	}

	public void setAdd(boolean add) {
		this.Add = add;
	}

	public int getAndroidKeyID() {
		return AndroidKeyID;
	}

	public void setAndroidKeyID(int androidKeyID) {
		AndroidKeyID = androidKeyID;
	}

	// Fills every field from text such as DispatchLogID=42; by taking what lies between the
	// column's name plus '=' and the next ';'. DispatchLogID is 13 characters, so start is the
	// match position plus 14 and the value read is 42. The first match wins; a missing ';' makes
	// substring throw, and an absent name makes indexOf return -1, so reading starts at a position
	// equal to the name's length.
	public void loadClass(String input) {
		for (int x = 0; x < lstColumns.size(); x++) {
			int start = input.indexOf(lstColumns.get(x) + "=")
					+ lstColumns.get(x).length() + 1;
			int end = input.indexOf(";", start);
			String newValue = input.substring(start, end).trim();
			loadClassProperty(x, newValue);
		}
	}

	// Integer columns are parsed here and parsed again from their string form by setProperty, so
	// non-numeric or out-of-range text throws NumberFormatException; date text has its 'T'
	// separator turned into a space; strings, Add included, pass through unchanged.
	private void loadClassProperty(int x, String valueString) {
		switch (getPropertyType(x)) {
		case C_DOUBLE:
			setProperty(x, Double.parseDouble(valueString));
			break;
		case C_STRING:
			setProperty(x, valueString);
			break;
		case C_INTEGER:
			setProperty(x, Integer.parseInt(valueString));
			break;
		case C_DATE:
			setProperty(x, valueString.replace("T", " "));
			break;
		}

	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0: return Updater;
		case 1: return Updated;
		case 2: return FastTrackKeyID;
		case 3: return DispatchLogID;
		case 4: return ContractEquipmentID;
		case 5: return MeterTypeID;
		case 6: return MeterTypeDescription;
		case 7: return LastMeterReading;
		case 8: return MeterDate;
		case 9: return ContractEquipmentUsageID;
		case 10: return NewMeterReading;
		case 11: return Add;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return lstColumnObject.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Updater";
			break;
		case 1:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "Updated";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "FastTrackKeyID";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "DispatchLogID";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ContractEquipmentID";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "MeterTypeID";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MeterTypeDescription";
			break;
		case 7:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "LastMeterReading";
			break;
		case 8:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "MeterDate";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ContractEquipmentUsageID";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NewMeterReading";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Add";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			setUpdater((value.equals("anyType{}")) ? "" : value.toString());
			break;
		case 1:
			setUpdated(DateFunction.getDateFromService(value.toString().replace(
					"T", " ")));
			break;
		case 2:
			setServerKeyID(Integer.parseInt(value.toString()));
			break;
		case 3:
			setDispatchLogID(Integer.parseInt(value.toString()));
			break;
		case 4:
			setContractEquipmentID(Integer.parseInt(value.toString()));
			break;
		case 5:
			setMeterTypeID(Integer.parseInt(value.toString()));
			break;
		case 6:
			setMeterTypeDescription((value.equals("anyType{}")) ? "" : value
					.toString());
			break;
		case 7:
			setLastMeterReading(Integer.parseInt(value.toString()));
			break;
		case 8:
			setMeterDate(DateFunction.getDateFromService(value.toString()
					.replace("T", " ")));
			break;
		case 9:
			setContractEquipmentUsageID(Integer.parseInt(value.toString()));
			break;
		case 10:
			setNewMeterReading(Integer.parseInt(value.toString()));
			break;
		case 11:
			setAdd(value.toString().equals("true"));
			break;
		}
	}

	// An index outside 0 to 11 throws IndexOutOfBoundsException from the list.
	public int getPropertyType(int index) {
		return lstColumnType.get(index);
	}

	// Renders a field as text for most columns in the reverse of setProperty. Numbers are
	// formatted with Locale.ENGLISH so digits stay ASCII whatever the device locale; dates go
	// through DateFunction.getDate; Add becomes true or false. Text fields are returned as stored
	// and may be null; unknown indices give an empty string.
	public String getPropertyValue(int index) {
		switch (index) {
		case 0:
			return getUpdater();
		case 1:
			return DateFunction.getDate(getUpdated());                      
		case 2:  
			return String.format(Locale.ENGLISH, "%d", getServerKeyID());
		case 3:
			return String.format(Locale.ENGLISH, "%d", getDispatchLogID());
		case 4:
			return String.format(Locale.ENGLISH, "%d", getContractEquipmentID());
		case 5:
			return String.format(Locale.ENGLISH, "%d", getMeterTypeID());
		case 6:
			return getMeterTypeDescription();
		case 7:
			return String.format(Locale.ENGLISH, "%d", getLastMeterReading());
		case 8:
			return DateFunction.getDate(getMeterDate());
		case 9:
			return String.format(Locale.ENGLISH, "%d", getContractEquipmentUsageID());
		case 10: 
			return String.format(Locale.ENGLISH, "%d", getNewMeterReading());
		case 11: 
			return Add ? "true" : "false";
		default:
			return "";

		}
	}
}
