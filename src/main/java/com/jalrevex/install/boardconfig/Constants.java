/*
 * Fixed strings shared by the installer classes: the start-menu folder and item names, the
 * executable's command line for each wizard in normal and demo form, and the registry key, icon,
 * bin and backup folder names. Several values are built from others, so changing the executable
 * name or the submenu name also changes every command and the uninstall item.
 */
package com.jalrevex.install.boardconfig;

public class Constants
{

    // Main menu will be "Start/Programs/BoardConfig1.4"
    public static final String BOARD_CONFIG_SUB_MENU_NAME = "BoardConfig1.4";

    public static final String BOARD_CONFIG_DEMO_MENU_ITEM_NAME = "Demo";

    public static final String BOARD_CONFIG_VERSION = "1.2";

    public static final String BOARD_CONFIG_MENU_ITEM_NAME = "BoardConfig";
    /**
     * Becomes the word Uninstall, a space, then the submenu name.
     */
    public static final String BOARD_CONFIG_UNINSTALL_MENU_ITEM_NAME =
            "Uninstall " + BOARD_CONFIG_SUB_MENU_NAME;

    public static final String BOARD_CONFIG_EXE_NAME = "BoardConfig.exe";
    public static final String BOARD_CONFIG_BIN_SUBFOLDER = "bin";
    /**
     * The registry key is the same string as the main menu item name.
     */
    public static final String BOARD_CONFIG_REGISTRY_KEY = BOARD_CONFIG_MENU_ITEM_NAME;

    public static final String BOARD_CONFIG_ICON_FILENAME = "boardconfig.ico";

    public static final String BOARD_CONFIG_BACKUP_FOLDER = "backup";

    // CatPro
    public static final String CAT_PRO_MENU_ITEM_NAME = "CatPro Wizard";
    /**
     * Each wizard command is the executable name, a space, then -w joined directly to the wizard
     * name with no space between.
     */
    public static final String CAT_PRO_EXE_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "CatPro";
    /**
     * Spells out the full command instead of building on CAT_PRO_EXE_COMMAND; the other wizards
     * append -demo to their base command, which gives the same result.
     */
    public static final String CAT_PRO_EXE_DEMO_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "CatPro" + " -demo";

    // RGB-DVI
    public static final String RGB_DVI_MENU_ITEM_NAME = "RGB-DVI Wizard";
    public static final String RGB_DVI_EXE_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "RGB-DVI";
    public static final String RGB_DVI_EXE_DEMO_COMMAND =
            RGB_DVI_EXE_COMMAND + " -demo";

    // RGB-Optical
    public static final String RGB_OPTICAL_MENU_ITEM_NAME = "RGB-Optical Wizard";
    public static final String RGB_OPTICAL_EXE_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "RGB-Optical";
    public static final String RGB_OPTICAL_EXE_DEMO_COMMAND =
            RGB_OPTICAL_EXE_COMMAND + " -demo";

    // DG HD15
    public static final String DG_HD15_MENU_ITEM_NAME = "DG HD15 Wizard";
    public static final String DG_HD15_EXE_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "DG_HD15";
    public static final String DG_HD15_EXE_DEMO_COMMAND =
            DG_HD15_EXE_COMMAND + " -demo";

    // DGX HD15
    public static final String DGX_HD15_MENU_ITEM_NAME = "DGX HD15 Wizard";
    public static final String DGX_HD15_EXE_COMMAND =
            BOARD_CONFIG_EXE_NAME + " -w" + "DGX_HD15";
    public static final String DGX_HD15_EXE_DEMO_COMMAND =
            DGX_HD15_EXE_COMMAND + " -demo";

}
