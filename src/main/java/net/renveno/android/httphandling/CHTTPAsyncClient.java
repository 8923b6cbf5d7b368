package net.renveno.android.httphandling;

import android.os.AsyncTask;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * AsyncTask that runs a GET with stored parameters. The public send methods block the calling
 * thread, so they must not run on the main thread.
 */
public class CHTTPAsyncClient extends AsyncTask<String, Void, String> {
    /**
     *The interface responsible for interacting with the screens.
     */
    public interface IPublicAsyncClientCallback
    {
        public void onCHTTPAsyncClientPostExecute ();
    }

    IPublicAsyncClientCallback  m_ipcAsyncCallback = null;
    /**
     * -1 means no status has been received, or the last request ended before a response arrived.
     */
    int                         m_iStatusCode = -1;
    String                      m_strResponse = null;
    String                      m_strUserName = null;
    String                      m_strPassword = null;
    String                      m_strURLAddress = null;
    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    int                         m_iRequestTimeout = 3000;

    //-----------------------------------------------
    // Registers the callback listener.
    //-----------------------------------------------
    public void addCallbackListener(IPublicAsyncClientCallback idParentObject)
    {
        // Passing null keeps any listener registered earlier.
        if (null != idParentObject)
            m_ipcAsyncCallback = idParentObject;
    }

    //-----------------------------------------------
    // Returns the HTTP response as a string.
    //-----------------------------------------------
    public String getResponse ()
    {
        return m_strResponse;
    }

    /**
     * Stores the parameters of the HTTP request sent by the async task
     *
     * @param strUserName
     *            - the username that should be applied to the HTTP request
     * @param strPassword
     *            - the password that should be applied to the HTTP request
     * @param strURLAddress
     *            - the URL address that you want to call
     */
    public void setRequestParameters(String strUserName, String strPassword, int iTimeOut, String strURLAddress)
    {
        m_strUserName   = strUserName;
        m_strPassword   = strPassword;
        m_strURLAddress = strURLAddress;
        m_iRequestTimeout = iTimeOut;
    }

    /**
     * Sends a HTTP request to server
     *
     * @param strUserName
     *            - the username that should be applied to the HTTP request
     * @param strPassword
     *            - the password that should be applied to the HTTP request
     * @param strURLAddress
     *            - the URL address that you want to call
     * @return - boolean set to true if the connection succeeds, false on failure
     */
    public boolean sendHttpRequest (String strUserName, String strPassword, int iTimeOut, String strURLAddress)
    {
        boolean bReturnValue = false;
        // Reset so that a failed request does not report the status of the previous one.
        m_iStatusCode = -1;

        HttpResponse httprResponse = sendRequest (strUserName, strPassword, iTimeOut, strURLAddress);
        // If we have sent a request normally - set the status to this attribute
        if (null != httprResponse)
            bReturnValue = true;
        // True for any HTTP response, including 4xx and 5xx. getStatusCode tells the outcome.
        return bReturnValue;
    }

    /**
     * Sends a HTTP request to server
     *
     * @param strUserName
     *            - the username that should be applied to the HTTP request
     * @param strPassword
     *            - the password that should be applied to the HTTP request
     * @param strURLAddress
     *            - the URL address that you want to call
     * @return - string set to the HTTP response if successful, or null on failure or when the
     *           response has no body (e.g. 204)
     */
    public String sendGetHttpResponse(String strUserName, String strPassword, int iTimeOut, String strURLAddress)
    {
        String strReturnValue = null;
        InputStream isResponseStream = null;
        m_iStatusCode = -1;
        HttpResponse httprResponse = sendRequest (strUserName, strPassword, iTimeOut, strURLAddress);
        // If we have sent a request normally - set the status to this attribute
        if (null != httprResponse && null != httprResponse.getEntity())
        {
            // Get the response
            try
            {
                isResponseStream = httprResponse.getEntity().getContent();
                // Stays null if reading or closing the body fails.
                strReturnValue = readResponse (isResponseStream);
            }
            catch (IOException ex)
            {
            }
        }
        return strReturnValue;
    }

    //-----------------------------------------------
    //This method will send an request to the
    //server for getting the data.
    //-----------------------------------------------
    private HttpResponse sendRequest(String strUserName, String strPassword, int iTimeOut, String strURLAddress)
    {
        HttpResponse httprResponse = null;
        // Null credentials become empty strings, so the preemptive interceptor always has a user
        // and password to send.
        if (strUserName == null)
            strUserName = "";

        try
        {
            if (strPassword == null)
                strPassword = "";

            // A new client is built per request, so no connection is reused between calls.
            HttpParams my_httpParams = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(my_httpParams, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(my_httpParams, iTimeOut);
            HttpConnectionParams.setSoTimeout(my_httpParams, iTimeOut);
            DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);
            BasicHttpContext localcontext = new BasicHttpContext();
            BasicScheme basicAuth = new BasicScheme();
            // This key must match the attribute name read in PreemptiveAuth.process.
            localcontext.setAttribute("preemptive-auth", basicAuth);
            PreemptiveAuth oaAuth = new PreemptiveAuth();
            oaAuth.setCredentials(strUserName, strPassword);
            // Index 0 runs this interceptor first, so Basic credentials go out on the first
            // request without waiting for a 401 challenge.
            httpclient.addRequestInterceptor(oaAuth, 0);
            HttpGet get = new HttpGet(strURLAddress);
            get.setHeader("Accept", "application/xml");

            httprResponse = httpclient.execute(get, localcontext);
            // Set only when execute returns a response.
            m_iStatusCode = httprResponse.getStatusLine().getStatusCode();
        }
        catch (ClientProtocolException e)
        { }
        catch (IOException ex)
        {
            // ClientProtocolException is an IOException and is caught first. Both paths return
            // null.
            System.out.println("Got an IOException: " + ex.getMessage());
        }
        return httprResponse;
    }

    //-----------------------------------------------
    // This method will send the specified string to the
    // specified url
    //-----------------------------------------------
    public boolean sendPOSTRequest (List<NameValuePair> stlPostString, String nsstrPostURL, String nsstrUser, String nsstrPassword, int iTimeOut)
    {
        boolean bReturnVal = false;
        try
        {
            // Unlike sendRequest, no content charset is set here, so form fields use
            // UrlEncodedFormEntity's default encoding.
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, iTimeOut);
            HttpConnectionParams.setSoTimeout(my_httpParams, iTimeOut);
            DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);

            BasicHttpContext localcontext = new BasicHttpContext();

            BasicScheme basicAuth = new BasicScheme();
            localcontext.setAttribute("preemptive-auth", basicAuth);
            PreemptiveAuth oaAuth = new PreemptiveAuth();
            // As in sendRequest, null user or password becomes an empty string.
            oaAuth.setCredentials(nsstrUser == null ? "" : nsstrUser, nsstrPassword == null ? "" : nsstrPassword);
            // Interceptors that modify requests can be registered as HttpRequestInterceptor
            httpclient.addRequestInterceptor(oaAuth, 0);
            HttpPost httppost = new HttpPost (nsstrPostURL);
            httppost.setEntity(new UrlEncodedFormEntity(stlPostString));
            HttpResponse httprResponse = httpclient.execute(httppost, localcontext);
            m_iStatusCode = httprResponse.getStatusLine().getStatusCode();
            // True whenever a response arrives, whatever its status code.
            bReturnVal = true;
        }
        catch (ClientProtocolException e)
        {
            System.out.println("Got an ClientProtocolException: " + e.getMessage());
        }
        catch (IOException ex)
        {
            System.out.println("Got an IOException: " + ex.getMessage());
        }
        return bReturnVal;
    }

    /**
     * Pre-emptive authentication interceptor
     */
    static class PreemptiveAuth implements HttpRequestInterceptor {
        String m_strUser;
        String m_strPassword;

        public void setCredentials(String strUser,
                                   String strPassword) {
            m_strUser = strUser;
            m_strPassword = strPassword;
        }
        public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
            AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            // If no auth scheme avaialble yet, try to initialize it
            // preemptively
            if (authState.getAuthScheme() == null) {
                // A scheme set earlier, e.g. after a challenge, is kept. The shared one is used
                // only when none is set yet.
                AuthScheme authScheme = (AuthScheme) context.getAttribute("preemptive-auth");
                if (authScheme != null) {
                    authState.setAuthScheme(authScheme);
                    authState.setCredentials(new UsernamePasswordCredentials(m_strUser, m_strPassword));
                }
            }
        }

    }

    //-----------------------------------------------
    // This method will read into a string the response
    // of the request and return it
    // @isStream - the response stream
    //-----------------------------------------------
    private String readResponse(InputStream isStream)
    {
        String strResult = null;
        InputStreamReader reader;
        StringBuilder sb = null;
        BufferedReader buffer;
        try
        {
            // The body is always decoded as UTF-8. Lines are rejoined with "\n", plus a trailing
            // one, e.g. "a\r\nb" becomes "a\nb\n".
            reader = new InputStreamReader (isStream, "utf8");
            buffer = new BufferedReader(reader);
            sb = new StringBuilder();
            String cur;
            while ((cur = buffer.readLine()) != null)
                sb.append(cur + "\n");
        }
        catch (UnsupportedEncodingException e1)
        { }
        catch (IOException e1)
        {
            // Null on a read error. The stream is closed all the same.
            try { isStream.close(); } catch (IOException e2) { }
            return strResult;
        }
        try
        {
            isStream.close();
        }
        catch (IOException e1)
        {
            return strResult;
        }
        strResult = sb.toString();
        return strResult;
    }

    /**
     * Returns the HTTP status code for the request
     *
     * @return - int
     */
    public int getStatusCode()
    {
        return m_iStatusCode;
    }

    /**
     * The timeout bounds connecting and each read, and a given user goes out as Basic credentials
     * (a null password as an empty one). On failure, the bytes read so far are returned, possibly
     * an empty array, never null.
     */
    public byte[] sendGetHttpByteResponse(String strUserName, String strPassword, int iTimeOut, String strURLAddress)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        InputStream in = null;
        try
        {
            URL url = new URL(strURLAddress);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(iTimeOut);
            connection.setReadTimeout(iTimeOut);
            if (strUserName != null)
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((strUserName + ":" + (strPassword == null ? "" : strPassword)).getBytes("UTF-8"), Base64.NO_WRAP));
            in = new BufferedInputStream(connection.getInputStream());
            int n = 0;
            while (-1 != (n = in.read(buf)))
            {
                os.write(buf, 0, n);
            }
            in.close();
            os.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (in != null)
                try { in.close(); } catch (IOException e1) { }
        }
        return os.toByteArray();
    }

    //----------------------------------------------
    // Overriden method that will send the request in
    // the async task.
    //----------------------------------------------
    @Override
    protected String doInBackground(String... params)
    {
        // params are ignored. setRequestParameters must run before execute, and the body is read
        // through getResponse, so onPostExecute receives null.
        m_strResponse = sendGetHttpResponse(m_strUserName, m_strPassword, m_iRequestTimeout, m_strURLAddress);
        return null;
    }

    //----------------------------------------------
    // Overriden method that is called after the
    // request has finished; notifies the callback
    // listener.
    //----------------------------------------------
    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread after doInBackground. The listener reads the body through
        // getResponse and the status through getStatusCode.
        if (m_ipcAsyncCallback != null)
            m_ipcAsyncCallback.onCHTTPAsyncClientPostExecute();
    }
}
