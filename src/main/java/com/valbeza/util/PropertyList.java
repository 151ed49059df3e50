package com.valbeza.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Properties with typed values. A PropertyList can be stored as one property of another: toString
 * writes it in the properties file format without comments, and fromString reads that back.
 */
public class PropertyList extends Properties {

    public PropertyList() {
        super();
    }

    /**
     * Copies every property, defaults included, of the given properties.
     */
    public PropertyList(Properties properties) {
        super();
        addProperties(properties);
    }

    public PropertyList getPropertyList() {
        return this;
    }

    public Properties getProperties() {
        return this;
    }

    public void addProperties(Properties properties) {
        for (Object name : Collections.list(properties.propertyNames())) {
            setProperty((String) name, properties.getProperty((String) name));
        }
    }

    public void setProperty(String name, int value) {
        setProperty(name, String.valueOf(value));
    }

    public boolean getBooleanProperty(String name) {
        return getBooleanProperty(name, false);
    }

    /**
     * An unset or empty property gives the default; any other value is true only for "true" in
     * any case.
     */
    public boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        if (value == null || value.trim().length() <= 0) {
            return defaultValue;
        }
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, String.valueOf(value));
    }

    /**
     * The property holding a PropertyList string; an unset property gives an empty list.
     */
    public PropertyList getPropertyListProperty(String name) {
        PropertyList list = new PropertyList();
        list.fromString(getProperty(name, ""));
        return list;
    }

    public void removeProperty(String name) {
        remove(name);
    }

    /**
     * The names of all properties, sorted.
     */
    public List propertyNamesList() {
        List names = new ArrayList(Collections.list(propertyNames()));
        Collections.sort(names);
        return names;
    }

    public void save(String pathname) throws IOException {
        FileOutputStream out = new FileOutputStream(pathname);
        try {
            store(out, null);
        } finally {
            out.close();
        }
    }

    public void fromString(String s) {
        try {
            load(new StringReader(s));
        } catch (IOException e) {
            // a StringReader doesn't fail
        }
    }

    @Override
    public synchronized String toString() {
        StringWriter out = new StringWriter();
        try {
            store(out, null);
        } catch (IOException e) {
            // a StringWriter doesn't fail
        }
        StringBuffer text = new StringBuffer();
        String[] lines = out.toString().split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0 && !lines[i].startsWith("#")) {
                text.append(lines[i]).append('\n');
            }
        }
        return text.toString();
    }
}
