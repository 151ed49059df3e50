/*
 * Entry point that parses the same command-line options as JExpressLoader.main, then constructs a
 * load object. The constructor opens the error log, sets the look and feel, and turns on temp-file
 * cleanup only for "file:" control URLs. It then starts a thread on run, which finds the main
 * method of the class named JExpressLoaderClassName and calls it with the array from
 * getInstallerArgs. The static helpers are shared with JExpressLoader: getInstallerArgs,
 * statusLog, errorExit and exit. Because errorLog is static, logError does nothing until a load
 * has been constructed.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

// Java installer loader and stub

public class load implements JExpressConstants, Runnable
{

	public static final boolean debugging = false;

	// Logging

	static load loader;
	static Log errorLog;

    // Caller args

	String controlUrl;
	boolean silentInstall;
	boolean propertiesInstall;
    String installDirectory;
    String propertiesPathname;
    String extraParameters;

	public static void main(String[] args)
	{
		try {
            statusLog("main started");

            UiLayoutUtilities.setLookAndFeel();
            statusLog("Swing is ok");

			String controlUrl = "file:///jex.control                                                                         ";
			boolean silentInstall = false;
			boolean propertiesInstall = false;
            String installDirectory = "";
            String propertiesPathname = "";
            String extraParameters = "";

			for (int i=0; i<args.length; i++) {
				String arg = args[i];
				// The length check makes a lone "-" count as a control URL instead of an empty
				// flag.
				if (arg.startsWith("-") && arg.length() > 1) {
					String flag = arg.substring(1);
					if (flag.equals(PropertiesFlag)) {
						i++;
						propertiesInstall = true;
						while ((i<args.length) && !args[i].startsWith("-")) {
							propertiesPathname += args[i];
							propertiesPathname += ' ';
							i++;
						}
						propertiesPathname = propertiesPathname.trim();
						i--; // the outer loop's i++ moves on to the argument that ended this one
					}
					else if (flag.equals(SilentInstallFlag)) {
						i++;
						silentInstall = true;
						while ((i<args.length) && !args[i].startsWith("-")) {
							installDirectory += args[i];
							installDirectory += ' ';
							i++;
						}
						installDirectory = installDirectory.trim();
						i--; // the outer loop's i++ moves on to the argument that ended this one
					}
                    else if (flag.equals(ExtraParametersFlag)) {
                        // Preserves all characters after it and before the next -q or -s both in the user's
                        // document pathname and in the user's parameters. Unlike all other parameters,
                        // it's ok for a pathname or parameter to have -s or -q in it.
                        i++;
                        if (i < args.length) {
                            while ((i<args.length)
                            	   && !args[i].equalsIgnoreCase("-q")
                            	   && !args[i].equalsIgnoreCase("-s")) {
                                extraParameters += args[i];
                                extraParameters += ' ';
                                i++;
                            }
                            extraParameters = extraParameters.trim();
                            i--; // the outer loop's i++ moves on to the argument that ended this one
                        }
                    }
				}
				else {
					controlUrl = arg;
				}
			}
			loader = new load(controlUrl, silentInstall, propertiesInstall, installDirectory, propertiesPathname, extraParameters);
		}
        catch (NoClassDefFoundError ncdfe) {
            System.out.println("\nError: A class is missing from the classpath to run this program.");
            System.out.print(ncdfe);
            System.exit(0);
        }
	}

	public static boolean installingFromFiles(String controlUrl)
	{
		// The prefix test is case-sensitive; "FILE:" does not match.
		return controlUrl.startsWith("file:");
	}

	public static void log(String msg)
	{
		debugLog(msg);
		System.out.println(msg);
	}

	public static void log(Exception e)
	{
		// printStackTrace writes to standard error, while log(String) writes to standard output.
		e.printStackTrace();
	}

    public static void log(Throwable e)
    {
        e.printStackTrace();
    }

	public static void log(String msg, Exception e)
	{
		log(msg);
		log(e);
	}

	public static void logError(String msg)
	{
		// Does nothing before the constructor has created errorLog. Any failure to write is
		// discarded so logging never ends the program.
		if (errorLog != null) {
			try {
				errorLog.write(msg);
			}
            catch  (Exception e) {
				// ignore logging failures
			}
		}
	}

	public static void logError(Exception e)
	{
		e.printStackTrace();
		if (errorLog != null) {
			try {
				errorLog.write(e);
			}
            catch  (Exception ne) {
				// ignore logging failures
			}
		}
	}

    public static void logError(Throwable e)
    {
        e.printStackTrace();
        if (errorLog != null) {
            try {
                errorLog.write(e);
            }
            catch  (Exception ne) {
                // ignore logging failures
            }
        }
    }

	public static void logError(String msg, Exception e)
	{
		logError(msg);
		logError(e);
	}

	static String[] getInstallerArgs(String controlUrl, boolean silentInstall, boolean propertiesInstall, String installDirectory, String propertiesPathname, String extraParameters)
	{
		Vector args = new Vector();
		args.add(controlUrl);
		if (silentInstall) {
			args.add("-q");
            if (installDirectory != null  &&  installDirectory.length() > 0) {
                args.add(installDirectory);
            }
		}
		else if (propertiesInstall) {
			args.add("-s");
			args.add(propertiesPathname);
		}
        // extraParameters must be non-null. Both callers pass strings that start out empty.
        if (extraParameters.length() > 0) {
            args.add("-p");
            args.add(extraParameters);
        }
		String[] argArray = new String[args.size()];
		args.copyInto(argArray);
		return argArray;
	}

	public static void exit()
	{
		statusLog("Exiting");
		if (errorLog != null) {
			// Logging is switched off before the JVM stops. The exit status is 0 even when this is
			// reached from errorExit.
			errorLog.setLogging(false);
		}
		System.exit(0);
	}

	public static void errorExit(String why)
	{
		// The reason goes to the error log, standard error and the status log, and is shown in a
		// popup, before the JVM ends.
		logError(why);
		System.err.println(why);
        statusLog("errorExit: " + why);
		UiPopups.noteError(why);
        exit();
	}

	// Lightweight (w/o logging errors) used during initial load
	public static void statusLog(String msg)
	{
        msg = "load: " + msg;
		// Only reaches debugLog, so nothing is printed while debugging is false.
		debugLog(msg);
	}

    public static void debugLog(String msg)
    {
        if (debugging) {
            if (msg.length() > 200) {
                String m1 = msg.substring(0, 200);
                String m2 = msg.substring(200);
                System.out.println(m1);
                System.out.println(m2);
            }
            else {
                System.out.println(msg);
            }
        }
    }

	public void run()
	{
		try {
			statusLog("run started");
            loadAndInvokeLoader(controlUrl, silentInstall, installDirectory, propertiesPathname, extraParameters);
            statusLog("JExpressLoader invoked");
		}
        catch (Exception e) {
			// Reached only by exceptions that escape loadAndInvokeLoader, which already catches
			// and logs most failures itself.
			String msg = "Could not load main class \"" + getMainClassName() + '"';
			log(msg, e);
			errorExit(msg);
		}
	}

	/**
	 * propertiesInstall is not a parameter, so the instance field is used when the installer
	 * arguments are built.
	 */
	void loadAndInvokeLoader(String controlUrl, boolean silentInstall, String installDirectory, String propertiesPathname, String extraParameters)
	{
		try {
			Class mainClass = Class.forName(getMainClassName());
			Method[] methods = mainClass.getMethods();
			int i = 0;
			// The first public method named "main" is taken, without checking its parameter types.
			while (i<methods.length && !methods[i].getName().equals("main")) {
				i++;
			}
			if (i<methods.length) {
				Method mainMethod = methods[i];
				String[] mainArgs = getInstallerArgs(controlUrl, silentInstall, propertiesInstall, installDirectory, propertiesPathname, extraParameters);
				Object[] methodArgs = new Object[1];
				methodArgs[0] = mainArgs;
				try {
					mainMethod.invoke(null, methodArgs);
				}
				catch (InvocationTargetException ite) {
					log("Exception in main class \"" + getMainClassName() + '"');
					log(ite.getTargetException());
				}
			}
			else {
				log("No main() method found");
			}
		}
		catch (Exception e) {
			log("Could not instantiate main class \"" + getMainClassName() + '"', e);
		}
	}

    String getMainClassName()
    {
        return JExpressLoaderClassName;
    }

    boolean isPatched(String s)
    {
        // True for any string that does not begin with "Qz". The default control URL in
        // JExpressLoader.main would therefore count as not patched.
        return !s.startsWith("Qz");
    }

    private final void initFields()
    {
		controlUrl = "";
		silentInstall = false;
		propertiesInstall = false;
        installDirectory = "";
        propertiesPathname = "";
        extraParameters = "";
    }

	public load(String controlUrl, boolean silentInstall, boolean propertiesInstall, String installDirectory, String propertiesPathname, String extraParameters)
	{
        initFields();

        statusLog("instantiated");

		// All fields are set before the thread starts below. Thread.start makes these writes
		// visible to run.
		this.controlUrl = controlUrl;
		this.silentInstall = silentInstall;
		this.propertiesInstall = propertiesInstall;
        this.installDirectory = installDirectory;
        this.propertiesPathname = propertiesPathname;
        this.extraParameters = extraParameters;

		errorLog = new Log("errors");
        errorLog.setLogging(true);

		UiLayoutUtilities.setLookAndFeel();
		// Temporary-file cleanup is turned on only when the control URL starts with "file:".
		TempFiles.setCleanupEnabled(installingFromFiles(controlUrl));

		// Starting the thread from the constructor lets main return while loading continues on
		// that thread.
		new Thread(this).start();
	}

}
