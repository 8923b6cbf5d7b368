/*
 * Parses colour strings of the form 0xrrggbbaa into Android ARGB ints and keeps both the plain
 * colour and a darkened blend variant. The constructor reads the node's color attribute through
 * the two static parsers, and CResourceManager also calls those parsers directly for unregistered
 * values.
 */
package net.renveno.android.resources;

import android.graphics.Color;

import org.dom4j.Element;

public class RColor extends IResource{

	int m_uicColor;
	int m_uicBlendColor;
	
	/**
	 * A null node leaves both values 0, which is transparent black.
	 */
	public RColor(Element cxmlNode){
		m_uicColor=0;
		m_uicBlendColor=0;
		if(cxmlNode!=null){
			m_uicColor = RColor.hexRGBAColorToInt(cxmlNode.attributeValue("color"));
			m_uicBlendColor = RColor.hexRGBAColorToIntGetBlendColor(cxmlNode.attributeValue("color"));
		}
	}
	
	public static int hexRGBAColorToInt(String strColor){
	    //format is 0xrrggbbaa
		int iColor = Color.argb(255,0, 0, 0);
	    // Characters 2 to 9 are read as hex pairs, and the first two characters are skipped
	    // unchecked. A string shorter than ten characters, or one with a non-hex pair, throws
	    // inside the try and the result stays opaque black. For 0xFF000080 this gives red 255,
	    // green 0, blue 0 and alpha 128.
	    if(strColor != null && strColor.length() > 0){
	    	try{
	    		iColor = Color.argb(Integer.parseInt(strColor.substring(8, 10), 16),Integer.parseInt(strColor.substring(2, 4), 16), Integer.parseInt(strColor.substring(4, 6), 16), Integer.parseInt(strColor.substring(6, 8), 16));
	    	}
	    	catch(Exception e){

	    	}
	    }
	     
	    return iColor;
	}
	
	/**
	 * Same format, with each colour channel lowered by 50 and floored at 0, so 0x80 becomes 78.
	 * Short or malformed input falls back to opaque black, as above.
	 */
	public static int hexRGBAColorToIntGetBlendColor(String strColor){
	    int iColor = Color.argb(255,0, 0, 0);
		
		if(strColor != null && strColor.length() > 0){
			try{
				int iR = Integer.parseInt(strColor.substring(2, 4), 16) - 50;
				if(iR<0)iR=0;
				if(iR>255)iR=255;
				int iG = Integer.parseInt(strColor.substring(4, 6), 16) - 50;
				if(iG<0)iG=0;
				if(iG>255)iG=255;
				int iB = Integer.parseInt(strColor.substring(6, 8), 16) - 50;
				if(iB<0)iB=0;
				if(iB>255)iB=255;
				iColor = Color.argb(Integer.parseInt(strColor.substring(8, 10), 16), iR, iG, iB);
			}
			catch(Exception e){
				
			}
		}
		return iColor;
	}
	
	int getBlendColorValue(){
		return m_uicBlendColor;
	}
	
	int getValue(){
		return m_uicColor;
	}
	
	void setValue(int uicValue){
		m_uicColor=uicValue;
	}
}
