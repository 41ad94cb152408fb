/*
 * Holds one part line of a dispatch log, filled field by field from service text through
 * setProperty's index order 0 to 16. Besides catalog, condition, quantity and warranty data it
 * carries an on-order flag, the Add, Modify and Delete flags, and an AndroidKeyID that setProperty
 * never touches. Implementing Serializable lets the whole record be stored or passed as one Java
 * object.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({ "serial", "unchecked" })
public class DispatchLogPartDB implements Serializable {

	public void setServerKeyID(int serverKeyID) {
		// The server key is not stored.
	}

	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;

	private int QualifiedContractID;
	private int DispatchLogID;
	private int CatalogID;
	private int ConditionID;
	private int Quantity;
	private boolean Warranty;
	private String VendorProductID;
	private String CatalogDescription;
	private String ConditionDescription;
	private String Updater;
	private Date Updated;
	private int FastTrackKeyID;
	// These sections are for the client to manage. Determines what to do with
	// the records, whether to delete, add, or update.
	private boolean Add;
	private boolean Modify;
	private boolean Delete;
	// Read from index 11, just ahead of the Add, Modify and Delete flags at indices 12 to 14.
	private boolean OnOrder;
	private int AndroidKeyID;

	private int InventoryStatusID;

	public DispatchLogPartDB() {

	}

	public boolean isAdd() {
		return Add;
	}

	public void setAdd(boolean add) {
		Add = add;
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

	// Reads FastTrackKeyID; setServerKeyID does not write it, and setProperty routes index 2
	// there.
	public int getServerKeyID() {
		return FastTrackKeyID;
	}

	public int getDispatchLogID() {
		return DispatchLogID;
	}

	public void setDispatchLogID(int dispatchLogID) {
		this.DispatchLogID = dispatchLogID;
	}

	public int getCatalogID() {
		return CatalogID;
	}

	public void setCatalogID(int catalogID) {
		this.CatalogID = catalogID;
	}

	public int getConditionID() {
		return ConditionID;
	}

	public void setConditionID(int conditionID) {
		this.ConditionID = conditionID;
	}

	public String getConditionDescription() {
		return ConditionDescription;
	}

	public void setConditionDescription(String conditionDescription) {
		ConditionDescription = conditionDescription;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		this.Quantity = quantity;
	}

	public boolean isWarranty() {
		return Warranty;
	}

	public void setWarranty(boolean warranty) {
		this.Warranty = warranty;
	}

	public String getCatalogDescription() {
		return CatalogDescription;
	}

	public void setCatalogDescription(String catalogDescription) {
		this.CatalogDescription = catalogDescription;
	}

	public String getVendorProductID() {
		return VendorProductID;
	}

	public void setVendorProductID(String vendorProductID) {
		this.VendorProductID = vendorProductID;
	}

	public boolean isModify() {
		return Modify;
	}

	public void setModify(boolean modify) {
		Modify = modify;
	}

	public boolean isDelete() {
		return Delete;
	}

	public void setDelete(boolean delete) {
		Delete = delete;
	}

	public int getAndroidKeyID() {
		return AndroidKeyID;
	}

	public void setOnOrder(boolean onOrder) {
		OnOrder = onOrder;
	}

	public boolean isOnOrder() {
		return OnOrder;
	}

	public void setAndroidKeyID(int androidKeyID) {
		AndroidKeyID = androidKeyID;
	}

	public int getInventoryStatusID() {
		return InventoryStatusID;
	}

	public void setInventoryStatusID(int inventoryStatusID) {
		InventoryStatusID = inventoryStatusID;
	}

	public int getQualifiedContractID() {
		return QualifiedContractID;
	}

	public void setQualifiedContractID(int qualifiedContractID) {
		this.QualifiedContractID = qualifiedContractID;
	}
	// Converts each value from its string form: integer columns use Integer.parseInt and throw on
	// non-numeric text, the four text columns turn ksoap2's literal anyType{} into an empty
	// string, and the five boolean columns become true only for the exact text true. For example
	// setProperty(6, "3") sets Quantity to 3. Index 2 is parsed but not kept, a null value throws
	// NullPointerException, and indices outside 0 to 16 are ignored.
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			setUpdater((value.equals("anyType{}")) ? "" : value.toString());
			break;
		case 1:
			// The 'T' between date and time becomes a space before DateFunction.getDateFromService
			// reads the text.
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
			setCatalogID(Integer.parseInt(value.toString()));
			break;
		case 5:
			setConditionID(Integer.parseInt(value.toString()));
			break;
		case 6:
			setQuantity(Integer.parseInt(value.toString()));
			break;
		case 7:
			setWarranty(value.toString().equals("true"));
			break;
		case 8:
			setVendorProductID((value.equals("anyType{}")) ? "" : value
					.toString());
			break;
		case 9:
			setCatalogDescription((value.equals("anyType{}")) ? "" : value
					.toString());
			break;
		case 10:
			setConditionDescription((value.equals("anyType{}")) ? "" : value
					.toString());
			break;
		case 11:
			setOnOrder(value.toString().equals("true"));
			break;
		case 12:
			setAdd(value.toString().equals("true"));
			break;
		case 13:
			setModify(value.toString().equals("true"));
			break;
		case 14:
			setDelete(value.toString().equals("true"));
			break;
		case 15:
			setInventoryStatusID(Integer.parseInt(value.toString()));
			break;
		case 16:
			setQualifiedContractID(Integer.parseInt(value.toString()));
			break;

		}


	}
}
