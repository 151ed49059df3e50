/*
 * Installs two DLLs from the Depends folder under the application directory, backing up any file
 * it replaces. Each DLL goes to the folder holding an earlier copy, or else to System32 under the
 * Windows directory. Afterwards the main DLL is registered by running regsvr32. Doit runs DoitImp
 * inline unless forwarding to the framework, in which case it uses a new thread even while
 * debugging. Errors pass through IdentifyError, which logs them and, depending on its flags, also
 * notifies the user or aborts the panel.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

public class ChilkatXml extends TestableInstallPanel implements
						 Runnable, InstallPropertyNames, InstallerConstants {

    static final String PRODUCT_NAME = "Chilkat XML ActiveX";

    final String PRODUCT_FILE = "ChilkatXml.dll";
    final String CHILKAT_UTIL = "ChilkatUtil.dll";
    final String REGSVR32 = "regsvr32";
    final String DEPENDENCIES  =  "Depends";

    /**
     * Set in the constructor and passed as the date argument to InstallFileWithBackup, in place of
     * the source file's own modification time.
     */
    Date m_publishDate = null;

    /**
     * Constructor
     *
     * @param p
     *            Panel properties
     * @param l
     *            log
     */
    public ChilkatXml(  PropertyList p,  Log l) {
	super(ChilkatXml.PRODUCT_NAME, p, l);  // chain super class constructor
	// Uses the deprecated Date constructor, where the year is counted from 1900 and the month from
	// zero, so the same fixed timestamp is used on every run.
	m_publishDate = new Date( 104, 10, 10, 12, 0);
    }

    /**
     * Implemented for Runnable interface; runs DoitImp.
     */
    public void run () {
	DoitImp();
    }

    /**
     * Runs DoitImp directly unless forwarding to the framework,
     * in which case it runs in a new thread.
     */
    protected void Doit() {
	if ( false == FORWARD_TO_FRAMEWORK )
	    DoitImp();
	else
	    new Thread(this).start();
    }

    /**
     * Installs Chilkat XML ActiveX into its previously installed folder,
     * or System32 by default, and registers it.
     */
    public void DoitImp() {

	log( "*** Chilkat XML ActiveX *** Beginning installation" );

	try {

	    com.valbeza.runtime.WindowsDirs wd = new com.valbeza.runtime.WindowsDirs();
	    com.valbeza.io.FileSystem fsys = new com.valbeza.io.FileSystem();
	    String installRoot = getPropertyList().getProperty(
										"applicationDirectory", "");
	    String dependentFiles = installRoot + File.separator + DEPENDENCIES;
	    String dllDestDir = com.valbeza.runtime.WindowsDirs.getWindowsDirectory()
	                        + File.separator + "System32";

	    File backupDirectory = new File( installRoot + File.separator
								 + "backup"
								 + File.separator );
		String prevInstalledPath = "";
		String productPath = "";  // folder the main DLL goes to, for its registration
	    
 	    // Both DLLs are processed in order. A missing source for either aborts the panel, possibly
 	    // after the first one has already been installed.
 	    String files[] = new String [2];
	    files[0] = PRODUCT_FILE;
	    files[1] = CHILKAT_UTIL;
	    
	    for( int i = 0 ; i < files.length ; i++) {

		log ( "preparing to install " + files[i]  );

		File flSource = new File( dependentFiles,  files[i]);

		if ( false == flSource.exists() ) {

		    IdentifyError( "Aborting installation. The source file required cannot be found. "
								   + flSource.getAbsolutePath(), true, true);
		    return;
		}
		    //determine destination of installed DLL
		    //if it was installed previously, install in the same directory
		    prevInstalledPath = Utilities.FindInstalledPath(  fsys, files[i] );
		    // An empty result from FindInstalledPath falls back to System32 under the Windows
		    // directory.
		    if ( prevInstalledPath.length() == 0 )
		    	prevInstalledPath = dllDestDir;
		    
		    File flDest = new File( prevInstalledPath, files[i]);
		    if ( files[i].equals( PRODUCT_FILE ) )
		    	productPath = prevInstalledPath;
		    
		    //copy files and log successful copy operation.
		    //
		    try {
			// A false result notifies the user but does not abort, so the loop and the
			// registration below still run. An exception notifies the user and aborts.
			if ( false == Utilities.InstallFileWithBackup(
									  flSource, m_publishDate, flDest, backupDirectory, fsys)
			     ) {

			    IdentifyError("Failed to install file. " + flDest.getAbsolutePath(), true, false);
			}
		    } catch ( Exception e) {

			IdentifyError( e.getMessage(), true /*note*/, true /*abort*/ );
			return;
		    }
		
	    }

 		    //register the new dll by running
		    //regsvr32 <dll path>
		    //

		    Exec e = new Exec();

		    String command = new String ( REGSVR32 + " " + productPath + File.separator + PRODUCT_FILE );

		    try {

			// Exec.runCommand is static. An exception here is logged without notifying the user,
			// and the success line below is still written.
			Exec.runCommand(new String[] { REGSVR32, productPath + File.separator + PRODUCT_FILE });
			debug ( "success with command " + command );

		    } catch ( Exception ex ) {

			log ( "unexpected exception while registering " + PRODUCT_FILE + " " + ex.getMessage() );
		    }

	    log( "*** Chilkat XML ActiveX *** Successful install" );
	} catch (Exception e) {

	    // Any other exception is logged, shown to the user and aborts the panel.
	    this.IdentifyError( (new String( " Unexpected exception caught while installing the " + PRODUCT_NAME
			    + " " + e.getMessage()
			    + ". Unable to register " + PRODUCT_NAME) ), true, true);
	}

}

    /**
     * The message is always logged; note and abort follow their flags, in that order.
     */
    private void IdentifyError( String error, boolean note, boolean abort) {

	this.log(error);

	if (note)
	    this.note(error);

	if (abort)
	    this.abort();
    }

}
