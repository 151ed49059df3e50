package com.valbeza.JExpress.Installer;

/**
 * Marks a class that reads the installer's properties (the control file, jex.control).
 */
public interface InstallPropertyNames {
}
