/*
 * Registers FWUpgradeTool by giving the base registry class its key, a new Version instance, the
 * sub-menu name, the property list and the error log.
 */
package com.jalrevex.install.FirmwareUpgradeTool;

import com.jalrevex.application.FirmwareUpgradeTool.Version;
import com.jalrevex.install.AppRegistry;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class Registry extends AppRegistry {

    public Registry(PropertyList pl, Log errorLog) {
        super( Constants.FWUPGRADETOOL_REGISTRY_KEY,
               new Version(),
               Constants.FWUPGRADETOOL_SUB_MENU_NAME,
               pl,
               errorLog
              );
    }
}
