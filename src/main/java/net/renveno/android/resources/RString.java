/*
 * Holds a single string value, set and read through plain accessors.
 */
package net.renveno.android.resources;

public class RString extends IResource {
    String m_nsstrValue;

    RString() {
    }

    public String getValue() {
        return m_nsstrValue;
    }

    public void setValue(String nsstrValue) {
        m_nsstrValue = nsstrValue;
    }
}
