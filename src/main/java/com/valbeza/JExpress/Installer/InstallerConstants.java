package com.valbeza.JExpress.Installer;

/**
 * Marks a class that is part of the installer wizard.
 */
public interface InstallerConstants {
}
