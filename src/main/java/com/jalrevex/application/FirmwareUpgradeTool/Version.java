/*
 * Reports a fixed version of major 1, minor 0, patch 1 and the QUALIFIER constant through
 * IAppVersion, each getter returning its constant.
 */
package com.jalrevex.application.FirmwareUpgradeTool;

import com.jalrevex.application.IAppVersion;

public class Version implements IAppVersion {

	public static final int MAJOR = 1;
	public static final int MINOR = 0;
	public static final int PATCH = 1;
	public static final String QUALIFIER = "";

	public int Major() { return MAJOR; }
	public int Minor() { return MINOR; }
	public int Patch() { return PATCH; }
	public String Qualifier() { return QUALIFIER; }

}
