/*
 * Copies the two DLLs named in FILES from a source subfolder under the application directory, by
 * default depends. Each DLL goes to the folder holding an earlier copy, or else to System32. Any
 * file already present at the destination is left untouched. The protected constructor lets a
 * subclass name a different source subfolder. Doit runs DoitImp on a new thread only when
 * forwarding to the framework outside debugging. Nothing is registered or queued for uninstall.
 * Errors pass through IdentifyError, which logs them and can notify the user or abort the panel.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

public class RoboHelp extends TestableInstallPanel implements
						 Runnable, InstallPropertyNames, InstallerConstants {

    static final String PRODUCT_NAME = "RoboHelp";

    final String[] FILES = { "Roboex32.DLL", "Inetwh32.dll" };
    final String DEPENDENCIES  =  "depends";

	/**
	 * Source subfolder under applicationDirectory; it defaults to DEPENDENCIES and is replaced by
	 * the protected constructor.
	 */
	String m_srcSubFolder = DEPENDENCIES;
    /**
     * Constructor
     *
     * @param p
     *            Panel properties
     * @param l
     *            log
     */
    public RoboHelp(  PropertyList p,  Log l) {
	super(RoboHelp.PRODUCT_NAME, p, l);  // chain super class constructor
    }
	
    /**
     * Constructor
 	 * @param srcSubFolder - Overrides source subfolder of application.
     * @param p
     *            Panel properties
     * @param l
     *            log
     */
    protected RoboHelp(String srcSubFolder,  PropertyList p,  Log l) {
	super(RoboHelp.PRODUCT_NAME, p, l);  // chain super class constructor
	m_srcSubFolder = srcSubFolder;
    }

    /**
     * Implemented for Runnable interface; runs DoitImp.
     */
    public void run () {
	DoitImp();
    }

    /**
     * Runs DoitImp directly in debugging mode or when not forwarding
     * to the framework, otherwise runs it in a new thread.
     */
    protected void Doit() {
	if ( false == FORWARD_TO_FRAMEWORK  ||  GetDebugging() == true )
	    DoitImp();
	else
	    new Thread(this).start();
    }

    /**
     * Copies the RoboHelp DLLs into their previously installed folder,
     * or System32 by default, unless they already exist there.
     */
    public void DoitImp() {

	log( "*** RoboHelp *** Beginning installation" );
	

	try {

	    com.valbeza.runtime.WindowsDirs wd = new com.valbeza.runtime.WindowsDirs();
	    com.valbeza.io.FileSystem fsys = new com.valbeza.io.FileSystem();
	    String installRoot = getPropertyList().getProperty(
										"applicationDirectory", "");
	    String dependentFiles = installRoot + File.separator + m_srcSubFolder;
	    String dllDestDir = com.valbeza.runtime.WindowsDirs.getWindowsDirectory()
	                        + File.separator + "System32";

	    File backupDirectory = new File( installRoot + File.separator
								 + "backup"
								 + File.separator );
		String prevInstalledPath = "";
	    
	    for( int i = 0 ; i < FILES.length ; i++) {

		log ( "preparing to copy " + FILES[i]  );

		File flSource = new File( dependentFiles,  FILES[i]);

		// A missing source aborts the panel at that entry, so an earlier DLL may already have been
		// copied.
		if ( false == flSource.exists() ) {

		    IdentifyError( "Aborting installation. The source file required cannot be found. "
								   + flSource.getAbsolutePath(), true, true);
		    return;
		}
		    //determine destination of installed DLL
		    //if it was installed previously, install in the same directory
		    prevInstalledPath = Utilities.FindInstalledPath(  fsys, FILES[i] );
		    // An empty result from FindInstalledPath falls back to System32 under the Windows
		    // directory.
		    if ( prevInstalledPath.length() == 0 )
		    	prevInstalledPath = dllDestDir;
		    
		    // An existing destination file is kept as it is, so it is neither replaced nor backed
		    // up. Only new files go through InstallFileWithBackup, with the source's modification
		    // time.
		    File flDest = new File( prevInstalledPath, FILES[i]);
		    
		    //copy files and log successful copy operation.
			if ( false == flDest.exists()) {
				try {
					if ( false == Utilities.InstallFileWithBackup(
										  flSource, new Date(flSource.lastModified()), flDest, backupDirectory, fsys)
						 ) {
	
						// A copy failure notifies the user without aborting, and an exception is
						// only logged, so the loop continues with the next DLL.
						IdentifyError("Failed to install file. " + flDest.getAbsolutePath(), true, false);
					}
				} catch ( Exception e) {
	
					IdentifyError( e.getMessage(), false /*note*/, false /*abort*/ );
				}
			} else {
				log ( flDest + " exists, skipping file copy.");
			}
		 
	    }

	    // Reached after the loop even when a copy failed without aborting.
	    log( "*** RoboHelp *** Successful install" );
	} catch (Exception e) {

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
