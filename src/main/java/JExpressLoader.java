/*
 * Parses the command line into install options, builds a small Swing window with a progress bar
 * and two status labels, and runs the installer on a separate thread. main fills in the options
 * and constructs the frame. launch starts a thread on this object's run and waits for it. run asks
 * load.getInstallerArgs for the argument array and calls the installer class's main through
 * reflection. Failures on that thread clear the shared ok flag, which launch checks after the join
 * to decide on load.errorExit. The static Log is created in the constructor, so messages logged
 * before it exists are dropped.
 */
import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.JRE;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

// A dialog which gets and runs the installer.

public class JExpressLoader extends JFrame
implements Runnable, JExpressConstants
{

    /**
     * A compile-time constant; while it is false, debugLog prints nothing.
     */
    static private final boolean debugging = false;

    // Logging
    static private Log log = null;

    // Caller args
    private boolean silentInstall;
    private boolean propertiesInstall;
    private String controlUrl;
    private String installDirectory;
    private String propertiesPathname;
    private String extraParameters;

    // Launch args
    private boolean ok;
    /**
     * Runs this object's run(); launch blocks on it with join().
     */
    private Thread loaderThread;

    // UI
	private JLabel status;
	private JLabel fileStatus;
    private JProgressBar progressBar;

    /**
     * The install folder under the Java home, set in the constructor; runInstaller uses it as the
     * working directory and classpath base.
     */
    private File dir;


    // Parses the command line and launches a JExpressLoader instance.
    static public void main(String[] args)
    {
        load.statusLog("JExpressLoader: main started");

    	// Any non-flag argument replaces this default, so when several are given the last one
    	// wins.
    	String controlUrl = "QzControlUrl                                                                               .";
    	boolean silentInstall = false;
    	boolean propertiesInstall = false;
    	String installDirectory = "";
    	String propertiesPathname = "";
    	String extraParameters = "";

        // A flag that matches none of the three constants is skipped without effect. The args null
        // check lets main be called with no array at all.
        for (int i=0; args!=null && i<args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-")) {
                String flag = arg.substring(1);
                if (flag.equals(SilentInstallFlag)) {
                    i++;
                    silentInstall = true;
                    // Words up to the next argument starting with "-" are joined with single
                    // spaces. For example, "-<silent> C:\My Dir" becomes "C:\My Dir".
                    while ((i<args.length) && !args[i].startsWith("-")) {
                        installDirectory += args[i];
                        installDirectory += ' ';
                        i++;
                    }
                    installDirectory = installDirectory.trim();
                    i--; // the outer loop's i++ moves on to the argument that ended this one
                    // Nothing is written here: the static log is still null until the constructor
                    // runs, so logMessage does nothing.
                    logMessage("silent install to " + installDirectory);
                }
                else if (flag.equals(PropertiesFlag)) {
                    i++;
                    propertiesInstall = true;
                    while ((i<args.length) && !args[i].startsWith("-")) {
                        propertiesPathname += args[i];
                        propertiesPathname += ' ';
                        i++;
                    }
                    propertiesPathname = propertiesPathname.trim();
                    i--; // the outer loop's i++ moves on to the argument that ended this one
                    if (propertiesPathname.length() > 0) {
                        logMessage("silent install using properties: " + propertiesPathname);
                    }
                    else {
                        UiPopups.noteError("Expected properties pathname after -s");
                        System.exit(1);
                    }
                }
                else if (flag.equals(ExtraParametersFlag)) {
                    // Preserves all characters after it and before the next -q or -s both in the user's
                    // document pathname and in the user's parameters. Unlike all other parameters,
                    // it's ok for a pathname or parameter to have -s or -q in it.
                    i++;
                    if (i < args.length) {
                        // Unlike the other two flags, this loop stops only at "-q" or "-s" (any
                        // case), so other dash-words become part of the parameters.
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

        JExpressLoader jex = new JExpressLoader(controlUrl, silentInstall, propertiesInstall, installDirectory, propertiesPathname, extraParameters);
        if (jex == null)
            logMessage("unable to instantiate JExpressLoader");
        jex.launch();

    }

    public static void debugLog(String msg)
    {
        if (debugging) {
            // Output above 200 characters is split into two printed lines: the first 200
            // characters, then all the rest, which may itself be longer than 200.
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

	void JExpressLoader_WindowClosing(WindowEvent event)
	{
        setVisible(false);
	}

	JPanel createMainPanel()
	{
		final int PanelWidth = 400;
		final int Margin = 20;

		JPanel p = new JPanel();

		// GridLayout gives all six components equal height in a single column.
		p.setLayout(new GridLayout(6, 1));
		p.setBorder(new EmptyBorder(Margin, Margin, Margin, Margin));

        // One row
        JLabel label = new JLabel("Getting installer...");
        p.add(label);

        // One row
        p.add(Box.createRigidArea(new Dimension(PanelWidth, Margin)));

        // One row
        progressBar = new JProgressBar();
		// A maximum of 100 makes progress values percentages.
		progressBar.setMaximum(100);
        p.add(progressBar);

        // One row
        p.add(Box.createVerticalStrut(Margin));

        // One row
        status = new JLabel("");
        p.add(status);

        // One row
        fileStatus = new JLabel("", SwingConstants.CENTER);
        p.add(fileStatus);

		return p;
	}

    public void launch()
    {
        logStatus("launched");

        ok = true;

        // The join makes launch block until run() has returned. ok may be cleared on the loader
        // thread by invokeInstaller; join makes that write visible here. An interruption of the
        // wait also clears ok.
        if (ok) {
            // run the installer in a separate thread and wait for it
            logMessage("Ready to install");
			loaderThread = new Thread(this);
			loaderThread.start();
			try {
		    	loaderThread.join();
			} catch (Exception e) {
				log.write(e);
                logMessage(e.getMessage());
				ok = false;
			}
		}

        if (!ok) {
			// load.errorExit ends with System.exit, so this call does not return.
			errorExit("Unable to load JExpress Installer");
		}
	}

    // Builds the installer args and invokes the installer.

    public void run()
    {
        // The options were trimmed in the constructor. Silent install takes precedence over a
        // properties install when the array is built.
        String args[] = load.getInstallerArgs(controlUrl, silentInstall, propertiesInstall, installDirectory, propertiesPathname, extraParameters);
        logMessage("got installer args");
        invokeInstaller(args);

    }

	void exit()
	{
		// The order is: remove temporary files, hide the window, then end the JVM through
		// load.exit.
		TempFiles.delete();
        logMessage("exiting");
        if (isVisible()) {
            setVisible(false);
        }
        load.exit();
	}

    // Run the installer as an application.
    void runInstaller(String[] args)
    {
        try {
            String cmd = getMainClassName();

            // Arguments containing a space are wrapped in double quotes. For example, {"file:x",
            // "-q", "C:\My Dir"} becomes "com.valbeza.JExpress.Installer.JExpressInstaller file:x
            // -q "C:\My Dir"".
            for (int i=0; i<args.length; i++) {
                if (args[i].indexOf(" ") != -1)
                    cmd += " \"" + args[i] + '"';
                else
                    cmd += ' ' + args[i];
            }

            // The current directory comes first, then the jar in dir. On Unix this reads
            // ".:<dir>/JExpressInstaller.jar".
            String classpath =  ".";
            classpath += File.pathSeparator;
            classpath += dir.getPath() + File.separator + getMainJarFilename();

            logMessage("Running: \"" + cmd
                                     + "\" in directory \"" + dir.getPath()
                                     + "\" with classpath of \"" + classpath + '"');

            // Exceptions from starting the JRE are logged and not rethrown, so the caller cannot
            // tell that it failed.
            JRE.execJRE("Installer", "", cmd, classpath, "", dir, false);
        }
        catch (Exception e)
        {
            log.write(e);
            logMessage(e.getMessage());
        }
    }

	void invokeInstaller(String[] args)
	{
        String mainClassname = getMainClassName();

		try {
			logStatus("running " + mainClassname);
			setStatus("Loading...");

            if (args == null) {
                logStatus("no args");
            }
            else {
                logStatus("args: " + args.length);
            }

			Class mainClass = Class.forName(mainClassname);
			if (mainClass != null)
			{
				try {
					// getMethods lists public methods, including inherited ones, and the first one
					// named "main" is used. The parameter types are not checked.
					Method[] methods = mainClass.getMethods();
					int i = 0;
					while (i<methods.length && !methods[i].getName().equals("main")) {
						i++;
                        logStatus("methods [" + String.valueOf(i) + "]: " + methods[i].getName() );
					}
					if (i<methods.length) {
						logStatus("using main in " + methods[i].getName() );
						Method mainMethod = methods[i];
						// The String[] is wrapped in a one-element Object[] so that invoke passes
						// it as the single parameter instead of spreading it out as separate
						// arguments. Passing null invokes main with a null array.
						Object[] methodArgs = new Object[1];
						methodArgs[0] = args;
						try {
                            logStatus("about to launch application");
							// A null receiver requires main to be static. The window is hidden
							// only after main returns normally.
							mainMethod.invoke(null, methodArgs);
                            logStatus("application launched");
                            setVisible(false);
						}
						catch (InvocationTargetException ite) {
							logMessage("Exception in main class \"" + mainClassname + '"');
							log.write(ite.getTargetException());
                            logMessage(ite.getMessage());
							ok = false;
						}
					}
					else {
						logMessage("No main() method found");
						ok = false;
					}
				}
				catch (Exception e) {
					logMessage("Could not get methods for main class \"" + mainClassname + '"');
					log.write(e);
                    logMessage(e.getMessage());
					ok = false;
				}
			}
			else {
				logMessage("Could not load main class \"" + mainClassname);
			}
		}
		catch (Exception e) {
            logMessage("Could not load main class \"" + mainClassname + '"');
            log.write(e);
            logMessage(e.getMessage());
			ok = false;
		}
	}

    String getMainClassName()
    {
        // ".class" is removed by cutting at the last dot, giving
        // "com.valbeza.JExpress.Installer.JExpressInstaller". A name without ".class" is returned
        // unchanged.
        String mainClassName = "com.valbeza.JExpress.Installer.JExpressInstaller.class";
        if (mainClassName.endsWith(".class")) {
            int i = mainClassName.lastIndexOf('.');
            mainClassName = mainClassName.substring(0, i);
        }
        return mainClassName;
    }

    String getMainJarFilename()
    {
        return "JExpressInstaller.jar";
    }

	void firewallExit(String hostname)
	{
		logMessage("Unknown host :" + hostname);
		errorExit("Detected proxy or firewall. Use Firewall installer version.");
	}

	void setStatus(String msg)
	{
        // status is null until createMainPanel has run. When it is set, the status text is
        // replaced and the file label is cleared.
        if (status != null) {
			UiLayoutUtilities.update(status, msg);
			UiLayoutUtilities.update(fileStatus, "");
		}
        logMessage(msg);
    }

	static void logStatus(String msg)
	{
        logMessage(msg);
        // Goes to both logs. load.statusLog adds its own "load: " prefix in front of the
        // "JExpressLoader: " prefix added here.
        load.statusLog("JExpressLoader: " + msg);
	}

    static void logMessage(String msg)
    {
        if (log != null) {
			log.write(msg);
            debugLog(msg);
		}
    }

	void errorExit(String why)
	{
		logMessage(why);
        load.errorExit(why);
	}

    /**
     * Sets default values; the constructor then overwrites each field with the trimmed argument.
     */
    private final void initFields()
    {
    	silentInstall = false;
    	propertiesInstall = false;
    	controlUrl = "";
    	installDirectory = "";
    	propertiesPathname = "";
    	extraParameters = "";
    }

    // Called by the JExpressLoader launch main();

	public JExpressLoader(String controlUrl, boolean silentInstall, boolean propertiesInstall, String installDirectory, String propertiesPathname, String extraParameters)
	{
        initFields();

		// No separator is added between the Java home string and "bin". The path is only correct
		// if JRE.getJavaHome returns a value ending in a separator.
		String dirPath = JRE.getJavaHome() + "bin" + File.separator + "install";
		dir = new File(dirPath);
		// This replaces the static log. From here on, logMessage calls from any instance write to
		// it.
		log = new Log("loader");
        debugLog("started JExpressLoader");

        // trim() requires every string argument to be non-null. main always passes non-null
        // values.
        this.controlUrl = controlUrl.trim();
        this.silentInstall = silentInstall;
        this.propertiesInstall = propertiesInstall;
        this.installDirectory = installDirectory.trim();
        this.propertiesPathname = propertiesPathname.trim();
        this.extraParameters = extraParameters.trim();

        logStatus("instantiated");
        logMessage("Control url is " + this.controlUrl);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		JPanel mainPanel = createMainPanel();
		c.add(mainPanel, BorderLayout.CENTER);

		setTitle("JExpress Installer");

		// On close the window is only hidden. The loader thread and the JVM keep running until
		// exit or errorExit.
		JExpressLoaderWindow lWindow = new JExpressLoaderWindow();
		this.addWindowListener(lWindow);
		pack();
		UiLayoutUtilities.centerOnScreen(this);
	}

	class JExpressLoaderWindow extends WindowAdapter
	{
		final JExpressLoader owner;

		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Only close events from the owning frame are forwarded.
			if (object == owner) {
				owner.JExpressLoader_WindowClosing(event);
			}
		}

		JExpressLoaderWindow()
		{
			super();
			owner = JExpressLoader.this;
		}
	}

}
