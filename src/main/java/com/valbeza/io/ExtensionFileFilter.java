package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, so the chooser can be navigated, and files whose extension (the part
 * after the last dot, matched ignoring case) is one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter
{
    private String[] extensions;
    private String description;

    public ExtensionFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f)
    {
        if (f == null) {
            return false;
        }
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            String extension = name.substring(index + 1);
            for (int i = 0; i < extensions.length; i++) {
                if (extension.equalsIgnoreCase(extensions[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
