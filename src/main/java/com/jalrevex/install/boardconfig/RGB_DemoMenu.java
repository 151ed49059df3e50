/*
 * Adds the demo item for the RGB_DVI wizard to the start menu by passing fixed strings from
 * Constants to its superclass.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Create BoardConfig RGB-DVI demo Menu
 */
public class RGB_DemoMenu
 extends JalreVexApplicationMenu
{

    public RGB_DemoMenu( PropertyList propertyList, Log log )
    {
       // The submenu is the main folder name, a backslash, then Demo, which puts the item one
       // level down; the command ends in -demo.
       super(
        Constants.BOARD_CONFIG_SUB_MENU_NAME + "\\"
         + Constants.BOARD_CONFIG_DEMO_MENU_ITEM_NAME,
        Constants.RGB_DVI_MENU_ITEM_NAME,
        Constants.RGB_DVI_EXE_DEMO_COMMAND,
        Constants.BOARD_CONFIG_BIN_SUBFOLDER,
        Constants.BOARD_CONFIG_ICON_FILENAME,
        propertyList,
        log);
    }
}
