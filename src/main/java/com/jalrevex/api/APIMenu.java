/*
 * Menu entry that passes the title "API Overview" and the page Overview_v1.4.htm to the inherited
 * application menu.
 */
package com.jalrevex.api;

import com.jalrevex.install.java.JalreVexApplicationMenu;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

/**
 * API overview menu
 */

public class APIMenu extends JalreVexApplicationMenu {
	
public APIMenu(PropertyList appProperties, Log log) {

	super("API Overview", "Overview_v1.4.htm", "", appProperties, log);
}
}
