/*
 * Adds the "Uninstall FWUpgradeTool 1.0" entry under the FWUpgradeTool sub-menu through the base
 * uninstall-menu class.
 */
package com.jalrevex.install.FirmwareUpgradeTool;

import com.jalrevex.install.JalreVexApplicationUninstallMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class UninstallMenu extends JalreVexApplicationUninstallMenu {

    public UninstallMenu( PropertyList pl, Log errorLog ) {
        super( Constants.FWUPGRADETOOL_SUB_MENU_NAME,
               Constants.FWUPGRADETOOL_UNINSTALL_MENU_ITEM_NAME,
               pl,
               errorLog
              );
    }
}
