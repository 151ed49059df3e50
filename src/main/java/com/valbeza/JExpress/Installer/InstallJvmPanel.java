package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.runtime.JRE;
import com.valbeza.runtime.OS;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel that finishes the native JVM setup on a background thread and then moves on by
 * itself, so both wizard buttons report disabled.
 */
public class InstallJvmPanel extends WizardPanel implements JExpressConstants, InstallPropertyNames, InstallerConstants, Runnable {

    static final boolean debugging = false;

    static final int Margin = 20;

    Log log = new Log( "download" ); // NOI18N

    File directory;

    boolean ok;
    boolean isActive;
    boolean canceled;
    boolean installedJvm;
    boolean silentInstall;
    boolean running;

    JLabel unpackingLabel;
    JLabel title;
    JProgressBar progressBar;
    AutoProgressBar autoProgress;
    JLabel status;

    /**
     * We're executed from a background thread.
     */
    @Override
    public void run() {
        // Reset here because the wizard can reset this panel and run it again; a false left over
        // from an earlier run would otherwise persist.
        ok = true;

        // We can't cancel once we start, so disable buttons
        getPreviousButton().setEnabled( false );
        getNextButton().setEnabled( false );

        // Installer is a process-wide singleton; every helper in this panel goes through the same
        // instance.
        Installer installer = Installer.getInstaller();

        // Check for silent install
        silentInstall = getPropertyList().getBooleanProperty( "silentInstall", false ); // NOI18N

        // The bar only animates while work runs; it is stopped below on every path, success or
        // failure.
        autoProgress = new AutoProgressBar( progressBar );
        autoProgress.start();

        // The field 'ok' is also cleared by gotError inside the call, but the returned value is
        // what counts here.
        ok = setupForInstallFiles( installer );

        if ( ok ) {

            // If we installed the JVM in the temp directory, we now need to copy it
            // to the final installation directory
            boolean jvmInstalledInTempDir = getPropertyList().getBooleanProperty( "nativeJvmInstalledInTemp", false );
            // A copy is needed only when the JVM was unpacked into the temp directory; otherwise
            // the panel just checks the directory and moves on.
            if ( jvmInstalledInTempDir ) {
                ok = copyJvmToAppDir( installer );
            }

        }

        autoProgress.stop();

        // Previous is enabled again even on failure, so the user can step back; Next is enabled
        // only on success.
        getPreviousButton().setEnabled( true );
        if ( ok ) {
            // Now we're ready to install the application files
            if ( isActive ) {
                showNextPanel();
            }
            getNextButton().setEnabled( true );
        }
        else {
            String msg = getLocalizedString( "UnableToGetFiles" ); // NOI18N
            installer.logError( msg );
            setStatus( msg );
        }

        log.stopLogging();

        // Nothing reads this flag in this class, and it is never set true here.
        running = false;
    }

    /**
     * Sets 'directory' from applicationDirectory. Returns false on error; a servlet install with
     * no directory falls back to ".".
     */
    private final boolean setupForInstallFiles( Installer installer ) {

        ok = true;

        // The later branches call getPropertyList() again, so they run only while ok is still
        // true.
        if ( getPropertyList() == null ) {
            if ( ! silentInstall ) {
                InstallerPopups.noteError( getLocalizedString( "NoProperties" ) );
            }
            gotError( "No properties" ); // NOI18N            
        }

        // Set the directory into which we'll install the network files, which may be
        // the application directory or a separate directory we're retrieving the network files into
        if ( ok ) {

            String dirName = getPropertyList().getProperty( "applicationDirectory" ); // NOI18N
            if ( dirName != null ) {
                directory = new File( dirName );
            }

            // 'directory' may keep a value from an earlier run if the property is now missing,
            // because it is only assigned, never cleared.
            if ( directory == null ) {
                if ( installer.isServlet() ) {
                    directory = new File( "." ); // NOI18N
                }
                else {
                    if ( ! silentInstall ) {
                        InstallerPopups.noteError( getLocalizedString( "NoAppDir" ) );
                    }
                    gotError( "No application directory" ); // NOI18N
                }
            }
        }

        return ok;
    }

    /**
     * @return true on success
     */
    boolean copyJvmToAppDir( Installer installer ) {

        boolean copyOk = true;

        String appDir = getPropertyList().getProperty( "applicationDirectory" );
        String tempJvmDir = getPropertyList().getProperty( "nativeJvmHomeDir" );
        String predefinedJvmDir = getPropertyList().getProperty( "predefinedJvmInstallDir" );

        String jvmName = getPropertyList().getProperty( "jvmName" );

        setStatus( getLocalizedString( "Installing", jvmName ) );

        // predefinedJvmInstallDir must be present, or indexOf throws. Any text before the
        // "[$AppDir]" marker is ignored.
        int index = predefinedJvmDir.indexOf( AppDirVariable ); // NOI18N
        File newJvmDir;
        if ( index >= 0 ) {
            // Use the static directory name defined in resources.  We skip over the '[$AppDir]'
            // to get the subdirectory name defined in the properties file.
            index = index + AppDirVariable.length(); // NOI18N
            // For example, "[$AppDir]/jre" gives subdir "/jre", which File then resolves under
            // appDir.
            String subdir = predefinedJvmDir.substring( index );
            newJvmDir = new File( appDir, subdir );
        }
        else {
            newJvmDir = new File( predefinedJvmDir );
        }
        // The mkdirs result is not checked; a directory that cannot be created shows up later,
        // when the launcher check fails.
        newJvmDir.mkdirs();

        try {

            // On Windows the unpacked tree is copied as is. Other platforms ship a self-extractor
            // that must run inside the target directory.
            if ( OS.isWindows() ) {
                FileSystem.copyDirectory( tempJvmDir, newJvmDir );
            }
            else {
                // Run the new jvm installer from the new jvm dir
                // to extract it from the self extracter.
                String installJvmFrom = getPropertyList().getProperty( "jvmSelfExtractor" );
                // First move the self-extractor from the temp dir into the new jvm dir
                File fromFile = new File( installer.getTempDirectory(), installJvmFrom );
                File toFile = new File( newJvmDir, installJvmFrom );
                FileSystem.copyFile( fromFile, toFile );
                // The copy is made before the delete, so the temp file is removed only after
                // copyFile returns without throwing.
                fromFile.delete();

                File resultsFile = new File( newJvmDir, "results.log" ); // NOI18N
                // Output is redirected into results.log, which sits in newJvmDir because the
                // command runs there.
                String command = installJvmFrom + " >" + resultsFile.getName(); // NOI18N
                Exec.launchCommand( command, newJvmDir.getPath() );
                // Remove the installer and the results file
                toFile.delete();
                resultsFile.delete();
            }

            // The launcher may sit in the directory itself or in its bin subdirectory; either one
            // is accepted.
            if ( ! newJvmInstallationOk( newJvmDir ) ) {

                // See if 'bin' is the jvm home dir
                File jvmDir = new File( newJvmDir, "bin" ); // NOI18N
                if ( ! newJvmInstallationOk( jvmDir ) ) {
                    copyOk = false;
                }
            }

            if ( copyOk ) {
                // Set JAVA_HOME so Java finds the new jvm to use
                JRE.setJavaHome( newJvmDir.getPath(), System.getProperty( "java.version" ) );

                // Write the directory containing the new JVM to the native properties,
                // replacing the property indicating where to find the JVMs network
                // files, which is now not accurate.
                getPropertyList().setProperty( "nativeJvmHomeDir", newJvmDir.getPath() );
                // Save the native properties
                saveNativeSettings( tempJvmDir );

            }

        }
        catch ( Exception e ) {
            copyOk = false;
            // Any failure while copying or extracting, including IOExceptions, is logged here and
            // returns false without reaching the caller's thread.
            installer.logException( this, "Unable to install JVM in " + newJvmDir.getPath(), e ); // NOI18N

        }

        return copyOk;
    }

    /**
     * Writes native.properties to the current working directory, using '/' separators so the paths
     * read the same on every platform.
     */
    private final void saveNativeSettings( String tempJvmDir ) {

        // Add any properties needed by the installed operating system
        // that need to be saved for the running program.
        PropertyList properties = new PropertyList();

        String jvmHomeDir = getPropertyList().getProperty( "nativeJvmHomeDir", "" );
        // For example, C:\app\jre becomes C:/app/jre on Windows; elsewhere the path is unchanged.
        jvmHomeDir = jvmHomeDir.replace( File.separatorChar, '/' );
        properties.setProperty( "nativeJvmHomeDir", jvmHomeDir );

        properties.setBooleanProperty( "nativeJvmInstalled", getPropertyList().getBooleanProperty( "nativeJvmInstalled", false ) );
        properties.setBooleanProperty( "nativeJvmInstalledInTemp", getPropertyList().getBooleanProperty( "nativeJvmInstalledInTemp", false ) );
        // Defaults to true when the property is absent, unlike the two JVM flags above it.
        properties.setBooleanProperty( "configureWinRegistry", getPropertyList().getBooleanProperty( "configureWinRegistry", true ) );

        // Note that the following still refers to the temp dir where we installed it J-Express's temp dir
        String tempJvmHomeDir = tempJvmDir;
        tempJvmHomeDir = tempJvmHomeDir.replace( File.separatorChar, '/' );
        properties.setProperty( "nativeTempJvmDir", tempJvmHomeDir );

        // Create the properties file.
        File f = new File( NativePropertiesFilename ); // NOI18N
        try {
            FileOutputStream out = new FileOutputStream( f );
            properties.save( out, "Native platform settings" ); // NOI18N
            // If save throws, the stream is never closed; the exception is swallowed, and the
            // install goes on without the file.
            out.close();
        }
        catch ( Exception e ) {
            // Whoops, unable to save properties.  Hopefully not fatal.
        }

    }

    /**
     * The work runs only on the first activation after construction or reset(). Later activations
     * just advance, and deactivation does nothing.
     */
    @Override
    public void setActive( boolean active ) {

        isActive = active;

        // We only need to install once, but you may go back and
        // then forward to this panel, so we have to skip over the
        // repeat if we already retrieved the JVM' network files

        if ( ! installedJvm ) {
            // Start the install in a background thread
            // so the progress dialog will appear
            log( "Starting thread" ); // NOI18N

            // The thread starts even when the panel is deactivated, since installedJvm is still
            // false; run() then skips showNextPanel because isActive is false.
            new Thread( this ).start();

            installedJvm = true;
        }

        else if ( active ) {
            showNextPanel();
        }

    }

    /**
     * This flag is recorded only; the background work never checks it.
     */
    public void userCanceled() {
        canceled = true;
    }

    @Override
    public boolean isNextButtonEnabled() {
        return false;
    }

    @Override
    public boolean isPreviousButtonEnabled() {
        return false;
    }

    private final String getLocalizedString( String key ) {
        return Installer.getInstaller().getLocalizedString( key );
    }

    private final String getLocalizedString( String key, String variable ) {
        return Installer.getInstaller().getLocalizedString( key, variable );
    }

    /**
     * Long messages are cut to 35 characters plus "...". For example, a 50-character message shows
     * its first 35 characters followed by "...".
     */
    void setStatus( String s ) {

        // Avoid making the dialog too wide while we show the status
        final int MaxWidth = 35;
        if ( s.length() > MaxWidth ) {
            s = s.substring( 0, MaxWidth ) + "..."; // NOI18N
        }
        UiLayoutUtilities.update( status, s );
    }

    void log( String msg ) {
        log.write( msg );
        Installer.getInstaller().debug( msg );
    }

    void logException( String msg, Exception t ) {
        gotError( msg );
        Installer.getInstaller().logException( this, msg, t );
    }

    /**
     * Clears the field 'ok', so setupForInstallFiles sees the failure in its later checks.
     */
    void gotError( String msg ) {
        log( msg );
        Installer.getInstaller().logError( msg );
        ok = false;
    }

    void monitor( String msg ) {
        log( msg );
    }

    @Override
    public String getName() {
        return "InstallJvmPanel"; // NOI18N
    }

    @Override
    public void reset() {
        installedJvm = false;
    }

    /**
     * True if any known launcher name exists in jvmDir. Windows checks four .exe names; other
     * systems check jre and java.
     */
    boolean newJvmInstallationOk( File jvmDir ) {
        boolean installOk = true;
        if ( OS.isWindows() ) {
            File jvmFullname = new File( jvmDir, "jre.exe" ); // NOI18N
            if ( ! jvmFullname.exists() ) {
                jvmFullname = new File( jvmDir, "jrew.exe" ); // NOI18N
                if ( ! jvmFullname.exists() ) {
                    jvmFullname = new File( jvmDir, "java.exe" ); // NOI18N
                    if ( ! jvmFullname.exists() ) {
                        jvmFullname = new File( jvmDir, "javaw.exe" ); // NOI18N
                        if ( ! jvmFullname.exists() ) {
                            installOk = false;
                        }
                    }
                }
            }

        }
        else {
            File jvmFullname = new File( jvmDir, "jre" ); // NOI18N
            if ( ! jvmFullname.exists() ) {
                jvmFullname = new File( jvmDir, "java" ); // NOI18N
                if ( ! jvmFullname.exists() ) {
                    installOk = false;
                }
            }
        }
        return installOk;
    }

    public InstallJvmPanel( PropertyList properties, com.valbeza.io.Log log ) {

        super( properties, log );

        log( "Instantiating. . ." ); // NOI18N

        Installer installer = Installer.getInstaller();

        // This local 12 shadows the class constant Margin (20).
        final int Margin = 12;

        Border insideBorder = new EmptyBorder( Margin, Margin, Margin, Margin );

        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        setBorder( insideBorder );

        JPanel p = new JPanel();
        GridBagControl gc = new GridBagControl( p );

        // TOP OF DIALOG
        gc.addVerticalSpace();

        // "Unpacking X"
        unpackingLabel = new JLabel( getLocalizedString( "Unpacking" ), SwingConstants.CENTER ); // NOI18N
        Font boldFont = CustomInstaller.getBoldFont( unpackingLabel.getFont() );
        LocaleTranslator.setFont( unpackingLabel, boldFont );
        gc.addCentered( unpackingLabel );
        gc.endRow();

        gc.addVerticalSpace();

        // File group name
        if ( installer.multipleFileGroups() ) {
            gc.addVerticalSpace();
        }

        // Title of the install
        title = new JLabel( " ", SwingConstants.CENTER ); // NOI18N
        LocaleTranslator.setFont( title, boldFont );
        gc.addCentered( title );
        gc.endRow();

        gc.addVerticalSpace();

        // CENTER OF THE DIALOG

        // Status panel
        JPanel statusPanel = new JPanel();
        GridBagControl gcStatus = new GridBagControl( statusPanel );
        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints.weightx = 1.0D;
        textConstraints.fill = GridBagConstraints.HORIZONTAL;

        progressBar = new JProgressBar();
        progressBar.setMaximum( 100 );
        gcStatus.add( textConstraints, progressBar );
        gcStatus.endRow();

        // Note that the localized font string needs to be at least this wide for some languages
        status = new JLabel( "                                        " ); // NOI18N

        LocaleTranslator.setFont( status, new Font( "SmallFont", Font.PLAIN, 10 ) ); // NOI18N
        gcStatus.add( textConstraints, status );
        gcStatus.endRow();

        gc.add( textConstraints, statusPanel );

        gc.addVerticalSpace();

        // BOTTOM OF DIALOG

        // Finish up
        add( p );

        log( "Instantiated" ); // NOI18N
    }

}
