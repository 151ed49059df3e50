/*
 * Holds shared string constants: license key names, plus the registry tree, node path and key
 * names used for XCL entries.
 */
package com.jalrevex;

public class JalreVexConstants {

	//apc license key name
    public final static String LICENSE_KEY = "license";

    //name of basic license key
    public final static String BASIC_LICENSE_KEY_NAME = "keytext";

    // Registry root tree and paths to use
    public final static String XCL_REGISTRY_TREE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL";
    /**
     * Same vendor path as the registry tree, but without the hive prefix and with forward slashes.
     */
    public final static String XCL_JAVA_ROOT_NODE = "XNTechnologies/MyXCL";
    public final static String XCL_PATH_KEY_NAME = "path";
    public final static String XCL_COUNT_KEY_NAME = "count";
    public final static String XCL_FILE_KEY_BASE = "XCLFile";
}
