/*
 * Holds one string read from an XML node's value attribute through the resource manager, or from
 * the node's text when that lookup returns null; setValue can replace it later.
 */
package net.renveno.android.resources;

import android.content.Context;

import org.dom4j.Document;
import org.dom4j.Element;

public class RStringLocalized extends IResource {

    Document m_xtXmlDocument = null;
    Element m_cxmlNode = null;
    Context m_cContext = null;
    String m_nsstrValue;

    public RStringLocalized(Context cContext) {
        m_cContext = cContext;

    }

    RStringLocalized(Element cxmlNode, Context cContext, CResourceManager rmResourcesManager) {
        m_cxmlNode = cxmlNode;
        m_cContext = cContext;
        m_nsstrValue = rmResourcesManager.getXMLNodeForAttribute("value", cxmlNode);
        if (m_nsstrValue == null) {
            m_nsstrValue = cxmlNode.getText();
        }
    }

    public String getValue() {
        return m_nsstrValue;
    }

    public void setValue(String nsstrValue) {
        m_nsstrValue = nsstrValue;
    }
}
