/*
 * Builds widgets by reflection from a loaded XML layout document and keeps them in a registry by
 * ID. loadXml parses the document and hands its resource elements (numbers, strings, fonts,
 * colors, images, feeds and more) to the CResourceManager made in setContext, so setContext must
 * be called first. getComponent finds an element by XPath, caches it, creates an instance of the
 * class named after the element, initialises it with the node, resource manager, index and this
 * maker, and registers it. Callback events from sub controllers go to the one widget set with
 * setCallback.
 */
package net.renveno.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.AdapterView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renveno.android.eventracker.CTrackStatistics;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class InterfaceMaker
{
	/**
	 * Widgets by ID, filled by addWidget; a new widget with an existing ID replaces the older
	 * entry.
	 */
	Map<String, Object> m_nsdSearchableWidgets;
	/**
	 * XPath-to-element cache for getComponent; a lookup that found nothing stores null, so the
	 * query runs again next time.
	 */
	Map<String, Element> m_nsdXMLComponents;
	Document m_xtXmlDocument = null;
	CResourceManager m_rmResourceManager = null;
  String m_strAppPackageName = null;
	Context m_mainContext;
	public Activity m_Activity;

	/**
	 * Set from the display metrics in setContext, for example 2.0 on a screen twice the baseline
	 * density; 1 until then.
	 */
	public float m_fDensityScale = 1.0f;
	DialogInterface.OnClickListener m_clickListener;
	AdapterView.OnItemClickListener m_listViewItemOnClick;
	
	int m_iDynamicListItems;
	CTrackStatistics m_ctsTrackObject;
	boolean m_bCDataValue;
	boolean m_bIsUserInteractionEnabled = true;
	
	/**
	 * Package-private, so code outside net.renveno.android.core cannot create one directly.
	 */
	InterfaceMaker() 
		{ 
		}
	
	public void enableUserInteraction(boolean bEnable)
		{
			m_bIsUserInteractionEnabled = bEnable;
		}
	public boolean isUserInteractionEnabled()
		{
			return m_bIsUserInteractionEnabled;
		}
	
	/**
	 * Creates fresh maps and a fresh resource manager, so calling it again drops every registered
	 * widget, cached element and loaded resource.
	 */
	public void setContext(Context cContext, Activity activity, DialogInterface.OnClickListener clickListener, AdapterView.OnItemClickListener listViewItemOnClick, String strAppPackageName)
		{
			m_Activity = activity;
			
			m_strAppPackageName = strAppPackageName;
			m_mainContext = cContext;
			m_clickListener = clickListener;
			m_listViewItemOnClick = listViewItemOnClick;

			m_nsdSearchableWidgets = new HashMap<String, Object>();
			m_nsdXMLComponents = new HashMap<String, Element>();

			m_iDynamicListItems = 1;
			
			//Density
			m_fDensityScale = cContext.getResources().getDisplayMetrics().density;
								
			m_rmResourceManager = new CResourceManager(cContext, strAppPackageName);
		}
	
	public Context getMainContext()
		{
			return m_mainContext;
		}

	public void setTrackingObject(CTrackStatistics ctsTrackObject)
		{
			m_ctsTrackObject = ctsTrackObject;
		}
	
	public CTrackStatistics getTrackObject()
		{
			return m_ctsTrackObject;
		}

	/**
	 * A parse error is only printed; the document keeps its earlier value, null on a first call,
	 * and loadResources still runs on it.
	 */
	void loadXml(InputSource isSource)
		{
			SAXReader reader = new SAXReader();
			
			try
				{
					m_xtXmlDocument = reader.read(isSource);
				}
				catch (DocumentException e)
				{
					e.printStackTrace();
				}
			
			loadResources();
		}
	
	/**
	 * The ID is an XPath expression; the element is cached, but a new widget is created and
	 * registered on every call, replacing any earlier one with the same ID.
	 */
	public Object getComponent(String nsstrComponentID, IWidget.IPublicCallback ipcPublicCallback, int iIndex, IWidget iwParent)
		{
			Element widgetNode = m_nsdXMLComponents.get(nsstrComponentID);
			
			if (widgetNode == null)
				{
					// The path must match an element, because the result goes straight to
					// createFromXMLNode.
					widgetNode = (Element) m_xtXmlDocument.selectSingleNode(nsstrComponentID);	
			    m_nsdXMLComponents.put(nsstrComponentID, widgetNode);
				}
			
			IWidget iwItem = createFromXMLNode(widgetNode, iIndex, iwParent);
			
			if (iwItem != null)
				iwItem.setPublicCallback(ipcPublicCallback);
			
			return iwItem;
		}
	
	public Object getComponent(String nsstrComponentID, IWidget.IPublicCallback ipcPublicCallback)
		{
			return getComponent(nsstrComponentID, ipcPublicCallback, 0, null);
		}
	
	/**
	 * Queries the document each time and neither caches the element nor builds a widget.
	 */
	public Element getElementComponent(String nsstrComponentID)
		{
			return (Element) m_xtXmlDocument.selectSingleNode(nsstrComponentID);
		}
	
	public Object getComponentFromXMLNode(Element widgetNode, IWidget.IPublicCallback ipcPublicCallback, IWidget iwParent)
		{ 
			IWidget iwItem = createFromXMLNode(widgetNode, 0, iwParent);
			
			if (iwItem != null)
				iwItem.setPublicCallback(ipcPublicCallback);
			
			return iwItem;
		}
	
	public Object getComponentFromXMLNode(Element widgetNode, IWidget.IPublicCallback ipcPublicCallback, int iIndex, IWidget iwParent)
		{ 
			IWidget iwItem = createFromXMLNode(widgetNode, iIndex, iwParent);
			
			if (iwItem != null)
				iwItem.setPublicCallback(ipcPublicCallback);
			
			return iwItem;
		}
	
	/**
	 * Uses the overload without a parent, skips the element cache and always clears the public
	 * callback.
	 */
	public Object getComponentWithIndex(String nsstrComponentID, int iIndex)
		{ 
			Element widgetNode = (Element) m_xtXmlDocument.selectSingleNode(nsstrComponentID);
			
			IWidget iwItem = createFromXMLNode(widgetNode, iIndex);
			
			if (iwItem != null)
				iwItem.setPublicCallback(null);
			
			return iwItem;
		}	
	
		/**
		 * Each resource kind is found anywhere in the document through "//" and passed with its id
		 * attribute, except RRandomString, which passes only the element; RNumber uses the value
		 * attribute and RString the element text.
		 */
		void loadResources()
			{
				List<Element> listResources;
				
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RNumber");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addNumberResource(listResources.get(i).attributeValue("id"), listResources.get(i).attributeValue("value"));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RString");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addStrResource(listResources.get(i).attributeValue("id"), listResources.get(i).getText());
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RRandomString");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addRandomStrResource(listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RStringLocalized");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addLocalizedStrResource(listResources.get(i).attributeValue("id"), listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RFont");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addFontResource(listResources.get(i).attributeValue("id"), listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RColor");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addColorResource(listResources.get(i).attributeValue("id"), listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RES_UIImage");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addImageResource(listResources.get(i).attributeValue("id"), listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//RSSFeed");		
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addRSSResource(listResources.get(i).attributeValue("id"), listResources.get(i));
	
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//XPathNodes");		
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addXPathNodesResource(listResources.get(i).attributeValue("id"), listResources.get(i));
				
				listResources = (List<Element>)m_xtXmlDocument.selectNodes("//JSONFeed");
				for (int i = 0; i < listResources.size(); i++)
					m_rmResourceManager.addJSONResource(listResources.get(i).attributeValue("id"), listResources.get(i));
				
			}
	
		/**
		 * Returns null for an ID that was never registered or has been released.
		 */
		public IWidget getWidget(String nsstrWidgetID)
			{
				return (IWidget)m_nsdSearchableWidgets.get(nsstrWidgetID);
			}
		
		/**
		 * The element name is a class name tried first in net.renveno.android.widgets and then in
		 * the app package, so an element named WUIViewSecondPlayerSlider with package
		 * com.studio.earo.factivia resolves to com.studio.earo.factivia.WUIViewSecondPlayerSlider.
		 * The class needs a public no-argument constructor and must implement IWidget; when both
		 * lookups fail, the error is printed and null is returned.
		 */
		public IWidget createFromXMLNode(Element cxmlNode, int iIndex, IWidget iwParentWidget)
			{
				IWidget iwItem = null;
				
				// Null parameter arrays select and call the no-argument constructor.
				Class classParm[] = null;
				Object objectParm[] = null;

				String name = cxmlNode.getName();
				if (name != null)
				{
					//Look the widget class up in the library package first, then in the application package
					try
						{
							Class<?> cl = Class.forName("net.renveno.android.widgets.".concat(name));
							
							Constructor<?> co = cl.getConstructor(classParm);
							
							iwItem = (IWidget)co.newInstance(objectParm);
						}
					catch (Exception e)									
						{
							try
								{
									Class<?> cl = Class.forName(m_strAppPackageName.concat(".").concat(name));
									
									Constructor<?> co = cl.getConstructor(classParm);
									
									iwItem = (IWidget)co.newInstance(objectParm);
								}
							catch (Exception ex)
								{
									ex.printStackTrace();
								}
						}
				}
				
				if (iwItem != null)
				{
					// The widget is registered only after initialising, since addWidget reads its
					// ID.
					iwItem.initWithXMLNode(cxmlNode, m_rmResourceManager, iIndex, this, iwParentWidget);
					addWidget(iwItem);
				}
					
				return iwItem;
			} 
		
		/**
		 * Same lookup as the overload above, but initialises the widget without a parent.
		 */
		public IWidget createFromXMLNode(Element cxmlNode, int iIndex)
			{
				IWidget iwItem = null;
				
				Class classParm[] = null;
				Object objectParm[] = null;

				String name = cxmlNode.getName();
				if (name != null)
				{
					//Look the widget class up in the library package first, then in the application package
					try
						{
							Class<?> cl = Class.forName("net.renveno.android.widgets.".concat(name));
							
							Constructor<?> co = cl.getConstructor(classParm);
							
							iwItem = (IWidget)co.newInstance(objectParm);
						}
					catch (Exception e)									
						{
							try
								{
									Class<?> cl = Class.forName(m_strAppPackageName.concat(".").concat(name));
									
									Constructor<?> co = cl.getConstructor(classParm);
									
									iwItem = (IWidget)co.newInstance(objectParm);
								}
							catch (Exception ex)
								{
									ex.printStackTrace();
								}
						}
				}
				
				if (iwItem != null)
				{
					iwItem.initWithXMLNode(cxmlNode, m_rmResourceManager, iIndex, this);
					addWidget(iwItem);
				}
					
				return iwItem;
			}
	
	//Resources
	public CResourceManager getResourceManager()
		{
			return m_rmResourceManager;
		}
	
	/**
	 * Removes whatever widget is registered under this ID, even one that replaced this widget,
	 * then deallocates it.
	 */
	public void releaseWidget(IWidget iwWidget)
		{
			if (m_nsdSearchableWidgets.get(iwWidget.getID()) != null)
				m_nsdSearchableWidgets.remove(iwWidget.getID());
			
			iwWidget.dealloc();		
		}
	
	public void addWidget(IWidget iwWidget)
		{
			// Widgets with the ID "IDNone" are created but never registered; getID must not return
			// null here.
			if (iwWidget != null && iwWidget.getID().equals("IDNone") == false)
				m_nsdSearchableWidgets.put(iwWidget.getID(), iwWidget);
		}
	
	public boolean sendKeyDown(int keyCode, KeyEvent event)
		{
			// Reports every key as handled without looking at it.
			return true;
		}
	
	protected IWidget m_idCallback = null;
	
	public void setCallback(IWidget idParentObject)
		{
			m_idCallback = idParentObject;
		}
	
	public void sendCallbackEvent(String nsstrSenderID, int nsnIndex)
		{
			// Events are dropped when no callback widget has been set.
			if (m_idCallback != null)
				m_idCallback.subControllerCallback(nsstrSenderID, nsnIndex);
		}

	/**
	 * Lets this maker act as a callback target itself, passing events on up to its own callback
	 * widget.
	 */
	public void subControllerCallback(String nsstrSenderID, int nsnIndex)
		{
			//This is the subcontroller callback
			sendCallbackEvent(nsstrSenderID, nsnIndex);
		}
	
}
