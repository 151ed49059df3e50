/*
 * Adds an uninstall item to the application's start-menu folder; its label is Uninstall followed
 * by the submenu name, both taken from Constants.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.install.JalreVexApplicationUninstallMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Create BoardConfig Application Menu
**/
public class UninstallMenu
 extends JalreVexApplicationUninstallMenu
{
    public UninstallMenu( PropertyList propertyList, Log log )
    {
        super(
         Constants.BOARD_CONFIG_SUB_MENU_NAME,
         Constants.BOARD_CONFIG_UNINSTALL_MENU_ITEM_NAME,
         propertyList,
         log );
    }

}
