/*
 * Represents a named, described group of file elements by storing all three values as string
 * properties in a PropertyList, which can be supplied, replaced or read back as a whole. The
 * elements Vector is turned into a single string on set and rebuilt on get through
 * StringConversions. Edits to a returned Vector are therefore not stored until setElements is
 * called again. A static text display, shared by every group, lets any code route messages to one
 * registered TextDisplayable.
 */
package com.valbeza.io;

import com.valbeza.ui.TextDisplayable;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.util.Vector;

/**
 * A group of files.
 *
 */
public class FileGroup
{
    private static final String Name = "name";
    private static final String Description = "description";
    private static final String Elements = "elements";

    /**
     * Static, so one display is shared by all FileGroup instances; it stays null until
     * setTextDisplay is called.
     */
    private static TextDisplayable displayer;

    private PropertyList properties;

    public FileGroup()
    {
        this(new PropertyList());
    }

    /**
     * Keeps the given list itself as backing storage, so later changes through this group are seen
     * by anyone else holding that list.
     */
    public FileGroup(PropertyList properties)
    {
        this.properties = properties;
    }

    public FileGroup(String name, String description, Vector elements)
    {
        properties  = new PropertyList();
        setName(name);
        setDescription(description);
        setElements(elements);
    }

    public void setName(String name)
    {
        properties.setProperty(Name, name);
    }

    public String getName()
    {
        // Falls back to "" when no name is stored; toString returns this value.
        return properties.getProperty(Name, "");
    }

    public void setDescription(String description)
    {
        properties.setProperty(Description, description);
    }

    public String getDescription()
    {
        return properties.getProperty(Description, "");
    }

    public void setElements(Vector elements)
    {
        properties.setProperty(Elements, StringConversions.fromVector(elements));
    }

    public Vector getElements()
    {
        String s = properties.getProperty(Elements, "");
        return StringConversions.toVector(s);
    }

    public void setProperties(PropertyList properties)
    {
        this.properties = properties;
    }

    public PropertyList getProperties()
    {
        return properties;
    }

    public String toString()
    {
        return getName();
    }

    public static void setTextDisplay(TextDisplayable d)
    {
        displayer = d;
    }

    public static void displayText(String s)
    {
        // Messages are dropped silently when no display has been registered.
        if (displayer != null) {
            displayer.displayText(s);
        }
    }
}
