/*
 * Holds option name/value pairs in a PropertyList and reads or writes them as one file, by default
 * "default.options" in the working directory. Set the directory or filename before load or save.
 * Both catch every exception and only report it through the optional Log.
 */
package com.valbeza.util;

import com.valbeza.io.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JTextField;

public class DefaultOptions extends PropertyList {
    Log errorLog;
    String defaultDirName;
    String defaultOptionsFilename;

    public void load() {
        try {
            File file;
            // With a null or empty directory the name resolves against the working directory; with
            // "conf" it becomes conf/default.options.
            if (defaultDirName!=null && defaultDirName.length()>0) {
                file = new File(defaultDirName, defaultOptionsFilename);
            } else {
                file = new File(defaultOptionsFilename);
            }
            FileInputStream in = new FileInputStream(file);
            try {
                super.load(in);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            // The message names only the file, not the directory.
            logError("Unable to load options from file " + defaultOptionsFilename);
        }
    }
                   
    public void save() {
        try {
            File file;
            if (defaultDirName!=null && defaultDirName.length()>0) {
                file = new File(defaultDirName, defaultOptionsFilename);
            } else {
                file = new File(defaultOptionsFilename);
            }
            FileOutputStream out = new FileOutputStream(file);
            super.save(out, "Default Options");
            out.close();
        } catch (Exception ex) {
            logError("Unable to save options to file " + defaultOptionsFilename);
        }
    }
    
    public void setDefaultDirectory(String dirName) {
        defaultDirName = dirName;
    }
    
    public void setDefaultOptionsFilename(String filename) {
        defaultOptionsFilename = filename;
    }

    /**
     * Stores the text the field holds.
     */
    public void setProperty(String name, JTextField field) {
        // The field's text is read once, at call time; later edits to the field are not stored.
        setProperty(name, field.getText());
    }
    
    private final void logError(String msg) {
        if (errorLog!=null) errorLog.write(msg);
    }
    
    private final void initDefaults() {
// Defaults for the default options file:
        defaultDirName = "";
        defaultOptionsFilename = "default.options";
        
    }

    public DefaultOptions() {
        initDefaults();
    }

    /**
     * Without this constructor errorLog stays null and failures are silently dropped.
     */
    public DefaultOptions(Log errorLog) {
        initDefaults();
        this.errorLog = errorLog;
    }
}
