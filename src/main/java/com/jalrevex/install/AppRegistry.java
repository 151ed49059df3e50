/*
 * Abstract installer panel that writes an application's version numbers and install path under the
 * vendor key in HKEY_LOCAL_MACHINE, then queues uninstall steps that remove them. A subclass
 * supplies the subtree name, an IAppVersion and a display name. Doit calls WriteRegistry and logs
 * any exception instead of propagating it. Uninstall entries are queued only when every registry
 * write reported success.
 */
package com.jalrevex.install;

import com.jalrevex.application.IAppVersion;
import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.runtime.WindowsUtils;
import com.valbeza.util.PropertyList;

/**
 * AppRegistry installer panel.
 *
 */
public abstract class AppRegistry extends TestableInstallPanel
{
	/**
	 * Each panel instance gets its own registry helper, which does every write below.
	 */
	protected WindowsRegistry m_winReg = new WindowsRegistry();
	protected WindowsUtils m_winUtil = new WindowsUtils();
	
	private String m_appRegistrySubTree = null;
	private IAppVersion m_appVersion = null;
	private String m_appName = null;

	/**
	 * The subtree name is appended below the vendor key under SOFTWARE, so a subclass passes only
	 * its own relative key name.
	 */
	protected AppRegistry(String appRegistrySubTree, IAppVersion appVersion, String appName, PropertyList propertyList, Log log)
	{
		super(appName + " Registry Entries", propertyList, log);
		m_appRegistrySubTree = new String(appRegistrySubTree);
		m_appVersion = appVersion;
		m_appName = new String(appName);
	}

	/**
	 * Actually do the work.
	 *
	 */
	protected void Doit()
	{
		try {
			WriteRegistry();
			return;
		} catch (Exception ex) {
			log("Unexpected exception while writing AppRegistry " + ex.getMessage());
		}
	}

	private void WriteRegistry() throws Exception
	{
		log("*** " + m_appName + " Registry *** Beginning installation");

		m_winUtil.clearError();
		// Each write result is AND-ed in with the non-short-circuit &=, so every write still runs
		// after one fails, but a single false leaves success false.
		boolean success = true;

		String winRegSubTree = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\" + m_appRegistrySubTree;
		debug("registry subtree is " + winRegSubTree);
		// The four version parts become values under a version subkey; with the
		// FirmwareUpgradeTool Version this writes major=1, minor=0, patch=1 and the qualifier
		// constant.
		success &= m_winReg.replaceData(winRegSubTree + "\\" + "version", "major", new Integer(m_appVersion.Major()));
		debug(" wrote major version = " + Integer.toString(m_appVersion.Major()));
		success &= m_winReg.replaceData(winRegSubTree + "\\" + "version", "minor", new Integer(m_appVersion.Minor()));
		debug(" wrote minor version = " + Integer.toString(m_appVersion.Minor()));
		success &= m_winReg.replaceData(winRegSubTree + "\\" + "version", "patch", new Integer(m_appVersion.Patch()));
		debug(" wrote patch version = " + Integer.toString(m_appVersion.Patch()));
		success &= m_winReg.replaceData(winRegSubTree + "\\" + "version", "qualifier", m_appVersion.Qualifier());
		debug(" wrote qualifier = " + m_appVersion.Qualifier());
		String applicationDirectory = new String(getPropertyList().getProperty("applicationDirectory", ""));
		// The install path goes directly on the application subtree key, not under the version
		// subkey.
		success &= m_winReg.replaceData(winRegSubTree, "path", applicationDirectory);
		debug(" wrote major version = " + Integer.toString(m_appVersion.Major()));
		
		if (!success) {
			log("error writing " + m_appName + " registry entries to System preferences");
		}
		
		if (success) {
			//
			// write uninstall entries
			//
			CustomUninstaller uninstaller = new CustomUninstaller();
		
			debug("writing uninstall entries");
			// Deletions are queued child first: the version subkey, then the application subtree,
			// then the vendor node under Java preferences, then the vendor key under SOFTWARE.
			success &= uninstaller.deleteSubkeyEntry(winRegSubTree, "version");
			debug(" wrote delete reg entry for version");
			success &= uninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies", m_appRegistrySubTree);
			debug(" wrote delete reg entry for " + m_appRegistrySubTree);
			success &= uninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs", "XNTechnologies");
			debug(" wrote delete reg entry XNTechnologies");
			success &= uninstaller.deleteSubkeyEntry("HKEY_LOCAL_MACHINE\\SOFTWARE", "XNTechnologies");
			debug(" wrote delete reg entry HKEY_LOCAL_MACHINE\\SOFTWARE");

			String applicationDirectory2 = getPropertyList().getProperty("applicationDirectory", "");
			debug("application directory is " + applicationDirectory2);
			// The queued deletions are appended to the uninstaller only when forwarding to the
			// framework.
			if (FORWARD_TO_FRAMEWORK) {
				success &= uninstaller.append(applicationDirectory2);
				debug("appended uninstall commands to uninstaller");
			}

			if (! success) {
				log("unable to append " + m_appName + " folder to uninstaller");
			}
		}
		
		log("*** " + m_appName + " Registry *** Successful install");
	}
}
