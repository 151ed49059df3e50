/*
 * Wizard panel that, on Windows, writes XNNetAPI version and install-path values under the vendor
 * registry tree and registers those keys and the install directory with the uninstaller. setActive
 * runs setRegistry on the calling thread and logs any exception to a log file opened on first use.
 * It then closes that log and moves to the next panel. Both navigation buttons stay disabled
 * because the panel advances by itself.
 */
package com.jalrevex.api;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

/** 
* Make registry entries for XNNetAPI
*
*/

public class APIRegistry extends WizardPanel implements InstallPropertyNames {

/**
 * Shared by all instances and created only by startLog on first use, so no file is written unless
 * a log call happens.
 */
static Log apcLog; //logging

/**
 * Compile-time false, so debug prints nothing; set it true to echo messages to standard error.
 */
static final boolean debugging = false;

WindowsOS winOS;

public APIRegistry(PropertyList appProperties, Log log) {
		
	super(appProperties, log);
	
	setLayout(new BorderLayout());
	
	JLabel label = new JLabel("Configuring the registry", JLabel.CENTER);

	label.setFont(new Font("BigFont", Font.BOLD, 14));
	add(label);
	
	winOS = new WindowsOS();
}

// Support for PanelBase

public void setActive(boolean isActive) { 
			
	if (isActive) {
		try {
			// Off Windows the registry work is skipped, but the panel still closes its log and
			// advances below.
			if (isWindows()) {
				setRegistry();
			}
		} catch (Exception e) {
			debug("exception while configuring registry");
			log(e);
		}
		
		// Runs whether setRegistry succeeded or threw, so the wizard never stalls here; failures
		// show only in the log.
		stopLogging();
		showNextPanel();
	}
}

// Support methods

/**
* Configure XNNetAPI registry entries under
* HKEY_LOCAL_MACHINE\SOFTWARE\XNTechnologies\XNNetAPI:
*
*  path
*  version\major
*  version\minor
*  version\patch
*  version\qualifier
*
* and register the keys to be removed on uninstall.
*/

public void setRegistry() throws Exception {
	
	WindowsOS.clearError();
	
	// Write registry entries
	String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI";
	String base = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\XNNetAPI\\version";
	
	final String APPLICATION_PATH = "path";
	boolean ok = true;
	
	//needed to write entry to uninstall trigger -- for Windows machines only
	String packageName = getPropertyList().getProperty("packageName", "");
	String version = getPropertyList().getProperty("packageVersion", "");
	String installPath = getPropertyList().getProperty("applicationDirectory", "");
	
	debug("package name for uninstall menu is " + packageName);
	
	// Without a package name nothing is written or registered for uninstall, and the method
	// returns normally.
	if (packageName.length() > 0) {
			
		// ok is combined with &=, so every write is still attempted after a failure and ok ends
		// false if any one fails; the three integers record version 1.4.10 with an empty
		// qualifier.
		ok &= winOS.replaceWindowsRegistry(base, "major", new Integer(1) );
		ok &= winOS.replaceWindowsRegistry(base, "minor", new Integer(4) );
		ok &= winOS.replaceWindowsRegistry(base, "patch", new Integer(10) );
		ok &= winOS.replaceWindowsRegistry(base, "qualifier", "");
		
		ok &= winOS.replaceWindowsRegistry(key, APPLICATION_PATH, installPath);
		
		if (!ok) {
			CustomInstaller.logToInstaller("error writing XNNetAPI registry entries to HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies");
		}
		
		// Uninstall entries are registered only when all five writes succeeded.
		if (ok) {
			
			CustomUninstaller uninstaller = new CustomUninstaller();
		
			try {
				// Deletions are queued child first: the version subkey, then XNNetAPI, then the
				// XNTechnologies key under SOFTWARE.
				ok &= uninstaller.deleteWindowsRegistryEntry(key, "version");
				ok &= uninstaller.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies", "XNNetAPI");
				ok &= uninstaller.deleteWindowsRegistryEntry("HKEY_LOCAL_MACHINE\\SOFTWARE", "XNTechnologies");
				
				// Called before ok is checked, so the install directory is passed on even if a
				// deletion registration failed.
				uninstaller.append(installPath);
				
				if (!ok) {
					CustomInstaller.logToInstaller("unable to delete all XNNetAPI registry entries");
				}
			} catch (Exception e) {
				// ignored
			}
		}
	
	}
	
	return;
}

/**
* Next and previous disabled. Will automatically move again
* when thread finishes.
*/

	public boolean isNextButtonEnabled() {
		return(false);
	}

	public boolean isPreviousButtonEnabled() {
		return(false);
	}

	void debug(String msg) {
		if (debugging) {
			System.err.println("msg: " + msg);
		}
	}
	
	private static void log (String msg) {
		
		startLog();
		apcLog.write(msg);
	}
	private static void log (Exception e) {
		
		startLog();
		// Logging is switched on again on every exception write, not only when the log is created.
		apcLog.setLogging(true);
		apcLog.write(e);
	}
	private static void startLog () {
		
		if (apcLog == null) {
			// The log file goes in the root of drive C, regardless of the install directory.
			apcLog = new Log("c:\\", "apcInstall.log");
			apcLog.setLogging(true);
		}
	}
	private static void stopLogging () {
			
			// Guarded because the log exists only if something was logged.
			if (apcLog != null) {
				apcLog.stopLogging();
			}
	}	

}
