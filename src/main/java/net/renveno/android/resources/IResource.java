/*
 * Base for every registry entry, holding the id set through setID.
 */
package net.renveno.android.resources;

public class IResource{

	String m_nsstrID;
	
	public void setID(String nsstrID){
		m_nsstrID=nsstrID;
	}
	
	String getID(){
		return m_nsstrID;
	}
	
	void dealloc(){
		
	}
}
