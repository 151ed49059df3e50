/*
 * Creates the FWUpgradeTool menu entry by handing the base application menu its sub-menu and item
 * names, executable, bin subfolder and icon, along with the shared property list and error log.
 */
package com.jalrevex.install.FirmwareUpgradeTool;

import com.jalrevex.install.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class Menu extends JalreVexApplicationMenu {

    public Menu(PropertyList pl, Log errorLog) {
        super( Constants.FWUPGRADETOOL_SUB_MENU_NAME,
               Constants.FWUPGRADETOOL_MENU_ITEM_NAME,
               Constants.FWUPGRADETOOL_EXE_NAME,
               Constants.FWUPGRADETOOL_BIN_SUBFOLDER,
               Constants.FWUPGRADETOOL_ICON_FILENAME,
               pl,
               errorLog
              );
    }
}
