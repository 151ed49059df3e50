/*
 * Adds the demo item for the CAT_PRO wizard to the start menu by passing fixed strings from
 * Constants to its superclass.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Create BoardConfig CatPro demo Menu
 */
public class DemoMenu
 extends JalreVexApplicationMenu
{

    public DemoMenu( PropertyList propertyList, Log log )
    {
       // The submenu is the main folder name, a backslash, then Demo; the command is
       // CAT_PRO_EXE_DEMO_COMMAND, which ends in -demo.
       super(
        Constants.BOARD_CONFIG_SUB_MENU_NAME + "\\"
         + Constants.BOARD_CONFIG_DEMO_MENU_ITEM_NAME,
        Constants.CAT_PRO_MENU_ITEM_NAME,
        Constants.CAT_PRO_EXE_DEMO_COMMAND,
        Constants.BOARD_CONFIG_BIN_SUBFOLDER,
        Constants.BOARD_CONFIG_ICON_FILENAME,
        propertyList,
        log);
    }
}
