package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Abstract class that can execute custom panels, either within the if the installation framework
 * or stand-alone for testing.
 *
 */
public abstract class TestableInstallPanel extends WizardPanel implements InstallPropertyNames, InstallerConstants {
	/**
	 * The user log is created in the class initializer, before any panel exists, and is only
	 * started when running inside the framework.
	 */
	static Log m_localLog = null, m_userLog = new Log( "c:\\", "JalreVexInstaller.log" );
	protected static boolean FORWARD_TO_FRAMEWORK = true, DEBUGGING = true;
	static final String LOCAL_LOG_FILE = "CustomClasses.log";
	static String m_logPath = "";
	protected JLabel m_label;
	boolean m_panelActivated = false;

	/**
	 * Switches every panel to stand-alone mode. It has to be called before any panel is
	 * constructed, because the constructor chooses the log from this flag.
	 */
	public static void RunningInIDE() { FORWARD_TO_FRAMEWORK = false; DEBUGGING = true; }
	public static void Debugging() { DEBUGGING = true; }
	public static boolean GetForwardToFramework() { return FORWARD_TO_FRAMEWORK; }
	public static boolean GetDebugging() { return DEBUGGING; }
	/**
	 * Call this before constructing a panel in stand-alone mode, since the local log is opened in
	 * the constructor with m_logPath. For example, "C:\logs" becomes "C:\logs\".
	 */
	public static void SetLocalLogPath( String path ) {
		// store the path and create a directory for the log
		if ( path.lastIndexOf( File.separatorChar ) == path.length() - 1 ) {
			m_logPath = path;
		}
		else {
			m_logPath = path + File.separator;
		}
		// if the path doesn't exist, create it
		File logPath = new File( m_logPath );
		if ( !logPath.exists() ) {
			// mkdir creates only the last folder, so a path with missing parent folders turns
			// logging off here.
			if ( !logPath.mkdir() ) {
				// unable to create the directory, disable logging
				m_logPath = "";
			}
		}
	}

	/**
	 * Sets up logging for the JExpress framework or local log.<p>
	 */
	public TestableInstallPanel( String sPanelName, PropertyList p, Log localLog ) {
		super( p, localLog );
		if ( !FORWARD_TO_FRAMEWORK ) {
			// An empty m_logPath puts the log file in the working directory.
			m_localLog = new Log( m_logPath, LOCAL_LOG_FILE );
			m_localLog.setAlwaysFlush( true );
			m_localLog.setLogging( true );
			m_localLog.startLogging();
		}
		else {
			// use the user log file.
			// If we're running inside the installer framework, we don't need m_localLog to do logging.
			// That's for when we're running stand alone, in the IDE and on a local Java VM.
			m_userLog.setAlwaysFlush( true );
			m_userLog.setLogging( true );
			m_userLog.startLogging();
		}

		// This bit of code is necessary so we present a panel to the user
		setLayout( new BorderLayout() );
		String s = new String( "Installing " + sPanelName );
		m_label = new JLabel( s, SwingConstants.CENTER );
		m_label.setFont( new Font( "BigFont", Font.BOLD, 14 ) );
		add( m_label, BorderLayout.CENTER );
	}

	// garbage collector cleans up the logging bits
	protected void finalize() {
		// In framework mode m_localLog stays null, so this call throws and the flush never
		// happens.
		m_localLog.flush();
		m_localLog.stopLogging();
  }

	protected void debug( String debugMsg ) {
		if ( DEBUGGING ) {
			String prefix = new String( "debug - ");
			log( new String( prefix + debugMsg ) );
		}
	}
	protected void log( String msg ) {
			// Writes to both the installer log and m_userLog; the latter has only been started
			// when FORWARD_TO_FRAMEWORK was true at construction.
			if ( FORWARD_TO_FRAMEWORK ) {
				CustomInstaller.logToInstaller( msg );
				m_userLog.write( msg );
			}
			else {
				System.err.println( msg );
				m_localLog.write( msg );
			}
	}
	protected void log( Exception e ) {
			if ( FORWARD_TO_FRAMEWORK ) {
				CustomInstaller.logToInstaller( e.getMessage() );
			  m_userLog.write( e );
			}
			else {
				System.err.println( e.getMessage() );
				m_localLog.write( e );
			}
	}
	protected void log( String msg, Exception e ) {
			if ( FORWARD_TO_FRAMEWORK ) {
				CustomInstaller.logToInstaller( msg );
				CustomInstaller.logToInstaller( e.getMessage() );
			  m_userLog.write( e, msg );
			}
			else {
				System.err.println( msg );
				System.err.println( e.getMessage() );
				m_localLog.write( msg );
				m_localLog.write( e );
			}
	}

	public boolean isPreviousButtonEnabled() {
		return false;
	}
	public boolean isNextButtonEnabled() {
		return false;
	}
	public void reset() {
		m_panelActivated = false;
	}
	/**
	 * On the first activation Doit() runs. On later activations the panel just moves on, so the
	 * work is not repeated when the user comes back to it.
	 */
	public void setActive( boolean active ) {
		if ( active ) {
			if ( m_panelActivated ) {
				// within the framework the panel moves on below
				if ( !FORWARD_TO_FRAMEWORK ) {
					showNextPanel();
				}
			}
			else {
				this.Doit();
			}
			m_panelActivated = true;
			// if running within the framework, make sure we don't get into a loop
			if ( FORWARD_TO_FRAMEWORK ) {
				showNextPanel();
			}
		}
	}

	/**
	 * Should be overridden by derived classes to do the actual installation
	 * work.<p>
	 */
	// Adapter method that must be overridden.  This method will be called by
	// setActive() and is expected to install the application or interface with
	// some other installer engine.
	protected void Doit() {
		System.err.println( "You need to over-ride the Doit() method" );
	}
}
