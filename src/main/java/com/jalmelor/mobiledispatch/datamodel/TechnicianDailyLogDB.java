/*
 * Holds one technician's daily log and sends it to a SOAP web service. The log carries the
 * employee, the day, amounts under illness, vacation, education, normal and extraordinary, a
 * miscellaneous expense, four company or personal vehicle figures, lunch begin and end, and add,
 * modify and delete flags. A record is filled from "Name=value;" text by loadClass, which converts
 * values in loadClassProperty and stores them through setProperty, or by a ksoap2 deserializer
 * calling setProperty directly. getPropertyValue turns each column back into text, and
 * saveXMLUploadFile writes those texts as attributes of one XML element for the postDailyLog task
 * to send off the UI thread. Every list and switch shares one column index, 0 to 19.
 */
package com.jalmelor.mobiledispatch.datamodel;

import android.os.AsyncTask;
import android.util.Xml;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlSerializer;

public class TechnicianDailyLogDB implements KvmSerializable {

    /**
     * The add, modify and delete flags are typed as strings here so their raw text reaches
     * setProperty unconverted.
     */
    static final int C_STRING = 0;
    static final int C_INTEGER = 1;
    static final int C_DATE = 2;
    static final int C_DOUBLE = 3;

    					// Column Description
    private List<String> lstColumns = new ArrayList<String>();
    private List<Integer> lstColumnType;
    /**
     * Only its size, 20, is read, by getPropertyCount; the entries are field values captured at
     * construction and are not updated.
     */
    private List<Object> lstColumnObject;

	private String Updater; 
	private Date Updated;
	private int ID;
	private int EmployeeID;
	private Date Date;
	private double Illness;
	private double Vacation;
	private double Education;
	private double Normal;
	private double ExtraOrdinary;
	private double MiscellaneousExpense;
	private double CompanyVehicleBusiness;
	private double CompanyVehiclePersonal;
	private double PersonalVehicleBusiness;
	private double PersonalVehiclePersonal;
	private Date LunchBegin;
	private Date LunchEnd;
	/**
	 * Stored as booleans but exchanged as the text "true" or "false" in both directions.
	 */
	private boolean Add;
	private boolean Modify;
	private boolean Delete;

	public TechnicianDailyLogDB() {
		
		super();
		lstColumns.add("Updater");                    // 0 string
		lstColumns.add("Updated");                    // 1 date
		lstColumns.add("ID");                         // 2 integer
		lstColumns.add("EmployeeID");                 // 3 integer
		lstColumns.add("Date");                       // 4 date
		lstColumns.add("Illness");                    // 5 double
		lstColumns.add("Vacation");                   // 6 double
		lstColumns.add("Education");                  // 7 double
		lstColumns.add("Normal");                     // 8 double
		lstColumns.add("ExtraOrdinary");              // 9 double
		lstColumns.add("MiscellaneousExpense");       // 10 double
		lstColumns.add("CompanyVehicleBusiness");     // 11 double
		lstColumns.add("CompanyVehiclePersonal");     // 12 double
		lstColumns.add("PersonalVehicleBusiness");    // 13 double
		lstColumns.add("PersonalVehiclePersonal");    // 14 double
		lstColumns.add("LunchBegin");                 // 15 date
		lstColumns.add("LunchEnd");                   // 16 date
		lstColumns.add("Add");                        // 17 boolean
		lstColumns.add("Modify");                     // 18 boolean
		lstColumns.add("Delete");                     // 19 boolean
		
		lstColumnType = new ArrayList<Integer>();
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_INTEGER);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DOUBLE);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_DATE);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);
		lstColumnType.add(C_STRING);

		lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(Updater); 
		lstColumnObject.add(Updated);
		lstColumnObject.add(ID);
		lstColumnObject.add(EmployeeID);
		lstColumnObject.add(Date);
		lstColumnObject.add(Illness);
		lstColumnObject.add(Vacation);
		lstColumnObject.add(Education);
		lstColumnObject.add(Normal);
		lstColumnObject.add(ExtraOrdinary);
		lstColumnObject.add(MiscellaneousExpense);
		lstColumnObject.add(CompanyVehicleBusiness);
		lstColumnObject.add(CompanyVehiclePersonal);
		lstColumnObject.add(PersonalVehicleBusiness);
		lstColumnObject.add(PersonalVehiclePersonal);
		lstColumnObject.add(LunchBegin);
		lstColumnObject.add(LunchEnd);
		lstColumnObject.add(Add);
		lstColumnObject.add(Modify);
		lstColumnObject.add(Delete);

	}

	public void loadClass(String sClass) {
		int nStart;
		int nIdx;
		String sValue;
		for (nIdx=0;nIdx<lstColumns.size();nIdx++) {
			// A match at the end of a longer name, as ID in EmployeeID, is passed over.
			nStart = ColumnText.indexOf(sClass, lstColumns.get(nIdx));
			// The value starts one character past the key, skipping the '=', and runs to the next
			// ';', which must exist or substring throws; for "Normal=7.5;" found at position p the
			// value starts at p+7.
			nStart = nStart + lstColumns.get(nIdx).length() + 1;	
			int nEnd = sClass.indexOf(";", nStart);
			sValue = sClass.substring(nStart,nEnd);
			sValue = sValue.trim();
			// A literal null is passed on here; loadClassProperty turns it into 0 for numeric
			// columns, while text and date columns receive it unchanged.
			loadClassProperty(nIdx, sValue);
		}
	}

	private void loadClassProperty(int nColumn, String sValue) {
		switch (getPropertyType(nColumn)) {
		case C_STRING:
			setProperty(nColumn, sValue);
			break;
		case C_INTEGER:
			// A null number is stored as the Integer 0; setProperty reads it back through
			// toString, so a double column gets Double.parseDouble("0"), that is 0.0.
			if (sValue.equals("null")) {
				setProperty(nColumn, 0);
			}
			else {
				setProperty(nColumn, Integer.parseInt(sValue));
			}
			break;
		case C_DATE:
			// setProperty repeats this 'T' replacement, so values from the deserializer, which
			// skip this method, are treated the same before reaching
			// DateFunction.getDateFromService.
			setProperty(nColumn, sValue.replace("T", " "));
			break;
		case C_DOUBLE:
			if (sValue.equals("null")) {
				setProperty(nColumn, 0);
			}
			else {
				setProperty(nColumn, Double.parseDouble(sValue));
			}
			break;
		}
	}

    public int getPropertyType(int nIdx) {
    	return lstColumnType.get(nIdx);
    }

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public int getEmployeeID() {
		return EmployeeID;
	}

	public void setEmployeeID(int employeeID) {
		EmployeeID = employeeID;
	}

	public Date getDate() {
		return Date;
	}

	public void setDate(Date date) {
		Date = date;
	}

	public double getIllness() {
		return Illness;
	}

	public void setIllness(double illness) {
		Illness = illness;
	}

	public double getVacation() {
		return Vacation;
	}

	public void setVacation(double vacation) {
		Vacation = vacation;
	}

	public double getEducation() {
		return Education;
	}

	public void setEducation(double education) {
		Education = education;
	}

	public double getNormal() {
		return Normal;
	}

	public void setNormal(double normal) {
		Normal = normal;
	}

	public double getExtraOrdinary() {
		return ExtraOrdinary;
	}

	public void setExtraOrdinary(double extraOrdinary) {
		ExtraOrdinary = extraOrdinary;
	}

	public double getMiscellaneousExpense() {
		return MiscellaneousExpense;
	}

	public void setMiscellaneousExpense(double miscellaneousExpense) {
		MiscellaneousExpense = miscellaneousExpense;
	}

	public double getCompanyVehicleBusiness() {
		return CompanyVehicleBusiness;
	}

	public void setCompanyVehicleBusiness(double companyVehicleBusiness) {
		CompanyVehicleBusiness = companyVehicleBusiness;
	}

	public double getCompanyVehiclePersonal() {
		return CompanyVehiclePersonal;
	}

	public void setCompanyVehiclePersonal(double companyVehiclePersonal) {
		CompanyVehiclePersonal = companyVehiclePersonal;
	}

	public double getPersonalVehicleBusiness() {
		return PersonalVehicleBusiness;
	}

	public void setPersonalVehicleBusiness(double personalVehicleBusiness) {
		PersonalVehicleBusiness = personalVehicleBusiness;
	}

	public double getPersonalVehiclePersonal() {
		return PersonalVehiclePersonal;
	}

	public void setPersonalVehiclePersonal(double personalVehiclePersonal) {
		PersonalVehiclePersonal = personalVehiclePersonal;
	}

	public Date getLunchBegin() {
		return LunchBegin;
	}

	public void setLunchBegin(Date lunchBegin) {
		LunchBegin = lunchBegin;
	}

	public Date getLunchEnd() {
		return LunchEnd;
	}

	public void setLunchEnd(Date lunchEnd) {
		LunchEnd = lunchEnd;
	}

	public boolean isAdd() {
		return Add;
	}

	public void setAdd(boolean add) {
		Add = add;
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

	/**
	 * ksoap2 reads every property as the text built by getPropertyValue, in line with
	 * getPropertyInfo declaring each column a string.
	 */
	@Override
    public Object getProperty(int nIdx)
	{
    	return getPropertyValue(nIdx);
    }

	@Override
	public int getPropertyCount()
	{
		return lstColumnObject.size();
	}

	@Override
	public void setProperty(int nIndex, Object value) {
		String sValue;
		switch (nIndex) {
		case 0:
			// The text anyType{} becomes an empty updater name; no other column checks for it.
			if (value.equals("anyType{}")) {
				Updater = "";
			}
			else {
				Updater = value.toString();
			}
			break;
		case 1:
			sValue = value.toString();
			sValue = sValue.replace("T", " ");
			Updated = DateFunction.getDateFromService(sValue);
			break;
		case 2:
			// Integer and double columns accept boxed numbers or numeric text because each goes
			// through toString before parsing; text that does not parse throws
			// NumberFormatException.
			ID = Integer.parseInt(value.toString());
			break;
		case 3:
			setEmployeeID(Integer.parseInt(value.toString()));
			break;
		case 4:
			sValue = value.toString();
			sValue = sValue.replace("T", " ");
			setDate(DateFunction.getDateFromService(sValue));
			break;
		case 5:
			setIllness(Double.parseDouble(value.toString()));
			break;
		case 6:
			setVacation(Double.parseDouble(value.toString()));
			break;
		case 7:
			setEducation(Double.parseDouble(value.toString()));
			break;
		case 8:
			setNormal(Double.parseDouble(value.toString()));
			break;
		case 9:
			setExtraOrdinary(Double.parseDouble(value.toString()));
			break;
		case 10:
			setMiscellaneousExpense(Double.parseDouble(value.toString()));
			break;
		case 11:
			setCompanyVehicleBusiness(Double.parseDouble(value.toString()));
			break;
		case 12:
			setCompanyVehiclePersonal(Double.parseDouble(value.toString()));
			break;
		case 13:
			setPersonalVehicleBusiness(Double.parseDouble(value.toString()));
			break;
		case 14:
			setPersonalVehiclePersonal(Double.parseDouble(value.toString()));
			break;
		case 15:
			sValue = value.toString();
			sValue = sValue.replace("T", " ");
			setLunchBegin(DateFunction.getDateFromService(sValue));
			break;
		case 16:
			sValue = value.toString();
			sValue = sValue.replace("T", " ");
			setLunchEnd(DateFunction.getDateFromService(sValue));
			break;
		case 17:
			// Only the exact text true sets a flag; anything else, including "True" or "null",
			// clears it.
			setAdd(value.toString().equals("true"));
			break;
		case 18:
			setModify(value.toString().equals("true"));
			break;
		case 19:
			setDelete(value.toString().equals("true"));
			break;

		}
	}

	/**
	 * Turns each column into text for both ksoap2 and the XML upload. Integers use %d and doubles
	 * two decimals under Locale.ENGLISH, so the decimal mark is a point on any device and 7.456
	 * becomes "7.46". Dates go through DateFunction.getDate and flags become "true" or "false"; an
	 * index outside 0 to 19 returns an empty string.
	 */
	public String getPropertyValue(int nIndex) {
		switch (nIndex) {
		case 0:
			return Updater;
		case 1:
			return DateFunction.getDate(Updated);
		case 2:
			return String.format(Locale.ENGLISH,"%d", ID);
		case 3:
			return String.format(Locale.ENGLISH,"%d", getEmployeeID());
		case 4:
			return DateFunction.getDate(getDate());
		case 5:
			return String.format(Locale.ENGLISH,"%.2f", getIllness());
		case 6:
			return String.format(Locale.ENGLISH,"%.2f", getVacation());
		case 7:
			return String.format(Locale.ENGLISH,"%.2f", getEducation());
		case 8:
			return String.format(Locale.ENGLISH,"%.2f", getNormal());
		case 9:
			return String.format(Locale.ENGLISH,"%.2f", getExtraOrdinary());
		case 10:
			return String.format(Locale.ENGLISH,"%.2f", getMiscellaneousExpense());
		case 11:
			return String.format(Locale.ENGLISH,"%.2f", getCompanyVehicleBusiness());
		case 12:
			return String.format(Locale.ENGLISH,"%.2f", getCompanyVehiclePersonal());
		case 13:
			return String.format(Locale.ENGLISH,"%.2f", getPersonalVehicleBusiness());
		case 14:
			return String.format(Locale.ENGLISH,"%.2f", getPersonalVehiclePersonal());
		case 15:
			return DateFunction.getDate(getLunchBegin());
		case 16:
			return DateFunction.getDate(getLunchEnd());
		case 17:
			if (Add) {
				return "true";
			}
			else {
				return "false";
			}
		case 18:
			if (Modify) {
				return "true";
			}
			else {
				return "false";
			}
		case 19:
			if (Delete) {
				return "true";
			}
			else {
				return "false";
			}
		}
		return "";
	}

	@Override
	public void getPropertyInfo(int nIdx, @SuppressWarnings("rawtypes") Hashtable propTable, PropertyInfo info) {
		// nIdx must lie within 0 to 19, or the list lookup throws.
		info.type = PropertyInfo.STRING_CLASS;
		info.name = lstColumns.get(nIdx);
	}

    /**
     * Builds a UTF-8 document holding one TechnicianDailyLog element whose attributes are the
     * columns in index order, then starts postDailyLog with it and sMessage, the text shown if the
     * upload succeeds. A true result only means the XML was built and the task started; the
     * upload's outcome arrives later as a Toast. AsyncTask.execute must be called from the UI
     * thread.
     */
    public boolean saveXMLUploadFile(String sMessage) {
		boolean bOK = false;
		try {
			int nI = 0;
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag("", "TechnicianDailyLog");
			for (nI = 0; nI < getPropertyCount(); nI++) {
				serializer.attribute("", lstColumns.get(nI), getPropertyValue(nI));
			}
			serializer.endTag("", "TechnicianDailyLog");
			serializer.endDocument();
			serializer.flush();
			// execute gets no arguments; the task reads the XML and message from its own fields.
			new postDailyLog(writer.toString(), sMessage).execute();
			bOK = true;
		} catch (IOException e) {
			Toast.makeText( DispatcherApp.getContext(), "**** Error Creating Dispatch XML File ****", Toast.LENGTH_LONG).show();
		}
		return bOK;
	}

	/**
	 * Posts the XML to the saveTechnicianDailyLog service method in the background and turns the
	 * reply into a user message back on the UI thread.
	 */
	protected class postDailyLog extends AsyncTask<String, Object, Object> {

		/**
		 * The namespace and method name name the request element and, joined, form the SOAP action
		 * passed to transportSE.call.
		 */
		private String NAMESPACE = "http://dispatch.example/";
		private String METHOD_NAME = "saveTechnicianDailyLog";

		private String sXML;
		private String sMessage;

		public postDailyLog(String sXML, String sMessage) {
			this.sXML = sXML;
			this.sMessage = sMessage;
		}


		@Override
		protected void onCancelled(Object result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The reply is read as an integer: above 0 shows the caller's message, while 0, a
			// negative number or no reply shows the failure notice; a reply that is not an integer
			// makes Integer.valueOf throw.
			if (result != null) {
				if (Integer.valueOf((result.toString())) > 0) {
					Toast.makeText(DispatcherApp.getContext(), sMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(DispatcherApp.getContext(), "**** Upload NOT successful ****", Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(DispatcherApp.getContext(), "**** Upload NOT successful ****", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(String... strings) {
			// Stays null when the call throws or the envelope has no response, which onPostExecute
			// reports as a failed upload.
			String sResult = null;
			try {
				SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
				// A SOAP 1.1 envelope with ksoap2's .NET flag set; the whole XML document travels
				// as the single string parameter _sXML.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapRequest);
				envelope.encodingStyle  = "UTF-8";
				soapRequest.addProperty("_sXML", sXML);
				HttpTransportSE transportSE = new HttpTransportSE(
						"http://dispatch.example/WebService/ERPWebService.asmx");
				transportSE.call(NAMESPACE + METHOD_NAME, envelope);
				if (envelope.getResponse() != null) {
					sResult = envelope.getResponse().toString();
				}
			} catch (Exception e) {
				// Exceptions are only printed, so network or SOAP faults reach the user just as
				// the generic failure notice.
				e.printStackTrace();
			}
			return sResult;
		}
	}

}
