/*
 * Defines the string keys under which updater settings are stored and looked up, plus a separate
 * set of panel names. Callers use these constants instead of literal strings, so every reader and
 * writer of a setting shares one key spelling.
 */
package com.valbeza.JExpress.Updater;

public interface UpdatePropertyNames
{
    // property names
    public static final String UpdateUserName       = "userName";
    public static final String UpdatePassword       = "password";
    public static final String ProxyUserName        = "proxyUserName";
    public static final String ProxyPassword        = "proxyPassword";
    public static final String HostName             = "hostName";
    public static final String UpdateUrl            = "updateUrl";
    public static final String UpdateDir            = "updateDir";
    public static final String ProgramArg           = "programArg";
    public static final String ProgramDir           = "programDir";
    public static final String ProgramClass         = "programClass";
    public static final String ProgramName          = "programName";
    public static final String ProgramIcon          = "programIcon";
    /**
     * Nothing here types the values stored under these keys; counts, filenames and flags are all
     * referred to by plain string keys.
     */
    public static final String TotalNewFiles        = "totalNewFiles";
    public static final String OldManifestFilename  = "oldManifestFilename";
    public static final String NewManifestFilename  = "newManifestFilename";
    public static final String FullUpdateOk         = "fullUpdateOk";
    public static final String NewUpdater           = "newUpdater";
    public static final String MaxMinsToDownloadFile = "maxMinsToDownloadFile";
    /**
     * These three constants are named with Update, but their key strings begin with install.
     * Lookups go by the string, so stored settings must use the install spelling.
     */
    public static final String UpdateImageFilename  = "installImageFilename";
    public static final String UpdateImagePosition  = "installImagePosition";
    public static final String UpdateButtonsPosition = "installButtonsPosition";
    public static final String JavaMenus            = "javaMenus";
    public static final String ErrorInPanel         = "errorInPanel";
    public static final String JvmParameters        = "jvmParameters";
    public static final String UserClasspath        = "userClasspath";
    public static final String UseJavaConsole       = "useJavaConsole";
    public static final String UseSwing             = "useSwing";
    /**
     * The five custom keys are distinct strings: one before the update, and one each after the
     * file list, the comparison, the download and the update.
     */
    public static final String CustomBeforeUpdate   = "customBeforeUpdate";
    public static final String CustomAfterGetFileList = "customAfterGetFileList";
    public static final String CustomAfterFilesCompared = "customAfterFilesCompared";
    public static final String CustomAfterFilesDownloaded = "customAfterFilesDownloaded";
    public static final String CustomAfterUpdate    = "customAfterUpdate";
    
    /**
     * Unlike the property keys, these names start with a capital letter and end in Panel, so no
     * panel name equals any setting key above.
     */
    public static final String GetFileListPanelName    = "GetFileListPanel";
    public static final String CompareFilesPanelName   = "CompareFilesPanel";
    public static final String DownloadFilesPanelName  = "DownloadFilesPanel";
    public static final String UpdateFilesPanelName    = "UpdateFilesPanel";
    public static final String FinalPanelName          = "FinalPanel";
}
