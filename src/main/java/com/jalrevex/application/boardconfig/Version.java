/*
 * Reports the application version through IAppVersion: each getter returns its matching constant,
 * giving major 1, minor 1, patch 16 and the QUALIFIER string.
 */
package com.jalrevex.application.boardconfig;

import com.jalrevex.application.IAppVersion;

public class Version implements IAppVersion {
	public static final int MAJOR =	1;
	public static final int MINOR =	1;
	public static final int PATCH =	16;
	public static final String QUALIFIER = "";

	public int Major() {
		return MAJOR;
		}

	public int Minor() {
		return MINOR;
		}

	public int Patch() {
		return PATCH;
		}

	public String Qualifier() {
		return QUALIFIER;
		}
	}
