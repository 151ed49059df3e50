/*
 * Adds the DGX_HD15 wizard's demo item to the start menu by passing fixed strings from Constants
 * to its superclass.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Create BoardConfig DGX HD15 demo Menu
 */
public class DGX_HD15_DemoMenu
 extends JalreVexApplicationMenu
{

    public DGX_HD15_DemoMenu( PropertyList propertyList, Log log )
    {
       // The submenu is the main folder name, a backslash, then Demo, which puts the item one
       // level down; the command ends in -demo.
       super(
        Constants.BOARD_CONFIG_SUB_MENU_NAME + "\\"
         + Constants.BOARD_CONFIG_DEMO_MENU_ITEM_NAME,
        Constants.DGX_HD15_MENU_ITEM_NAME,
        Constants.DGX_HD15_EXE_DEMO_COMMAND,
        Constants.BOARD_CONFIG_BIN_SUBFOLDER,
        Constants.BOARD_CONFIG_ICON_FILENAME,
        propertyList,
        log);
    }
}
