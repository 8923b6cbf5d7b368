/*
 * Keeps a list of strings and returns a uniformly random one on each getValue call.
 */
package net.renveno.android.resources;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RRandomString extends IResource {
    List<String> m_nsmaValues = null;

    RRandomString() {
        m_nsmaValues = new LinkedList<String>();
    }

    /**
     * An empty list makes nextInt throw IllegalArgumentException.
     */
    public String getValue() {
        Random r = new Random();
        int iIndex = r.nextInt(m_nsmaValues.size());
        return m_nsmaValues.get(iIndex);
    }

    public void addValue(String nsstrValue) {
        m_nsmaValues.add(nsstrValue);
    }
}
