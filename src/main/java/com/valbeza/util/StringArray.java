package com.valbeza.util;

import java.util.Vector;

/**
 * A growing list of strings.
 */
public class StringArray {

    private Vector items = new Vector();

    /**
     * Adds the string at the end; always true.
     */
    public boolean addItem(String item) {
        return items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public String getItem(int index) {
        return (String) items.get(index);
    }

    /**
     * Replaces all items with the given strings; null leaves the list empty.
     */
    public void setStrings(String[] strings) {
        items = new Vector();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                items.add(strings[i]);
            }
        }
    }
}
