/*
 * Holds one dispatch log entry with its parts, solutions and meter reads, and records in
 * DataChanged whether any setter has run. Values arrive by index through setProperty, which
 * converts text to ints, dates and booleans before calling the matching setter. getProperty
 * instead reads lstColumnObject, a snapshot of the fields that only the constructor and
 * refreshProperties build, so callers need refreshProperties after changing fields and before
 * reading them back by index. setStatusID keeps StatusDescription in step with the ID, and
 * isStatusDefined checks both together with the departure time.
 */
package com.jalmelor.mobiledispatch.datamodel;

import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DispatchLogDB implements Serializable {
    //region Variables
    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;

    private int FastTrackID;
    private Date Updated;
    private String Updater;
    private int DispatchID;
    private Date Date;
    private int EmployeeID;
    private Date TravelBegin;
    private Date Arrival;
    private Date Departure;
    private int StatusID;
    private String StatusDescription;
    private String Comment;
    private String CSOFile;
    private int MileageBegin;
    private int MileageEnd;
    /**
     * Set from text by setProperty, where only the exact text "true" gives true.
     */
    private boolean Add;
    private boolean Modify;
    private boolean Delete;
    private boolean Completed;
    /**
     * Set to true by every setter, and the constructor calls setters, so a new object already
     * reports true; no code here sets it back to false.
     */
    private boolean DataChanged;
    private int AndroidKeyID;
    private List<DispatchLogPartDB> DispatchLogParts;
    private List<DispatchLogSolutionDB> DispatchLogSolutions;
    private List<DispatchLogMeterReadDB> DispatchLogMeterReads;

    /**
     * Snapshot of field values at indexes 0–18 in the order the constructor adds them; it is
     * rebuilt only by refreshProperties.
     */
    private List<Object> lstColumnObject;
    //endregion

    //region
    public void setAndroidKeyID(int androidKeyID) {
        AndroidKeyID = androidKeyID;
        DataChanged = true;
    }

    public void setArrival(Date arrival) {
        Arrival = arrival;
        DataChanged = true;
    }

    public void setComment(String comment) {
        Comment = comment;
        DataChanged = true;
    }

    public void setCSOFile(String CSOFile) {
        this.CSOFile = CSOFile;
        DataChanged = true;
    }

    public void setDate(Date date) {
        Date = date;
        DataChanged = true;
    }

    public void setDeparture(Date departure) {
        Departure = departure;
        DataChanged = true;
    }

    public void setDispatchID(int dispatchID) {
        DispatchID = dispatchID;
        DataChanged = true;
    }

    public void setEmployeeID(int employeeID) {
        EmployeeID = employeeID;
        DataChanged = true;
    }

    public void setMileageBegin(int mileageBegin) {
        MileageBegin = mileageBegin;
        DataChanged = true;
    }

    public void setMileageEnd(int mileageEnd) {
        MileageEnd = mileageEnd;
        DataChanged = true;
    }

    public void setUpdater(String updater) {
        Updater = updater;
        DataChanged = true;
    }

    public void setUpdated(Date updated) {
        Updated = updated;
        DataChanged = true;
    }

    public void setFastTrackID(int fastTrackID) {
        FastTrackID = fastTrackID;
        DataChanged = true;
    }

    public void setTravelBegin(Date travelBegin) {
        TravelBegin = travelBegin;
        DataChanged = true;
    }

    public void setStatusID(int statusID) {
        StatusID = statusID;
        // The description is fetched through CodeValueDB.getCodeValueDescription each time the ID
        // changes, so both stay in step.
        StatusDescription = CodeValueDB.getCodeValueDescription(statusID);
        DataChanged = true;
    }

    /**
     * True only when the status has a description that is not null, empty or the text "null", is
     * not the in-progress status, and a departure time is set; a log with a valid status but no
     * departure gives false.
     */
    public boolean isStatusDefined() {
        if ((getStatusDescription() != null)
            && (!getStatusDescription().isEmpty())
            && (!getStatusDescription().equals("null"))
            && (getStatusID()!= Statics.DispatchLogStatusInProgress)
            && (getDeparture() != null)) {
            return true;
        }
        return false;
    }

    /**
     * Private, so only the constructor replaces these lists; outside code reaches them through the
     * getters, which return the lists themselves.
     */
    private void setDispatchLogParts(List<DispatchLogPartDB> dispatchLogParts) {
        DispatchLogParts = dispatchLogParts;
        DataChanged = true;
    }

    private void setDispatchLogSolutions(List<DispatchLogSolutionDB> dispatchLogSolutions) {
        DispatchLogSolutions = dispatchLogSolutions;
        DataChanged = true;
    }

    public void setDispatchLogMeterReads(List<DispatchLogMeterReadDB> dispatchLogMeterReads) {
        DispatchLogMeterReads = dispatchLogMeterReads;
        DataChanged = true;
    }

    public void setAdd(boolean add) {
        Add = add;
        DataChanged = true;
    }

    public void setModify(boolean modify) {
        Modify = modify;
        DataChanged = true;
    }

    public void setDelete(boolean delete) {
        Delete = delete;
        DataChanged = true;
    }

    public void setCompleted(boolean completed) {
        Completed = completed;
        DataChanged = true;
    }

    public Date getArrival() {
        return Arrival;
    }

    public Date getDate() {
        return Date;
    }

    public Date getDeparture() {
        return Departure;
    }

    public int getDispatchID() {
        return DispatchID;
    }


    public int getEmployeeID() {
        return EmployeeID;
    }

    public String getComment() {
        return Comment;
    }

    public int getMileageBegin() {
        return MileageBegin;
    }

    public int getMileageEnd() {
        return MileageEnd;
    }

    public String getCSOFile() {
        return CSOFile;
    }

    public String getUpdater() {
        return Updater;
    }

    public Date getUpdated() {
        return Updated;
    }

    public int getFastTrackID() {
        return FastTrackID;
    }

    public Date getTravelBegin() {
        return TravelBegin;
    }

    public int getStatusID() {
        return StatusID;
    }

    public String getStatusDescription() {
        return StatusDescription;
    }

    public int getAndroidKeyID() {
        return AndroidKeyID;
    }

    public List<DispatchLogPartDB> getDispatchLogParts() {
        return DispatchLogParts;
    }

    public List<DispatchLogSolutionDB> getDispatchLogSolutions() {
        return DispatchLogSolutions;
    }

    public List<DispatchLogMeterReadDB> getDispatchLogMeterReads() {
        return DispatchLogMeterReads;
    }

    public boolean isModify() {
        return Modify;
    }

    public boolean isDelete() {
        return Delete;
    }

    public boolean isCompleted() {
        return Completed;
    }

    public boolean isDataChanged() {
        return DataChanged;
    }

    //endregion

    public DispatchLogDB() {
        // These setter calls already set DataChanged to true before any real data is loaded.
        setDispatchLogParts(new ArrayList<DispatchLogPartDB>());
        setDispatchLogSolutions(new ArrayList<DispatchLogSolutionDB>());
        setDispatchLogMeterReads(new ArrayList<DispatchLogMeterReadDB>());

        // Captures the default values (0, false and nulls); getProperty returns these until
        // refreshProperties runs.
        lstColumnObject = new ArrayList<Object>();
        lstColumnObject.add(Updater);
        lstColumnObject.add(Updated);
        lstColumnObject.add(FastTrackID);
        lstColumnObject.add(DispatchID);
        lstColumnObject.add(Date);
        lstColumnObject.add(EmployeeID);
        lstColumnObject.add(TravelBegin);
        lstColumnObject.add(Arrival);
        lstColumnObject.add(Departure);
        lstColumnObject.add(StatusID);
        lstColumnObject.add(Comment);
        lstColumnObject.add(CSOFile);
        lstColumnObject.add(MileageBegin);
        lstColumnObject.add(MileageEnd);
        lstColumnObject.add(Add);
        lstColumnObject.add(Modify);
        lstColumnObject.add(Delete);
        lstColumnObject.add(Completed);
        lstColumnObject.add(AndroidKeyID);
    }

    /**
     * Rebuilds the snapshot from the current fields; the order must stay the same as in the
     * constructor, since getProperty(i) returns entry i.
     */
    public void refreshProperties() {
        lstColumnObject = new ArrayList<Object>();
        lstColumnObject.add(Updater);
        lstColumnObject.add(Updated);
        lstColumnObject.add(FastTrackID);
        lstColumnObject.add(DispatchID);
        lstColumnObject.add(Date);
        lstColumnObject.add(EmployeeID);
        lstColumnObject.add(TravelBegin);
        lstColumnObject.add(Arrival);
        lstColumnObject.add(Departure);
        lstColumnObject.add(StatusID);
        lstColumnObject.add(Comment);
        lstColumnObject.add(CSOFile);
        lstColumnObject.add(MileageBegin);
        lstColumnObject.add(MileageEnd);
        lstColumnObject.add(Add);
        lstColumnObject.add(Modify);
        lstColumnObject.add(Delete);
        lstColumnObject.add(Completed);
        lstColumnObject.add(AndroidKeyID);
    }

    //region
    public int getPropertyCount() {
        return lstColumnObject.size();
    }

    public Object getProperty(int index) {
        // Reads the snapshot, not the fields, so a value set since the last refreshProperties is
        // not seen; an index past 18 throws IndexOutOfBoundsException.
        return lstColumnObject.get(index);
    }

    public void setProperty(int index, Object newValue) {
        // A null value leaves the field as it was, and so does any index without a case.
        if( newValue != null )
        {
            switch (index) {
                case 0:
                    setUpdater(newValue.toString());
                    break;
                case 1:
                    // Replaces "T" with a space before DateFunction.getDateFromService parses the
                    // text, as the other date branches do.
                    setUpdated(DateFunction.getDateFromService(newValue.toString().replace("T", " ")));
                    break;
                case 2:
                    setFastTrackID(Integer.parseInt(newValue.toString()));
                    break;
                case 3:
                    setDispatchID(Integer.parseInt(newValue.toString()));
                    break;
                case 4:
                    setDate(DateFunction.getDateFromService(newValue.toString().replace("T", " ")));
                    break;
                case 5:
                    setEmployeeID(Integer.parseInt(newValue.toString()));
                    break;
                case 6:
                    setTravelBegin(DateFunction.getDateFromService(newValue.toString().replace("T", " ")));
                    break;
                case 7:
                    setArrival(DateFunction.getDateFromService(newValue.toString().replace("T", " ")));
                    break;
                case 8:
                    setDeparture(DateFunction.getDateFromService(newValue.toString().replace("T", " ")));
                    // Completed follows the departure: true when a departure date was stored,
                    // false when it came back null.
                    Completed = Departure != null;
                    break;
                case 9:
                    setStatusID(Integer.parseInt(newValue.toString()));
                    break;
                case 10:
                    // The text "anyType{}" becomes an empty comment; any other value keeps its
                    // toString.
                    setComment(!newValue.equals("anyType{}") ? newValue.toString() : "");
                    break;
                case 11:
                    setCSOFile(!newValue.equals("anyType{}") ? newValue.toString() : "");
                    break;
                case 12:
                    setMileageBegin(Integer.parseInt(newValue.toString()));
                    break;
                case 13:
                    setMileageEnd(Integer.parseInt(newValue.toString()));
                    break;
                case 14:
                    // Any text other than exactly "true", e.g. "True" or "1", sets the flag to
                    // false.
                    setAdd(newValue.toString().equals("true"));
                    break;
                case 31:
                    setModify(newValue.toString().equals("true"));
                    break;
                case 32:
                    setDelete(newValue.toString().equals("true"));
                    break;
            }
        }
    }
    //endregion
}
