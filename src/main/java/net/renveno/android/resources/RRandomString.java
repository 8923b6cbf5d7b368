package net.renveno.android.resources;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RRandomString extends IResource {
    List<String> m_nsstrValue = null;

    RRandomString() {
        m_nsstrValue = new LinkedList<String>();
    }

    /**
     * Uniform pick. With no values added, nextInt(0) throws IllegalArgumentException.
     */
    public String getValue() {
        Random r = new Random();
        int iIndex = r.nextInt(m_nsstrValue.size());
        return m_nsstrValue.get(iIndex);
    }

    public void addValue(String nsstrValue) {
        m_nsstrValue.add(nsstrValue);
    }
}
