/*
 * Keeps a registry of parsed resources keyed by id and resolves attribute strings against it. The
 * add methods build a resource from a dom4j element or raw strings and store it in one shared map,
 * where a later add under the same id replaces the earlier entry. The get…AttributeValue methods
 * expand a string through formatString, find the resource named by a leading "[@id]" via
 * getResource, and turn it into a string, int, colour, image or font. The language is read from
 * shared preferences once, at construction, and feeds both per-language attribute names and
 * localized ids. Item counts of XPath and JSON resources can also be computed on a background
 * thread and pushed to a callback.
 */
package net.renveno.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.renveno.android.widgets.WMultiplicator;

import org.dom4j.Element;

public class CResourceManager{
	/**
	 * Registry from bare id (without "[@" and "]") to resource object; every add method writes
	 * here and getResource reads here.
	 */
	Map<String, Object> m_nsdResources;
	
	/**
	 * Language code that suffixes attribute names in getXMLNodeForAttribute and string ids in
	 * getLoaclizedStringResource.
	 */
	String m_nsstrSelectedLanguage;
	String m_strPrefsName;
	Context m_mainContext;

	public CResourceManager(Context mainContext, String strPrefsName){
		m_nsdResources = new HashMap<String, Object>();
		m_mainContext=mainContext;
		m_strPrefsName=strPrefsName;
		
		SharedPreferences settings = m_mainContext.getSharedPreferences(m_strPrefsName, Context.MODE_PRIVATE);
		m_nsstrSelectedLanguage= settings.getString("Language","");
		
	}
	
	public String getSelectedLanguage(){
		return m_nsstrSelectedLanguage;
	}
	
	/**
	 * Persists the code under "Language" with a synchronous commit but leaves
	 * m_nsstrSelectedLanguage unchanged, so lookups use the new language only in a manager
	 * constructed afterwards.
	 */
	public void setApplicationLanguage(String strLanguageCode){
		SharedPreferences settings =m_mainContext.getSharedPreferences(m_strPrefsName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("Language", strLanguageCode);
	    editor.commit();
	}
	
	/**
	 * Returns the most specific variant of an attribute on the node, or null if none exists. In
	 * landscape, for name text and language en, it tries android_text_landscape_en,
	 * text_landscape_en, android_text_landscape and text_landscape; then, in either orientation,
	 * android_text_en, text_en, android_text and text, stopping at the first one present.
	 */
	public String getXMLNodeForAttribute(String nsstrAttributeName, Element cxmlNode){
	    
	    int uiiOrientation = m_mainContext.getResources().getConfiguration().orientation;
	    
	    String strReturnVal=null;
	    if(uiiOrientation == Configuration.ORIENTATION_LANDSCAPE){
	        strReturnVal=cxmlNode.attributeValue(String.format("android_%s_landscape_%s", nsstrAttributeName, m_nsstrSelectedLanguage));
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(String.format("%s_landscape_%s", nsstrAttributeName, m_nsstrSelectedLanguage));}
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(String.format("android_%s_landscape", nsstrAttributeName));}
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(String.format("%s_landscape", nsstrAttributeName));}
	    }
	    // Reached in portrait, and in landscape when none of the four landscape names matched.
	    if(strReturnVal==null){
	        strReturnVal=cxmlNode.attributeValue(String.format("android_%s_%s", nsstrAttributeName, m_nsstrSelectedLanguage));
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(String.format("%s_%s", nsstrAttributeName, m_nsstrSelectedLanguage));}
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(String.format("android_%s", nsstrAttributeName));}
	        if(strReturnVal==null){
	        	strReturnVal=cxmlNode.attributeValue(nsstrAttributeName);}
	    }
	    
	    return strReturnVal;
	}
	
	public String getLoaclizedStringResource(String nsstrResourceID){
	    
	    String strResourceID = String.format("[@%s_%s]",nsstrResourceID, m_nsstrSelectedLanguage);
	    
	    String strReturnVal = getStrAttributeValue(strResourceID,"",0);
	    if(strReturnVal.equals(strResourceID)){
	        strReturnVal = getStrAttributeValue(String.format("[@%s]",nsstrResourceID),"",0);
	    }
	    
	    return strReturnVal;
	}
	
	/**
	 * Parses the value as a decimal int, so a non-numeric value throws NumberFormatException
	 * before anything is stored; a null id or value stores nothing.
	 */
	public void addNumberResource(String nsstrID, String nsstrValue){
	    
	    if(nsstrID != null && nsstrValue != null){
	    	RNumber m_nObject=new RNumber();
	    	m_nObject.setID(nsstrID);
	    	m_nObject.setValue(Integer.parseInt(nsstrValue));
	    	m_nsdResources.put(nsstrID, m_nObject);
	    }
	    
	}
	
	public void addStrResource(String nsstrID, String nsstrValue){
	    
	    if(nsstrID != null && nsstrValue != null){
	    	RString m_strObject = new RString();
	    	m_strObject.setID(nsstrID);
	    	m_strObject.setValue(nsstrValue);
	    	m_nsdResources.put(nsstrID, m_strObject);
	    }
	    
	}
	
	/**
	 * Collects attributes value1, value2 and onward in order until the first missing one, so a
	 * node with value1 and value3 but no value2 keeps only value1. The entry is keyed by the
	 * node's id attribute.
	 */
	public void addRandomStrResource(Element cxmlNode){
	    
	    if(cxmlNode != null){
	    	RRandomString m_strObject = new RRandomString();
	    	m_strObject.setID(cxmlNode.attributeValue("id"));
			int iIndex=1;
			while(iIndex!=0){
	            
	            String nsstrValue= cxmlNode.attributeValue(String.format("value%d",iIndex));
	            if(nsstrValue != null){
	            	m_strObject.addValue(nsstrValue);
				iIndex++;
	            }else
				iIndex=0;
			}
	    	m_nsdResources.put(cxmlNode.attributeValue("id"), m_strObject);
	    }
	    
	}

	
	/**
	 * Localized strings, images, RSS, XPath and JSON resources are constructed with the context
	 * and this manager; as in every add method, a null id or node stores nothing.
	 */
	public void addLocalizedStrResource(String nsstrID, Element cxmlNode){
	    
	    if(nsstrID != null && cxmlNode != null){
	    	RStringLocalized m_strObject = new RStringLocalized(cxmlNode,m_mainContext,this);
	    	m_strObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_strObject);
	    }
	    
	}
	
	public void addFontResource(String nsstrID, Element cxmlNode){
	    
	    if(nsstrID != null && cxmlNode != null){
	    	RFont m_fObject = new RFont(cxmlNode);
	    	m_fObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_fObject);
	    }
	    
	}
	
	public void addImageResource(String nsstrID, Element cxmlNode){
	    
	    if(nsstrID != null && cxmlNode != null){
	    	RImage m_iObject = new RImage(cxmlNode,m_mainContext,this);
	    	m_iObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_iObject);
	    }
	    
	}
	
	
	public void addColorResource(String nsstrID, Element cxmlNode){
	    
	    if(nsstrID != null && cxmlNode != null){
	    	RColor m_cObject = new RColor(cxmlNode);
	    	m_cObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_cObject);
	    }
	    
	}
	
	/**
	 * Returns the stored object so the caller can use it directly, or null when the id or node was
	 * null.
	 */
	public Object addRSSResource(String nsstrID, Element cxmlNode){
		RRSSData m_rssObject = null;
	    
	    if(nsstrID != null && cxmlNode != null){
	    	m_rssObject = new RRSSData(cxmlNode,m_mainContext,this);
	    	m_rssObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_rssObject);
	    }
	    
	    return m_rssObject;
	}
	
	public void addXPathNodesResource(String nsstrID, Element cxmlNode){
	    
	    if(nsstrID != null && cxmlNode != null){
	    	RXPathNodes m_xpnObject=new RXPathNodes(cxmlNode,this);
	    	m_xpnObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID, m_xpnObject);
	    }
	    
	}
	
	/**
	 * Returns the stored object, or null when the id or node was null.
	 */
	public Object addJSONResource(String nsstrID, Element cxmlNode){
		RJSONData m_jsonObject = null;
	    
	    if(nsstrID != null && cxmlNode != null){
	    	m_jsonObject=new RJSONData(cxmlNode,m_mainContext,this);
	    	m_jsonObject.setID(nsstrID);
	    	m_nsdResources.put(nsstrID,m_jsonObject);
	    }
	    
	    return m_jsonObject;
	}
	
	
	/**
	 * Yields the ARGB int of a registered RColor; a registered resource of any other class yields
	 * 0. Type tests here and in the other getters compare exact class names, so a subclass is not
	 * matched. When nothing is registered, the raw input rather than the formatted id is parsed as
	 * a hex colour, with clearColor standing for fully transparent 0x00000000.
	 */
	public int getColorAttributeValue(String strValue, int iFlag){
	    
	    int uicReturnVal = 0;
	    if(strValue != null){
	        String nsstrFormatedID;
	        nsstrFormatedID=formatString(strValue,iFlag);
	    
	        IResource irResourceTemp=getResource(nsstrFormatedID);
	        if(irResourceTemp!=null){
	            if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RColor"))
	            	uicReturnVal = ((RColor)irResourceTemp).getValue();
	        }else{
	        	if(strValue.equals("clearColor")){
	        		RColor cTemp=new RColor(null);
	        		uicReturnVal = RColor.hexRGBAColorToInt("0x00000000");
	        		cTemp.dealloc();
	        	}else{
	        		RColor cTemp=new RColor(null);
	        		uicReturnVal = RColor.hexRGBAColorToInt(strValue);
	        		cTemp.dealloc();
	        	}
	        }
	    }
	    
	    return uicReturnVal;
	}
	
	/**
	 * Same lookup as getColorAttributeValue but returns the RColor's blend colour, and for
	 * unregistered input parses the raw string with hexRGBAColorToIntGetBlendColor.
	 */
	public int getBlendColorAttributeValue(String strValue, int iFlag){
	    
	    int uicReturnVal = 0;
	    if(strValue != null){
	        String nsstrFormatedID;
	        nsstrFormatedID=formatString(strValue,iFlag);
	    
	        IResource irResourceTemp=getResource(nsstrFormatedID);
	        if(irResourceTemp!=null){
	            if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RColor"))
	                uicReturnVal = ((RColor)irResourceTemp).getBlendColorValue();
	        }else{
	        	RColor cTemp=new RColor(null);
	        	uicReturnVal = RColor.hexRGBAColorToIntGetBlendColor(strValue);
        		cTemp.dealloc();
	        }
	    }
	    return uicReturnVal;
	}
		
	/**
	 * Resolves a string attribute. Null input gives the default. A registered resource gives its
	 * value by type: RNumber as decimal text, and XPath, RSS and JSON queried with the full
	 * formatted id. A registered resource of any other type also gives the default. Unregistered
	 * input gives the formatted string itself, so plain text passes through.
	 */
	public String getStrAttributeValue(String strValue, String strDefaultValue, int iFlag){
		
		String strReturnValue = strDefaultValue;
	    
	    boolean bProcessed = false;
		if(strValue != null){
			String nsstrFormatedID;
			nsstrFormatedID=formatString(strValue,iFlag);
			
			IResource irResourceTemp=getResource(nsstrFormatedID);
			if(irResourceTemp!=null){
				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RString"))
					strReturnValue = ((RString)irResourceTemp).getValue();
				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RStringLocalized"))
					strReturnValue = ((RStringLocalized)irResourceTemp).getValue();
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RXPathNodes"))
					strReturnValue = ((RXPathNodes)irResourceTemp).getValue(nsstrFormatedID, iFlag);
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RRSSData"))
					strReturnValue = ((RRSSData)irResourceTemp).getValue(nsstrFormatedID);
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RJSONData"))
					strReturnValue = ((RJSONData)irResourceTemp).getValue(nsstrFormatedID, iFlag);
				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RNumber"))
					strReturnValue =String.format("%d", ((RNumber)irResourceTemp).getValue());
				
				bProcessed = true;
			}
			
			if(bProcessed==false){
				strReturnValue = nsstrFormatedID;
			}
		}

	    // A result that is itself a reference, such as an RString whose value is "[@hello]", is
	    // resolved again with the same default and flag.
	    if(strReturnValue != null){
			int nsrFirst = strReturnValue.indexOf("[@");
			int nsrLast = strReturnValue.indexOf("]");
			// an unresolved reference comes back unchanged; resolving it again would never end
			if(nsrFirst == 0 && nsrLast != -1 && !strReturnValue.equals(strValue)){
				Log.v("ERROR:",strReturnValue);
				strReturnValue = getStrAttributeValue(strReturnValue,strDefaultValue,iFlag);
			}
	    }
		return strReturnValue;
	}
	
    /**
     * Delegates with 0 × 0 as the required size.
     */
    public RImage getImageAttributeValue( String strValue, int iFlag,Object idCallback, String nsstrMethod){
        return getImageAttributeValue(strValue, iFlag, idCallback, nsstrMethod, 0, 0);
    }
	
    /**
     * Resolves an image. A registered RImage is returned as is, the shared instance from the
     * registry. A path can come from an RSS, XPath or JSON resource, from an RString value
     * starting with http or assets, or from unregistered raw input starting with http; such a path
     * gets a new RImage that is not added to the registry. Anything else, including an RString
     * with other text, gives null.
     */
    public RImage getImageAttributeValue( String strValue, int iFlag,Object idCallback, String nsstrMethod, int iRequiredWidth, int iRequiredHeight){
        
        RImage uiiReturnVal =null;
        
        String nsstrReturnVal = null;
        String nsstrImagePath = null;
        
        if(strValue != null){
            
			String nsstrFormatedID;
			nsstrFormatedID=formatString(strValue,iFlag);
			
			IResource irResourceTemp=getResource(nsstrFormatedID);
			if(irResourceTemp!=null){
				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RString"))
					nsstrReturnVal = ((RString)irResourceTemp).getValue();
				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RImage"))
					uiiReturnVal = ((RImage)irResourceTemp);
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RRSSData"))
					nsstrImagePath = ((RRSSData)irResourceTemp).getValue(nsstrFormatedID);
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RXPathNodes"))
					nsstrImagePath = ((RXPathNodes)irResourceTemp).getValue(nsstrFormatedID, iFlag);
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RJSONData"))
					nsstrImagePath = ((RJSONData)irResourceTemp).getValue(nsstrFormatedID, iFlag);
			}
            
            if(nsstrReturnVal != null){
				int nsrFirst = nsstrReturnVal.indexOf("[@");
				int nsrLast = nsstrReturnVal.indexOf("]");
				// A reference value is resolved by recursion with the same size and callback.
				if(nsrFirst == 0 && nsrLast != -1){
					uiiReturnVal = getImageAttributeValue(nsstrReturnVal,iFlag,idCallback,nsstrMethod,iRequiredWidth,iRequiredHeight);
				}else{
	                if(nsstrReturnVal.startsWith("http") || nsstrReturnVal.startsWith("assets")){
	                    nsstrImagePath = nsstrReturnVal;
	                }
				}
            }else if(strValue.startsWith("http")){
                nsstrImagePath = strValue;
            }
            
            if(nsstrImagePath != null){
            	uiiReturnVal = new RImage(m_mainContext);
            	uiiReturnVal.setImagePath(nsstrImagePath);
            	uiiReturnVal.setRequiredImageSize(iRequiredWidth,iRequiredHeight);
                if(idCallback!=null){
                	uiiReturnVal.addCallbackListener(idCallback);
                	uiiReturnVal.loadContent(true);
                }else{
                	uiiReturnVal.loadWebImage();
                }
                uiiReturnVal.setID("IDNone");
            }
        }
        return uiiReturnVal;
    }
	
    public RFont getFontAttributeValue(String strValue){
        
        RFont fReturnVal=null;
        
        IResource irResourceTemp=getResource(strValue);
        if(irResourceTemp!=null){
            if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RFont"))
            	fReturnVal = ((RFont)irResourceTemp);
        }
        	
        return fReturnVal;
    }
    
	public int getIntAttributeValue(String strValue, int iDefaultValue, int iFlag){
		
		int iReturnValue = iDefaultValue;
		if(strValue != null){
			
			String nsstrFormatedID;
			nsstrFormatedID=formatString(strValue,iFlag);
			
			IResource irResourceTemp=getResource(nsstrFormatedID);
			if(irResourceTemp!=null){
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RXPathNodes")){
					iReturnValue = ((RXPathNodes)irResourceTemp).getItemsCount(nsstrFormatedID, iFlag);}
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RJSONData")){
					iReturnValue = ((RJSONData)irResourceTemp).getItemsCount(nsstrFormatedID, iFlag);}
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RNumber")){
					iReturnValue = ((RNumber)irResourceTemp).getValue();}
			}else{
				iReturnValue = Integer.parseInt( strValue);}
		}
		
		return iReturnValue;
	}
	
	/**
	 * Like getIntAttributeValue, except that XPath and JSON counts are computed on a background
	 * thread: the method returns -1 at once and the count later reaches the callback through
	 * ResourceInThreadObject. An RString is followed to its value recursively, so that value may
	 * be a number or another reference.
	 */
	public int getIntAttributeValueInThread(String strValue, int iDefaultValue, int iFlag,Object idCallback){
		
		int iReturnValue = iDefaultValue;
		if(strValue != null){
			
			String nsstrFormatedID;
			nsstrFormatedID=formatString(strValue,iFlag);
			
			IResource irResourceTemp=getResource(nsstrFormatedID);
			if(irResourceTemp!=null){
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RXPathNodes")){
					// The fields must be set before startDownload, because run reads them on the
					// new thread.
					ResourceInThreadObject rItem = new ResourceInThreadObject();
					rItem.m_irResourceThread=irResourceTemp;
					rItem.m_nsstrFormatedIDThread=nsstrFormatedID;
					rItem.m_iIndexThread=iFlag;
					rItem.m_idCallback = idCallback;
					rItem.m_strClassName=irResourceTemp.getClass().getName();
					rItem.startDownload();
					iReturnValue = -1;
				}
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RJSONData")){
					ResourceInThreadObject rItem = new ResourceInThreadObject();
					rItem.m_irResourceThread=irResourceTemp;
					rItem.m_nsstrFormatedIDThread=nsstrFormatedID;
					rItem.m_iIndexThread=iFlag;
					rItem.m_idCallback = idCallback;
					rItem.m_strClassName=irResourceTemp.getClass().getName();
					rItem.startDownload();
					iReturnValue = -1;
				}
				if (irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RNumber")){
					iReturnValue = ((RNumber)irResourceTemp).getValue();}
		        if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RString")){
		                String nsstrReturnVal = ((RString)irResourceTemp).getValue();
		                iReturnValue = getIntAttributeValueInThread(nsstrReturnVal,iDefaultValue,iFlag,idCallback);
		        }
			}else{
				iReturnValue = Integer.parseInt( strValue);}
		}
		
		return iReturnValue;
	}
	
	String formatString(String nsstrValue,int iFlag){
		String nsstrReturnVal = null;
		if(nsstrValue != null){
			if(nsstrValue.startsWith("%"))
				nsstrReturnVal=String.format(nsstrValue.substring(1), iFlag);
			else{
	        	String nsstrReturnValTemp="";
	        	int iStringLenght=nsstrValue.length();
	        	int iStartIDString=-1;
	        	int iStartNormalString=0;
	        	
	        	for(int iStep=2;iStep<iStringLenght;iStep++){
	            	
	            	// A later "[@" before the closing "]" moves the start, so the innermost
	            	// opening wins.
	            	if(nsstrValue.charAt(iStep) == '[' && iStep+1 < iStringLenght && nsstrValue.charAt(iStep+1) == '@'){
	                    iStartIDString=iStep;
	            	}
	            	if((nsstrValue.charAt(iStep) == ']') && (iStartIDString!=-1)){
	            		nsstrReturnValTemp=nsstrReturnValTemp + nsstrValue.substring(iStartNormalString,iStartIDString);
	            		String nsstrIDString=nsstrValue.substring(iStartIDString,iStep+1);
	            		
	                    IResource irResourceTemp=getResource(nsstrIDString);
	        			if(irResourceTemp!=null){
	        				if(irResourceTemp.getClass().getName().equals("net.renveno.android.resources.RNumber")){
	            				nsstrReturnValTemp = nsstrReturnValTemp + String.format("%d", ((RNumber) irResourceTemp).getValue());}
	        			}else{
	        				nsstrReturnValTemp = nsstrReturnValTemp + String.format("%s", nsstrIDString);}
	            		
	            		iStartNormalString=iStep+1;
	            		iStartIDString=-1;
	                }
	            }
	            
	            nsstrReturnValTemp=nsstrReturnValTemp + nsstrValue.substring(iStartNormalString);
	            if(nsstrReturnValTemp != null){
	                nsstrReturnVal=nsstrReturnValTemp;
	            }
			}
		}
		if(nsstrReturnVal==null){
			nsstrReturnVal=nsstrValue;
		}
		return nsstrReturnVal;
	}

	public IResource getResource(String nsstrResourceID){
		
		IResource irReturnVal=null;
		
		int iStart = nsstrResourceID.indexOf("[@");
		int iEnd = nsstrResourceID.indexOf("]");
		if(iStart == 0 && -1 != iEnd){
			irReturnVal=(IResource)m_nsdResources.get(nsstrResourceID.substring(iStart+2,iEnd));
		}
		
		return irReturnVal;
	}
	
	
	/**
	 * Computes one XPath or JSON item count off the calling thread and delivers it to the callback
	 * on the thread that created this object. Being an inner class, each instance holds a
	 * reference to its CResourceManager.
	 */
	public class ResourceInThreadObject implements Runnable {
		
		IResource m_irResourceThread;
		String m_nsstrFormatedIDThread;
		int m_iIndexThread;
		Object m_idCallback;
		int m_iReturnValueThread;
		/**
		 * Fully qualified class name of m_irResourceThread; it chooses the cast in run.
		 */
		String m_strClassName;
		
		public void startDownload() {
			Thread thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start(); 
		}

		@Override
		public void run() {
			
			if (m_strClassName.equals("net.renveno.android.resources.RXPathNodes")){
				m_iReturnValueThread = ((RXPathNodes)m_irResourceThread).getItemsCount(m_nsstrFormatedIDThread, m_iIndexThread);}
			if (m_strClassName.equals("net.renveno.android.resources.RJSONData")){
				m_iReturnValueThread = ((RJSONData)m_irResourceThread).getItemsCount(m_nsstrFormatedIDThread, m_iIndexThread);}
			
			// The message goes through the handler, so updateListeners runs on the handler's
			// thread rather than on this worker.
			progressHandler.sendMessage(progressHandler.obtainMessage());
		}

		/**
		 * Built with the no-argument Handler constructor when the object is created, so it binds
		 * to that thread's Looper; creating the object on a thread without a Looper throws.
		 */
		Handler progressHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	updateListeners();
		    }
		};
		
		/**
		 * The callback must be a WMultiplicator; any other non-null object throws
		 * ClassCastException here.
		 */
		void updateListeners(){
			if (m_idCallback != null){
				((WMultiplicator)m_idCallback).updateValue(m_iReturnValueThread);}
		}
	}
}
