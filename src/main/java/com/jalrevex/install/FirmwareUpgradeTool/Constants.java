/*
 * Fixed names that the FirmwareUpgradeTool install classes pass to their base classes: menu
 * labels, executable and icon file names, the registry key and folder names.
 */
package com.jalrevex.install.FirmwareUpgradeTool;

public class Constants {
    /**
     * The version "1.0" is written into this literal separately from FWUPGRADETOOL_VERSION, so
     * changing one does not change the other.
     */
    public final static String FWUPGRADETOOL_SUB_MENU_NAME = "FWUpgradeTool 1.0";
    public final static String FWUPGRADETOOL_VERSION = "1.0";
    public final static String FWUPGRADETOOL_MENU_ITEM_NAME = "FWUpgradeTool";
    /**
     * Evaluates to "Uninstall FWUpgradeTool 1.0" and follows any change to the sub-menu name.
     */
    public final static String FWUPGRADETOOL_UNINSTALL_MENU_ITEM_NAME = 
                                                    "Uninstall "+FWUPGRADETOOL_SUB_MENU_NAME;
    public final static String FWUPGRADETOOL_EXE_NAME = "FirmwareUpgradeTool.exe";
    public final static String FWUPGRADETOOL_BIN_SUBFOLDER = "bin";
    public final static String FWUPGRADETOOL_REGISTRY_KEY = "FWUpgradeTool";
    public final static String FWUPGRADETOOL_ICON_FILENAME = "FWUpgradeTool.ico";
    /**
     * Both current-user keys alias FWUPGRADETOOL_REGISTRY_KEY, so all three resolve to
     * "FWUpgradeTool".
     */
    public final static String FWUPGRADETOOL_CURRENT_USER_REGISTRY_KEY =
                                                                FWUPGRADETOOL_REGISTRY_KEY;
    public final static String FWUPGRADETOOL_CUURENT_USER_PREFERENCE_REGISTRY_KEY = 
                                                               FWUPGRADETOOL_REGISTRY_KEY;
    public final static String FWUPGRADETOOL_BACKUP_FOLDER = "backup";
}
