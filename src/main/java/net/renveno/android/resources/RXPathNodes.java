/*
 * Holds the list of nodes that an XPath query selects from an RRSSData resource and reads text or
 * attributes relative to one of them. The query is formatted by the resource manager, which also
 * finds the resource it names; the list is fetched lazily through loadContent. A listener
 * registered on that resource clears the loaded flag when new content is downloaded, so the next
 * access queries again.
 */
package net.renveno.android.resources;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RXPathNodes extends IResource {

    CResourceManager m_rmResourcesManager = null;
    String m_nsstrQuerry = null;

    boolean m_bContentIsLoaded = false;

    Document m_xtXmlDocument = null;

    List<Element> m_nsaXPathNodes = null;

    /**
     * Makes sure the content-change listener is registered only once, even when loading repeats.
     */
    boolean m_bListenerAdded = false;

    RXPathNodes(Element cxmlNode, CResourceManager rmResourcesManager) {
        m_rmResourcesManager = rmResourcesManager;
        m_nsstrQuerry = m_rmResourcesManager.getXMLNodeForAttribute("xpathQuerry", cxmlNode);
        if (cxmlNode.attributeValue("loadOnRequest") != null) {
            if (cxmlNode.attributeValue("loadOnRequest").equals("NO"))
                loadContent();
        } else loadContent();
    }

    /**
     * Queries again unconditionally; a resource of any other class leaves the list unchanged.
     * Unlike loadContent, it registers no listener.
     */
    public void reloadContent() {
        String nsstrQuerryFormated = m_rmResourcesManager.formatString(m_nsstrQuerry, 0);
        IResource irResource = m_rmResourcesManager.getResource(nsstrQuerryFormated);
        // Compares the runtime class name exactly, so a subclass of RRSSData is not matched.
        if (irResource.getClass().getName().equals("net.renveno.android.resources.RRSSData")) {
            setNodes(((RRSSData) irResource).getXPathNodes(nsstrQuerryFormated));
        }
        m_bContentIsLoaded = true;
    }

    void loadContent() {
        if (!m_bContentIsLoaded) {
            String nsstrQuerryFormated = m_rmResourcesManager.formatString(m_nsstrQuerry, 0);
            IResource irResource = m_rmResourcesManager.getResource(nsstrQuerryFormated);
            if (irResource.getClass().getName().equals("net.renveno.android.resources.RRSSData")) {
                setNodes(((RRSSData) irResource).getXPathNodes(nsstrQuerryFormated));
                if (!m_bListenerAdded)
                    ((RRSSData) irResource).addCallbackListenerForContentChanges(new RSSContentChangedCallback());
                m_bListenerAdded = true;
            }
            m_bContentIsLoaded = true;
        }
    }

    /**
     * dom4j reads the string as a system ID, a URL or file path, not as XML text.
     */
    void parseXMLFileAtURL(String isSource) {
        SAXReader reader = RRSSData.createReader();
        try {
            m_xtXmlDocument = reader.read(isSource);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    void setNodes(List<Element> nsaXPathNodes) {
        m_nsaXPathNodes = nsaXPathNodes;
    }

    public Element getXPathNode(int iIndex) {
        Element eReturn = null;
        loadContent();
        if (m_nsaXPathNodes != null) {
            eReturn = m_nsaXPathNodes.get(iIndex);
        }
        return eReturn;
    }

    public String getValue(String nsstrKeyValue, int iIndex) {
        Element cxmlNode = null;
        String strReturn = null;
        int iStart = nsstrKeyValue.indexOf(getID()) + getID().length();
        String subString = nsstrKeyValue.substring((iStart) + 1);
        loadContent();
        if (m_nsaXPathNodes != null && !m_nsaXPathNodes.isEmpty()) {
            if (iIndex >= m_nsaXPathNodes.size())
                iIndex = 0;
            Element resultElement = m_nsaXPathNodes.get(iIndex);
            int iAttribute = subString.indexOf("@");
            if (0 < iAttribute)
                if ('[' == subString.charAt(iAttribute - 1))
                    iAttribute = -1;

            if (-1 == iAttribute) {
                try {
                    cxmlNode = (Element) resultElement.selectSingleNode(subString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cxmlNode != null)
                    strReturn = cxmlNode.getText();
            } else {
                try {
                    String strNode = subString.substring(0, iAttribute - 1);
                    String strAttrib = subString.substring(iAttribute + 1);
                    cxmlNode = (Element) resultElement.selectSingleNode(strNode);
                    if (cxmlNode != null)
                        strReturn = cxmlNode.attributeValue(strAttrib);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return strReturn;
    }

    /**
     * Returns the node at iIndex from the list as last loaded, without calling loadContent first.
     */
    public Element getCXMLElementAtPath(String nsstrKeyValue, int iIndex) {
        return m_nsaXPathNodes.get(iIndex);
    }

    /**
     * With a null key returns the node at iIndex itself; otherwise the first match under it, or
     * null. An index out of range throws.
     */
    public Element getElement(String nsstrKeyValue, int iIndex) {
        Element cxmlNode = null;
        loadContent();
        Element resultElement = m_nsaXPathNodes.get(iIndex);
        if (nsstrKeyValue != null) {
            try {
                cxmlNode = (Element) resultElement.selectSingleNode(nsstrKeyValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultElement = cxmlNode;
        }
        return resultElement;
    }

    /**
     * Counts matches of the relative path under the node at iIndex; an empty path returns the size
     * of the whole list, and an index out of range returns 0. For ID "list", key "list/" leaves an
     * empty path.
     */
    int getItemsCount(String nsstrKeyValue, int iIndex) {
        int iReturnVal = 0;

        int iStart = nsstrKeyValue.indexOf(getID()) + getID().length();
        String subString = nsstrKeyValue.substring((iStart) + 1);

        loadContent();

        if (m_nsaXPathNodes != null)
            if (iIndex < m_nsaXPathNodes.size()) {
                Element resultElement = m_nsaXPathNodes.get(iIndex);
                if (subString.length() > 0) {

                    List<Element> subElemnets = (List<Element>) resultElement.selectNodes(subString);
                    iReturnVal = subElemnets.size();
                } else iReturnVal = m_nsaXPathNodes.size();
            }
        return iReturnVal;
    }

    class RSSContentChangedCallback implements RRSSData.IPublicRSSContentChanged {

        @Override
        public void onRSSContentChanged(int nsnParameter) {
            // Only a successful download clears the flag; other statuses keep the current list.
            if (nsnParameter == RRSSData.RSSDATA_NEW_CONTENT_DOWNLOADED) {
                m_bContentIsLoaded = false;
            }

        }

    }

}
