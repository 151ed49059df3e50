package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.io.IOException;

/**
 * Verifies that the installer is allowed to write to the Windows folder.<p>
 *
 */
public class VerifySystem32Access extends TestableInstallPanel {
	static final String TEST_FILENAME = "VerifySystem32Access.txt";
	public VerifySystem32Access( PropertyList p, Log framework ) {
		// The panel title reads "Registry" although this panel tests the Windows folder.
		super( "Verifying Registry Access", p, framework );
	}

	protected void Doit() {
		DoitImp();
	}

	public void DoitImp() {
		// Windows folder access verification
		// this will guarantee we can write files there before we try it
		WindowsDirs w = new WindowsDirs();

		// Tests the Windows folder itself, not System32, despite the class name.
		File testfile = new File( WindowsDirs.getWindowsDirectory() + File.separator + TEST_FILENAME );
		try {
	  	// A false return from createNewFile (the file already exists) is not an error here; the
	  	// exists() check below decides the outcome.
	  	testfile.createNewFile();
  	}
  	catch( IOException ex ) {
	  	note( "Access to Windows folder denied.  Run the installer as a user with sufficient privileges." );
			abort();
  	}
		// The check runs even after abort() in the catch above, so the user can see the note
		// twice.
		if ( !testfile.exists() ) {
		  note( "Access to Windows folder denied.  Run the installer as a user with sufficient privileges." );
			abort();
		}
		// remove the test file
		if ( !testfile.delete() ) {
			log( "failure cleaning up VerifySystem32Access" );
		}
		else {
			debug( "Verified system32 access to " + testfile.getPath() );
		}
	}
}
