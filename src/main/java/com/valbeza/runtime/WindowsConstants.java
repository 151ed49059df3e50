/*
 * Constants, inherited by implementing this interface, name the WinCmds.exe helper, the verbs sent
 * to it as its second argument, and the result files it leaves in the temp directory.
 * WindowsCommands pairs each verb with its results file, so both must match what the helper
 * expects.
 */
package com.valbeza.runtime;

public interface WindowsConstants
{
  String WindowsCommandsFilename = "WinCmds.exe";

  String MenuSpecFilename = "specmenu";
  String DesktopSpecFilename = "specdesktop";
  String RegistrySpecFilename = "specreg";

  String CurrentUser = "currentUser";
  String AllUsers = "allUsers";

  // commands and log names for WinCmds.exe
  String WindowsRegistryEditorCommand = "registry";
  String WindowsProgramsMenuCommand = "programsMenu";
  String WindowsDelProgramsMenu = "deleteProgramsMenu";
  String WindowsOsLogFilename = "winos";
  String WindowsCmdLogFilename = "wincmds";
  String WindowsStartupMenuCommand = "startupMenu";
  String WindowsProgramManagerDirCommand = "progmandir";
  String WindowsDesktopCommand = "desktop";
  String WindowsAddProgramsMenu = "addProgramsMenu";
  String WindowsAddStartupMenu = "addStartupMenu";
  String WindowsDelStartupMenu = "deleteStartupMenu";
  String WindowsAddDesktop = "addDesktop";
  String WindowsDelDesktop = "deleteDesktop";
  /**
   * getAncientShortPath reads its answer from ShortnameFilename and keeps the input path if the
   * shortened one does not exist.
   */
  String WindowsPathShortenerCommand = "shortname";
  String WindowsNtCommand = "nt";
  String WindowsDirCommand = "windir";
  String WindowsAppDataCommand = "appdatadir";
  String WindowsMenusDirCommand = "menusdir";
  String WindowsDesktopDirCommand = "desktopdir";
  String WindowsFreeDiskSpaceCommand = "freespace";
  /**
   * Same value as the private PathCommand in WindowsCommands, which getSystemPath sends instead.
   */
  String WindowsPathCommand = "path";
  String WindowsEnvVariableCommand = "envvar";

  /**
   * Each results file is located through WindowsUtils.tempFilename; only its trimmed first line is
   * used, then it is deleted.
   */
  String ShortnameFilename = "winsname.txt";
  String RegistryResultsFilename = "regstats.txt";
  String NtResultsFilename = "winnt.txt";
  String DirectoryResultsFilename = "windir.txt";
  /**
   * A read or Long.parseLong failure here leaves getFreeDiskSpace returning -1.
   */
  String FreeDiskSpaceResultsFilename = "winspace.txt";
  String PathOutputFilename = "winpath.txt";
  String EnvOutputFilename = "winenv.txt";

  String AddRegistryEntry = "add";
  String ReplaceRegistryEntry = "replace";
  String AppendRegistryEntry = "append";
  String PrependRegistryEntry = "prepend";
  String DeleteRegistryEntry = "delete";
  String ExistsRegistryEntry = "exists";
  String QueryRegistryEntry = "query";
  String EnumKeyRegistryEntry = "enumkey";
  String EnumValueRegistryEntry = "enumvalue";

  String InvokerFilename = "invoker.exe";

  // registry types
  String StringType = "String";
  String DWordType = "DWord";
  String BinaryType = "Binary";
}
