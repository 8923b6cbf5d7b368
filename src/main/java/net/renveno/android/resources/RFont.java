package net.renveno.android.resources;

import android.graphics.Typeface;

import org.dom4j.Element;

public class RFont extends IResource{

	int m_iSize;
	int m_iLowResSize;
	int m_iType;
	String m_strFontName;
	
	/**
	 * A missing or non-integer size throws NumberFormatException, and a null node throws.
	 * size_lowResolution defaults to size. type gives the Typeface style: BOLD for bold, ITALIC for
	 * italic and NORMAL otherwise.
	 */
	RFont(Element cxmlNode){
		
		m_iSize=10;
		m_iLowResSize=8;
		m_iType=Typeface.NORMAL;
		m_strFontName=null;
		
		m_iSize =  Integer.parseInt(cxmlNode.attributeValue("size"));
		String strAttribute = cxmlNode.attributeValue("size_lowResolution");
		if(strAttribute != null){
			m_iLowResSize = Integer.parseInt(strAttribute);
		}else{
			m_iLowResSize =  m_iSize;
		}
		if(cxmlNode.attributeValue("type") != null){
			if(cxmlNode.attributeValue("type").equals("bold"))
				m_iType=Typeface.BOLD;
			else if(cxmlNode.attributeValue("type").equals("italic"))
				m_iType=Typeface.ITALIC;
		}
		if(cxmlNode.attributeValue("android_fontName") != null){
			m_strFontName=cxmlNode.attributeValue("android_fontName");
		}
	}
	
	public void setSize(int iSize){
		m_iSize=iSize;
	}
	public int getSize(){
		return  m_iSize;
	}
	public int getLowResSize(){
		return  m_iLowResSize;
	}
	public void setType(int iType){
		m_iType=iType;
	}
	public int getType(){
		return  m_iType;
	}
	public String getFontName(){
		return m_strFontName;
	}
}
