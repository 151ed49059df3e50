package com.valbeza.runtime;

import com.valbeza.util.StringConversions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

/**
 * This is a wrapper for the Windows native command program
 * to do things that aren't possible in plain Java,
 * such as get environment variables, free disk space
 * or short path names.
 */
public class WindowsCommands
implements WindowsConstants
{
  private static final String PrimaryEnvKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager";
  private static final String SecondaryEnvKey = "Environment";
  private static final String TempFilename = "zos.zos";

  private static final String PathCommand = "path";
  private static final String EnvVariableCommand = "envvar";
  private static final String SetCommand = "set";

  /**
   * The PATH environment variable
   */
  public static String getSystemPath()
  {
    // windir\\WinCmds path tmpdir
    String systemPath;
    // The helper is called as program, subcommand, temp directory. It writes its answer to a fixed
    // file name in that directory, which runCommand then reads back.
    String[] command = new String[3];
    command[0] = WindowsCmdFile.getCommandProgramFilename();
    command[1] = Exec.quoteArg(PathCommand);
    command[2] = Exec.quoteArg(WindowsUtils.getTempDir());
    // Null if the run or the read fails, or the file is empty. Otherwise only the first line of
    // the output, trimmed.
    systemPath = runCommand(command,PathOutputFilename);
    return systemPath;
  }

  /**
   * The value of the passed in environment variable,
   * or null if it cannot be found.
   *
   * @param variable The name for the desired
   * environment variable.
   * @return   The value of the passed in environment
   * variable, or null if it cannot be found.
   */
  public static String getEnvVariable(String variable)
  {
    String value = null;
    // A null name never starts the external program and yields null.
    if (variable != null)
    {
      String commandFullname = WindowsCmdFile.getCommandProgramFilename();
      // windir\\WinCmds envvar variable tmpdir
      String[] command = new String[4];
      command[0] = commandFullname;
      // The subcommand word goes in unquoted; only the variable name and directory are passed
      // through quoteArg.
      command[1] = EnvVariableCommand;
      command[2] = Exec.quoteArg(variable);
      command[3] = Exec.quoteArg(WindowsUtils.getTempDir());
      value = runCommand(command,EnvOutputFilename);
    }
    return value;
  }

  /**
   * Note that this is a copy of the environment.
   * <p>
   * The environment is an array of strings of the form
   * "<ENVIRONMENT_NAME>=<ENVIRONMENT_VALUE>".
   * <p>
   * @return environment the current environment as a String[]
   */
  public static String[] getEnvironment()
  {
    String[] environment;

    // Starting with an empty array means any failure below still returns an empty array, not null.
    environment = new String[0];

    try
    {
      List variables;
      // These are the machine-wide variable names in the registry. Each value is then fetched by
      // its own run of the helper, so one external process runs per name.
      variables = WindowsRegistry.enumerateData(PrimaryEnvKey,SecondaryEnvKey);
      if (variables == null || variables.isEmpty())
      {
        WindowsUtils.log("no environment variables defined in registry");
      }
      else
      {
        // get the environment variables
        Iterator iterator = variables.iterator();
        while (iterator.hasNext())
        {
          String variable = (String)iterator.next();
          // addEnvItem returns a new array, so the result must be reassigned or the entry is lost.
          environment = addEnvItem(variable,environment);
        }
      }

      // Runs even when the registry list is empty. When the list is null, addStandardVariables
      // adds nothing, so not even PATH is filled in.
      environment = addStandardVariables(variables,environment);

      if (environment.length > 0)
      {
        WindowsUtils.log("got environment");
      }
      else
      {
        WindowsUtils.log("Unable to get environment");
      }

    }
    catch (Exception exception)
    {
      WindowsUtils.log("Unable to get the environment");
      WindowsUtils.log(exception);
    }
    return environment;
  }

  /**
   * Runs attrib.exe on the filename; switches are placed
   * after the filename.
   */
  public static boolean changePermissions(String filename, List args)
  {
    boolean ok = true;
    try
    {
      WindowsUtils.log("changing permissions for: " + filename);
      WindowsUtils.log("         new permissions: " + args);

      int i = 0;
      int j = 0;
      // room for attrib.exe, the args and the filename
      String[] command = new String[args.size() + 2];
      String[] extras  = new String[args.size()];
      command[i++] = "attrib.exe";
      Iterator iterator = args.iterator();
      while (iterator.hasNext())
      {
        String arg = (String)iterator.next();
        // Arguments starting with "/" are held back and placed after the filename; all others go
        // before it, in their given order. "/d" is kept only on Windows 2000 or XP.
        if (arg.startsWith("/"))
        {
          if (arg.equals("/d"))
          {
            if (OS.isWindows2000() || OS.isWindowsXP())
            {
              extras[j++] = arg;
            }
          }
          else
          {
            extras[j++] = arg;
          }
        }
        else
        {
          command[i++] = arg;
        }
      }
      // Resulting order: attrib.exe, non-switch args, filename, then switches. For example, +r /s
      // gives attrib.exe +r file /s.
      command[i++] = filename;
      if (j > 0)
      {
        for (int k=0; (k<j); k++)
        {
          command[i++] = extras[k];
        }
      }
      WindowsUtils.log("permissions command: " + command);
      WindowsUtils.runCommand(command);
    }
    catch (Exception exception)
    {
      // The result only tells whether an exception was thrown; nothing here inspects what
      // attrib.exe itself reported.
      ok = false;
      WindowsUtils.rememberError("Unable to change permissioons", exception);
    }
    return ok;
  }

  /**
   * The number of available bytes free on the passed in
   * filesystem. It will return the number of bytes or -1 if
   * the value cannot be found.
   *
   * @param rootPath The root of the filesystem
   * @return The number of available bytes free on the passed in
   * filesystem. It will return the number of bytes or -1 if
   * the value cannot be found.
   */
  public static Long getFreeDiskSpace(String rootPath)
  {
    // -1 stays the answer when not on Windows, when the run fails, when the file is empty, or when
    // the first line is not a number.
    Long freeDiskSpace = new Long(-1);

    if (OS.isWindows())
    {
      //args: rootpathname tempdir
      String commandFullname = WindowsCmdFile.getCommandProgramFilename();
      // windir\\WinCmds freespace path tmpdir
      String[] command = new String[4];
      command[0] = commandFullname;
      command[1] = WindowsFreeDiskSpaceCommand;
      command[2] = Exec.quoteArg(rootPath);
      command[3] = Exec.quoteArg(WindowsUtils.getTempDir());
      try
      {
        //result is in file
        WindowsUtils.runCommand(command);
        String resultsFilename;
        resultsFilename = WindowsUtils.tempFilename(FreeDiskSpaceResultsFilename);
        try
        {
          // read the output
          File sf = new File(resultsFilename);
          FileReader fr = new FileReader(sf);
          BufferedReader in = new BufferedReader(fr);
          String line = in.readLine();
          if (line != null)
          {
            line = line.trim();
            // The first line is trimmed before parsing, so " 1048576 " yields 1048576. A parse
            // failure is caught by the inner handler.
            freeDiskSpace = new Long(Long.parseLong(line));
          }
          fr.close();
          in.close();
          // The results file is removed only after a successful read.
          sf.delete();
        }
        catch (Exception exception)
        {
          WindowsUtils.rememberError("Unable to read "+resultsFilename, exception);
        }
      }
      catch (Exception exception)
      {
        WindowsUtils.rememberError("Unable to execute command " + command, exception);
      }
    }
    return freeDiskSpace;
  }

  /**
   * Asks the helper for the short form of an existing path. It returns the input unchanged when
   * the path is missing, when not on Windows, when the helper name is empty, when the run or read
   * fails, or when the returned name does not exist.
   */
  public static String getAncientShortPath(String path)
  {
    String ancientPath = path;

    File f = new File(path);
    if (f.exists() && OS.isWindows())
    {
      String commandFullname;
      boolean ok = false;

      commandFullname = WindowsCmdFile.getCommandProgramFilename();

      // windir\\WinCmds shortname path tmpdir
      if (commandFullname != null && commandFullname.length() > 0)
      {
        String[] command = new String[4];
        command[0] = commandFullname;
        command[1] = WindowsPathShortenerCommand;
        command[2] = Exec.quoteArg(path);
        command[3] = Exec.quoteArg(WindowsUtils.getTempDir());
        try
        {
          WindowsUtils.runCommand(command);
          ok = true;
        }
        catch (Exception exception)
        {
          WindowsUtils.rememberError("Unable to execute command " + command, exception);
          ok = false;
        }
      }

      if (ok)
      {
        try
        {
          File sf = new File(WindowsUtils.tempFilename(ShortnameFilename));
          FileReader fr = new FileReader(sf);
          BufferedReader in = new BufferedReader(fr);
          String line = in.readLine();
          if (line != null)
          {
            // An empty output file leaves the original path in place.
            ancientPath = line.trim();
          }

          in.close();
          fr.close();
          sf.delete();
        }
        catch (Exception exception)
        {
          WindowsUtils.rememberError("Unable to read "+WindowsCmdFile.getCommandProgramFilename(), exception);
        }
      }

      if (ancientPath != null)
      {
        f = new File(ancientPath);
        // A short name is accepted only if it refers to an existing file; otherwise the input path
        // is returned.
        if (!f.exists())
        {
          ancientPath = path;
        }
      }
    }
    else
    {
      ancientPath = path;
    }
    return ancientPath;
  }

  /**
   * Reads an environment file and prints its lines.
   */
  public static void main(String[] args)
  {
    String[] environment;

    environment = new String[0];

    try
    {
      String tempFullname = "/Users/Shared/temp/zos.zos";
      File sf = new File(tempFullname);
      if (sf.exists())
      {
        FileReader fr = new FileReader(sf);
        BufferedReader in = new BufferedReader(fr);
        String line = in.readLine();
        while (line != null)
        {
          System.out.println(line);
          environment = OS.addArg(environment,line);
          line = in.readLine();
        }
        fr.close();
        in.close();
        sf.delete();
        System.out.println(environment.toString());
      }

      if (environment.length <= 0)
      {
        WindowsUtils.log("Unable to get environment");
      }

    }
    catch (Exception exception)
    {
      WindowsUtils.log("Unable to get the environment");
      WindowsUtils.log(exception);
    }
  }

  /**
   * Lets go and get the value for the environment variable
   */
  private static final String[] addEnvItem(String variable, String[] env)
  {
    String[] environment = env;
    // A null or empty name adds nothing. A variable with no value is still added, as "NAME=".
    if (variable != null && variable.length() > 0)
    {
      String value = getEnvVariable(variable);
      if (value == null)
      {
        WindowsUtils.log("no value defined for " + variable);
        value = "";
      }
      // For example, WINDIR with value C:\WINDOWS becomes "WINDIR=C:\WINDOWS".
      environment = OS.addArg(environment,variable+'='+value);
      WindowsUtils.log("env item: "+variable+'='+value);
    }
    else
    {
      WindowsUtils.log("no variable defined");
    }
    return environment;
  }

  /**
   * Add some variables that we want to make sure are defined
   */
  private static final String[] addStandardVariables(List variables, String[] env)
  {
    String[] environment = env;
    // Each name below is fetched only when the registry list lacks it, and entries are appended in
    // this fixed order. On Vista, PUBLIC and PROGRAMDATA are added as well.
    if (variables != null)
    {
      environment = addStandardVariable("PATH",variables,environment);
      environment = addStandardVariable("ALLUSERSPROFILE",variables,environment);
      // ALLUSERSPROFILE : C:\Documents And Settings\All Users
      environment = addStandardVariable("USERPROFILE",variables,environment);
      // USERPROFILE     : C:\Documents And Settings\...\...
      environment = addStandardVariable("USERNAME",variables,environment);
      // USERNAME        : ...
      environment = addStandardVariable("SYSTEMROOT",variables,environment);
      // SYSTEMROOT      : C:\WINDOWS
      environment = addStandardVariable("WINDIR",variables,environment);
      // WINDIR          : C:\WINDOWS
      environment = addStandardVariable("APPDATA",variables,environment);
      // APPDATA         : C:\Documents And Settings\...\Application Data
      environment = addStandardVariable("HOMEDRIVE",variables,environment);
      // HOMEDRIVE       : C:
      environment = addStandardVariable("HOMEDRIVE",variables,environment);
      // HOMEDRIVE       : C:
      environment = addStandardVariable("HOMEPATH",variables,environment);
      // HOMEPATH        : \Documents and Settings\...\...

      // Vista Variables:
      if (OS.isWindowsVista())
      {
        // PUBLIC          : C:\Users\Public
        environment = addStandardVariable("PUBLIC",variables,environment);
        // PROGRAMDATA     : C:\ProgramData
        environment = addStandardVariable("PROGRAMDATA",variables,environment);
      }
    }
    return environment;
  }

  private static final String[] addStandardVariable(String variable, List variables, String[] env)
  {
    String[] environment = env;
    // List.contains uses equals, so the match is case-sensitive: "Path" in the list does not stop
    // "PATH" from being fetched.
    if (!variables.contains(variable))
    {
      environment = addEnvItem(variable,environment);
    }
    return environment;
  }

  /**
   * @param command Command to run
   * @param resultsFilename Name of the file which contains the result
   */
  private static final String runCommand(String[] command, String resultsFilename)
  {
    // Failures are recorded through rememberError rather than thrown; the caller only sees null.
    String results = null;

    try
    {
      WindowsUtils.log("run command: " + StringConversions.fromStrings(command));
      WindowsUtils.runCommand(command);

      // The name is resolved in the same temp directory that was passed to the helper as its last
      // argument.
      String filename = WindowsUtils.tempFilename(resultsFilename);
      try
      {
        // read the output
        File sf = new File(filename);
        FileReader fr = new FileReader(sf);
        BufferedReader in = new BufferedReader(fr);
        String line = in.readLine();
        if (line != null)
        {
          // Only the first line counts; anything after it is ignored.
          results = line.trim();
        }
        else
        {
          WindowsUtils.log("file was empty");
        }
        fr.close();
        in.close();
        sf.delete();
      }
      catch (Exception exception)
      {
        WindowsUtils.rememberError("Unable to read " + filename, exception);
      }
    }
    catch (Exception exception)
    {
      WindowsUtils.rememberError("Unable to execute command " + command.toString(), exception);
    }
    WindowsUtils.log("result: " + results);
    return results;
  }

}
