/*
 * Exposes InstallXNNetLibDLL under the apcontrol package, passing the property list and log
 * straight to its constructor.
 */
package com.jalrevex.application.apcontrol;

import com.jalrevex.install.java.InstallXNNetLibDLL;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class APC_XNNetLibInstall extends InstallXNNetLibDLL {

    public APC_XNNetLibInstall(PropertyList props, Log log) {
        super(props, log);
    }
     
}
