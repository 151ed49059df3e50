package com.jalrevex.install;

import com.valbeza.io.FileSystem;

import java.io.File;
import java.util.Date;

/**
 * Methods common to multiple classes.<p>
 *
 */
public class Utilities {

	/**
	 * Returns the directory part with its trailing separator, or an empty string when the file is
	 * not on the path. For example, "C:\Windows\System32\MFC42.DLL" gives "C:\Windows\System32\".
	 */
	public static String FindInstalledPath( FileSystem fs, String sPath ) {
		// Check to see if we need to install the dll, or already have it
		String pathName = FileSystem.findFileInPath( sPath );

		if ( 0 == pathName.length() ) {
			// We'll have to install the dll onto one of the path entries
			return pathName;
		}

		// strip the file name from the path
		int lastSlash = pathName.lastIndexOf( sPath );
		return pathName.substring( 0, lastSlash );
	}

	/**
	 * Installs a lib file.
	 *
	 * It will be backed up if necessary to a backup folder.
	 * @return true on success, false on failure
	 *
	 */
	public static boolean InstallFileWithBackup( File libFile, Date publishDate, File installFile,
		File backupDir, FileSystem fs ) throws Exception {
		// Check to see if lib already installed.  If it is we'll copy it to backup folder
		System.err.println( "Install path will be " + installFile.getAbsolutePath() );
		if ( installFile.exists() ) {
			String sBackupPath;
			sBackupPath = backupDir.getAbsolutePath() + File.separator +
			installFile.getName();
			System.err.println( installFile.getAbsolutePath() + " already installed. " +
				"Backing up original to " + backupDir.getAbsolutePath() );

			// if there isn't a backup folder, create it
			if ( !backupDir.exists() ) {
				if ( !backupDir.mkdir() ) {
					// couldn't create backup folder
					return false;
				}
			}
			else {
				System.err.println( "Backup folder already extant, looking for appropriate backup filename. " );
			  // An existing folder may already hold an earlier backup, so a free numbered name is
			  // chosen instead of overwriting it.
			  sBackupPath = Utilities.GetSafeBackupPath( sBackupPath );
			}
			File backupFile = new File( sBackupPath );
			FileSystem.copyFile( installFile, backupFile );
			// keep the original date on the backup copy
			backupFile.setLastModified( installFile.lastModified() );
		}
		else {
			System.err.println( installFile.getAbsolutePath() + " not found. Continuing install." );
		}
		// install DLL file into path
		System.err.println( "Installing " + installFile.getAbsolutePath() );
		FileSystem.copyFile( libFile, installFile );

		// copy dates to installed DLL
		System.err.println( "Correcting publish dates to " + publishDate.toString() );
		String sFailure = new String( "Failed to set the correct publish date on installed" );
		// Failing to set the date is only logged and does not make the method return false.
		if ( !installFile.setLastModified( publishDate.getTime() ) ) {
			System.err.println( sFailure + installFile.getName() );
		}

		// copy dates to the source lib file
		if ( !libFile.setLastModified( publishDate.getTime() ) ) {
			System.err.println( sFailure + " backup of " + installFile.getName() +
				" installed to lib folder" );
		}
		return true;
	}

	/**
	 * Appends 0, 1, 2, … until a name is free. For example, with "x.dll" and "x.dll0" taken, the
	 * result is "x.dll1".
	 */
	public static String GetSafeBackupPath( String sBackupPath ) {
		// check to see if there's a file already with this path
		String nextBackupPath;
		if ( (new File( sBackupPath )).exists() ) {
			// if the file already exists, try appending numbers until we get an
			// available file name
			int i=0;
			nextBackupPath = new String( sBackupPath );

			while ( ( new File( nextBackupPath )).exists() ) {
				nextBackupPath = sBackupPath + Integer.toString( i );
				System.err.println( "trying " + nextBackupPath );
				i++;
			}
			sBackupPath = nextBackupPath;
		}
		System.err.println( "Backup file is " + sBackupPath );
		return sBackupPath;
	}
}
