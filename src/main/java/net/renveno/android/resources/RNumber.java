/*
 * Holds one int resource value, read by getValue and set by setValue.
 */
package net.renveno.android.resources;

public class RNumber extends IResource
{
	int m_iValue;

    RNumber()
    {
    	
    }
    
    public int getValue()
    {
    	return m_iValue;
    }
    
    public void setValue(int iValue)
    {
   	 m_iValue = iValue;
    }
}
