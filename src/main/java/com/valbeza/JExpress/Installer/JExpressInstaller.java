package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsServices;
import com.valbeza.ui.UserNotices;

//
//	Entry point that parses the command line and starts the installer
//	in its own thread.
//
public class JExpressInstaller
	implements
		JExpressConstants,
		InstallPropertyNames,
		InstallerConstants
{
// Fields.
	private static final String Quote = "\"";
	private static final String Dot = ".";
	private static final String WizardStartedFilename =
			"__jexwizard.sem";

	private static boolean silentInstall = false;

	private static String controlUrl = "";
	private static String installDirectory = "";
	private static String propertiesPathname = "";
	private static String extraParameters= "";
	private static Installer userInterface = null;
	private static Log log = null;

	public static void main( String args[] )
	{
		try
		{
		// Make sure we have some arguments to process.
			if ( args == null )
			{
				logMessage( "no args passed on command line" );
			}
			else
			{
				// args.toString() logs the array's identity, not the argument values; the values
				// are logged one by one in parseArgs.
				logMessage( "parsing args: " + args.toString() );
				parseArgs( args );
			}

		// Instantiate an Installer, which is a Runnable object.
		// We use it to run the installer in a separate thread.
			logMessage( "about to instantiate interface" );
			// The switches read by parseArgs must already be in the static fields before the
			// Installer is built, because their values are passed in here.
			userInterface = new Installer( silentInstall, installDirectory, propertiesPathname, extraParameters, controlUrl );
			if ( userInterface == null )
			{
				logMessage( "unable to instantiate interface" );
			}

		// Run the installer in a separate thread.
			logMessage( "about to start new thread" );
			// Installer is a Runnable, so main returns as soon as the thread starts and the
			// install runs on that thread.
			Thread thread = new Thread( userInterface );
			thread.start();
			logMessage( "new thread started" );
		}
		catch ( RuntimeException e )
		{
			// Only RuntimeException is caught; the error is shown in an AWT notice and the process
			// exits with -1.
			UserNotices.awtNoteError( "Unable to start installer (" + e.getMessage() + ')' );
			System.exit( -1 );
		}

		return;
	}  // main

	public static void parseArgs( String []args )
	{
	// An argument that doesn't start with a dash is the control URL;
	// otherwise it is a switch.
	//
	// After a switch, read till the end of the command line or until you find
	// another switch.

		for ( int i=0; i < args.length; i++ )
		{
			String arg = args[ i ];

		// This argument should be a switch.
			if ( arg.startsWith( "-" ) && ( arg.length() > 0 ) )
			{
			// Compare this switch to expected switches.
				String flag = arg.substring( 1 );
				if ( flag.equals( SilentInstallFlag ) )
				{
				// Read the directory (go to the end of command line
				// or until you find another switch).
					i++;
					// -q turns on silent install and joins the following words into one directory,
					// with a single space between them, until the next dash argument. For example
					// "-q C:\My Apps" gives "C:\My Apps".
					silentInstall = true;
					for ( ; i < args.length && !args[ i ].startsWith( "-" ); i++ )
					{
					// Concatenate the directory name.
						installDirectory += args[ i ];
						installDirectory += ' ';
					}
					installDirectory = installDirectory.trim();
					i--; // the outer loop's i++ moves on to the argument that ended this one
					logMessage( "silent install to " + installDirectory );
				}
				else if ( flag.equals( PropertiesFlag ) )
				{
				// Read the properties pathname (go to the end of command line
				// or until you find another switch).
					i++;
					// -s works like -q but builds the properties pathname. A repeated -s adds to
					// the text already gathered, because the field is not cleared first.
					silentInstall = true;
					for ( ; i < args.length && !args[ i ].startsWith( "-" ); i++ )
					{
					// Concatenate the filename.
						propertiesPathname += args[ i ];
						propertiesPathname += ' ';
					}
					propertiesPathname = propertiesPathname.trim();
					i--; // the outer loop's i++ moves on to the argument that ended this one
					logMessage( "silent install using properties: " + propertiesPathname );
				}
				else if ( flag.equals( ExtraParametersFlag ) )
				{
					i++;
					// -p only stops at -q or -s, in any case, so later dash arguments such as "-x"
					// become part of the extra parameters.
					if ( i < args.length )
					{
					// Read the extra parameters (go to the end of command
					// line or until you find a -q or -s switch).
						for ( ; i < args.length && !( args[ i ].equalsIgnoreCase( "-q" ) || args[ i ].equalsIgnoreCase( "-s" ) ); i++ )
						{
							extraParameters += args[ i ];
							extraParameters += ' ';
						}

						extraParameters = extraParameters.trim();
						i--; // the outer loop's i++ moves on to the argument that ended this one
						logMessage( "extra parameters: " + extraParameters );
					}
				}
			}
			else  // this wasn't a switch, so it must be the control url
			{
			// The control URL is not preceded by any kind of switch.
				controlUrl = arg;
				if ( controlUrl == null )
					logMessage( "control url undefined" );
				else
					logMessage( "controlUrl: " + controlUrl );
			}
		}

		return;
	}  // parseArgs

	private static final void logMessage( String message )
	{

		// The log is created on first use, so messages can be written before any other setup.
		if ( log == null )
			log = new Log( "installer" );

		if ( log != null )
			log.write( message );

		return;
	}  // logMessage

	private final void stub()
	{

		// Creating this object only puts a reference to WindowsServices in the code; stub is
		// private and is never called here.
		WindowsServices w = new WindowsServices();

		return;
	}  // stub

}  // JExpressInstaller
