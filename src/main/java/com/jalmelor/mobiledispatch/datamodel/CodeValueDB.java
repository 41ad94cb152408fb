/*
 * Holds one code value record and a process-wide cache of all code values, which is loaded over
 * SOAP and used to fill Android spinners. Each constructor call made while the static loaded flag
 * is false starts CodeValueLoadWebService. Its onPostExecute builds a fresh static list, parsing
 * each returned record's text through loadRecord, loadClassProperty and setProperty. An instance
 * whose CodeGroupID is set then filters that shared list in loadCodeList, binds the descriptions
 * to a spinner and stores the filtered records in the spinner's tag. The static
 * getSpinnerCodeValueID and setSpinnerCodeValue read that tag back by position, while the indexed
 * getProperty, setProperty and getPropertyInfo methods serve ksoap2 serialization.
 */
package com.jalmelor.mobiledispatch.datamodel;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CodeValueDB implements KvmSerializable {

	/**
	 * Type codes kept per column in lstColumnType; loadClassProperty switches on them to choose
	 * how a column's text is converted.
	 */
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;
	
	/**
	 * The three column lists run in parallel. Entry n of names, types and values describes the
	 * same field, and getProperty, setProperty and getPropertyInfo switch on that same index.
	 */
	private List<String> lstColumns = new ArrayList<String>();
	private List<Integer> lstColumnType;
	/**
	 * Filled with the fields' values at construction time, before any is set; only its size, 7, is
	 * used, by getPropertyCount.
	 */
	private List<Object> lstColumnObject;
	/**
	 * Shared by all instances and null until the first download finishes, then replaced on every
	 * onPostExecute, so loadCodeList, getCodeValueDescription and the untagged branch of
	 * setSpinnerCodeValue need a finished download.
	 */
	private static List<CodeValueDB> lstAllCodeValues;
	/**
	 * This instance's subset of lstAllCodeValues for its CodeGroupID; loadCodeList clears and
	 * refills it.
	 */
	private List<CodeValueDB> lstCodeValues = new ArrayList<CodeValueDB>();
	
	private Context baseContext;
	private Spinner thisSpinner;
	/**
	 * Set only in onPostExecute when a record arrives, and nothing here resets it, so later
	 * instances skip the download.
	 */
	public static boolean loaded = false;
	
	public String CodeGroupName;
	public Date Updated;
	public int ID;
	public int CodeGroupID;
	public String Mnemonic;
	public String Description;
	public String Updater;
	public Boolean Selected;
	
	public CodeValueDB()
	{
		lstColumns.add("Updater");
		lstColumns.add("Updated");
		lstColumns.add("ID");
		lstColumns.add("CodeGroupID");
		lstColumns.add("Mnemonic");
		lstColumns.add("Description");
		lstColumns.add("CodeGroupName");

        lstColumnType = new ArrayList<Integer>();
        lstColumnType.add(CodeValueDB.C_STRING);
        lstColumnType.add(CodeValueDB.C_DATE);
        lstColumnType.add(CodeValueDB.C_INTEGER);
        lstColumnType.add(CodeValueDB.C_INTEGER);
        lstColumnType.add(CodeValueDB.C_STRING);
        lstColumnType.add(CodeValueDB.C_STRING);
        lstColumnType.add(CodeValueDB.C_STRING);
        
    	lstColumnObject = new ArrayList<Object>();
		lstColumnObject.add(Updater);
		lstColumnObject.add(Updated);
		lstColumnObject.add(ID);
		lstColumnObject.add(CodeGroupID);
		lstColumnObject.add(Mnemonic);
		lstColumnObject.add(Description);
		lstColumnObject.add(CodeGroupName);

		Selected = false;
		
		// Each instance built while loaded is false starts its own background download; the
		// instances made inside onPostExecute do not, since loaded is already true by then.
		if (!loaded)
		{
			new CodeValueLoadWebService().execute();
		}

	}
	
	public void setBaseContext(Context baseContext) {
		this.baseContext = baseContext;
	}   
	
	public Context getBaseContext() {
		return baseContext;
	}    
	
	/**
	 * Needs CodeGroupID, ID and the base context set and the download finished; it filters the
	 * cache to this group, shows the descriptions and selects the entry whose ID equals this
	 * instance's ID.
	 */
	public void loadSpinner(Spinner spinner)
	{
		thisSpinner = spinner;
		loadCodeList();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getBaseContext(), android.R.layout.simple_spinner_item, getCodeDescriptionList() );					
		
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		// A copy goes into the tag because loadCodeList clears lstCodeValues on every call; the
		// tag keeps the same order as the adapter's descriptions, which getSpinnerCodeValueID
		// relies on to map a position back to a record.
		List<CodeValueDB> lstNewOrder = new ArrayList<CodeValueDB>();
		lstNewOrder.addAll(lstCodeValues);
		
		thisSpinner.setTag(lstNewOrder);
		thisSpinner.setAdapter( adapter );		
		
		setSpinnerCodeValue(thisSpinner, ID);		
	}
	
	/**
	 * Steps the selection forward one place, or back one when the last item is selected, and
	 * returns the new position; with 5 items, position 2 goes to 3 and position 4 also goes to 3.
	 */
	public int moveSpinnerPosition(Spinner spinner)
	{
		int nPosition = spinner.getSelectedItemPosition();
		
		if (nPosition == spinner.getCount()-1)
		{
			nPosition = nPosition -1;
		}
		else
		{
			nPosition = nPosition +1;
		}
		
		spinner.setSelection(nPosition);
		
		return nPosition;
	}	
	
	/**
	 * Filters like loadSpinner but sets no dropdown layout and no spinner tag, which
	 * getSpinnerCodeValueID needs.
	 */
	public ArrayAdapter<String> getArrayAdapter()
	{
		loadCodeList();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getBaseContext(), android.R.layout.simple_spinner_item, getCodeDescriptionList() );					
		return adapter;
	}
	
	/**
	 * Runs the same steps as loadSpinner.
	 */
	public void loadCheckBoxList(Spinner spinner) {
		thisSpinner = spinner;
		loadCodeList();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this.getBaseContext(), android.R.layout.simple_spinner_item, getCodeDescriptionList() );					
		
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		List<CodeValueDB> lstNewOrder = new ArrayList<CodeValueDB>();
		lstNewOrder.addAll(lstCodeValues);
		
		thisSpinner.setTag(lstNewOrder);
		thisSpinner.setAdapter( adapter );		

		setSpinnerCodeValue(thisSpinner, ID);
	}

	/**
	 * Keeps, in cache order, each cached record whose CodeGroupID equals this instance's; with no
	 * match the list ends up empty.
	 */
	public void loadCodeList()
	{
		lstCodeValues.clear();
		
		for(CodeValueDB codevalue: lstAllCodeValues )
		{					
			if (codevalue.CodeGroupID == CodeGroupID)
			{
				lstCodeValues.add(codevalue);
			}
		}		
	}
	
	/**
	 * Parses ksoap2's text form of one record, where each column appears as its name, one
	 * separator character, then the value up to the next ';'. For 'ID=42; ', startPos lands just
	 * after 'ID=' and the trimmed slice '42' goes to loadClassProperty. Columns are read in
	 * lstColumns order, so p names the same field in every list.
	 */
	private void loadRecord(String sRecord) 
	{
		int p = 0;
		int endPos = 0;
		int startPos = 0;
		
		for (p = 0; p < lstColumns.size(); p++) 
		{
			// A match at the end of a longer name, as ID in CodeGroupID, is passed over.
			startPos = ColumnText.indexOf(sRecord, lstColumns.get(p));
			startPos = startPos + lstColumns.get(p).length() + 1;
			// Every value, the last one too, must be followed by ';', or the end index is -1 and
			// substring throws.
			endPos = sRecord.indexOf(";", startPos);

			loadClassProperty(p,sRecord.substring(startPos, endPos).trim());
 	       	
		}
		
	}

	public void initializeList()
	{
		lstCodeValues.clear();
	}
	
	public void addToList(CodeValueDB codevalue)
	{
		lstCodeValues.add(codevalue);		
	}
	
	public List<CodeValueDB> getList()
	{
		return lstCodeValues;
	}
	
	/**
	 * Linear search of the whole cache by ID; an ID of 0 or below returns an empty string without
	 * searching, as does an ID not found, and the first match wins if IDs repeat.
	 */
	public static String getCodeValueDescription(int _nCodeValueID)
	{
		if (_nCodeValueID > 0)
		{
			for(CodeValueDB codevalue: lstAllCodeValues )
			{					
				if (codevalue.ID == _nCodeValueID)
				{
					return codevalue.Description;
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Descriptions in lstCodeValues order, so position n in an adapter built from this list is
	 * record n of lstCodeValues.
	 */
	public List<String> getCodeDescriptionList()
	{
		List<String> lstDescriptions = new ArrayList<String>();
		
		for(CodeValueDB codevalue: lstCodeValues )
		{					
			lstDescriptions.add(codevalue.Description);
		}	
		
		return lstDescriptions;
	}
	
	/**
	 * For an ArrayAdapter the selected item ID equals the selected position, so it indexes the tag
	 * list set by loadSpinner or loadCheckBoxList; it needs that tag and a selection.
	 */
	public static int getSpinnerCodeValueID( Spinner s) {
		int position = (int) s.getSelectedItemId();
		List<CodeValueDB> lstCodeValues = (List<CodeValueDB>) s.getTag();
		return lstCodeValues.get(position).ID;
	}
	
	/**
	 * Selects the position of the first record with the given ID, and -1 matches the first record,
	 * giving position 0. If no record matches, i ends on the last index, so the last item is
	 * selected; with an empty list i stays -1.
	 */
	public static void setSpinnerCodeValue( Spinner s, int _nCodeValueID) {
		
		int i = -1;
		
		if ( s.getTag() != null)
		{					
			List<CodeValueDB> lstCodeValues = (List<CodeValueDB>) s.getTag();
					
			for(CodeValueDB codevalue : lstCodeValues )
			{
				i = i +1;
				
				if (codevalue.ID == _nCodeValueID || _nCodeValueID == -1)
				{					
					break;
				}
			}
		}
		else
		{
			//-- no list attached to the spinner, search all code values
			for(CodeValueDB codevalue: lstAllCodeValues )
			{
				// Here i is a position in the full cache, not within any one group.
				i = i +1;
				
				if (codevalue.ID == _nCodeValueID || _nCodeValueID == -1)
				{					
					break;
				}
			}		
		}
		
		s.setSelection(i);		
	}		
	
    /**
     * Converts the text by column type before setProperty: for C_DATE every 'T' becomes a space,
     * so 'yyyy-MM-ddTHH:mm:ss' reaches DateFunction.getDate as 'yyyy-MM-dd HH:mm:ss', and integer
     * or double text is parsed, throwing NumberFormatException on non-numeric input.
     */
    private void loadClassProperty(int Index, String sProperty)
    {
    	switch (getPropertyType(Index))
    	{	
    	case C_DATE:    	    	     
	   		setProperty(Index, sProperty.replace("T", " "));
    	    break;   
	   	case C_INTEGER:	    	    	
        	setProperty(Index, Integer.parseInt(sProperty));    	    	
	   		break;
	   	case C_DOUBLE:	    	    	
        	setProperty(Index, Double.parseDouble(sProperty));    	    	
	   		break;	   			   	
	   	case C_STRING:
	   		setProperty(Index, sProperty);
	   		break;
	    }
    	
    }
	    
    /**
     * Runs the SOAP call off the main thread in doInBackground and builds the cache in
     * onPostExecute, which runs on the main thread.
     */
    protected class CodeValueLoadWebService extends AsyncTask<String, Object, Object>  {

   		private String URL = "http://erp.example/WebService/ERPWebService.asmx";  
   	    private String NAMESPACE = "http://erp.example/";
   	    private String SOAP_ACTION = "http://erp.example/getCodeValue";
   	    private String METHOD_NAME = "getCodeValue";
   	    
   	    /**
   	     * Written by doInBackground and read by onPostExecute; it stays null if the call threw.
   	     */
   	    private SoapObject oResponse; 
   	    
   		public CodeValueLoadWebService()
   		{
   			
   		}
   	 	 	   
   		@Override
   	    protected void onPreExecute() {
   	       
   	    }
	    
   		@Override
   		protected void onCancelled(Object result) {
   			super.onCancelled(result); 
   	    } 
   		    
   		@Override
   	    protected void onPostExecute(final Object result) {

   	    	// Replacing the list before the check drops any earlier cache and leaves readers an
   	    	// empty, non-null list after a failure.
   	    	lstAllCodeValues = new ArrayList<CodeValueDB>();
   	    	
   	    	// the call failed, leave the list empty
   	    	if (oResponse == null) {
   	    		return;
   	    	}
   	    	
   	    	int nCount = oResponse.getPropertyCount();
   	    	
   	   		for ( int nCtr = 0; nCtr<nCount; nCtr++) { 
   	   		   	   			
   	            Object record = oResponse.getProperty(nCtr);
   	            	   	            
   	            // loaded turns true only once a record arrives, before the record's own instance
   	            // is built, so that it starts no second download. After an empty or failed result,
   	            // the next constructor call loads again.
   	            loaded = true;

   	            CodeValueDB codevalue = new CodeValueDB();
   	            // record.toString() gives ksoap2's name=value text, which loadRecord slices.
   	            codevalue.loadRecord(record.toString());
   		            	    
   	            lstAllCodeValues.add(codevalue);
   	    	}   	    	
   	     }
   		   	    
   		/**
   		 * Builds a SOAP 1.1 request with both ID arguments set to -1 and dotNet on, then stores
   		 * the response body in oResponse; any exception is printed and leaves oResponse null,
   		 * which onPostExecute treats as a failed call.
   		 */
   		@Override
   		protected Object doInBackground(String... args) {
   	     	
   			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);   		 
   	    
   			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
   			
   			Request.addProperty("_nGroupID", -1);
   			Request.addProperty("_nValueID", -1);
   					
   	        envelope.dotNet=true;	 
   	        envelope.setOutputSoapObject(Request);
   	        
   			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);     
   			 
   	         try {   	        		 
   	        	androidHttpTransport.call(SOAP_ACTION, envelope);
   	            
   	            oResponse = (SoapObject)envelope.getResponse();       	           
   	         }
   	         catch (Exception e) {   	   
   	        	 e.printStackTrace();
   	       	 }	
	         
	         return oResponse;	         
   		}		
    }

	/**
	 * Returns the index of the exact name, or lstColumns.size(), 7, when the name is absent.
	 */
	public int getColumnIndex(String sColumn)
	{
		int p = 0;
		
		for (p = 0; p < lstColumns.size(); p++)
			if (lstColumns.get(p).equals(sColumn))
				break;
		
		return p;
	}
	
	public String getColumnTitle(int Index)
	{
		return  lstColumns.get(Index);
	}
	
	public int getPropertyType(int Index)
	{     
		return lstColumnType.get(Index);
	}
    
	/**
	 * Index order matches lstColumns; ID and CodeGroupID come back boxed, and any index outside 0
	 * to 6 gives null.
	 */
	public Object getProperty(int Index)
	{
		switch (Index)
		{
		case 0: return Updater;
		case 1: return Updated;
		case 2: return ID;
		case 3: return CodeGroupID;
		case 4: return Mnemonic;
		case 5: return Description;
		case 6: return CodeGroupName;
		}
		return null;
	}
	
	public int getPropertyCount()
	{
		return lstColumnObject.size();
	}

	/**
	 * Fills ksoap2's PropertyInfo for one index; Updated, index 1, is reported as OBJECT_CLASS,
	 * and an index outside 0 to 6 leaves info unchanged.
	 */
	public void getPropertyInfo(int Index, Hashtable properties,
			PropertyInfo info) 
	{
		
    	switch (Index)
    	{
	   	case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
    	   	case 1:
    			info.type = PropertyInfo.OBJECT_CLASS;
    			info.name  = lstColumns.get(Index);
   				break;
	   	case 2:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 3:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name  = lstColumns.get(Index);
				break;    
	   	case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name  = lstColumns.get(Index);
			break;    
	   	case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name  = lstColumns.get(Index);
			break;
	   	case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name  = lstColumns.get(Index);
			break;
	   	}
	
	}

	  /**
	   * Accepts typed or text values, since each case goes through toString; the integer cases
	   * reparse that text, and index 1 hands it to DateFunction.getDate.
	   */
	  public void setProperty(int Index, Object Value) 
	  {
		  
		  switch (Index)
	    	{
	 	   	case 0:
				Updater = Value.toString();
	 	   		break;
	    	   	case 1:
	    	   		Updated = DateFunction.getDate(Value.toString());
					break;
		   	case 2:
		   		ID = Integer.parseInt(Value.toString());
		   		break;
		   	case 3:
		   		CodeGroupID = Integer.parseInt(Value.toString());
		   		break;    
		   	case 4:
		   		Mnemonic = Value.toString();
		   		break;  
		   	case 5:
		   		Description = Value.toString();
		   		break;
		   	case 6:
		   		CodeGroupName = Value.toString();
		   		break;
		   	}
		  
	  }	
}
