package com.valbeza.util;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Converts lists of strings to one string and back. Items are joined with ','; a '\' in an item
 * is written as "\\" and a ',' as "\,", so "a,b" and "c" give "a\,b,c".
 */
public class StringConversions {

    final static char Separator = ',';
    final static char Escape = '\\';

    public static String fromVector(Vector items) {
        return fromList(items);
    }

    /**
     * A null list gives "". Items are written with String.valueOf, so a null item becomes "null".
     */
    public static String fromList(List items) {
        StringBuffer s = new StringBuffer();
        if (items != null) {
            for (Iterator i = items.iterator(); i.hasNext();) {
                String item = String.valueOf(i.next());
                for (int c = 0; c < item.length(); c++) {
                    char ch = item.charAt(c);
                    if (ch == Escape || ch == Separator) {
                        s.append(Escape);
                    }
                    s.append(ch);
                }
                if (i.hasNext()) {
                    s.append(Separator);
                }
            }
        }
        return s.toString();
    }

    public static String fromStrings(String[] strings) {
        Vector items = new Vector();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                items.add(strings[i]);
            }
        }
        return fromList(items);
    }

    /**
     * Splits at each unescaped ',' and unescapes the items. Null or "" gives an empty Vector; a
     * trailing lone '\' is kept.
     */
    public static Vector toVector(String s) {
        Vector items = new Vector();
        if (s != null && s.length() > 0) {
            StringBuffer item = new StringBuffer();
            for (int c = 0; c < s.length(); c++) {
                char ch = s.charAt(c);
                if (ch == Escape && c + 1 < s.length()) {
                    c++;
                    item.append(s.charAt(c));
                } else if (ch == Separator) {
                    items.add(item.toString());
                    item = new StringBuffer();
                } else {
                    item.append(ch);
                }
            }
            items.add(item.toString());
        }
        return items;
    }
}
