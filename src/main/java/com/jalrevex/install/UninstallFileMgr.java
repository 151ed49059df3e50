/*
 * Builds an uninstall-time command that runs the bundled jar with java against a folder inside the
 * application directory, optionally with a file to exclude. The constructors chain, each adding
 * one setting to the previous one. Doit does nothing but log a note when no folder was given.
 */
package com.jalrevex.install;

import com.valbeza.JExpress.Installer.CustomUninstaller;
import com.valbeza.io.Log;
import com.valbeza.util.PropertyList;

import java.io.File;

/**
 * Registers an executable that knows how to perform cleanup on uninstall.<p>
 *
 */
public class UninstallFileMgr extends TestableInstallPanel implements Runnable {
	protected String UNINSTALL_APP_NAME = "FileDelete.jar";
	protected String FOLDER_TO_SEARCH = "";
	protected String EXCLUDE_FILE = "";
	protected final String QUOTE = "\"";

	public UninstallFileMgr( PropertyList p, Log framework ) {
		// uninstaller name, variable initialization
		super( "UninstallFileMgr", p, framework );
	}

	public UninstallFileMgr( PropertyList p, Log framework, String sFolderToSearch ) {
		this ( p, framework );

		// sFolderToSearch, variable initialization
		FOLDER_TO_SEARCH = sFolderToSearch;
	}

	public UninstallFileMgr( PropertyList p, Log framework, String sFolderToSearch, String sExcludeFile ) {
		this ( p, framework, sFolderToSearch );

		// sExcludeFile, variable initialization
		EXCLUDE_FILE = sExcludeFile;
	}

	public void run() {
		Doit();
	}

	protected void Doit() {
		// With an empty folder name no command is registered at all.
		if ( 0 == FOLDER_TO_SEARCH.length() ) {
			String msg = new String( "Note: No folder to search on uninstall provided." );
			log( msg );
			return;
		}

		PropertyList p = getPropertyList();
		String sInstallDirectory = p.getProperty( "applicationDirectory", "" );
		CustomUninstaller u = new CustomUninstaller();
		// Each path is wrapped in double quotes so an install directory containing spaces stays a
		// single argument.
		String sJar = new String( QUOTE + sInstallDirectory + File.separator +
			UNINSTALL_APP_NAME + QUOTE );
		String sFolder = new String( QUOTE + sInstallDirectory + File.separator +
			FOLDER_TO_SEARCH + QUOTE );
		String sExclude = new String( QUOTE + sInstallDirectory + File.separator +
			EXCLUDE_FILE + QUOTE );

		String[] cmds;
		// The exclude argument is added only when a name was set. For example, folder "data" and
		// exclude "keep.txt" give four arguments, while folder "data" alone gives three.
		if ( EXCLUDE_FILE.length() > 0 ) {
			String[] tempCmds = {"-jar", sJar, sFolder, sExclude };
			cmds = tempCmds;
		}
		else {
			String[] tempCmds = {"-jar", sJar, sFolder };
			cmds = tempCmds;
		}
		u.runThirdPartyApp( "java", cmds );
		u.prepend( sInstallDirectory );
	}
}
