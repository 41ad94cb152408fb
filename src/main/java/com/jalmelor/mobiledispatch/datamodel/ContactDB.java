/*
 * Holds one contact record of fourteen columns, thirteen text and ContactId an integer, in a form
 * ksoap2 can serialize through the indexed getProperty, setProperty and getPropertyInfo methods.
 * loadClass fills the fields from a record's name=value text. It finds each column name, slices
 * out the value and hands it to loadClassProperty, which converts it by column type and passes it
 * to setProperty. The column lists built in the constructor fix each field's index, and the index
 * switches depend on that order.
 */
package com.jalmelor.mobiledispatch.datamodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ContactDB implements KvmSerializable {

	/**
	 * Type codes kept per column in lstColumnType; loadClassProperty picks its conversion from
	 * them.
	 */
	static final int C_STRING = 0;
	static final int C_INTEGER = 1;
	static final int C_DATE = 2;
	static final int C_DOUBLE = 3;
	
	/**
	 * Names, types and values are parallel lists. Index n means the same field in each of them and
	 * in the switches below.
	 */
	private List<String> lstColumns = new ArrayList<String>();
	private List<Integer> lstColumnType;
	/**
	 * Holds the fields' values as they were at construction; only its size, 14, is used, by
	 * getPropertyCount.
	 */
	private List<Object> lstColumnObject;
		
	public String CompanyName;
	public String FirstName;
	public String LastName;
	public String PhoneOffice;
	public String PhoneDirect;
	public String PhoneMobile;
	public String Email;
	public String AccountId;
	public String SearchString;
	public String Address;
	public String Zip;
	public String SalesRepId;
	public String BranchId;
	public int ContactId;
	
	public ContactDB()
	{
	 		lstColumns.add("CompanyName");
	 		lstColumns.add("FirstName");
	 		lstColumns.add("LastName");
	 		lstColumns.add("PhoneOffice");
	 		lstColumns.add("PhoneDirect");
	 		lstColumns.add("PhoneMobile");
	 		lstColumns.add("Email");
	 		lstColumns.add("AccountId");
	 		lstColumns.add("SearchString");
	 		lstColumns.add("Address");
	 		lstColumns.add("Zip");
	 		lstColumns.add("SalesRepId");
	 		lstColumns.add("BranchId");
	 		lstColumns.add("ContactId");

	        lstColumnType = new ArrayList<Integer>();
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);
	 		lstColumnType.add(ContactDB.C_STRING);	 			
	 		lstColumnType.add(ContactDB.C_INTEGER);	 		
	 		
	        lstColumnObject = new ArrayList<Object>();
			lstColumnObject.add(CompanyName);
			lstColumnObject.add(FirstName);
			lstColumnObject.add(LastName);
			lstColumnObject.add(PhoneOffice);
			lstColumnObject.add(PhoneDirect);
			lstColumnObject.add(PhoneMobile);
			lstColumnObject.add(Email);
			lstColumnObject.add(AccountId);
			lstColumnObject.add(SearchString);
			lstColumnObject.add(Address);
			lstColumnObject.add(Zip);
			lstColumnObject.add(SalesRepId);
			lstColumnObject.add(BranchId);
			lstColumnObject.add(ContactId);			
	}
	      
	 /**
	  * Reads columns in lstColumns order, each as the text after 'name=' up to the next ';',
	  * trimmed. For 'Zip=12345; ', startPos is the index just after 'Zip=' and the stored value is
	  * '12345'. Each value, the last one too, must end with ';' and cannot itself contain one,
	  * since the first ';' after startPos ends it.
	  */
	 public void loadClass(String sContact) 
	 {
		 int p = 0;
		 int endPos = 0;
		 int startPos = 0;
		
		for (p = 0; p < lstColumns.size(); p++) 
		{
			// Only the first 'name=' in the text is used, and the + 1 steps over the '='.
			startPos = sContact.indexOf(lstColumns.get(p) + "=") + lstColumns.get(p).length() + 1;
			endPos = sContact.indexOf(";", startPos);
	       	
			loadClassProperty(p,sContact.substring(startPos, endPos).trim());	       		
		}
			
	}
	
    /**
     * Converts the sliced text by column type before setProperty: only ContactId, C_INTEGER, is
     * parsed, throwing NumberFormatException on non-numeric text, and every other column is stored
     * as the string.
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
	 * Returns the index of an exact name match, or 14, the column count, when the name is absent.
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
	 * Index order follows lstColumns; ContactId comes back boxed, and any index outside 0 to 13
	 * gives null.
	 */
	public Object getProperty(int Index)
	{
		switch (Index)
		{
		case 0: return CompanyName;
		case 1: return FirstName;
		case 2: return LastName;
		case 3: return PhoneOffice;
		case 4: return PhoneDirect;
		case 5: return PhoneMobile;
		case 6: return Email;
		case 7: return AccountId;
		case 8: return SearchString;
		case 9: return Address;
		case 10: return Zip;
		case 11: return SalesRepId;
		case 12: return BranchId;
		case 13: return ContactId;
		}
		return null;
	}
	
	public int getPropertyCount()
	{
		return lstColumnObject.size();
	}

	/**
	 * Gives ksoap2 the name and type for one index; an index outside 0 to 13 leaves info
	 * unchanged.
	 */
	public void getPropertyInfo(int Index, Hashtable properties,
			PropertyInfo info) 
	{
    	// Index 13 is the only integer, matching lstColumnType. Any new column needs a case here
    	// and in getProperty and setProperty at the same index.
    	switch (Index)
    	{
	   	case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 3:
				info.type = PropertyInfo.STRING_CLASS;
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
	   	case 7:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	
	   	case 8:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 9:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 10:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 11:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;	   	
	   	case 12:
				info.type = PropertyInfo.STRING_CLASS;
				info.name  = lstColumns.get(Index);
				break;
	   	case 13:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name  = lstColumns.get(Index);
				break;

		}
	
	}

	  /**
	   * Every case stores Value.toString(), so either a String or a boxed value works; ContactId
	   * reparses that text, so non-numeric text throws NumberFormatException.
	   */
	  public void setProperty(int Index, Object Value) 
	  {
		switch (Index)
    	{
    	case 0:
    		CompanyName = Value.toString();
	   		break;	    	   	
    	case 1:
    		FirstName = Value.toString();
	   		break;	    	   	
    	case 2:
    		LastName = Value.toString();
	   		break;	    	   	
    	case 3:
    		PhoneOffice = Value.toString();
	   		break;	    	   	
    	case 4:
    		PhoneDirect = Value.toString();
	   		break;	    	   	
    	case 5:
    		PhoneMobile = Value.toString();
	   		break;	    	   	
    	case 6:
    		Email = Value.toString();
	   		break;	    	   	
    	case 7:
    		AccountId = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 8:
    		SearchString = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 9:
    		Address = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 10:
    		Zip = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 11:
    		SalesRepId = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 12:
    		BranchId = Value.toString();
	   		break;	    	   	    	    	    	   	
    	case 13:
    		ContactId = Integer.parseInt(Value.toString());
	   		break;	    	   	    	    	    	   	    	
		}
	  }	  
}
