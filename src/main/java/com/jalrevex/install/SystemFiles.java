package com.jalrevex.install;

import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.util.PropertyList;

import java.io.File;
import java.util.Date;

/**
 * Class to support the installation of the System Files necessary to support PRODUCT_NAME.<p>
 *
 */
public class SystemFiles extends TestableInstallPanel implements Runnable, InstallPropertyNames, InstallerConstants {
	static final String PRODUCT_NAME = "SystemFiles";
	protected String[] FILES = {"MSVCRT.DLL", "Msvcp60.dll", "MFC42.DLL"};
	final String DEPENDENCIES = "depends";

	public SystemFiles( PropertyList p, Log framework ) {
		// PRODUCT_NAME, variable initialization
		super( PRODUCT_NAME, p, framework );
	}

	public void run() {
		// Runs on the thread started by Doit() when installing inside the framework, so the
		// install work stays off the thread that called setActive().
		DoitImp();
	}

	protected void Doit() {
		// Start our execution in a new thread, to account for lengthy install task dialogs
		if ( FORWARD_TO_FRAMEWORK && !GetDebugging() ) {
			Thread theThread;
			theThread = new Thread( this );
			theThread.start();
		}
		else {
			// when we're running in the IDE, we don't need to farm off our processing
			DoitImp();
		}
	}

	/**
	 * Installs some files into the directory they are already found in on the path,
	 * or into the system32 directory.<p>
	 */
	public void DoitImp() {
		log( "*** " + PRODUCT_NAME + " *** Beginning installation" );
		try {
			WindowsDirs w = new WindowsDirs();
			FileSystem fs = new FileSystem();
			// Where do we want to place the dll?
			PropertyList p = getPropertyList();
			String sInstallDirectory = p.getProperty( "applicationDirectory", "" );
			StringBuffer sDepends = new StringBuffer();
			// Source DLLs are read from the "depends" folder under applicationDirectory; an empty
			// property yields a path that starts with the separator.
			sDepends.append( sInstallDirectory ).append( File.separator ).append( DEPENDENCIES );

			StringBuffer system32 = new StringBuffer();
			system32.append( WindowsDirs.getWindowsDirectory() ).append( File.separator ).append( "System32" );

			StringBuffer backupDir = new StringBuffer();
			// The trailing separator is harmless here, since File normalises it when the backup
			// folder is created.
			backupDir.append( sInstallDirectory ).append( File.separator ).append( "backup" ).append( File.separator );

			// copy files to system32, making backup copies if required.
			String nextFile = new String();
			for( int i=0; i<FILES.length; i++ ) {
				log( "preparing to copy " + FILES[i] );
				String path;
				// dll source
				File sourceDLL = new File( sDepends.toString(), FILES[i] );
				// A missing source file reports to the user, aborts the install and returns, so no
				// later file in FILES is tried.
				if ( !sourceDLL.exists() ) {
					IdentifyError( new String( "Aborting installation. The source file required cannot be found. " + sourceDLL.getAbsolutePath() ), true, true );
					return;
				}
				// dll target
				path = Utilities.FindInstalledPath( fs, FILES[i] );
				if ( path.length() == 0 ) {
					path = system32.toString();
				}
				File target = new File( path, FILES[i] );
				// An existing target is never replaced here, so the backup branch of
				// InstallFileWithBackup is not reached from this call.
				if ( !target.exists() ) {
					try {
						if ( !Utilities.InstallFileWithBackup( sourceDLL, new Date( sourceDLL.lastModified() ), target, new File( backupDir.toString() ), fs ) ) {
							// A failed copy is reported but does not abort, and the loop goes on
							// to the next file.
							IdentifyError( new String( "Failed to install file. " + target.getAbsolutePath() ), true, false );
						}
					}
					catch( Exception e ) {
						// Exceptions from a single file are only logged, not shown to the user,
						// and the loop continues.
						IdentifyError( e.getMessage(), false, false );
					}
				}
				else {
					log( target + " exists, skipping file copy." );
				}
			}

			// Also logged when individual files failed without aborting.
			log( "*** " + PRODUCT_NAME + " *** Successful install" );
		}
		catch( Exception e ) {
			IdentifyError( new String( " Unexpected exception caught while installing the " +
			 PRODUCT_NAME + "\n" + e.getMessage() + ". Unable to register " +
			 PRODUCT_NAME ), true, true );
		}
	}

	/**
	 * Always logs the message; bReport also shows it to the user, and bAbort stops the install
	 * after that.
	 */
	private void IdentifyError( String msg, boolean bReport, boolean bAbort ) {
		log( msg );
		if ( bReport ) {
		  note( msg );
		}
		if ( bAbort ) {
			abort();
		}
	}
}
