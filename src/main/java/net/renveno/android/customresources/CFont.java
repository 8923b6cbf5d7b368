package net.renveno.android.customresources;

/**
 * Holds a font size and a font type. Both are 0 until set, and neither value is range checked.
 */
public class CFont {
    int m_iSize;
    int m_iType;

    //---------------------------------------------
    // Method to set the size of the font.
    //---------------------------------------------
    public void setSize (int iSize)
    {
        m_iSize = iSize;
    }

    //---------------------------------------------
    // Method to return the size of the font.
    //---------------------------------------------
    public int getSize ()
    {
        return m_iSize;
    }

    //---------------------------------------------
    // Method to set the type of the font.
    //---------------------------------------------
    public void setType (int iType)
    {
        m_iType = iType;
    }

    //---------------------------------------------
    // Method to return the type of the font.
    //---------------------------------------------
    public int getType ()
    {
        return m_iType;
    }
}
