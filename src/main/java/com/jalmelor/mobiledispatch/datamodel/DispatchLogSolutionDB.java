/*
 * Holds one solution entry of a dispatch log, filled from service text through setProperty's index
 * order 0 to 8, with Add, Modify and Delete flags and an AndroidKeyID that setProperty does not
 * set.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.util.Date;

public class DispatchLogSolutionDB {
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;

	private boolean Add;
	private String Updater;
	private Date Updated;
	/**
	 * This ID is kept: setProperty index 2 writes it through setFastTrackID.
	 */
	private int FastTrackID;
	private int DispatchLogID;
	private int SolutionID;
	private String SolutionDescription;
	private boolean Modify;
	private boolean Delete;
	private int AndroidKeyID;

	public DispatchLogSolutionDB() {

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

	public int getFastTrackID() {
		return FastTrackID;
	}

	public void setFastTrackID(int fastTrackID) {
		this.FastTrackID = fastTrackID;
	}

	public int getDispatchLogID() {
		return DispatchLogID;
	}

	public void setDispatchLogID(int dispatchLogID) {
		this.DispatchLogID = dispatchLogID;
	}

	public int getSolutionID() {
		return SolutionID;
	}

	public void setSolutionID(int solutionID) {
		this.SolutionID = solutionID;
	}

	public String getSolutionDescription() {
		return SolutionDescription;
	}

	public void setSolutionDescription(String solutionDescription) {
		SolutionDescription = solutionDescription;
	}

	public boolean isAdd() {
		return Add;
	}

	public void setAdd(boolean add) {
		this.Add = add;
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

	public void setAndroidKeyID(int androidKeyID) {
		AndroidKeyID = androidKeyID;
	}

	/**
	 * Converts each value from its string form: IDs use Integer.parseInt and throw on non-numeric
	 * text, Updater and SolutionDescription map ksoap2's anyType{} for an empty element to an
	 * empty string, Updated has its 'T' replaced by a space before DateFunction.getDateFromService
	 * reads it, and the three flags are true only for the exact text true. A null value throws
	 * NullPointerException; indices outside 0 to 8 are ignored.
	 */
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
			setFastTrackID(Integer.parseInt(value.toString()));
			break;
		case 3:
			setDispatchLogID(Integer.parseInt(value.toString()));
			break;
		case 4:
			setSolutionID(Integer.parseInt(value.toString()));
			break;
		case 5:
			setSolutionDescription((value.equals("anyType{}")) ? "" : value
					.toString());
			break;
		case 6:
			setAdd(value.toString().equals("true"));
			break;
		case 7:
			setModify(value.toString().equals("true"));
			break;
		case 8:
			setDelete(value.toString().equals("true"));
			break;
		}

	}

}
