/*
 * Reuses the inherited XNNetLib DLL installer, passing it the relative folder C_API\lib\Win32.
 */
package com.jalrevex.api;

import com.jalrevex.install.java.InstallXNNetLibDLL;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

public class API_XNNetLibInstall extends InstallXNNetLibDLL {
	
	public API_XNNetLibInstall(PropertyList appProperties, Log log) {
		super("C_API\\lib\\Win32", appProperties, log);
	}
	
}
