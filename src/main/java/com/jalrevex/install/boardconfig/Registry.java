/*
 * Makes registry entries through AppRegistry, supplying the registry key and submenu name from
 * Constants together with a new Version object.
 */
package com.jalrevex.install.boardconfig;

import com.jalrevex.application.boardconfig.Version;
import com.jalrevex.install.AppRegistry;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * Make required windows registry entries
**/
public class Registry
 extends AppRegistry
{

    public Registry( PropertyList propertyList, Log log )
    {
        super(
         Constants.BOARD_CONFIG_REGISTRY_KEY,
         new Version(),
         Constants.BOARD_CONFIG_SUB_MENU_NAME,
         propertyList,
         log );
    }

}
