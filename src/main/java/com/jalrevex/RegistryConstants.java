/*
 * Gathers the registry paths, subtree names and value names used at install time: the system Java
 * preferences root, the vendor key and its XCL and INI children, version and license value names,
 * and the Explorer Shell Folders keys. Full paths are backslash-separated registry paths starting
 * at a hive, while the subtree constants use forward slashes as relative preference node paths.
 */
package com.jalrevex;

public class RegistryConstants {
		
		//
		// Java preferences path constants
		//
		
		public static final String		JAVA_SYS_PREFS_ROOT_TREEPATH	= "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs";
		/**
		 * Appends the vendor subtree to the Java system preferences root, so it names the vendor
		 * node inside the preferences tree.
		 */
		public static final String		JAVA_COMPANY_TREEPATH			= JAVA_SYS_PREFS_ROOT_TREEPATH + "\\" + "XNTechnologies";
		
		//
		// registry path constants
		//
		
		public static final String		XCL_REGISTRY_TREEPATH			= "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL";
		public static final String		INI_REGISTRY_TREEPATH			= "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI";
		public static final String		REGISTRY_TREEPATH				= "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies";
		public static final String		REGISTRY_TREEPATH_PARENT		= "HKEY_LOCAL_MACHINE\\SOFTWARE";
		public static final String		CURRENT_USER_REGISTRY_TREEPATH	= "HKEY_CURRENT_USER\\SOFTWARE\\XN Technologies";
		
		//
		// registry subtree constants
		//
		
		public static final String		COMPANY_SUBTREE					= "XNTechnologies";
		public static final String		XCL_COMPANY_SUBTREE 			= "XNTechnologies/MyXCL";
		public static final String		INI_COMPANY_SUBTREE 			= "XNTechnologies/INI";
		public static final String 	INI_SUBTREE 					= "INI";
		
		//
		// registry data constants
		//
		
		public static final String		APPLICATION_VERSION_SUBTREE		= "version";
		public static final String 	APPLICATION_LICENSE_SUBTREE 	= "license";
		public static final String 	BASIC_LICENSE_NODE_NAME 		= "keytext";
		
		/**
		 * Value names for the version parts kept under the version subkey; AppRegistry writes
		 * these same literal names.
		 */
		public static final String		MAJOR_VERSION_NODE_NAME			= "major";
		public static final String		MINOR_VERSION_NODE_NAME			= "minor";
		public static final String		PATCH_VERSION_NODE_NAME			= "patch";
		public static final String		QUALIFIER_VERSION_NODE_NAME		= "qualifier";
		public static final String		INSTALL_PATH_NODE_NAME			= "path";
		
		public static final String 	XCL_COUNT_NODE_NAME 			= "count";
		public static final String 	XCL_FILE_KEY_BASE_STRING 		= "XCLFile";
		
		public static final String		INI_NODE_NAME					= "ini";
		
		//
		// Windows registry constants
		//
		public static final String		WinNtRegKey_SHELL_FOLDERS		= "HKEY_CURRENT_USER\\Software\\Microsoft\\WinNT\\CurrentVersion\\Explorer\\Shell Folders";
		public static final String		Win95RegKey_SHELL_FOLDERS		= "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
		/**
		 * Value name inside either Shell Folders key that holds the desktop folder path.
		 */
		public static final String		DESKTOP_NODE_NAME				= "Desktop";
		
		public static final String  	CLASSES_TREEPATH				= "HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes";
}
