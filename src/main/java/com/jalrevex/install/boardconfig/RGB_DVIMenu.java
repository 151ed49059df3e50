/*
 * Adds the RGB_DVI wizard item to the application's start-menu folder by passing fixed strings
 * from Constants to its superclass.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Create BoardConfig RGB-DVI Menu
 */
public class RGB_DVIMenu
 extends JalreVexApplicationMenu
{

    public RGB_DVIMenu( PropertyList propertyList, Log log )
    {
       // Uses the main submenu and the normal command, which has no -demo flag.
       super(
        Constants.BOARD_CONFIG_SUB_MENU_NAME,
        Constants.RGB_DVI_MENU_ITEM_NAME,
        Constants.RGB_DVI_EXE_COMMAND,
        Constants.BOARD_CONFIG_BIN_SUBFOLDER,
        Constants.BOARD_CONFIG_ICON_FILENAME,
        propertyList,
        log );
    }
}
