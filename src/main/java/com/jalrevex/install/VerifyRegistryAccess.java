package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.util.PropertyList;

/**
 * Verifies that the installer is allowed to write to the system registry.<p>
 *
 */
public class VerifyRegistryAccess extends TestableInstallPanel  {
	/**
	 * The key is created under JavaSoft\Prefs in HKLM and removed again straight after, so a
	 * successful check leaves nothing behind.
	 */
	static final String TEST_KEY_ROOT = "XN_TestRegistry";
	static final String TEST_SUB_KEY = "InstallerTest";
	static final String TEST_VALUE = "access";

	public VerifyRegistryAccess( PropertyList p, Log framework ) {
		super( "Verifying Registry Access", p, framework );
	}

	protected void Doit() {
		DoitImp();
	}

	public void DoitImp() {
		// registry access verification
		// this will guarantee we can do a registry install before we try it
		WindowsRegistry registry = new WindowsRegistry();
		// make dummy key
		StringBuffer sRegRoot = new StringBuffer( "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs\\" );
		sRegRoot.append( TEST_KEY_ROOT );
		// A failed write tells the user and aborts, but the method still goes on to try deleting
		// the key.
		if ( !WindowsRegistry.replaceData( sRegRoot.toString(), TEST_SUB_KEY, TEST_VALUE ) ) {
			note( "Access to system registry denied.  Run the installer as a user with sufficient privileges." );
			abort();
		}
		// remove the dummy key
		StringBuffer sRegRootParent = new StringBuffer( "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs" );
		// Deletes from the parent so the whole test key goes, not only its value.
		if ( !WindowsRegistry.deleteSubkey( sRegRootParent.toString(), TEST_KEY_ROOT ) ) {
			log( "failure cleaning up VerifyRegistryAccess" );
		}
		else {
			debug( "Verified registry access to " + sRegRoot.toString() );
		}
	}
}
