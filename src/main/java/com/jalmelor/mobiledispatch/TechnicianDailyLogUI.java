/*
 * Loads a technician's daily log from a SOAP service, shows it in editable fields, and writes the
 * edited numbers back for upload. onCreate starts TechnicianDailyLogWebService, which sends the
 * employee ID and a date. On success its onPostExecute parses the response into dailyLogDB and
 * calls loadUserInterface, which builds the TechnicianDailyLogUIObject view bindings and fills
 * them. saveTechnicianDailyLog and closeTechnicianDailyLog take a View and both end the Activity.
 * Saving does nothing until the load has created dailyLogUI, and it stops if any number fails to
 * parse. dailyLogDB and dailyLogUI are the state shared between the task and these handlers.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.TechnicianDailyLogDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TechnicianDailyLogUI extends Activity 
{
    /**
     * Created up front so the task's onPostExecute can load the service response straight into it.
     */
    private TechnicianDailyLogDB dailyLogDB = new TechnicianDailyLogDB();
    /**
     * Null until a load succeeds, which is how saveTechnicianDailyLog knows whether there is
     * anything to save; both handlers reset it to null.
     */
    private TechnicianDailyLogUIObject dailyLogUI;
    /**
     * Kept so closeTechnicianDailyLog can cancel a request still in flight.
     */
    private TechnicianDailyLogWebService dailyLogWebService;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.technician_daily_log);
        
  	  	dailyLogWebService = new TechnicianDailyLogWebService();
  	  	dailyLogWebService.execute();
        
    }

    /**
     * Holds references to the layout's views. Its constructor calls findViewById on the outer
     * Activity, so it must be built after setContentView; loadUserInterface is the only place it
     * is created.
     */
    private class TechnicianDailyLogUIObject 
    {  	      
        private int ID;
        /**
         * Date and the two lunch times are display-only TextViews; only the EditText fields below
         * are read back on save.
         */
        private TextView Date;
        private TextView LunchBegin;
        private TextView LunchEnd;
        private EditText Illness;
        private EditText Vacation;
        private EditText Education;
        private EditText Normal;
        private EditText ExtraOrdinary;
        
        private EditText MiscellaneousExpense;
        
        private EditText CompanyVehicleBusiness;
        private EditText CompanyVehiclePersonal;
        private EditText PersonalVehicleBusiness;
        private EditText PersonalVehiclePersonal;
        
        public TechnicianDailyLogUIObject()
        {
        	setDate((TextView) findViewById(R.id.txtActivityDate));
        	setLunchBegin((TextView) findViewById(R.id.tvLunchBegin));
        	setLunchEnd((TextView) findViewById(R.id.tvLunchEnd));
        	
        	setIllness((EditText) findViewById(R.id.txtIllness));
        	setVacation((EditText) findViewById(R.id.txtVacation));
        	setEducation((EditText) findViewById(R.id.txtEducation));
        	setNormal((EditText) findViewById(R.id.txtNormal));
        	setExtraOrdinary((EditText) findViewById(R.id.txtExtraordinary));
        	
        	setMiscellaneousExpense((EditText) findViewById(R.id.txtMiscellaneousExpense));
        	
        	setCompanyVehicleBusiness((EditText) findViewById(R.id.txtCompanyVehicleBusiness));
        	setCompanyVehiclePersonal((EditText) findViewById(R.id.txtCompanyVehiclePersonal));
        	setPersonalVehicleBusiness((EditText) findViewById(R.id.txtPersonalVehicleBusiness));
        	setPersonalVehiclePersonal((EditText) findViewById(R.id.txtPersonalVehiclePersonal));

        }
        
        public int getID()
        {
            return ID;
        }
        public void setID(int pID)
        {
            this.ID = pID;
        }
        
        public TextView getDate() {
        	return this.Date;
        }
        public void setDate(TextView pDate)
        {
            this.Date = pDate;
        }
        
        public TextView getLunchBegin() {
        	return this.LunchBegin;
        }
        public void setLunchBegin(TextView pLunchBegin)
        {
            this.LunchBegin = pLunchBegin;
        }
        
        public TextView getLunchEnd() {
        	return this.LunchEnd;
        }
        public void setLunchEnd(TextView pLunchEnd)
        {
            this.LunchEnd = pLunchEnd;
        }
        
        public EditText getIllness() {
        	return this.Illness;
        }
        public void setIllness(EditText pIllness)
        {
            this.Illness = pIllness;
        }
        
        public EditText getVacation() {
        	return this.Vacation;
        }
        public void setVacation(EditText pVacation)
        {
            this.Vacation = pVacation;
        }
        
        public EditText getEducation() {
        	return this.Education;
        }
        public void setEducation(EditText pEducation)
        {
            this.Education = pEducation;
        }
        
        public EditText getNormal() {
        	return this.Normal;
        }
        public void setNormal(EditText pNormal)
        {
            this.Normal = pNormal;
        }
        
        public EditText getExtraOrdinary() {
        	return this.ExtraOrdinary;
        }
        public void setExtraOrdinary(EditText pExtraOrdinary)
        {
            this.ExtraOrdinary = pExtraOrdinary;
        }
        
        public EditText getMiscellaneousExpense() {
        	return this.MiscellaneousExpense;
        }
        public void setMiscellaneousExpense(EditText pMiscellaneousExpense)
        {
            this.MiscellaneousExpense = pMiscellaneousExpense;
        }
        
        public EditText getCompanyVehicleBusiness() {
        	return this.CompanyVehicleBusiness;
        }
        public void setCompanyVehicleBusiness(EditText pCompanyVehicleBusiness)
        {
            this.CompanyVehicleBusiness = pCompanyVehicleBusiness;
        }
        
        public EditText getCompanyVehiclePersonal() {
        	return this.CompanyVehiclePersonal;
        }
        public void setCompanyVehiclePersonal(EditText pCompanyVehiclePersonal)
        {
            this.CompanyVehiclePersonal = pCompanyVehiclePersonal;
        }
        
        public EditText getPersonalVehicleBusiness() {
        	return this.PersonalVehicleBusiness;
        }
        public void setPersonalVehicleBusiness(EditText pPersonalVehicleBusiness)
        {
            this.PersonalVehicleBusiness = pPersonalVehicleBusiness;
        }
        
        public EditText getPersonalVehiclePersonal() {
        	return this.PersonalVehiclePersonal;
        }
        public void setPersonalVehiclePersonal(EditText pPersonalVehiclePersonal)
        {
            this.PersonalVehiclePersonal = pPersonalVehiclePersonal;
        }	    
    }
    
    /**
     * Handler that saves and closes. It returns without effect when no log has loaded. A field
     * that cannot be parsed keeps the Activity open with the user's text intact.
     */
    public void saveTechnicianDailyLog(View v)
    {
    	if (dailyLogUI == null)
    		return;
    	try
    	{
    		moveDataFromUI();
    	}
    	catch (NumberFormatException e)
    	{
    		return;
    	}
    	// Cleared only after a successful save, right before the Activity finishes.
    	dailyLogUI = null;
    	finish();
    }
    
    /**
     * Handler that closes without saving anything.
     */
    public void closeTechnicianDailyLog(View v)
    {
    	// A request still running would load its answer into the log cleared here.
    	dailyLogWebService.cancel(true);
    	dailyLogDB = null;
    	dailyLogUI = null;
    	finish();
    }
    
    /**
     * Parses the ten fields in this order and writes each into dailyLogDB as it goes. If, for
     * example, Illness holds "abc", MiscellaneousExpense and Normal have already been updated in
     * memory, but saveXMLUploadFile is never reached.
     */
    private void moveDataFromUI()
    {
	    // parseDouble throws NumberFormatException on empty or non-numeric text.
	    // saveTechnicianDailyLog catches it and leaves the Activity open, and nothing is saved.
	    dailyLogDB.setMiscellaneousExpense(Double.parseDouble(dailyLogUI.getMiscellaneousExpense().getText().toString()));
  	    dailyLogDB.setNormal(Double.parseDouble(dailyLogUI.getNormal().getText().toString()));
	    dailyLogDB.setIllness(Double.parseDouble(dailyLogUI.getIllness().getText().toString()));
	    dailyLogDB.setVacation(Double.parseDouble(dailyLogUI.getVacation().getText().toString()));
	    dailyLogDB.setEducation(Double.parseDouble(dailyLogUI.getEducation().getText().toString()));

	    dailyLogDB.setPersonalVehicleBusiness(Double.parseDouble(dailyLogUI.getPersonalVehicleBusiness().getText().toString()));
	    dailyLogDB.setPersonalVehiclePersonal(Double.parseDouble(dailyLogUI.getPersonalVehiclePersonal().getText().toString()));
	    dailyLogDB.setCompanyVehicleBusiness(Double.parseDouble(dailyLogUI.getCompanyVehicleBusiness().getText().toString()));
	    dailyLogDB.setCompanyVehiclePersonal(Double.parseDouble(dailyLogUI.getCompanyVehiclePersonal().getText().toString()));
	    dailyLogDB.setExtraOrdinary(Double.parseDouble(dailyLogUI.getExtraOrdinary().getText().toString()));
	    
    	// Reached only after all ten parses succeed; the message text is passed to
    	// saveXMLUploadFile.
    	dailyLogDB.saveXMLUploadFile("Daily Log successfully uploaded");
    }
    
	/**
	 * Fills the fields from dailyLogDB, creating the view bindings on first use and reusing them
	 * after that.
	 */
	private void loadUserInterface()
	{
		if (dailyLogUI == null)
			dailyLogUI = new TechnicianDailyLogUIObject();
		
    	dailyLogUI.getDate().setText(DateFunction.getDateDisplay(dailyLogDB.getDate()));
        dailyLogUI.getLunchBegin().setText(DateFunction.getTime(dailyLogDB.getLunchBegin()));
    	dailyLogUI.getLunchEnd().setText(DateFunction.getTime(dailyLogDB.getLunchEnd()));    	
    	    	
	    // Locale.ENGLISH keeps a '.' decimal separator, so 7.5 shows as "7.50", which
	    // Double.parseDouble in moveDataFromUI can read back. A comma locale would produce "7,50"
	    // and make saving fail.
	    dailyLogUI.getMiscellaneousExpense().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getMiscellaneousExpense()));
	    dailyLogUI.getNormal().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getNormal()));
	    dailyLogUI.getIllness().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getIllness()));
	    dailyLogUI.getVacation().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getVacation()));
	    dailyLogUI.getEducation().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getEducation()));
	    dailyLogUI.getPersonalVehicleBusiness().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getPersonalVehicleBusiness()));
	    dailyLogUI.getPersonalVehiclePersonal().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getPersonalVehiclePersonal()));
	    dailyLogUI.getCompanyVehicleBusiness().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getCompanyVehicleBusiness()));
	    dailyLogUI.getCompanyVehiclePersonal().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getCompanyVehiclePersonal()));
	    dailyLogUI.getExtraOrdinary().setText(String.format(Locale.ENGLISH,"%.2f", dailyLogDB.getExtraOrdinary()));
	    
	    // Selects the whole Normal value, so typing over it replaces the text instead of adding to
	    // it.
	    dailyLogUI.getNormal().selectAll();
	}    
    
    protected class TechnicianDailyLogWebService extends AsyncTask<String, Object, Object> 
    {
    	private ProgressDialog dialog;    	
    	private String URL = "https://dispatch-host.example/WebService/ERPWebService.asmx";
    	private String NAMESPACE = "http://dispatch-host.example/";
        private String METHOD_NAME = "getTechnicianDailyLog";
        private Object response;
        
        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);            
        }

        @Override
        protected void onPostExecute(Object result) 
        {
        	if (result != null)
        	{
        		// The whole response is handed to loadClass as its string form before the fields
        		// are filled.
        		dailyLogDB.loadClass(result.toString());
        		loadUserInterface();
        	}
        	else
        	{
        		// On failure dailyLogUI stays null, so the save button does nothing until a load
        		// succeeds.
        		Toast.makeText(getBaseContext(), "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();        		
        	}
        	
            super.onPostExecute(result);
        }

		@Override
		protected Object doInBackground(String... params) 
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            
      	  	SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
      	  	// The request carries the current user's employee ID and the date string returned by
      	  	// DateFunction.getDate_MM_DD_YYYY.
      	  	Request.addProperty("_nEmployeeID", Statics.CurrentUser.getEmployeeID());
          	Request.addProperty("_dActivityDate", DateFunction.getDate_MM_DD_YYYY());			
      	  	// Set for the ASMX (.NET) endpoint, as in the other service calls.
      	  	envelope.dotNet = true;
      	  	envelope.setOutputSoapObject(Request);
          
          	try 
            {
                HttpTransportSE webRequest = new HttpTransportSE(URL);
                // The SOAP action is the namespace followed directly by the method name.
                webRequest.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } 
            catch (Exception e) 
            {
                // Any failure is only printed; response stays null, and onPostExecute shows the
                // toast instead of filling the screen.
                e.printStackTrace();
            }
            
            return response;
		}

    }

}
