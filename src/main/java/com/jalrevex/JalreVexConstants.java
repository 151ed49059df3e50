/*
 * Holds shared string constants: registry key and value names for the license and XCL entries,
 * plus the CD folder paths and property names that locate install sources. Full registry paths are
 * backslash-separated, while the Java node path uses forward slashes as preference node names do.
 */
package com.jalrevex;

public class JalreVexConstants {
		//
		// constants 
		//
		
		public static final String		JALREVEX_APPLICATIONS			= "JalreVex Applications";
		
		//
		// registry constants
		//
		
		public static final String		LICENSE_KEY						= "license";
		public static final String		BASIC_LICENSE_KEY_NAME			= "keytext";
		
		// MyXCL registry entries
		public static final String		XCL_REGISTRY_TREE				= "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL";
		public static final String		XCL_JAVA_ROOT_NODE				= "XNTechnologies/MyXCL";				
		public static final String		XCL_PATH_KEY_NAME				= "path";
		public static final String		XCL_COUNT_KEY_NAME				= "count";	
		public static final String 	XCL_FILE_KEY_BASE				= "XCLFile";
		
		//
		// install source settings
		//
		
		// XCL settings
		public static final String		XCL_DEFAULT_SOURCE_SUBFOLDER 	= "MyXCL";	
		public static final String		XCL_CD_FOLDER_PATH				= "\\Configuration\\APConfig\\MyXCL";
		public static final String		XCL_INSTALL_SOURCE_FOLDER_PROPERTY_NAME = "xclSourceCDFolder";
		
		// INI settings
		public static final String		INI_SOURCE_FILE_NAME			= "connect.ini";
		public static final String		INI_CD_FOLDER_PATH				= "\\Configuration\\APConfig\\INI";
		/**
		 * Built from the INI CD path with a default subfolder appended.
		 */
		public static final String		INI_CD_FOLDER_PATH_DEFAULT		= INI_CD_FOLDER_PATH + "\\default";
		public static final String		INI_INSTALL_SOURCE_FULLPATH_PROPERTY_NAME = "iniSourceCDFolder";
		
}
