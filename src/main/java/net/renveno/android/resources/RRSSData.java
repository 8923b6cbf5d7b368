/*
 * Loads an XML feed described by a resource node, caches it in app-private files, and answers
 * XPath lookups against the parsed dom4j document. The XML comes from an asset, from a cache file
 * named after the URL's hash code, or from an HTTP GET that fills that cache; a sibling file with
 * suffix .rsst records when the cache was written. loadContent parses at most once until the
 * loaded flag is cleared, and getValue and getXPathNodes call it before querying. Two async
 * clients check for and fetch updates, then notify registered listeners with one of the three
 * status codes.
 */
package net.renveno.android.resources;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.httphandling.CHTTPAsyncClient;
import net.renveno.android.httphandling.CHTTPClient;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RRSSData extends IResource {
    /**
     * Status codes passed to listeners: new content reported by the update check, a download that
     * parsed and was cached, and a download that did not.
     */
    public static final int RSSDATA_NEW_CONTENT_AVAILABLE = 1;
    public static final int RSSDATA_NEW_CONTENT_DOWNLOADED = 2;
    public static final int RSSDATA_CONTENT_NOT_DOWNLOADED = 3;

    /**
     * Parsed feed; stays null until a read succeeds, and is replaced on each later successful
     * parse.
     */
    Document m_xtXmlDocument = null;
    Element m_cxmlRSSNode = null;
    boolean m_bStoreData = true;
    /**
     * Set by loadContent after any attempt, successful or not, and by loadContentFromString on a
     * successful parse; while true, loadContent does nothing.
     */
    boolean m_bContentIsLoaded = false;
    boolean m_bAutoUpdateContent = false;
    Context m_cContext = null;

    /**
     * Kept as fields because the post-execute handlers read the response from the same client that
     * started the request.
     */
    CHTTPAsyncClient m_nsddcCheckForUpdatesClient = null;
    CHTTPAsyncClient m_nsddcContentDownloadClient = null;

    List<IPublicRSSContentChanged> m_nsmaCallbacks;

    String m_nsstrRSSUrl;
    String m_nsstrRSSUser;
    String m_nsstrRSSPassword;
    /**
     * Value of the lastModification attribute; checkForAvailableUpdatesInThread requests it and
     * compares the answer with the stored timestamp.
     */
    String m_nsstrRSSUrlLastModified;

    public RRSSData(Context cContext) {
        m_cContext = cContext;

    }

    /**
     * Settings come from the node: cacheContent="NO" clears m_bStoreData, autoUpdateContent="YES"
     * makes every parse download first, and the path attribute, or else the node text, gives the
     * URL.
     */
    RRSSData(Element cxmlNode, Context cContext, CResourceManager rmResourcesManager) {
        m_cxmlRSSNode = cxmlNode;
        m_cContext = cContext;
        if (cxmlNode.attributeValue("cacheContent") != null && cxmlNode.attributeValue("cacheContent").equals("NO")) {
            m_bStoreData = false;
        }

        String strAttribute = rmResourcesManager.getXMLNodeForAttribute("autoUpdateContent", cxmlNode);
        if (strAttribute != null && "YES".equals(strAttribute)) {
            m_bAutoUpdateContent = true;
        }

        m_nsstrRSSUrl = rmResourcesManager.getXMLNodeForAttribute("path", cxmlNode);
        if (m_nsstrRSSUrl == null) {
            m_nsstrRSSUrl = cxmlNode.getText();
        }
        m_nsstrRSSUser = cxmlNode.attributeValue("user");
        m_nsstrRSSPassword = cxmlNode.attributeValue("password");
        m_bContentIsLoaded = false;

        strAttribute = rmResourcesManager.getXMLNodeForAttribute("lastModification", cxmlNode);
        if (strAttribute != null) {
            m_nsstrRSSUrlLastModified = strAttribute;
        }

        // Loads at once when loadOnRequest is absent or "NO"; any other value, such as "YES",
        // defers loading to the first lookup.
        if (cxmlNode.attributeValue("loadOnRequest") != null) {
            if (cxmlNode.attributeValue("loadOnRequest").equals("NO"))
                loadContent();
        } else loadContent();

    }

    // Reader that does not resolve external entities or DTDs of the parsed documents
    static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    /**
     * Resets the object for a URL given in code, with the placeholder ID, and parses immediately;
     * the loaded flag stays false, so a later loadContent parses again.
     */
    public void initWithData(String nsstrURL, String nsstrUser, String nsstrPassword) {
        m_bStoreData = true;
        m_bContentIsLoaded = false;
        m_nsstrID = "IDNone";

        m_nsstrRSSUrl = nsstrURL;
        m_nsstrRSSUser = nsstrUser;
        m_nsstrRSSPassword = nsstrPassword;
        m_bContentIsLoaded = false;

        parseXMLFileAtURL(m_nsstrRSSUrl, m_nsstrRSSUser, m_nsstrRSSPassword);

    }

    public void setRSSURL(String nsstrURL) {
        m_nsstrRSSUrl = nsstrURL;
    }

    public void loadContent() {
        if (!m_bContentIsLoaded) {
            parseXMLFileAtURL(m_nsstrRSSUrl, m_nsstrRSSUser, m_nsstrRSSPassword);
            m_bContentIsLoaded = true;
        }

    }

    public void parseXMLFileAtURL(String URL, String nsstrUser, String nsstrPass) {
        m_nsstrRSSUrl = URL;
        if (true == m_bAutoUpdateContent)
            redownloadAndLoadContent();

        InputStream fisInputfile = null;
        try {
            if (URL.contains("assets://")) {
                AssetManager assetManager = m_cContext.getAssets();
                fisInputfile = assetManager.open(URL.substring(9));
            } else {
                // Cache name is the URL's hash code in decimal plus .rss; for a URL whose hashCode
                // is -42 this is "-42.rss". The .rsst timestamp file uses the same number.
                String strEncodedURL = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));
                fisInputfile = m_cContext.openFileInput(strEncodedURL);
            }
        } catch (IOException e) {
            fisInputfile = null;
            String strContentXMLData = null;
            CHTTPClient httpClient = new CHTTPClient();
            strContentXMLData = httpClient.sendGetHttpResponse(nsstrUser, nsstrPass, 100000, URL);
            if (strContentXMLData != null) {
                try {
                    FileOutputStream fOut = m_cContext.openFileOutput(String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode())), Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
                    osw.write(strContentXMLData);

                    osw.flush();
                    osw.close();

                    storeCurrentTimeStamp();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Reopens the cache after a fetch; if nothing was fetched the open fails quietly and the
        // document keeps its previous value.
        if (fisInputfile == null) {
            try {
                fisInputfile = m_cContext.openFileInput(String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode())));
            } catch (IOException e) {
            }
        }
        if (fisInputfile != null) {
            SAXReader reader = createReader();
            try {
                m_xtXmlDocument = reader.read(fisInputfile);
            } catch (DocumentException e) {
                // Deletes a cache that does not parse, so the next call falls back to the network.
                m_cContext.deleteFile(String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode())));
                e.printStackTrace();
            }

            try {
                fisInputfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public String getValue(String nsstrKeyValue) {
        Element cxmlNode = null;
        String strReturn = null;
        int iStart = nsstrKeyValue.indexOf(getID()) + getID().length();
        String subString = nsstrKeyValue.substring((iStart) + 1);
        loadContent();
        int iAttribute = subString.indexOf("@");
        if (-1 == iAttribute) {
            try {
                // A query that dom4j rejects, or a match that is not an Element, is printed and
                // yields null.
                cxmlNode = (Element) m_xtXmlDocument.selectSingleNode(subString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cxmlNode != null)
                strReturn = cxmlNode.getText();
        } else {
            try {
                String strNode = subString.substring(0, iAttribute - 1);
                String strAttrib = subString.substring(iAttribute + 1);
                cxmlNode = (Element) m_xtXmlDocument.selectSingleNode(strNode);
                if (cxmlNode != null)
                    strReturn = cxmlNode.attributeValue(strAttrib);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strReturn;
    }

    /**
     * Downloads synchronously with the stored URL and credentials and returns whether the text
     * parsed and was cached.
     */
    public boolean redownloadAndLoadContent() {
        String strContentXMLData = null;
        CHTTPClient httpClient = new CHTTPClient();
        strContentXMLData = httpClient.sendGetHttpResponse(m_nsstrRSSUser, m_nsstrRSSPassword, 100000, m_nsstrRSSUrl);

        return loadContentFromString(strContentXMLData);
    }

    /**
     * Writes the text to rss.tmp and parses it from there, so a download that does not parse never
     * overwrites the .rss cache; rss.tmp is deleted before returning.
     */
    boolean loadContentFromString(String strContentXMLData) {
        boolean bContentUpdated = false;
        if (strContentXMLData != null) {
            try {
                FileOutputStream fOut = m_cContext.openFileOutput("rss.tmp", Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
                osw.write(strContentXMLData);
                osw.flush();
                osw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        try {
            FileInputStream fisInputfile = m_cContext.openFileInput("rss.tmp");
            SAXReader reader = createReader();
            try {
                m_xtXmlDocument = reader.read(fisInputfile);
                m_bContentIsLoaded = true;
            } catch (DocumentException e) {
                // Text that does not parse is neither cached nor reported as downloaded.
                strContentXMLData = null;
                e.printStackTrace();
            }
            fisInputfile.close();
        } catch (IOException e) {
        }

        // Writes the cache and timestamp only when there was downloaded text and it parsed. Only
        // this path returns true.
        if (m_xtXmlDocument != null && strContentXMLData != null) {
            try {
                FileOutputStream fOut = m_cContext.openFileOutput(String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode())), Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
                osw.write(strContentXMLData);

                osw.flush();
                osw.close();
                storeCurrentTimeStamp();

                bContentUpdated = true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        m_cContext.deleteFile("rss.tmp");
        return bContentUpdated;
    }

    public List<Element> getXPathNodes(String nsstrKeyValue) {
        List<Element> nsaXPathNodes = null;
        int iStart = nsstrKeyValue.indexOf(getID()) + getID().length();
        String subString = nsstrKeyValue.substring((iStart) + 1);
        loadContent();
        if (m_xtXmlDocument != null) {
            nsaXPathNodes = (List<Element>) m_xtXmlDocument.selectNodes(subString);
        }
        return nsaXPathNodes;
    }

    /**
     * Stores whole seconds since the epoch, e.g. 1000000000 for a Date whose getTime is
     * 1000000000000 ms.
     */
    void storeCurrentTimeStamp() {
        try {
            FileOutputStream fOut = m_cContext.openFileOutput(String.format("%s.rsst", Integer.toString(m_nsstrRSSUrl.hashCode())), Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut, "UTF8");
            Date date = new Date();
            osw.write(String.format("%d", date.getTime() / 1000));
            osw.flush();
            osw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the online date is null or a smaller number than the stored timestamp; a
     * missing timestamp file gives false. Both strings are parsed as numbers, so a non-numeric
     * value throws NumberFormatException, which is not caught here. Example: online "1700" against
     * stored "1800" gives true.
     */
    boolean isRSSUpToDate(String nsstrRSSOnlineDate) {
        boolean bIsRSSUpToDate = false;
        try {
            InputStream fisInputfile = m_cContext.openFileInput(String.format("%s.rsst", Integer.toString(m_nsstrRSSUrl.hashCode())));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fisInputfile));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }

            reader.close();
            fisInputfile.close();

            String strTimeStamp = out.toString();
            if (nsstrRSSOnlineDate == null
                    || Double.parseDouble(nsstrRSSOnlineDate) < Double.parseDouble(strTimeStamp)) {
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bIsRSSUpToDate;
    }

    public interface IPublicRSSContentChanged {
        void onRSSContentChanged(int iCalbackParameter);

    }

    /**
     * Null listeners are ignored; the same listener can be added more than once and is then called
     * once per addition.
     */
    public void addCallbackListenerForContentChanges(IPublicRSSContentChanged idParentObject) {
        if (idParentObject != null) {
            if (m_nsmaCallbacks == null)
                m_nsmaCallbacks = new LinkedList<IPublicRSSContentChanged>();
            m_nsmaCallbacks.add(idParentObject);
        }
    }

    /**
     * Calls listeners in the order they were added, on the calling thread.
     */
    void sendCallbackToListeners(int iCalbackParameter) {
        if (m_nsmaCallbacks == null)
            return;
        int iTotalListeners = m_nsmaCallbacks.size();
        for (int iStep = 0; iStep < iTotalListeners; iStep++) {
            IPublicRSSContentChanged idCallback = m_nsmaCallbacks.get(iStep);
            if (idCallback != null) {
                idCallback.onRSSContentChanged(iCalbackParameter);
            }
        }
    }

    /**
     * Requests the last-modified value; when it finishes, onContentIsAvailable compares the answer
     * with the stored timestamp.
     */
    public void checkForAvailableUpdatesInThread() {
        m_nsddcCheckForUpdatesClient = new CHTTPAsyncClient();
        m_nsddcCheckForUpdatesClient.addCallbackListener(new ContentIsAvailableAsyncCallback());
        m_nsddcCheckForUpdatesClient.setRequestParameters(m_nsstrRSSUser, m_nsstrRSSPassword, 1000, m_nsstrRSSUrlLastModified);
        m_nsddcCheckForUpdatesClient.execute("");

    }

    /**
     * Downloads the feed URL through the async client; onContentIsDownloaded then parses, caches
     * and reports the result.
     */
    public void redownloadAndLoadContentInThread() {
        m_nsddcContentDownloadClient = new CHTTPAsyncClient();
        m_nsddcContentDownloadClient.addCallbackListener(new ContentIsDownloadedAsyncCallback());
        m_nsddcContentDownloadClient.setRequestParameters(m_nsstrRSSUser, m_nsstrRSSPassword, 3000, m_nsstrRSSUrl);
        m_nsddcContentDownloadClient.execute("");

    }

    /**
     * Notifies listeners only when the stored copy is not up to date; nothing is sent otherwise.
     */
    void onContentIsAvailable() {
        String nsstrOnlineRSSDate = m_nsddcCheckForUpdatesClient.getResponse();
        if (!isRSSUpToDate(nsstrOnlineRSSDate)) {
            sendCallbackToListeners(RSSDATA_NEW_CONTENT_AVAILABLE);
        }

    }

    /**
     * Exactly one status is sent per finished download.
     */
    void onContentIsDownloaded() {
        String nsstrContentData = m_nsddcContentDownloadClient.getResponse();
        boolean bIsContentLoaded = loadContentFromString(nsstrContentData);
        if (true == bIsContentLoaded)
            sendCallbackToListeners(RSSDATA_NEW_CONTENT_DOWNLOADED);
        else
            sendCallbackToListeners(RSSDATA_CONTENT_NOT_DOWNLOADED);
    }

    /**
     * Routes the async client's post-execute hook to onContentIsAvailable.
     */
    class ContentIsAvailableAsyncCallback implements CHTTPAsyncClient.IPublicAsyncClientCallback {

        @Override
        public void onCHTTPAsyncClientPostExecute() {
            onContentIsAvailable();
        }

    }

    class ContentIsDownloadedAsyncCallback implements CHTTPAsyncClient.IPublicAsyncClientCallback {

        @Override
        public void onCHTTPAsyncClientPostExecute() {
            onContentIsDownloaded();
        }

    }
}
