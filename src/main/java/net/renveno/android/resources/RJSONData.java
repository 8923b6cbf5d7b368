package net.renveno.android.resources;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.renveno.android.httphandling.CHTTPClient;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Element;

public class RJSONData  extends IResource {
	/**
	 * Root of the parsed tree; every lookup starts its walk at its "JSON" field.
	 */
	JsonNode m_idJSONData = null;
    /**
     * Node reached by the most recent getValue or getItemsCount walk; each such call overwrites
     * it, and getCurrentJSONData returns it.
     */
    JsonNode m_idJSONCurrent = null;
    /**
     * Raw bytes of the last stream parsed by parseJSONFromData.
     */
    byte []  jsonData;
    Element m_cxmlRSSNode = null;
    
    String m_nsstrRSSUrl = null;
    String m_nsstrRSSUser = null;
    String m_nsstrRSSPassword = null;
    
    boolean m_bStoreData = false;
    boolean m_bContentIsLoaded = false;
    
    Context m_cContext = null;
   
    /**
     * The cipher, key and IV are used only by redownloadAndLoadContent. Set them before any
     * download, including the one a constructor may start.
     */
    Cipher m_cipher = null;
    SecretKeySpec m_skSpec = null;
    IvParameterSpec m_ivSpecParam = null;
    
    /**
     * Loads at once, on the constructing thread, before the ID is set.
     */
    public RJSONData(String nsstrURL, boolean bStoreData)
    {
    	
    	m_bContentIsLoaded = false;
        m_bStoreData = false;
        m_nsstrRSSUrl = new String(nsstrURL);
        
        loadContent();
        
        setID("IDNone");
    }
    
    public RJSONData(String nsstrURL, boolean bStoreData, Context cContext)
    {
        m_bContentIsLoaded = false;
        m_bStoreData = false;
        
        m_cContext = cContext;
        m_nsstrRSSUrl = new String(nsstrURL);
        
        loadContent();
        
        setID("IDNone");
    }
    
    
    /**
     * The URL comes from filePath, then path, then the element's text. Missing credentials become
     * empty strings. Content loads here when loadOnRequest is absent or "NO". Any other value
     * defers loading to the first getValue or getItemsCount, since both call loadContent.
     */
    RJSONData(Element cxmlNode, Context cContext, CResourceManager rmResourcesManager) {
    	m_cxmlRSSNode = cxmlNode;
    	m_cContext = cContext;
    	m_bContentIsLoaded = false;    	
    	
    	m_bStoreData = true;
    	if (cxmlNode.attributeValue("cacheContent") != null && cxmlNode.attributeValue("cacheContent").equals("NO"))
    		m_bStoreData = false;
    	
    	m_nsstrRSSUrl = rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode);
    	if (m_nsstrRSSUrl==null){
    		m_nsstrRSSUrl = rmResourcesManager.getXMLNodeForAttribute("path", cxmlNode);
    	}
    	if (m_nsstrRSSUrl==null){
    		m_nsstrRSSUrl = cxmlNode.getText();
    	}
    	
    	m_nsstrRSSUser = cxmlNode.attributeValue("user");
    	if (m_nsstrRSSUser == null)
    		m_nsstrRSSUser = "";
    	m_nsstrRSSPassword = cxmlNode.attributeValue("password");
    	if (m_nsstrRSSPassword == null)
    		m_nsstrRSSPassword = "";
    	m_bContentIsLoaded = false;
    	
    	if (cxmlNode.attributeValue("loadOnRequest") != null) {
    		if (cxmlNode.attributeValue("loadOnRequest").equals("NO"))
    			loadContent();
    	} else {
    		loadContent();
    	}
    }
    
    public void setCipher(Cipher cipher){
    	m_cipher = cipher;
    }
    
    public void setSecretKeySpec(SecretKeySpec kspec){
    	m_skSpec = kspec;
    }
    
    public void setSpecParam(IvParameterSpec ivSpecParam){
    	m_ivSpecParam = ivSpecParam;
    }
    
    public JsonNode getCurrentJSONData()
    {
    	return m_idJSONCurrent;
    }
    
    public void setCredentials(String strURL, String strUser, String strPassword)
    {
    	m_nsstrRSSUrl = strURL;
        m_nsstrRSSUser = strUser;
        m_nsstrRSSPassword = strPassword;
    }

    /**
     * Sets the flag even if parsing failed, so a failed load is not retried until
     * setContentLoaded(false) is called.
     */
    public void loadContent()
    {
            if(false == m_bContentIsLoaded)
            {
                parseJSONFileAtURL(m_nsstrRSSUrl, m_nsstrRSSUser, m_nsstrRSSPassword);
                m_bContentIsLoaded = true;
            }
    }
    void parseJSONFileAtURL(String URL, String nsstrUser, String nsstrPass)
    {
    	
        //Lets read data from file and check if we need to download again
           InputStream fisInputfile = null;
         try {
         	if(URL.contains("assets://"))
 			{
 				AssetManager assetManager = m_cContext.getAssets();
 				fisInputfile = assetManager.open(URL.substring(9));
 			}
 			else
 			{
         		try {
         			fisInputfile = m_cContext.openFileInput (Integer.toString(URL.hashCode()));
         		} catch (IOException e1) 
         		{
         			// This is a new item and needs to be downloaded
         			redownloadAndLoadContent();
         		}
         	}
             
         } catch (IOException e1) 
         {
        	 // This is a new item and needs to be downloaded
        	 redownloadAndLoadContent();
         }

         // When no stream was opened, one more attempt is made at the hash-named file, and it is
         // parsed only if it now exists.
         if(fisInputfile == null)
         {
         	// Lets check if we have it in local storage	         
             try {
 				fisInputfile = m_cContext.openFileInput(Integer.toString(URL.hashCode()));
 				parseJSONFromData(fisInputfile);
 	         } catch (IOException e1)
 	         {
 	        		 
 	         }
         	
         }
         else
         	parseJSONFromData(fisInputfile);
    }
    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) 
            {
                sb.append(line  + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        finally 
        {
            try {
                is.close();
            } catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Buffers the whole stream in 16 KB reads and parses the bytes as one tree. Any exception is
     * printed and leaves m_idJSONData and the loaded flag unchanged. The stream is closed on both
     * outcomes, and a null stream is ignored.
     */
    void parseJSONFromData(InputStream fisInputfile)
    {
            if(fisInputfile != null)
            {
                    try
                    {
                    	 ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                         int nRead;
                         byte[] data = new byte[16384];

                         while ((nRead = fisInputfile.read(data, 0, data.length)) != -1) 
                         {
                           buffer.write(data, 0, nRead);
                         }

                         buffer.flush();

                         jsonData = buffer.toByteArray();
                         ObjectMapper objectMapper = new ObjectMapper();
                         m_idJSONData = objectMapper.readTree(jsonData);
                         m_bContentIsLoaded = true;

                    }
                    catch(Exception exc)
                    {
                    	exc.printStackTrace();
                    }
                    try {
						fisInputfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
            }
    }
    
    /**
     * Replaces the tree with the given text without the {"JSON": ...} wrapper and marks it loaded,
     * so a later loadContent will not overwrite it.
     */
    public void parseJSONFromString(String strData)
    {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
				m_idJSONData = objectMapper.readTree(strData);
				m_bContentIsLoaded = true;
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
    }
    
    /**
     * Passing false makes the next loadContent, and thus the next lookup, read and parse the
     * source again.
     */
    public void setContentLoaded(boolean bLoaded)
    {
    	m_bContentIsLoaded = bLoaded;
    }
    
    /**
     * Returns true only when a parsed tree exists and the copy in "<hash>.rss" was written. In
     * cipher mode, the whole byte response is decrypted in one doFinal with the stored key and IV.
     * The plaintext is then turned into a String with the platform's default charset.
     */
    public boolean redownloadAndLoadContent()
    {
    	boolean bContentUpdated = false;
        String strContentJSONData = null;
            
            CHTTPClient httpClient = new CHTTPClient();
    		
            if(m_cipher!=null){
        		try {
        			m_cipher.init(Cipher.DECRYPT_MODE, m_skSpec, m_ivSpecParam);
        		} catch (InvalidKeyException e1) {
        			e1.printStackTrace();
        		} catch (InvalidAlgorithmParameterException e1) {
        			e1.printStackTrace();
        		}
        		try {
        			byte [] output;
        			output = m_cipher.doFinal(
        					httpClient.sendGetHttpByteResponse(m_nsstrRSSUser, m_nsstrRSSPassword, 10000, m_nsstrRSSUrl));
        			strContentJSONData = new String(output);
        		} catch (IllegalBlockSizeException e) {
        			e.printStackTrace();
        		} catch (BadPaddingException e) {
        			e.printStackTrace();
        		}
        	}else{
        		strContentJSONData = httpClient.sendGetHttpResponse(m_nsstrRSSUser, m_nsstrRSSPassword, 100000, m_nsstrRSSUrl);
        	}
            // For a payload of [1,2] this gives {"JSON":[1,2]}. A null payload becomes
            // {"JSON":null}, because concatenation writes "null", so the string is never null.
            String strFormatedJSONData = "{\"JSON\":"+strContentJSONData+"}";
            
        if (strFormatedJSONData != null) 
        {
            try {
    			// The text goes through "rss.tmp" so that it is parsed by the same stream path as
    			// cached data.
    			FileOutputStream fOut = m_cContext.openFileOutput("rss.tmp", Context.MODE_PRIVATE);
    			OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");	
    			osw.write(strFormatedJSONData);
    			osw.flush();
    	        osw.close();
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
         }

    	
        try {
			FileInputStream fisInputfile = m_cContext.openFileInput("rss.tmp");
			parseJSONFromData(fisInputfile);
		} catch (IOException e) {
			
		}
        
        // m_idJSONData may still hold an earlier tree if this parse failed, and in that case the
        // new text is written anyway.
        if (m_idJSONData != null &&  strFormatedJSONData != null)
        {
            try {
    			FileOutputStream fOut = m_cContext.openFileOutput(String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode())), Context.MODE_PRIVATE);
    			OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");	
    			osw.write(strFormatedJSONData);
    			osw.flush();
    	        osw.close();
    	        bContentUpdated = true;
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
            
        }
        
        // The temporary file is removed on every path, so each download starts without a leftover
        // "rss.tmp".
        m_cContext.deleteFile("rss.tmp");
        
        return bContentUpdated;
    }

    /**
     * Returns the text of the node at the key's path. With ID "feed", key "feed/items/[]/title"
     * and iIndex 3, the text after the ID and one separator is "items/[]/title", and subString
     * becomes "/JSON/items/[]/title/". The walk is
     * root.path("JSON").path("items").path(3).path("title"). A "[5]" segment uses index 5 instead
     * of iIndex. Jackson's path() never returns null, so a missing step gives a missing node
     * rather than an exception.
     */
    public String getValue(String nsstrKeyValue, int iIndex)
    {
        int iStartString = -1;
        m_idJSONCurrent = null;
        String subString = null;
        
        // Skips everything up to the end of the ID plus the one character after it, taken to be
        // the separator.
        int iStart = nsstrKeyValue.indexOf(getID());
        iStart += getID().length();

        subString =  "/JSON"+nsstrKeyValue.substring(iStart + 1)+"/";
        
        loadContent();
        
        int iStringLenght = subString.length();
        for(int iStep = 0; iStep < iStringLenght; iStep++)
        {
            if(subString.charAt(iStep) =='/')
            {
                    if(-1 == iStartString)
                    {
                        iStartString = iStep+1;
                    }
                    else
                    {
                            // Equivalent to substring(iStartString, iStep), the text between the
                            // previous slash and this one.
                            String nsstrScanned = subString.substring(iStartString, iStartString + iStep - iStartString);
                            iStartString = iStep +1;

                        if( nsstrScanned.charAt(0) == '[' && nsstrScanned.charAt(nsstrScanned.length()-1) == ']')
                            {
                                int iPos = 0;
                                if(nsstrScanned.length() == 2)
                                {
                                    iPos = iIndex;
                                }
                                else
                                {
                                    // substring(1, length - 1) removes the brackets, so "[12]"
                                    // gives "12".
                                    String nsstrIndex = nsstrScanned.substring(1, nsstrScanned.length()+1 - 2);
                                    
                                    iPos = Integer.parseInt(nsstrIndex);
                                }
                                if (m_idJSONCurrent == null)
                                {
                                    m_idJSONCurrent = m_idJSONData.path(iPos);
                                }
                                else
                                {
                                    m_idJSONCurrent = m_idJSONCurrent.path(iPos);
                                }
                            }
                            else
                            {
                                if (m_idJSONCurrent == null)
                                {
                                    m_idJSONCurrent = m_idJSONData.path(nsstrScanned);
                                }
                                else
                                {
                                	m_idJSONCurrent = m_idJSONCurrent.path(nsstrScanned);
                                }
                            }
                                            
                        }
            }
            
        }

        return m_idJSONCurrent.asText();
    }
    
    /**
     * Walks the same path as getValue and returns the final node's size(). That is the element
     * count for an array, the field count for an object, and 0 for a scalar or missing node.
     */
    public int getItemsCount(String nsstrKeyValue, int iIndex)
    {
    	int iReturnVal = 0;
        int iStartString = -1;
        m_idJSONCurrent = null;
        String subString = null;
        
        int iStart = nsstrKeyValue.indexOf(getID());
        iStart += getID().length();

        subString =  "/JSON"+nsstrKeyValue.substring(iStart + 1)+"/";
        
        loadContent();
        
        int iStringLenght = subString.length();
        for(int iStep = 0; iStep < iStringLenght; iStep++)
        {
            if(subString.charAt(iStep) =='/')
            {
                    if(-1 == iStartString)
                    {
                        iStartString = iStep+1;
                    }
                    else
                    {
                            String nsstrScanned = subString.substring(iStartString, iStartString + iStep - iStartString);
                            iStartString = iStep +1;

                        if( nsstrScanned.charAt(0) == '[' && nsstrScanned.charAt(nsstrScanned.length()-1) == ']')
                            {
                                int iPos = 0;
                                if(nsstrScanned.length() == 2)
                                {
                                    iPos = iIndex;
                                }
                                else
                                {
                                    String nsstrIndex = nsstrScanned.substring(1, nsstrScanned.length()+1 - 2);
                                    
                                    iPos = Integer.parseInt(nsstrIndex);
                                }
                                if (m_idJSONCurrent == null)
                                {
                                    m_idJSONCurrent = m_idJSONData.path(iPos);
                                }
                                else
                                {
                                    m_idJSONCurrent = m_idJSONCurrent.path(iPos);
                                }
                            }
                            else
                            {
                                if (m_idJSONCurrent == null)
                                {
                                    m_idJSONCurrent = m_idJSONData.path(nsstrScanned);
                                }
                                else
                                {
                                	m_idJSONCurrent = m_idJSONCurrent.path(nsstrScanned);
                                }
                            }
                                            
                        }
            }
            
        }

        // Because path() never returns null, this is null only if the walk never ran.
        if (m_idJSONCurrent != null)
        	iReturnVal = m_idJSONCurrent.size();

        return iReturnVal;
    }

}
