/*
 * Copies three files (the component DLL, a registration batch file and apigid32.dll) from the
 * application's VB_API\component folder. Each goes to the folder where it is already found on the
 * PATH, or to System32 if it is not there. The first activation starts a thread running run; later
 * activations skip ahead. For each file, run checks that the source exists, resolves the target
 * and calls InstallFileWithBackup. That method copies any existing target to the backup folder
 * under a name that does not collide, copies the new file and stamps fixed publish dates.
 * IdentifyError logs, optionally shows a note and optionally aborts.
 */
package com.jalrevex.api;

import com.valbeza.JExpress.Installer.CustomInstaller;
import com.valbeza.JExpress.Installer.InstallPropertyNames;
import com.valbeza.JExpress.Installer.InstallerConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.WindowsOS;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Installs the JalreVex VB Component Library files into the directory where
 * they are already found on the PATH, or into the Windows System32 directory,
 * backing up any existing copies first.
 */

public class InstallVBComponentLib extends WizardPanel
    implements Runnable, InstallPropertyNames, InstallerConstants
{
    JLabel m_label; 
    /**
     * Set true at the end of run and cleared by reset; while true, reactivation skips straight to
     * the next panel instead of installing again.
     */
    boolean m_panelActivated = false; // ensure invisible panel

    /**
     * Fixed modification times for the installed files; this deprecated constructor counts the
     * year from 1900 and the month from zero. The first date is for the DLL and batch file, the
     * second for apigid32.dll.
     */
    Date m_publishDate = new Date(104, 4, 20, 15, 15);
    Date m_apigidPublishDate = new Date(103, 4, 13, 10, 12);
    
    final String PRODUCT_NAME = "JalreVex VB Component Library";
    final String PRODUCT_FILE = "JalreVexSystem.dll";
    final String REGISTER_SRVR_BATCH = "registerServer.bat";
    final String APIGID32_FILE = "apigid32.dll";
    
    public InstallVBComponentLib(PropertyList appProperties, Log log)
    {
        super(appProperties, log); 
        
        setLayout(new BorderLayout());
        
        m_label = new JLabel("Installing JalreVexSystem.dll", JLabel.CENTER);
        m_label.setFont(new Font("BigFont", Font.BOLD, 14));
        add(m_label, BorderLayout.CENTER);        
    }

    /**
     * This panel has no function other than to quickly install the DLL. Thus,
     * we don't want the user to be presented with navigation options since the
     * button would quickly be turned active at the end of the thread. Next and
     * previous disabled. Will automatically move again when thread finishes.
     */
    public boolean isPreviousButtonEnabled()
    {
        return(false); // nothing to go back to
    }

    public boolean isNextButtonEnabled()
    {       
        return(false); // move automatically when this ends
    }

    public void reset()
    {
       m_panelActivated = false;
    }
    
    public void setActive (boolean active)
    {
        if (active)
        {
            if (m_panelActivated)
            {
                // Already run - skip this panel
                showNextPanel(); 
            }
            else
            {
               // Safe to install
        		Thread thread = new Thread(this);
        		// The install runs on its own thread while both navigation buttons stay disabled;
        		// run calls showNextPanel itself when it finishes.
        		thread.start();
            }
        }                
    }
     
    public void run()
    {
        CustomInstaller.logToInstaller("*** " + 
                PRODUCT_NAME + " *** Beginning installation");

        try
        {
        
        	//WindowsOS is needed to find the Windows directory
            WindowsOS winOS = new WindowsOS();
            FileSystem fs = new FileSystem();
            
            String applicationPath = getPropertyList().getProperty(
                    "applicationDirectory", "" );
            
            // Files are installed from the source folder; existing copies are backed up to the backup folder.
            String backupFolder = applicationPath + File.separator + "backup" + File.separator;
        	String sourceFolder = applicationPath + File.separator + "VB_API" + File.separator + "component";
        	// Default target for any file not already on the PATH.
        	String installFolder = winOS.windowsDirectory() + File.separator + "System32";
        	
        	// The three arrays are parallel: index i names the same file in each, so the source
        	// path, publish date and target name must stay in step, and the loop bound of 3 must
        	// match their length. Despite its name, backupFiles holds the source copies to
        	// install.
        	File[] backupFiles = new File[3];
        	backupFiles[0] = new File(sourceFolder, PRODUCT_FILE);
        	backupFiles[1] = new File(sourceFolder, REGISTER_SRVR_BATCH);
        	backupFiles[2] = new File(sourceFolder, APIGID32_FILE);
        	
        	
        	Date[] pubDates = new Date[3];
        	pubDates[0] = m_publishDate;
        	pubDates[1] = m_publishDate;
        	pubDates[2] = m_apigidPublishDate;
        	
        	String[] installFiles = new String[3];
        	installFiles[0] = PRODUCT_FILE;
        	installFiles[1] = REGISTER_SRVR_BATCH;
        	installFiles[2] = APIGID32_FILE;
           	        	      
        	File backupFileToCopy; //source for copy
        	String fileToCopy;
        	
        	File backupLibFolder = new File (backupFolder);
        	File libPath;
       
        	for (int i = 0; i < 3; i++)
        	{
        		CustomInstaller.logToInstaller(installFiles[i] + " " + pubDates[i]);
        		
        		// make sure the source file is there
        		backupFileToCopy = new File (backupFiles[i].getAbsolutePath());
        		// A missing source aborts the whole install and returns at once, so
        		// m_panelActivated stays false and showNextPanel is not called from here.
        		if (backupFileToCopy.exists() == false)
        		{
        			String stMsg = "Aborting installation. The source file required cannot be found. "
        				+ backupFileToCopy.getAbsolutePath();
        			IdentifyError(stMsg, true, true);
        			return;
        		}
        		
        		
        		// Use the same directory as already exists for the file
        		fileToCopy = FindInstalledPath(fs, installFiles[i]);
        		if (fileToCopy.length() == 0)
        		{
        			// Not installed on this client
        			fileToCopy = installFolder;
        		}
        		libPath = new File (fileToCopy, backupFiles[i].getName());

                try {
					// A false result comes only when the backup folder could not be created, which
					// has already noted and aborted inside InstallFileWithBackup; here the message
					// is logged and noted again without a second abort, and run stops.
					if (!InstallFileWithBackup(backupFiles[i], pubDates[i], libPath, backupLibFolder, fs))
					{
						String stMsg = "Failed to install file. "
							+ libPath.getAbsolutePath();
						IdentifyError(stMsg, true, false); // no abort this time
						return;
					}
				} catch (Exception e) {
					// A copy exception is logged and noted, aborts the install and stops run.
					IdentifyError(e.getMessage(), true, true);
					return;
				}
        	}

            // Reached only when every file was installed.
            CustomInstaller.logToInstaller("*** " + 
                    PRODUCT_NAME + " *** Successful install");
        }
        catch (Exception e)
        {
            String stMsg = new String (" Unexpected exception caught while installing the " + 
                    PRODUCT_NAME + " " + e.getMessage() + ". Unable to register " +
            		PRODUCT_NAME );
            // After this abort, run stops without marking the panel done or advancing.
            IdentifyError(stMsg, true, true);
            return;
        }
        // Allow to exit.
        m_panelActivated = true;
        // move on to the next panel
        showNextPanel();
    }

    /**
     * Get the installed path based on the Windows PATH
     * However, even if path found, there is a look up on PATH. If it's
     * clobbered, who knows what the older version will do...
     * Normally if it's on the PATH it's in System32
     * @param fs
     * @param fileName
     * @return directory of the file, or an empty string if not found
     */
    private String FindInstalledPath(FileSystem fs, String fileName)
    {
         String fullPath = new String(FileSystem.findFileInPath(fileName));
         // An empty result means the file was not found and is returned unchanged; run then
         // substitutes System32.
         if (fullPath.length() == 0)
         {
             // not found
             return fullPath;
         }
         
         // remove file name
         int nLastIdx = fullPath.lastIndexOf(fileName);
         return (fullPath.substring(0, nLastIdx));
    }
 
	/**
	 * Install a file, first backing up any copy already at the install location.
	 * If the backup folder cannot be created, abort.
	 * 
	 * @param backupLibFile file with install version
	 * @param pubDate file publication date
	 * @param libFile install location of the file
	 * @param backupLibFolder location of copy to go
	 * @param fs file system helper
	 * @return success/failure
	 * @throws Exception
	 */
	private boolean InstallFileWithBackup (File backupLibFile, Date pubDate,
		File libFile, File backupLibFolder, FileSystem fs) throws Exception {
		
		String errorMessage; // to pass out if exceptions happen
		
		// always install, no test for any other settings	
		CustomInstaller.logToInstaller("Install path will be " +
		        libFile.getAbsolutePath());	

		// Replace existing file (save original to the backup folder)
		if (libFile.exists()) {
			// Default backup name is the target's file name inside the backup folder under the
			// application directory.
			String previousLibFilePath =
				backupLibFolder.getAbsolutePath()
					+ File.separator
					+ libFile.getName();
			CustomInstaller.logToInstaller(
				libFile.getAbsolutePath()
					+ " already installed. Backing up original to "
					+ backupLibFolder.getAbsolutePath());
					
			// create the backup library folder if doesn't exist, else choose a file 
			// name to avoid collision
			if (!backupLibFolder.exists())
			{
					// mkdir creates only the last level, which is enough because the application
					// directory already holds the source files. On failure the target is left
					// untouched.
					if (!backupLibFolder.mkdir())
					{
					    errorMessage =
			                  new String(
			                    "*** " + PRODUCT_NAME + " *** Aborting install. Unable to create backup folder "
			                    + backupLibFolder.getAbsolutePath());
			            IdentifyError(errorMessage, true, true);
			            return(false);
					}
				
			} // if backup doesn't exist
			else
			{
				CustomInstaller.logToInstaller("Backup folder already extant, looking for appropriate backup filename. ");
				// Get a safe file name (don't overwrite original)
				previousLibFilePath = GetSafeBackupPath(previousLibFilePath);	
			}
			File renamedFile = new File(previousLibFilePath);
			// The existing target is copied, not moved, so it stays in place until the copy below
			// overwrites it.
			FileSystem.copyFile(libFile, renamedFile);
			
			// Keep the original modification date on the backup
			renamedFile.setLastModified(libFile.lastModified());
	
		} else {
		// not found is not a problem, it may be a new install
		CustomInstaller.logToInstaller(
			libFile.getAbsolutePath() + " not found. Continuing install.");
		}
		
		m_label.setText("Installing " + PRODUCT_NAME);
		// copy the file to its install location
		FileSystem.copyFile(backupLibFile, libFile);
		
		CustomInstaller.logToInstaller("Correcting publish dates to " +
		pubDate.toString());
		String message = new String("Failed to set the correct publish date on installed");				
		// The installed copy and the source copy both get the fixed publish date; a failed stamp
		// is only logged, and the method still returns true.
		if (!libFile.setLastModified(pubDate.getTime())) 
		{
			CustomInstaller.logToInstaller(message + PRODUCT_FILE);
		}
		if (!backupLibFile.setLastModified(pubDate.getTime())) 
		{
			CustomInstaller.logToInstaller(message + " backup of " + PRODUCT_FILE + " installed to lib folder");
		}
		
		return(true);
		
	} // InstallFileWithBackup
    
    /**
     * Make sure newly installed backup DLL does not clobber an existing backup from
     * a previous install.
     * Provide an integer suffix for the file name as a safe alternative
     * Try backup followed by backup0, backup1, etc
     * @param backupPath original file to search for
     * @return return the first safe file found
     */
    private String GetSafeBackupPath (String backupPath)
    {
    	// Don't clobber the original if it's there.
		if (new File(backupPath).exists()) {
			String uniquePath = new String (backupPath);
			int nPad = 0;
			// The first pass tests the original path, which is known to exist, so numbering starts
			// at 0 and the digit goes after the extension. With JalreVexSystem.dll and
			// JalreVexSystem.dll0 present, the result is JalreVexSystem.dll1.
			while (new File(uniquePath).exists())
			{
				uniquePath = backupPath + Integer.toString(nPad);
				CustomInstaller.logToInstaller("trying " + uniquePath);
				nPad++;
			}
			backupPath = uniquePath;
		}  
		CustomInstaller.logToInstaller("Backup file is " + backupPath);
		
		return (backupPath);
    }
    
    /**
     * Log error and optionally terminate the installation
     * @param stMessage
     * @param bNote true if panel message should also be displayed
     * @param bAbort true if installation should be aborted
     */
    private void IdentifyError (String stMessage, boolean bNote, boolean bAbort)
    {
        CustomInstaller.logToInstaller(stMessage);
        if (bNote)
        {
            note(stMessage);
        }
        if (bAbort)
        {
            // Called last, so the message is logged and shown before the installation stops.
            abort();
        }
    }

	
    /*
     * For testing only
     */
    public static void main(String[] args)
    {
        try
        {
        	PropertyList props = new PropertyList();
            Properties properties = new Properties();
                
            String applicationPath = new String( "D:\\XNNETAPI\\InstallExtras\\XNNetAPI_InstallClasses\\src\\com\\jalrevex\\install\\java");
            properties.setProperty("ApplicationDirectory", applicationPath);
            Log log = new Log("InstallVBComponentLib.log");
         } // end - try
        catch (Exception e)
        {
            e.printStackTrace();
        } // end if catch
    }
}
