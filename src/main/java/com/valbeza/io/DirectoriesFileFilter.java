/*
 * Accepts only non-null File objects that are directories, for use in a Swing file chooser, and
 * labels the filter Directories.
 */
package com.valbeza.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoriesFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        return f != null && f.isDirectory();
    }

    public String getDescription()
    {
        return "Directories";
    }
}
