/*
 * Performs blocking HTTP GET and form-POST requests with Basic credentials and keeps the last
 * status code in the instance. The flag-returning and text-returning GET methods both go through
 * sendRequest, which builds a fresh Apache client on each call and adds an interceptor that
 * attaches the credentials before any challenge arrives; readResponse then turns the body into
 * text. The byte download uses a plain URLConnection with a hand-built Authorization header
 * instead. Each method catches its own failures and reports them only as false, null or a possibly
 * empty byte array, so callers check the return value and getStatusCode after each call.
 */
package net.renveno.android.httphandling;

import android.os.StrictMode;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class CHTTPClient {
	
	/**
	 * Holds -1 until a response arrives. The two GET methods that use sendRequest reset it before
	 * sending, while the POST and byte methods do not, so after a failed POST it still shows the
	 * previous request's code.
	 */
	int m_iStatusCode = -1 ; 
	
	public CHTTPClient()
	{
		// Lifts all StrictMode checks for the thread that builds the client, so the blocking
		// network calls below are not flagged when made on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
	}

	public boolean sendHttpRequest(String strUserName, String strPassword, int iTimeOut, String strURLAddress )
	{
		boolean bReturnValue = false ;		
		m_iStatusCode = -1 ; 
		HttpResponse http_response = sendRequest(strUserName, strPassword, iTimeOut, strURLAddress); 
		// Any response counts as success whatever its status: a 404 returns true, and
		// getStatusCode then gives 404.
		if( http_response!= null ){ bReturnValue = true ; }
		return bReturnValue ; 
	}
	
	public String sendGetHttpResponse( String strUserName, String strPassword, int iTimeOut, String strURLAddress )
	{
		// Stays null when no response arrived, it has no body (e.g. 204) or the body could not be
		// read.
		String strReturnValue = null ;	
		m_iStatusCode = -1 ; 
		HttpResponse http_response = sendRequest(strUserName, strPassword, iTimeOut, strURLAddress); 
		// A response with no entity also yields null, just as a failed request does.
		if( http_response!= null && http_response.getEntity()!= null )
		{			
			try
			{
				InputStream isResponseStream = http_response.getEntity().getContent();
				strReturnValue =   readResponse(isResponseStream)  ;
			}
			catch (IOException ex) {}
		}
		return strReturnValue ;	
	}
	
	public byte[] sendGetHttpByteResponse( String strUserName, String strPassword, int iTimeOut, String strURLAddress )
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
		byte[] buf = new byte[1024];  
		InputStream in = null;
		    
		// connect to server and download the result  
		try {  
		    URL url = new URL(strURLAddress);          
		    // The timeout bounds connecting and each read, as in sendRequest; a given user goes out
		    // as Basic credentials, a null password as an empty one.
		    URLConnection connection = url.openConnection();
		    connection.setConnectTimeout(iTimeOut);
		    connection.setReadTimeout(iTimeOut);
		    if (strUserName != null)
		        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((strUserName + ":" + (strPassword == null?"":strPassword)).getBytes("UTF-8"), Base64.NO_WRAP));
		    in = new BufferedInputStream(connection.getInputStream());  
		    int n = 0;  
		    // Copies in 1024-byte chunks until read returns -1; a 2500-byte body is written as
		    // 1024, 1024 and 452 bytes.
		    while ((n=in.read(buf))!=-1) {  
		        out.write(buf, 0, n);  
		    }  
		    in.close();  
		    out.close();          
		} catch (MalformedURLException e) {  
		    e.printStackTrace();  
		} catch (IOException e) {  
		    e.printStackTrace();  
		    if (in != null) try { in.close(); } catch (IOException e1) {}
		} 		
		
		// On a bad URL or an I/O failure, the bytes read before the error are returned, so the
		// result is an empty array if nothing arrived.
		return out.toByteArray();
	}
	
	private HttpResponse  sendRequest(String strUserName, String strPassword, int iTimeOut, String strURLAddress )
	{
		// A null user or password is sent as an empty string instead of being left out.
		String user = strUserName == null?"":strUserName;
		HttpResponse http_response = null ; 
		try {
			String password = strPassword == null?"":strPassword;
			HttpParams my_httpParams = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(my_httpParams, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(my_httpParams, iTimeOut);
			HttpConnectionParams.setSoTimeout(my_httpParams, iTimeOut);

			DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);           
			
			BasicHttpContext localcontext = new BasicHttpContext();
			BasicScheme basicAuth = new BasicScheme();
			// The interceptor reads the scheme from this context under the same key; if the key
			// names differ, no credentials are attached up front.
			localcontext.setAttribute("preemptive-auth", basicAuth);
			PreemptiveAuth oaAuth = new PreemptiveAuth();
			oaAuth.setCredentials(user, password);		
			
			// Index 0 puts the interceptor ahead of the client's other request interceptors, so
			// the scheme is already set when the request is prepared.
			httpclient.addRequestInterceptor(oaAuth,0);
			
			try {
				// for doing the GET request you need the HttpGet() class
				HttpGet httpget = new HttpGet( strURLAddress);

				// here you set the headers for xml results
				httpget.setHeader("Accept", "application/xml");
				
				/////////////////////////////////////////////////////////////////////
				// Now executing the request                                       //
				/////////////////////////////////////////////////////////////////////

				http_response = httpclient.execute(httpget,localcontext);
				// Reached only when execute returns, so the status code is set only when a
				// response actually arrived.
				m_iStatusCode = http_response.getStatusLine().getStatusCode();				 
			} // try
			catch (IllegalArgumentException iax) { }      
		} catch (ClientProtocolException e) {
		} catch (IOException ex) { System.out.println("Got an IOException: "+ ex.getMessage());    	}  	
		// Null means no response arrived: a malformed URL rejected by HttpGet, a protocol error or
		// an I/O error.
		return http_response; 
	}
	
	
	public boolean sendPOSTRequest( List<NameValuePair>  stlPostString,  String nsstrPostURL,  String nsstrUser,  String nsstrPassword,  int iTimeOut  )
	{	
		boolean bReturnVal = false ;
		try {
			HttpParams my_httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(my_httpParams, iTimeOut);
			HttpConnectionParams.setSoTimeout(my_httpParams, iTimeOut);
			DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);           
			BasicHttpContext localcontext = new BasicHttpContext();
			 
			BasicScheme basicAuth = new BasicScheme();
			localcontext.setAttribute("preemptive-auth", basicAuth);
			PreemptiveAuth oaAuth = new PreemptiveAuth();
			// As on the GET path, null user or password becomes an empty string.
			oaAuth.setCredentials(nsstrUser == null?"":nsstrUser, nsstrPassword == null?"":nsstrPassword);			
			
			httpclient.addRequestInterceptor(oaAuth,0);
			
			try {
				// for doing the POST request you need the HttpPost() class
				HttpPost httppost = new HttpPost(nsstrPostURL);
				
				// The name/value pairs become an application/x-www-form-urlencoded body, for
				// example [a=1, b=x y] becomes a=1&b=x+y.
				httppost.setEntity(new UrlEncodedFormEntity( stlPostString ));  
				 
				/////////////////////////////////////////////////////////////////////
				// Now executing the request                                       //
				/////////////////////////////////////////////////////////////////////
		 
				HttpResponse http_response =  httpclient.execute(httppost,localcontext) ;				 
				m_iStatusCode = http_response.getStatusLine().getStatusCode();		
				// As with GET, true means only that a response arrived; the caller reads
				// getStatusCode to tell 200 from 500.
				bReturnVal = true ; 
			} // try
			catch (IllegalArgumentException iax) { }      
		} catch (ClientProtocolException e) {
		} catch (IOException ex) { System.out.println("Got an IOException: "+ ex.getMessage());    	}  	

		return bReturnVal ;
	}
	
	 /**
	  * Sets Basic credentials on the request's target auth state up front, so the first request
	  * already carries them and no 401 round trip is needed.
	  */
	 static class PreemptiveAuth implements HttpRequestInterceptor {

	        String m_strPassword = null ; 
	        String m_strUser = null;
	        
	        public void setCredentials(String strUser, String strPassword)
	        {
	        	m_strUser = strUser;
	        	m_strPassword = strPassword;	        	
	        }
	        
			@Override
			public void process(HttpRequest request, HttpContext context) 	throws HttpException, IOException
			{
	            // Acts only while no scheme has been chosen, so a scheme set from a server
	            // challenge is never overwritten.
	            AuthState authState = (AuthState) context.getAttribute(
	                    ClientContext.TARGET_AUTH_STATE);
	 
	            // If no auth scheme available yet, try to initialize it preemptively
	            if (authState.getAuthScheme() == null) {
	                AuthScheme authScheme = (AuthScheme) context.getAttribute(
	                        "preemptive-auth");
	                 
	                // When the context has no "preemptive-auth" entry, the request goes out with
	                // no credentials.
	                if (authScheme != null)
	                {
	                    authState.setAuthScheme(authScheme);
	                    authState.setCredentials(
	                            new UsernamePasswordCredentials(m_strUser,m_strPassword));
	                }
	            }
			}
	    } //class preemptiveAuth	
	 
	  private String readResponse(InputStream isStream) {

			String result = null ; 
			StringBuilder sb = null ;			
		 
			try {
		 
				BufferedReader buffer = new BufferedReader(new InputStreamReader(isStream, "utf8"));
		 
				sb = new StringBuilder();						// the XML must be stored into one string				 
				String cur ;		 
				// Each line is stored with "\n" after it, so "a\r\nb" becomes "a\nb\n": line
				// endings are made uniform and a final newline is always added; an empty body
				// gives "".
				while ((cur = buffer.readLine()) != null) {	sb.append(cur + "\n");	}
				 
		 
			} catch (UnsupportedEncodingException e) {
		 
			} catch (IOException e) {			 
				// Null is returned if reading or closing the stream fails; the stream is closed.
				try { isStream.close(); } catch (IOException e1) {}
				return result;
			}
		 
			try {

				isStream.close();
			} catch (IOException e) { 
				return result;
			}
		 
		 	result =  sb.toString();
			return result;
		}
	  
	  	/**
	  	 * Returns the code of the last response seen by this instance, or -1 as described on the
	  	 * field.
	  	 */
	  	public int getStatusCode()
	  	{
	  		return m_iStatusCode ; 
	  	}
	  
}
