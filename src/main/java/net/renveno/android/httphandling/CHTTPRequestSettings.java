package net.renveno.android.httphandling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public  class CHTTPRequestSettings  extends HashMap<String, Object> 
{ 
			
    public static final String HTTP_USER = "HTTP_USER";
    public static final String HTTP_PASSWORD = "HTTP_PASSWORD";
    /**
     * The stored key is "STATISTICS_URL", not the constant's name, so callers must use the
     * constant.
     */
    public static final String STATISTIC_URL = "STATISTICS_URL";
    public static final String APP_ID = "APP_ID";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_DETAILS = "APP_DETAILS";
    public static final String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";
    public static final String CONTENT_URL = "CONTENT_URL";
    
    private final static ArrayList<String> ALL_FIELDS = new ArrayList<String>(Arrays.asList(HTTP_USER,HTTP_PASSWORD, STATISTIC_URL, APP_ID,APP_VERSION, APP_DETAILS,REQUEST_TIMEOUT,CONTENT_URL));

	public CHTTPRequestSettings()
	{		
		 
	}
	
	public void setOption(String optionKey, Object value) {
        // Keys outside ALL_FIELDS are dropped silently.
        if (ALL_FIELDS.contains(optionKey))      {  put(optionKey, value);            }  
    }
  
    /**
    * <p>
    * Returns the value of a given option as an Object object. This method is intended as a generic
    * getter for options. Null will be returned if no known option in the backing map
    * matches that given.
    * </p>
    * 
    * @param optionKey The name associated with the option to return.
    * @return The value of the given option, or null if no such option exists.
    */
    public Object getOption( String optionKey  ) 
    { 
    		 // Entries added through HashMap.put under other keys are never returned here.
    		 if ( containsKey(optionKey)&& ALL_FIELDS.contains(optionKey) ){ return get(optionKey);  }
      return null ; 
    }
    
    public Integer getInteger(String optionKey) {
    	Integer integer = null ; 
        // A value of another type yields null instead of a ClassCastException.
        try { integer = (Integer)getOption(optionKey); } catch(Exception e){} 
        return integer; 
    }

    public String getString(String optionKey) {
    	String value = null ; 
        try {  value = (String)getOption(optionKey); } catch(Exception e){} 
        return value; 
    }

}
