/*
 * SAX handler that collects the mobileAppID attribute of the root element and the contentVersion
 * attribute of the content element. A getter returns null when its element or attribute was
 * absent. Parsing always continues to the end of the document, so if an element repeats, the last
 * one's value, or null when it lacks the attribute, is kept.
 */
package net.renveno.android.core;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLVersionFinder extends DefaultHandler {

	    public class MySAXTerminatorException extends SAXException
	    {
	    	public MySAXTerminatorException()
	    	{}
	    }
	    	
	     // ===========================================================
	     // Fields
	     // ===========================================================
	     
	     String m_strApplicationName;
	     String m_strVersion;
	     
	     // ===========================================================
	     // Getter & Setter
	     // ===========================================================
	     public String getVersion() {
	          return m_strVersion;
	     }

	     public String getApplicationName() {
	          return m_strApplicationName;
	     }

	     // ===========================================================
	     // Methods
	     // ===========================================================

	     @Override
	     public void startElement(String namespaceURI, String localName,
	               String qName, Attributes atts) throws SAXException {
	          
	          // Matches on the local name, so the names are compared without any namespace prefix.
	          if (localName.equals("root"))
	          	m_strApplicationName = atts.getValue("mobileAppID");
	          
	          if (localName.equals("content"))
	          	m_strVersion = atts.getValue("contentVersion");
	     }
	}
