/*
 * Runs a Swing installer from launch to exit. run calls setup, which picks a start directory and a
 * writable temp directory, opens the installer and error logs there, and loads the control
 * properties through the control URL. It also sets the look and feel and language from those
 * properties. configureInstaller then builds the logo and wizard panels and applies silent-install
 * settings, layoutFrame sizes and centers the frame, and startWizard shows it. The instance
 * registered in setup is what getInstaller hands to the rest of the program, and the wizard reads
 * and writes the shared PropertyList through these accessors. exit copies the temp logs back to
 * the start directory, removes temporary files and ends the JVM.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.FileSystem;
import com.valbeza.io.JarFile;
import com.valbeza.io.LineEndingInputFilter;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.ButtonsIcons;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.Marquee;
import com.valbeza.ui.RepackWindow;
import com.valbeza.ui.TextDisplayable;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.UiPopups;
import com.valbeza.util.DataFinder;
import com.valbeza.util.PropertyList;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Control the installation process: layout the installer window and
 * start and end the installation.
 */
public class Installer extends JFrame implements Runnable, JExpressConstants, InstallPropertyNames, InstallerConstants, TextDisplayable {

    private static final String Quote = "\"";
    private static final String Dot = ".";
    /**
     * Written in the current directory by setupProperties, holding the loaded properties, only
     * when getNativeJvmSettings found the native installer's properties file.
     */
    private static final String WizardStartedFilename = "__jexwizard.sem";
    /**
     * Name of the theme pack copy that getThemePackPathname writes into the default temp
     * directory, with a leading dot on Unix; createTempSubdirectory also deletes a file of this
     * name from the current directory when a stale tmpjex directory will not go away.
     */
    private static final String TempThemePackFilename = "__tempThemePack.dat";
    private static final boolean debugging = false;
    /**
     * Registered by setup before anything else, so getInstaller returns null until run has
     * started.
     */
    private static Installer installer;
    private LocaleTranslator locale;
    /**
     * Reset to an empty string by initialize and then replaced by the constructor argument; it is
     * handed to FileSystem.setHostUrl before every fetch and its scheme decides installingFromWeb.
     */
    private String controlUrl;
    /**
     * Starts as the constructor argument; configureSilentInstall and layoutFrame later overwrite
     * it, and layoutFrame copies the silentInstall property into it so startWizard follows the
     * property.
     */
    private boolean silentInstall;
    private String installDirectory;
    /**
     * Path of the silent-install config file that configureSilentInstall reads; empty means no
     * config file.
     */
    private String propertiesPathname;
    private String extraParameters;
    private boolean statusEnabled;
    /**
     * Set by getNativeJvmSettings, which configureProperties calls before setupProperties checks
     * this flag, so the order of those two calls matters.
     */
    private boolean startedByNativeInstaller;
    private File swingDirectory;
    /**
     * Both logs stay null until setup creates them, so logToInstaller and logError drop anything
     * sent earlier, including the constructor's message.
     */
    private Log log;                  // log console file
    private Log errorLog;             // error log file
    /**
     * Every read and write of this label is null-checked, so without a label setStatus only logs
     * and getStatus returns an empty string.
     */
    private JLabel status;
    /**
     * Chosen by createTempDirectory during setup and null before then; logs, the extracted theme
     * pack and DataFinder lookups all use it.
     */
    private String tempDirectory;
    private String startDirectory;
    private InstallWizard installWizard;
    private PropertyList properties;
    /**
     * Defaults to true and is replaced by the wizard's answer whenever showInstallButton is called
     * with a wizard present.
     */
    private boolean showInstallNowButton;
    /**
     * True only when createTempSubdirectory made a tmpjex directory, which tells
     * deleteTemporaryFiles to empty and remove that directory at exit.
     */
    private boolean createdTempDir;

    // layout
    private JPanel installerPanel;
    private JPanel mainPanel;
    private JPanel logoPanel;
    private JPanel wizardPanel;
    private Box wizardBox;
    private Marquee logoMarquee;

    /**
     * The "Preparing wizard" popup opened by setup in non-silent mode and closed by startWizard
     * once the frame is shown.
     */
    private PrepInstallerPanel prepWindow;
    /**
     * Copied from the packageName property; configureProperties fails when it is empty, and
     * getTitle uses it.
     */
    private String productName;

    /**
     * Only records the launch arguments; no window, file or log is created until run. initialize
     * must run first because it resets every field to a default that the assignments below then
     * override.
     */
    public Installer(boolean silent, String installDir, String propertiesPath, String extraParams, String url) {
        initialize();

        setVisible(false);

        logToInstaller("instantiating Installer");

        silentInstall = silent;
        installDirectory = installDir;
        propertiesPathname = propertiesPath;
        extraParameters = extraParams;
        controlUrl = url;
    }

    /**
     * Returns the instance stored by setup, so callers running before run get null.
     */
    public static Installer getInstaller() {
        return installer;
    }

    @Override
    public void run() {
        // Panels, layout and wizard are built only when setup has loaded the properties; a failed
        // setup goes straight to exit, which ends the JVM.
        if (setup()) {
            configureInstaller(silentInstall, installDirectory, propertiesPathname, extraParameters);
            layoutFrame();
            startWizard();
        }
        else {
            exit();
        }
    }

    public PropertyList getPropertyList() {
        return properties;
    }

    public String getProperty(String attribute) {
        return getProperty(attribute, "");
    }

    /**
     * Depends on properties, which configureProperties creates, so it must not be called before
     * setup has loaded them.
     */
    public String getProperty(String attribute, String defaultValue) {
        return properties.getProperty(attribute, defaultValue);
    }

    public void repackWindow() {
        // RepackWindow recomputes the frame's size after panels change their contents.
        RepackWindow window = new RepackWindow(this);
        window.repack();
        logToInstaller("repacking installer's window");
    }

    public JPanel getInstallerPanel() {
        return installerPanel;
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public JPanel getLogoPanel() {
        return logoPanel;
    }

    public Marquee getMarquee() {
        return logoMarquee;
    }

    /**
     * Relies on createLogoPanel having added the marquee panel to the logo panel first, so index 0
     * is the old marquee and not one of the sizing struts added after it.
     */
    public void updateMarquee(Marquee newMarquee) {
        logToInstaller("updating marquee");
        logoMarquee = newMarquee;
        // remove the existing marquee
        logoPanel.remove(0);
        // add the new marquee
        logoPanel.add(logoMarquee.updatePanel(), BorderLayout.CENTER);
        // repaint the panel that contains the marquee
        UiLayoutUtilities.redraw(logoPanel);
    }

    public JPanel getWizardPanel() {
        return wizardPanel;
    }

    public Box getWizardBox() {
        return wizardBox;
    }

    /**
     * Turns silent mode on only when the applicationDirectory property is non-empty, pushing it to
     * both the wizard and the silentInstall property; otherwise nothing changes and false is
     * returned. Needs installWizard, which createPanel builds, so it is called from
     * configureSilentInstall after createPanel.
     */
    public boolean makeInstallerSilent() {
        boolean silent = false;

        String installDir = properties.getProperty("applicationDirectory");
        if ((installDir != null) && (installDir.length() > 0)) {
            silent = true;
            installWizard.setSilent(silent);
            properties.setBooleanProperty("silentInstall", silent);
            logToInstaller("silent installation to " + installDir);
        }

        // Reads the property back only for the log, so this may report true from an earlier
        // setting even when this call returned false.
        boolean quietInstall = properties.getBooleanProperty("silentInstall", false);
        logToInstaller("silent install " + String.valueOf(quietInstall));

        return silent;
    }

    /**
     * Saves the current properties to InstallOptionsFilename relative to the working directory;
     * any failure is logged and reported as false.
     */
    public boolean savePropertyList() {
        boolean ok;

        try {
            FileOutputStream out = new FileOutputStream(InstallOptionsFilename);
            // write out the properties to jex.control
            properties.save(out, "JExpress Installation Properties");
            out.close();
            ok = true;
        }
        catch (Exception e) {
            logException(this, "Unable to save options to jex.control", e);
            ok = false;
        }

        return ok;
    }

    /**
     * A password is needed exactly when the installPasswordDigest property has any characters.
     */
    public boolean passwordRequired() {
        boolean required = false;

        if (getProperty("installPasswordDigest", "").length() > 0) {
            required = true;
        }

        return required;
    }

    /**
     * True when the named property is non-empty; the file itself is not checked.
     */
    public boolean fileSpecified(String propertyName) {
        boolean specified = false;

        if (getProperty(propertyName, "").length() > 0) {
            specified = true;
        }

        return specified;
    }

    public boolean multipleFileGroups() {
        // Boolean(String) is true only for "true" in any case, so a missing property, which reads
        // as an empty string, gives false.
        Boolean flag = new Boolean(getProperty("multipleFileGroups"));
        return flag.booleanValue();
    }

    /**
     * Unlike the other flags this defaults to true when the property is missing or empty; a set
     * value such as "yes" still gives false because only "true" parses as true.
     */
    public boolean singleInstallType() {
        String value = getProperty("singleInstallType", "");

        Boolean flag;
        if ((value != null) && (value.length() > 0)) {
            flag = new Boolean(value);
        }
        else {
            flag = new Boolean("true");
        }

        return flag.booleanValue();
    }

    /**
     * Defaults to false when missing or empty; "TRUE" gives true.
     */
    public boolean multipleInstallTypes() {
        String value = getProperty("multipleInstallTypes", "");

        Boolean flag;
        if ((value != null) && (value.length() > 0)) {
            flag = new Boolean(value);
        }
        else {
            flag = new Boolean("false");
        }

        return flag.booleanValue();
    }

    public boolean multipleComponents() {
        String value = getProperty("multipleComponents", "");

        Boolean flag;
        if ((value != null) && (value.length() > 0)) {
            flag = new Boolean(value);
        }
        else {
            flag = new Boolean("false");
        }

        return flag.booleanValue();
    }

    public boolean isServlet() {
        Boolean flag = new Boolean(getProperty("isServlet"));
        return flag.booleanValue();
    }

    /**
     * Reports Professional only when packageCreated contains both the opening and closing marker
     * with text after the opening one; for "built (**abc**)" the opening marker is at index 6 and
     * the length 15 exceeds 9, so Professional is chosen. The suffix comes from trialCopy.
     */
    public String installerCreatedBy() {
        String installedBy = "JExpress Basic Wizard";

        String createdOn = installer.getProperty("packageCreated", "");
        if ((createdOn != null) && (createdOn.lastIndexOf("(**") != -1) && (createdOn.lastIndexOf("**)") != -1)) {
            int startIndex = createdOn.lastIndexOf("(**");
            int endIndex = createdOn.lastIndexOf("**)");
            if ((createdOn.length() > (startIndex + "(**".length())) && (createdOn.length() > endIndex)) {
                installedBy = "JExpress Professional";
            }
        }

        if (trialCopy()) {
            installedBy += " (Unlicensed Copy)";
        }

        logToInstaller("installer created with: " + installedBy);
        return installedBy;
    }

    /**
     * Extract the resource filename into the current directory.
     */
    public boolean getResourceAsFile(String filename) {
        // A null pathname is passed on, leaving the destination to FileSystem.getResourceAsFile.
        return getResourceAsFile(filename, null);
    }

    /**
     * Extract the resource filename into the specified pathname.
     */
    public boolean getResourceAsFile(String filename, String pathname) {
        boolean ok = false;

        try {
            // The host URL is set before each fetch so the lookup resolves against this
            // installer's control URL.
            FileSystem.setHostUrl(controlUrl);
            logToInstaller("setting host url: " + controlUrl);
            ok = FileSystem.getResourceAsFile(filename, pathname);

            if (ok) {
                logToInstaller("gotResourceAsFile " + filename + " in " + pathname);
            }
            else {
                logToInstaller("unable to getResourceAsFile " + filename + " in " + pathname);
            }
        }
        catch (Exception e) {
            // Exceptions are logged and turn into a false result; no exception reaches the caller.
            logToInstaller(e);
        }

        return ok;
    }

    public boolean getFile(String filename) {
        boolean ok = false;

        String oldStatus = getStatus();
        // The Loading message is restored to the previous status only on success, so after a
        // failure it stays shown.
        setStatus(getLocalizedString("Loading", filename));

        try {
            // if the jar or archive is on a web server, then this will
            // get it from the server
            FileSystem.setHostUrl(controlUrl);
            ok = FileSystem.getFile(filename);
        }
        catch (Exception e) {
            logException(this, "Unable to get file", e);
        }

        if (ok) {
            // restore the original status since we've displayed the status
            // for the status of the currently extracted file
            setStatus(oldStatus);
        }

        return ok;
    }

    /**
     * Load the given filename from the InputStream and update the status and log.
     */
    public boolean getFile(String filename, InputStream in) {
        // A null stream is rejected with NullPointerException rather than a false result, so
        // callers must check the stream first.
        boolean ok = false;

        if (in != null) {
            String oldStatus = getStatus();
            setStatus(getLocalizedString("Loading", filename));

            try {
                FileSystem.setHostUrl(controlUrl);
                ok = FileSystem.getFile(filename, in);
            }
            catch (Exception e) {
                logException(this, "Unable to get " + filename + " from inputStream", e);
            }

            if (ok) {
                setStatus(oldStatus);
            }
            else {
                String msg = "Unable to load " + filename;
                logToInstaller(msg);
                logError(msg);
                // The partly written file is deleted so a later extractFile does not mistake it
                // for a finished one.
                File f = new File(filename);
                try {
                    f.delete();
                }
                catch (Exception ignore) {
                    /*nonfatal*/
                }
            }

            return ok;
        }

        throw new NullPointerException();
    }

    /**
     * Unlike the getFile methods, exceptions from FileSystem propagate to the caller, and then the
     * previous status is not restored; a null stream is returned when nothing was found.
     */
    public InputStream getFileStream(String filename) throws Exception {
        InputStream in = null;

        String oldStatus = getStatus();
        setStatus(getLocalizedString("GettingStream", filename));

        // get it from the web server or resource
        FileSystem.setHostUrl(controlUrl);
        in = FileSystem.getFileStream(filename);

        setStatus(oldStatus);

        StringBuffer buffer = new StringBuffer("getFileStream: success: ");
        boolean success = false;
        if (in != null) {
            success = true;
        }
        logToInstaller(buffer.append(success).toString());

        return in;
    }

    public URL getResource(String name) {
        return FileSystem.getResource(name);
    }

    public InputStream getResourceAsStream(String name) {
        return FileSystem.getResourceAsStream(name);
    }

    /**
     * The message is always logged, even when there is no status label to show it.
     */
    public void setStatus(String msg) {
        if (status != null) {
            UiLayoutUtilities.update(status, msg);
        }

        logToInstaller(msg);
    }

    public String getStatus() {
        String s = "";

        if (status != null) {
            s = status.getText();
        }

        return s;
    }

    /**
     * Both separator styles are mapped to the local ones, then '|' becomes a literal ':'; on
     * Windows "C|/lib/a.jar" becomes "C|\lib\a.jar" and then "C:\lib\a.jar", and on Unix
     * "lib\a.jar;lib\b.jar" becomes "lib/a.jar:lib/b.jar".
     */
    public String getUserClasspath() {
        String classpath = getProperty("installUserClasspath", "");

        classpath = classpath.replace(':', File.pathSeparatorChar);
        classpath = classpath.replace(';', File.pathSeparatorChar);
        classpath = classpath.replace('\\', File.separatorChar);
        classpath = classpath.replace('/', File.separatorChar);
        classpath = classpath.replace('|', ':');

        return classpath;
    }

    public boolean installingFromWeb() {
        boolean web = false;

        // The prefix test is case sensitive, so "HTTP:" counts as not from the web, and an empty
        // control URL gives false.
        if (controlUrl.startsWith("http:") || controlUrl.startsWith("https:")) {
            web = true;
        }

        return web;
    }

    // don't display download and unzip progress
    public void displayText(String text) {
    }
    /**
     * TextDisplayable callback for byte counts, discarded just like displayText's text.
     */
    public void displayProgress(int bytes) {
    }

    /**
     * Extract the specified file to the temporary directory.
     */
    public boolean extractFile(String filename) {
        // An existing temp copy is reused as is; only a missing one is extracted from the
        // resources to the TempFiles path.
        File f = TempFiles.getFile(filename);
        boolean ok = f.exists();
        if (!ok) {
            logToInstaller(filename + " does not already exist. Trying to get resource");
            ok = getResourceAsFile(filename, f.getPath());
        }

        return ok;
    }

    public boolean showInstallButton() {
        // Before the wizard exists the stored default is returned.
        if (installWizard != null) {
            // set it to what the wizard says
            showInstallNowButton = installWizard.showInstallButton();
        }

        return showInstallNowButton;
    }

    public void logToInstaller(String msg) {
        // Each message is flushed at once so the log on disk is current even if the process stops
        // unexpectedly.
        if (log != null) {
            log.write(msg);
            log.flush();
        }

        debug(msg);
    }

    /**
     * Exceptions go to both the installer log and the error log, while plain messages reach only
     * the installer log.
     */
    public void logToInstaller(Exception t) {
        if (t != null) {
            if (log != null) {
                log.write(t);
                log.flush();
            }

            if (errorLog != null) {
                errorLog.write(t);
                errorLog.flush();
            }

            debug(t);
        }
    }

    public void logToInstaller(Throwable t) {
        if (t != null) {
            if (log != null) {
                log.write(t);
                log.flush();
            }

            if (errorLog != null) {
                errorLog.write(t);
                errorLog.flush();
            }

            debug(t);
        }
    }

    /**
     * Writes only to the error log with an "Error: " prefix and, unlike the other log methods,
     * does not call flush.
     */
    public void logError(String msg) {
        if (errorLog != null) {
            errorLog.write("Error: " + msg);
        }

        debug(msg);
    }

    /**
     * The exception goes only to the error log, followed by the message through logError; a null
     * message skips that second line.
     */
    public void logException(Object o, String msg, Exception t) {
        if (errorLog != null) {
            errorLog.write(t);
            errorLog.flush();
        }

        if (msg != null) {
            logError(msg);
        }
    }

    public void logException(Object o, String msg, Throwable t) {
        if (errorLog != null) {
            errorLog.write(t);
            errorLog.flush();
        }

        if (msg != null) {
            logError(msg);
        }
    }

    /**
     * Before setup has picked a directory this returns an empty string rather than null.
     */
    public String getTempDirectory() {
        if (tempDirectory == null) {
            tempDirectory = "";
        }
        return tempDirectory;
    }

    /**
     * Requires createPanel to have built the panels, wizard and marquee; calling it earlier fails
     * on the null fields.
     */
    public void setBackgroundColor(Color color) {
        UiLayoutUtilities.setBackgroundColor(installerPanel, color);
        UiLayoutUtilities.setBackgroundColor(mainPanel, color);
        UiLayoutUtilities.setBackgroundColor(wizardPanel, color);
        UiLayoutUtilities.setBackgroundColor(wizardBox, color);

        installWizard.setCustomBackgroundColor(color);

        logoMarquee.setBackground(color);
    }

    public LocaleTranslator getCurrentLocale() {
        return locale;
    }

    public String getLocalizedString(String key) {
        return locale.getString(key);
    }

    public String getLocalizedString(String key, String variable) {
        return locale.getString(key, variable);
    }

    public String getLocalizedString(String key, String[] variables) {
        return locale.getString(key, variables);
    }

    /**
     * The native installer's file wins when it exists and its first line is non-empty; an empty
     * file or an empty first line falls back to user.dir, and a read error leaves whatever value
     * was reached.
     */
    public String getStartDirectory() {
        String directory = System.getProperty("user.dir", ".");

        // if the native installer created startdir.txt, then use the directory it contains
        File f = new File(NativeStartDirFilename);
        if (f.exists()) {
            try {
                FileReader fileReader = new FileReader(f);
                BufferedReader in = new BufferedReader(fileReader);
                directory = in.readLine();
                in.close();
                fileReader.close();

                if ((directory == null) || (directory.length() <= 0)) {
                // if there was a problem getting the correct startdir,
                // then just use the default value
                    directory = System.getProperty("user.dir", ".");
                }
            }
            catch (Exception ignore) { /*nonfatal*/ }
        }

        return directory;
    }

    /**
     * Get the language that the installer is using
     */
    public String getLanguage() {
        return locale.getLanguage();
    }

    public void startWizard() {
        logToInstaller("Starting wizard");
        // The wizard is started before the frame is shown so its first panel has its initial
        // properties when it appears.
        installWizard.startWizard();

        if (!silentInstall) {
            // Don't show the panel until we're done getting the initial properties.
            // Don't show the panel if installing in silent mode.
            show();
        }

        // The prep popup stays up until the wizard is started and, in non-silent mode, the frame
        // is visible.
        stopPopup();
    }

    public void exit() {
        logToInstaller("Exiting");

        // Hiding the panel first keeps the window from repainting while logs and files are
        // removed.
        installerPanel.setVisible(false);

        // Logging stops before the logs are copied, so the copies hold every line. The copy also
        // comes before deleteTemporaryFiles, which removes the temp directory the logs live in.
        // A setup that failed before the logs were made leaves them null.
        if (errorLog != null) {
            // setup creates log before errorLog, so a non-null errorLog means log is non-null too.
            errorLog.stopLogging();
            log.stopLogging();
        }

        // Both directories are known only when setup got past createTempDirectory.
        if ((tempDirectory != null) && (startDirectory != null)) {
            copyLogsToStartDir(tempDirectory, startDirectory);
        }

        if (installerPanel.getTopLevelAncestor() != null) {
            installerPanel.getTopLevelAncestor().setVisible(false);
        }

        // Runs after the logs are copied out because it deletes the temp directory they were
        // written to.
        deleteTemporaryFiles();

        this.setVisible(false);
        this.dispose();

        // Ends the JVM whatever other threads are running, so no code after a call to exit runs.
        System.exit(0);
    }

    /**
     * Linux gets a dialog and other systems a window; the message falls back to English text when
     * the translation key is missing.
     */
    private final void startPopup() {
        // on linux use a dialog for the popup
        if (OS.isLinux()) {
            logToInstaller("initing prep dialog");
            prepWindow = new PrepInstallerDialog();
        }
        else {
            logToInstaller("initing prep window");
            prepWindow = new PrepInstallerWindow();
        }

        if (prepWindow != null) {
            String message = locale.getString("SettingUpWizard", "Preparing wizard...");
            logToInstaller(message);

            prepWindow.createPanel(message);
            prepWindow.setVisible(true);
        }
    }

    private final void stopPopup() {
        if (prepWindow != null) {
            prepWindow.exit();
        }
    }

    /**
     * pack must come before adjustBounds and centerOnScreen so the frame has its final size when
     * it is moved; the silentInstall field is then copied from the property that
     * configureSilentInstall may have changed.
     */
    private final void layoutFrame() {
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(getInstallerPanel(), BorderLayout.CENTER);

        // don't set the title for Asian languages
        String language = getLanguage();
        // The title is left unset for Japanese, Korean and Chinese; both Chinese variants report
        // the same "zh" language code as CHINESE.
        if (!language.equals(java.util.Locale.JAPANESE.getLanguage()) && !language.equals(java.util.Locale.KOREAN.getLanguage()) && !language.equals(java.util.Locale.CHINESE.getLanguage()) &&
        !language.equals(java.util.Locale.SIMPLIFIED_CHINESE.getLanguage()) && !language.equals(java.util.Locale.TRADITIONAL_CHINESE.getLanguage())) {
            // getTitle is overridden in this class, so this sets the frame title to the localized
            // product title.
            setTitle(getTitle());
        }

        pack();
        adjustBounds();
        setResizable(false);

        UiLayoutUtilities.centerOnScreen(this);

        // Add a listener to catch when the users clicks the x in the top right corner
        InstallerWindow lWindow = new InstallerWindow();
        addWindowListener(lWindow);

        silentInstall = getPropertyList().getBooleanProperty("silentInstall", false);

        logToInstaller("quite install " + String.valueOf(silentInstall));
    }

    /**
     * The order of steps matters: the directories are chosen before the logs are made in the temp
     * directory, the logs exist before anything worth logging happens, and the LocaleTranslator
     * exists before startPopup and setupProperties, which both look up localized strings. If the
     * look and feel cannot be set, none of this runs and false is returned.
     */
    private final boolean setup() {
        boolean ok = false;

        try {
            installer = this;
            installerPanel = new JPanel();

            if (UiLayoutUtilities.setLookAndFeel()) {
                // remove the native installer's semaphore
                File nativeSemaphoreFile = new File("__jexshow.sem");
                // Deleted as the first step of setup, once the look and feel is in place.
                nativeSemaphoreFile.delete();

                startDirectory = getStartDirectory();
                tempDirectory = createTempDirectory(startDirectory);
                Log.setAlwaysFlush(false);
                Log.setUseTempDirectory(true);
                createLogsInTempDir(tempDirectory, startDirectory);

                log = new Log("installer");
                errorLog = new Log("errors");
                errorLog.setStatusDisplay(this);
                errorLog.setLogging(true);
                log.setStatusDisplay(this);

                logInitialSettings();

                // DataFinder gets the temp directory when one was chosen and the start directory
                // otherwise.
                if ((tempDirectory != null) && (tempDirectory.length() > 0)) {
                    DataFinder.addDirectory(tempDirectory);
                    logToInstaller("added temp dir: " + tempDirectory + " to DataFinder");
                }
                else {
                    DataFinder.addDirectory(startDirectory);
                    logToInstaller("added start dir: " + startDirectory + " to DataFinder");
                }
                logToInstaller("classpath " + System.getProperty("java.class.path", ""));

                locale = new LocaleTranslator(".resources");
                logToInstaller("inited LocaleTranslator");

                if (!silentInstall) {
                    startPopup();
                }

                ok = setupProperties();

                logToInstaller("Control url: " + controlUrl);
            }
        }
        catch (Throwable e) {
            // Throwable is caught because a missing class shows up as an Error, not an Exception;
            // the note uses the AWT popup rather than a Swing one.
            if (e instanceof java.lang.NoClassDefFoundError) {
                UiPopups.awtNoteError("Missing class. See errors.log for more details");
                logException(this, "Missing class", e);
            }
            else {
                logException(this, "Unable to instantiate", e);
            }
        }

        return ok;
    }

    private final void logInitialSettings() {
        logToInstaller("silentInstall: " + silentInstall);
        logToInstaller("installDirectory: " + installDirectory);
        logToInstaller("propertiesPathname: " + propertiesPathname);
        logToInstaller("extraParameters: " + extraParameters);
        logToInstaller("controlUrl: " + controlUrl);
    }

    /**
     * Load the installer's properties and, if started by the native installer,
     * notify it that the wizard started.
     */
    private final boolean setupProperties() {
        // Reports false only when configureProperties fails; a Throwable from inside is logged and
        // leaves the result as it stood.
        boolean ok = true;

        try {
            if (configureProperties(controlUrl)) {
                // notify the native that the wizard was started
                if (startedByNativeInstaller) {
                    try {
                        // The file holds the loaded properties and is written only when the native
                        // installer started this wizard.
                        FileOutputStream out = new FileOutputStream(WizardStartedFilename);
                        properties.save(out, "JExpress Wizard started");
                        out.close();
                    }
                    catch (Exception e) {
                        logException(this, "Unable to notify native installer that wizard started", e);
                    }
                }
            }
            else {
                ok = false;
                List notes = new Vector();
                notes.add("Try restarting installer");
                notes.add("Unable to load properties for installer");

                logError("Unable to load properties for installer " + controlUrl);

                // The user is told before the logs are copied and exit ends the process, so the
                // return below is not reached on this path.
                InstallerPopups.noteError(notes);

                copyLogsToStartDir(tempDirectory, startDirectory);
                exit();
            }
        }
        catch (Throwable e) {
            if (e instanceof java.lang.NoClassDefFoundError) {
                UiPopups.awtNoteError("Missing class. See errors.log for more details");
                logException(this, "Missing class", e);
            }
            else {
                logException(this, "Unable to instantiate", e);
            }
        }

        return ok;
    }

    /**
     * Success needs the control file to load and to name a non-empty packageName. A null control
     * URL shows the usage message and exits instead.
     */
    private final boolean configureProperties(String controlUrl) {
        boolean ok = false;

        if (controlUrl != null) {
            logToInstaller("about to load properties");
            properties = new PropertyList();
            if (loadPropertyList(controlUrl)) {
                productName = properties.getProperty("packageName", "");
                if ((productName != null) && (productName.length() > 0)) {
                    ok = true;
                }
            }

            if (ok) {
                logToInstaller("properties loaded");

                // The chosen directories are put into the properties so the wizard panels can read
                // them like any other setting.
                properties.setProperty("startDirectory", startDirectory);
                properties.setProperty("tempDirectory", tempDirectory);

                // mark the install as successful so far
                properties.setBooleanProperty("installSuccessful", ok);

                // Chosen after loading because the choice comes from the properties, and before
                // configureInstaller builds the panels so they are made with this look and feel.
                setLookAndFeel(properties);

                // use the property's defaultLanguage setting
                String defaultLanguage = properties.getProperty("defaultLanguage", "english");
                if ((defaultLanguage != null) && (defaultLanguage.length() > 0)) {
                    locale.setDefaultLanguage(defaultLanguage);
                }

                // Runs last so the native installer's JVM values override anything the control
                // file set for the same names.
                getNativeJvmSettings();
            }
        }
        else {
            JOptionPane.showMessageDialog(installerPanel, getLocalizedString("Usage"));
            logError("No control url");
            exit();
        }

        logToInstaller("exiting configureProperties");

        return ok;
    }

    /**
     * Tries the custom skin first, then Metal, then the native look and feel, stopping at the
     * first that works. A failed custom skin clears the CustomLookAndFeel property so later
     * readers see it as off.
     */
    private final void setLookAndFeel(PropertyList properties) {
        boolean lookAndFeelConfigured = false;

        boolean customLookAndFeel = properties.getBooleanProperty(CustomLookAndFeel, false);
        if (customLookAndFeel) {
            debug("trying to set custom look and feel");
            lookAndFeelConfigured = setCustomLookAndFeel(properties);
            if (!lookAndFeelConfigured) {
                properties.setBooleanProperty(CustomLookAndFeel, false);
            }
        }

        if (!lookAndFeelConfigured) {
            boolean metalLookAndFeel = properties.getBooleanProperty(MetalLookAndFeel, false);
            if (metalLookAndFeel) {
                debug("trying to set metal look and feel");
                try {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                    lookAndFeelConfigured = true;
                }
                catch (Exception e) {
                    properties.getBooleanProperty(MetalLookAndFeel, false);
                    logToInstaller("Unable to set metal UI");
                }
            }
        }

        if (!lookAndFeelConfigured) {
            debug("using native look and feel");
            UiLayoutUtilities.setLookAndFeel();
            properties.getBooleanProperty(NativeLookAndFeel, true);
        }
    }

    // use skinlf
    private final boolean setCustomLookAndFeel(PropertyList properties) {

        // True only when the theme pack was extracted and both loading the skin and installing the
        // SkinLFPackage look and feel succeed; any failure is logged and gives false.
        boolean lookAndFeelConfigured = false;

        String themePackPathname = getThemePackPathname(properties);

        if (themePackPathname != null) {
            debug("about to configure custom UI using " + themePackPathname);
            try {
                SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(themePackPathname));
                UIManager.setLookAndFeel(SkinLFPackage);
                lookAndFeelConfigured = true;
            }
            catch (Exception e) {
                logToInstaller("Unable to use custom UI");
                logToInstaller("Error: " + e);
            }
        }
        else {
            logToInstaller("Unable to extract themePackFile");
        }

        return lookAndFeelConfigured;
    }

    /**
     * Extracts the theme pack named in the properties into the temp directory and registers it in
     * TempFiles, then copies it to the default temp directory and returns the copy's path. For
     * "skin.zip" on Unix this is "/tmp/tmpjex1/skin.zip" copied to "/tmp/.__tempThemePack.dat". A
     * failed copy returns the extracted path, and a failed extraction or an exception returns
     * null.
     */
    private final String getThemePackPathname(PropertyList properties) {
        String themePackPathname = null;

        try {
            // extract the themePack from the jar
            String themePackFilename = properties.getProperty(ThemePackFilename, "");
            debug("about to extract themePack: " + themePackFilename);
            File themePackFile = new File(tempDirectory, themePackFilename);
            boolean extracted = getResourceAsFile(themePackFilename, themePackFile.getPath());
            if (extracted && themePackFile.exists()) {
                themePackPathname = themePackFile.getPath();
                TempFiles.add(themePackPathname);
                debug("successfully extracted themePack: " + themePackPathname);

                // Without a default temp directory the copy goes into the temp directory next to
                // the extracted file.
                String destinationDir = getDefaultTempDirectory();
                if (destinationDir == null) {
                    destinationDir = tempDirectory;
                }
                String tempThemePackFilename = TempThemePackFilename;
                if (OS.isUnix()) {
                    tempThemePackFilename = Dot + tempThemePackFilename;
                }
                File tempThemePackFile = new File(destinationDir, tempThemePackFilename);

                try {
                    // use a copy of the themePack in the temp directory
                    FileSystem.copyFile(themePackPathname, tempThemePackFile.getPath());
                    themePackPathname = tempThemePackFile.getPath();
                }
                catch (Exception ignore) { /*nonfatal*/ }
            }
            else {
                debug("unable to extract themePack: " + themePackFilename);
            }
        }
        catch (Exception e) {
            debug("exception while trying to get themePackFile");
        }

        return themePackPathname;
    }

    /**
     * The silentInstall property is set from the argument before createPanel so the wizard panels
     * built there see it; the value is read back afterwards to decide between the silent path and
     * the interactive one.
     */
    private final void configureInstaller(boolean silentInstall, String installDirectory, String propertiesPathname, String extraParameters) {
        setTextFileExtensions();

        // set silent install, but don't set it to false yet
        properties.setBooleanProperty("silentInstall", silentInstall);
        logToInstaller("set install to silent: " + silentInstall);

        createPanel();

        silentInstall = properties.getBooleanProperty("silentInstall", false);
        logToInstaller("silent install instantiation: " + silentInstall);

        // if there silent install parameters, then do a silent install
        if (silentInstall) {
            configureSilentInstall(installDirectory, propertiesPathname);
        }
        else {
            // In the interactive case the property is written again with the value just read,
            // leaving it unchanged.
            properties.setBooleanProperty("silentInstall", silentInstall);
        }

        // Extra launch parameters reach the wizard only as the extraParameters property, and only
        // when non-empty.
        if ((extraParameters != null) && (extraParameters.length() > 0)) {
            properties.setProperty("extraParameters", extraParameters);
        }
    }

    /**
     * The install directory comes from the argument, else from the applicationDirectory property;
     * a readable config file that names applicationDirectory overrides both and also supplies
     * installType. Without a usable directory the user is told, silent mode is dropped and exit
     * ends the process.
     */
    private final void configureSilentInstall(String installDirectory, String configPathname) {
        PropertyList configProperties = null;

        if ((installDirectory == null) || (installDirectory.length() <= 0)) {
            installDirectory = properties.getProperty("applicationDirectory", "");
            logToInstaller("silent install directory paramenter: " + installDirectory);
        }

        if ((propertiesPathname != null) && (propertiesPathname.length() > 0)) {
            File f = new File(propertiesPathname);
            // A directory or a missing path is only logged, so no config properties are merged.
            if (f.isDirectory() || (!f.exists())) {
                logToInstaller("config file invalid: " + propertiesPathname);
            }
            else {
                configProperties = getSilentProperties(f);
                if (configProperties != null) {
                    String dirName = configProperties.getProperty("applicationDirectory");
                    // The config file is used only when it names applicationDirectory; otherwise
                    // its other settings are ignored here.
                    if ((dirName != null) && (dirName.length() > 0)) {
                        properties.setProperty("silentConfigFilename", propertiesPathname);
                        logToInstaller("silentConfigFilename " + propertiesPathname);

                        installDirectory = dirName;

                        String installType = configProperties.getProperty("installType", "");
                        if ((installType != null) && (installType.length() > 0)) {
                            properties.setProperty("installType", installType);
                            logToInstaller("installType " + installType);
                        }
                    }
                }
            }
        }

        if ((installDirectory != null) && (installDirectory.length() > 0)) {
            File f = new File(installDirectory);
            // A path that does not exist yet is kept; only an existing file that is not a
            // directory is rejected.
            if (f.exists() && !f.isDirectory()) {
                logToInstaller(installDirectory + " is not a directory");
                installDirectory = "";
            }
        }

        if ((installDirectory == null) || (installDirectory.length() <= 0)) {
            silentInstall = false;

            UiPopups.noteError("Expected installation directory name");
            logToInstaller("no valid application directory");
        }

        if (silentInstall && (configProperties != null)) {
            // put the contents of the config file into the installer's properties
            properties.addProperties(configProperties.getProperties());
            logToInstaller("added silent properties to installer");

            Enumeration namesEnum = configProperties.propertyNames();
            while (namesEnum.hasMoreElements()) {
                String attribute = (String) namesEnum.nextElement();
                String value = configProperties.getProperty(attribute);
                logToInstaller("  " + attribute + '=' + value);
            }
        }

        // this is after the above check of installDirectory since
        // the applicationDirectory property could be empty
        if (silentInstall) {
            // The resolved directory is written back before makeInstallerSilent, which reads this
            // property to decide on silent mode.
            properties.setProperty("applicationDirectory", installDirectory);
            makeInstallerSilent();
        }
        else {
            logToInstaller("silent install didn't contain correct parameters");
            exit();
        }
    }

    /**
     * Returns null when the file cannot be opened or parsed, so a bad config file is treated the
     * same as none.
     */
    private final PropertyList getSilentProperties(File f) {
        PropertyList configProperties = null;
        boolean ok = false;
        try {
            FileInputStream in = new FileInputStream(f);
            if (in != null) {
                configProperties = new PropertyList();
                configProperties.load(in);
                in.close();
            }
            else {
                ok = false;
            }
        }
        catch (Exception pe) {
            ok = false;
        }

        return configProperties;
    }

    private final void setTextFileExtensions() {
        // Leaves LineEndingInputFilter's own list in place when the property is missing.
        String textFileExtensions = properties.getProperty("textFileExtensions");
        if (textFileExtensions != null) {
            LineEndingInputFilter.setTextExtensions(textFileExtensions);
        }
    }

    /**
     * Lays the logo and wizard box out according to installImagePosition, defaulting to West; the
     * match is case sensitive, so "west" matches none of the four, and then neither panel is added
     * and the wizard is never created. The wizard's constraints fill both ways with weight 1 so it
     * takes any extra space.
     */
    private final void createPanel() {
        int margin = UiLayoutUtilities.getDefaultMargin();
        EmptyBorder emptyBorder = new EmptyBorder(margin, margin, margin, margin);

        // build the wizard
        logToInstaller("Creating panels");
        installerPanel.setLayout(new BorderLayout());

        mainPanel = new JPanel();
        GridBagControl gc = new GridBagControl(mainPanel);
        GridBagConstraints wizConstraints = gc.getConstraints();

        wizConstraints.fill = GridBagConstraints.BOTH;
        wizConstraints.weightx = 1.00D;
        wizConstraints.weighty = 1.00D;

        String imagePosition = properties.getProperty("installImagePosition", BorderLayout.WEST);
        if (imagePosition.equals(BorderLayout.WEST)) {
            gc.add(createLogoPanel());
            gc.addBlankCell();
            // Only the wizard box gets the stretch constraints; the logo keeps its fixed size.
            gc.add(wizConstraints, createWizardBox());
        }
        else if (imagePosition.equals(BorderLayout.NORTH)) {
            gc.add(createLogoPanel());
            gc.addBlankRow();
            gc.add(wizConstraints, createWizardBox());
        }
        else if (imagePosition.equals(BorderLayout.EAST)) {
            gc.add(wizConstraints, createWizardBox());
            gc.addBlankCell();
            gc.add(createLogoPanel());
        }
        else if (imagePosition.equals(BorderLayout.SOUTH)) {
            gc.add(wizConstraints, createWizardBox());
            gc.addBlankRow();
            gc.add(createLogoPanel());
        }

        // add a border to the panel
        JPanel borderedPanel = new JPanel();
        borderedPanel.setLayout(new BorderLayout());
        borderedPanel.setBorder(emptyBorder);
        borderedPanel.add(mainPanel);

        installerPanel.add(borderedPanel);
    }

    private final Box createWizardBox() {
        // The wizard is built fully by buildWizard before it is added, so its first panel is ready
        // when the frame is packed.
        wizardBox = Box.createVerticalBox();

        wizardPanel = new JPanel();
        wizardPanel.setLayout(new BorderLayout());

        logToInstaller("Instantiating wizard panels");
        // The wizard shares this installer's error log.
        installWizard = new InstallWizard(this, errorLog);

        // build the wizard panels
        installWizard.buildWizard();
        logToInstaller("Done instantiating and building wizard panels");

        wizardPanel.add(installWizard, BorderLayout.CENTER);
        wizardBox.add(wizardPanel);

        return wizardBox;
    }

    /**
     * Sizes the logo area to the image: a horizontal strut of the image width and a vertical strut
     * of its height force the logo panel's size, and the outer panel's preferred, minimum and
     * maximum sizes are all set to those numbers. If the icon cannot be loaded the dimension stays
     * 0 by 0.
     */
    private final JPanel createLogoPanel() {
        logoPanel = new JPanel();
        logoPanel.setLayout(new BorderLayout());

        String imageIconFilename = getImageFilename();

        logoMarquee = new Marquee();
        logoMarquee.setBackgroundFilename(imageIconFilename);
        logoPanel.add(logoMarquee.getPanel(), BorderLayout.CENTER);

        Dimension dimension = new Dimension();
        ButtonsIcons buttonsIcons = new ButtonsIcons();

        ImageIcon logoIcon = buttonsIcons.getIcon(imageIconFilename);
        if (logoIcon != null) {
            // set the panel size to the image's dimensions
            logoPanel.add(Box.createHorizontalStrut(logoIcon.getIconWidth()), BorderLayout.NORTH);
            logoPanel.add(Box.createVerticalStrut(logoIcon.getIconHeight()), BorderLayout.WEST);

            dimension.height = logoIcon.getIconHeight();
            dimension.width = logoIcon.getIconWidth();
            logToInstaller("Image width is " + logoIcon.getIconWidth());
            logToInstaller("Image height is " + logoIcon.getIconHeight());
        }

        // create a double bevel behind the image
        JPanel bevelPanel = UiLayoutUtilities.addDoubleBevel(logoPanel, BevelBorder.LOWERED);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setPreferredSize(dimension);
        panel.setMinimumSize(dimension);
        panel.setMaximumSize(dimension);
        panel.add(bevelPanel, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Returns the actual image's filename, not the full pathname.
     */
    public String getImageFilename() {
        String imageIconFilename = properties.getProperty("installImageFilename", DefaultJpegInstallerImage);

        // remove the filename's path, e.g. "c:\wgc\whs.image.gif"
        // or "c:/wgc/whs.image.gif"
        if ((imageIconFilename != null) && (imageIconFilename.length() > 0)) {
            // be sure to ignore trailing whitespace in the filename
            imageIconFilename = imageIconFilename.trim();
            // Both separator styles are mapped so File.getName strips a path of either kind: on
            // Unix "c:\wgc\whs.image.gif" becomes "c:/wgc/whs.image.gif" and then "whs.image.gif".
            imageIconFilename = imageIconFilename.replace('\\', File.separatorChar);
            imageIconFilename = imageIconFilename.replace('/', File.separatorChar);
            File f = new File(imageIconFilename);
            imageIconFilename = f.getName();
        }
        else {
            imageIconFilename = DefaultJpegInstallerImage;
        }

        return imageIconFilename;
    }

    /**
     * Reads the control file through getFileStream into the properties; a missing stream, a parse
     * error or any exception gives false. controlUrl is recorded in the properties either way, and
     * the previous status is always restored.
     */
    private final boolean loadPropertyList(String controlUrl) {
        boolean ok = true;

        String oldApplicationDir = null;

        String oldStatus = getStatus();
        setStatus(getLocalizedString("LoadProperties"));

        try {
            InputStream in = getFileStream(InstallOptionsFilename);
            if (in != null) {
                try {
                    logToInstaller("got properties stream");
                    properties.load(in);
                    logToInstaller("loaded properties stream");
                    in.close();
                }
                catch (Exception e) {
                    logError("Error loading control url");
                    logToInstaller(e);
                    ok = false;
                }
            }
            else {
                logError("Unable to load control url");
                ok = false;
            }

            properties.setProperty("controlUrl", controlUrl);
            if (oldApplicationDir != null) {
                properties.setProperty("oldApplicationDirectory", oldApplicationDir);
            }
        }
        catch (Exception pe) {
            logException(this, "Unable to load property list", pe);
            ok = false;
        }

        setStatus(oldStatus);

        return ok;
    }

    /**
     * Matches case-insensitively; any value other than north, south or east, West included, yields
     * East.
     */
    private final String oppositeBorder(String position) {
        String opposite;

        if (position.equalsIgnoreCase(BorderLayout.NORTH)) {
            opposite = BorderLayout.SOUTH;
        }
        else if (position.equalsIgnoreCase(BorderLayout.SOUTH)) {
            opposite = BorderLayout.NORTH;
        }
        else if (position.equalsIgnoreCase(BorderLayout.EAST)) {
            opposite = BorderLayout.WEST;
        }
        else {
            opposite = BorderLayout.EAST;
        }

        return opposite;
    }

    /**
     * When the native installer's properties file exists, marks the run as started by it and
     * copies the native JVM home, with '/' turned into the local separator, plus three flags into
     * the installer's properties; on Windows "C:/jre" becomes "C:\jre". Read errors are ignored,
     * but the started flag is already set by then.
     */
    private final void getNativeJvmSettings() {
        // check if there's a native installer
        // if so, read the native installer's jvm properties
        File f = new File(NativePropertiesFilename);
        if (f.exists()) {
            startedByNativeInstaller = true;
            try {
                PropertyList nativeProperties = new PropertyList();
                FileInputStream in = new FileInputStream(NativePropertiesFilename);
                if (in != null) {
                    nativeProperties.load(in);
                    in.close();

                    String nativeJvmHomeDir = nativeProperties.getProperty("nativeJvmHomeDir", "");
                    // convert the unix path to the local path
                    nativeJvmHomeDir = nativeJvmHomeDir.replace('/', File.separatorChar);
                    properties.setProperty("nativeJvmHomeDir", nativeJvmHomeDir);

                    properties.setBooleanProperty("nativeJvmInstalled", nativeProperties.getBooleanProperty("nativeJvmInstalled", false));
                    properties.setBooleanProperty("nativeJvmInstalledInTemp", nativeProperties.getBooleanProperty("nativeJvmInstalledInTemp", false));
                    // configureWinRegistry defaults to true, the other two flags to false, when
                    // the native file leaves them out.
                    properties.setBooleanProperty("configureWinRegistry", nativeProperties.getBooleanProperty("configureWinRegistry", true));

                    // convert the unix path to the local path
                    String predefinedJvmHomeDir = properties.getProperty("predefinedJvmInstallDir", "");
                    predefinedJvmHomeDir = predefinedJvmHomeDir.replace('/', File.separatorChar);
                }
            }
            catch (Exception pe) { /*nonfatal*/ }
        }
    }

    /**
     * Copies only when logs were written to a separate temp directory. An unwritable start
     * directory is replaced by the user's home when that is writable; otherwise the start
     * directory is still tried.
     */
    private final void copyLogsToStartDir(String tempDirName, String startDirName) {
        if ((tempDirName != null) && (tempDirName.length() > 0) &&
        !startDirName.equals(tempDirName)) {
            if (isDirWriteProtected(startDirName)) {
                // try to put the logs in the user's home directory instead
                String userHomeDir = System.getProperty("user.home", "");
                if ((userHomeDir.length() > 0) && !isDirWriteProtected(userHomeDir)) {
                    startDirName = userHomeDir;
                }
            }

            File startDir = new File(startDirName);
            File tempDir = new File(tempDirName);

            // copy all the temporary logs to the startDir
            String[] filenames = tempDir.list();
            for (int fileIndex = 0; fileIndex < filenames.length; fileIndex++) {
                String filename = filenames[fileIndex];
                File fromFile = new File(tempDir, filename);

                // Only plain .log files are copied, and the native installer's own log is skipped.
                if (!fromFile.isDirectory() && !filename.equals(NativeInstallerLog) && filename.endsWith(".log")) {
                    File toFile = new File(startDir, filename);

                    try {
                        // The logs are appended, so earlier runs' lines in the start directory are
                        // kept; the temp copy is deleted only after a successful append.
                        FileSystem.appendFile(fromFile, toFile);
                        fromFile.delete();
                    }
                    catch (Exception ignore) {
                        /*nonfatal*/
                        if (filename.equalsIgnoreCase("errors.log")) {
                            List notes = new Vector();
                            notes.add(getLocalizedString("UseWritableDrive"));
                            notes.add(getLocalizedString("UnableToSaveLogs"));
                            InstallerPopups.noteError(notes);
                        }
                    }
                    Thread.yield();
                }
            }
        }
    }

    /**
     * We always want to log to the temp directory instead of local start directory.
     * If start and temp directory are different, create an empty file in temp
     * for each .log file in start.
     */
    private final void createLogsInTempDir(String tempDirName, String startDirName) {
        if ((tempDirName != null) && (tempDirName.length() > 0) &&
        !startDirName.equals(tempDirName)) {
            File startDir = new File(startDirName);
            File tempDir = new File(tempDirName);

            String[] filenames = startDir.list();
            for (int fileIndex = 0; fileIndex < filenames.length; fileIndex++) {
                String filename = filenames[fileIndex];

                File fromFile = new File(startDir, filename);

                if (!fromFile.isDirectory() && !filename.equals(NativeInstallerLog) &&
                filename.endsWith(".log")) {
                    File toFile = new File(tempDir, filename);

                    try {
                        FileSystem.createEmptyFile(toFile);
                    }
                    catch (Exception e) {
                        logException(this, "Unable to copy log files", e);
                    }

                    Thread.yield();
                }
            }
        }
    }

    /**
     * Tests by creating and deleting a real file, since a directory can look writable and still
     * refuse writes; any exception counts as write protected.
     */
    private final boolean isDirWriteProtected(String dir) {
        boolean writeProtected = false;

        // check by actually writing a test file
        File f = new File(dir, "__jextest.zos");
        try {
            FileOutputStream out = new FileOutputStream(f.getPath());
            PrintWriter pWriter = new PrintWriter(out);
            pWriter.println("ok");
            pWriter.close();
            out.close();
            writeProtected = !f.exists();
            f.delete();
        }
        catch (Exception e) {
            writeProtected = true;
            logException(this, dir + " is write protected?", e);
        }

        return writeProtected;
    }

    /**
     * A working directory that differs from the start directory is used as is. When they are the
     * same, a tmpjex subdirectory is tried in the default temp directory, then the user's home,
     * then java.home, then the working directory is tested with a one-byte file. If everything
     * fails, the working directory is still returned. For example, with both set to "/home/u/dl"
     * on Unix the result is "/tmp/tmpjex1" when that name is free.
     */
    private final String createTempDirectory(String startDir) {
        String tempDir = System.getProperty("user.home", ".");

        String currentDir = System.getProperty("user.dir", ".");
        // use a temp directory if the current directory is the same as startDirectory
        if (currentDir.equals(startDir)) {
            tempDir = null;
            // try the default temp directory first
            String dirName = getDefaultTempDirectory();
            if (dirName != null) {
                tempDir = createTempSubdirectory(dirName);
            }

            if (tempDir == null) {
                // try home directory
                dirName = System.getProperty("user.home");
                tempDir = createTempSubdirectory(dirName);
            }

            if (tempDir == null) {
                // try java.home directory
                dirName = System.getProperty("java.home");
                tempDir = createTempSubdirectory(dirName);
            }

            if (tempDir == null) {
                // try the current directory
                File f = new File(currentDir, "___testjex.txt");
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    out.write(0);
                    out.close();
                    // no error, so this directory is ok
                    tempDir = currentDir;
                    // clean up the unnecessary extra files
                    f.delete();
                }
                catch (Exception e) { /*nonfatal*/ }
            }

            // A separate directory goes into TempFiles so it is removed at exit; the working
            // directory never is.
            if ((tempDir != null) && !tempDir.equals(currentDir)) {
                // need to add these to the TempFiles list so that they'll be deleted
                TempFiles.add(tempDir);
            }
            else {
                tempDir = currentDir;
            }
        }
        else {
            // working directory is ok
            tempDir = currentDir;
        }

        // TempFiles puts later temporary files in the chosen directory.
        TempFiles.setDefaultDirectory(tempDir);

        return tempDir;
    }

    /**
     * On Unix the first existing directory of /tmp, /temp, /usr/tmp and /usr/temp wins; on Windows
     * it is temp or tmp under the user's home; other systems and no match give null.
     */
    private final String getDefaultTempDirectory() {
        String defaultTempDir = null;

        if (OS.isUnix()) {
            defaultTempDir = "/tmp";
            if (!directoryOk(defaultTempDir)) {
                defaultTempDir = "/temp";
            }
            if (!directoryOk(defaultTempDir)) {
                defaultTempDir = "/usr/tmp";
            }
            if (!directoryOk(defaultTempDir)) {
                defaultTempDir = "/usr/temp";
            }
            if (!directoryOk(defaultTempDir)) {
                defaultTempDir = null;
            }
        }
        else if (OS.isWindows()) {

            File dir = new File(System.getProperty("user.home"), "temp");
            if (directoryOk(dir)) {
                defaultTempDir = dir.getPath();
            }
            else {
                dir = new File(System.getProperty("user.home"), "tmp");
                if (directoryOk(dir)) {
                    defaultTempDir = dir.getPath();
                }
                else {
                    defaultTempDir = null;
                }
            }
        }

        return defaultTempDir;
    }

    private final boolean directoryOk(String dirname) {
        boolean dirOk = false;

        if ((dirname != null) && (dirname.length() > 0)) {
            File f = new File(dirname);
            dirOk = directoryOk(f);
        }

        return dirOk;
    }

    /**
     * Needs an existing directory; an existing plain file of that name fails.
     */
    private final boolean directoryOk(File dir) {
        boolean dirOk;

        if (dir.exists() && dir.isDirectory()) {
            dirOk = true;
        }
        else {
            dirOk = false;
        }

        return dirOk;
    }

    /**
     * Tries tmpjex1 through tmpjex49 under the parent and returns the canonical path of the first
     * one it creates, falling back to the plain path. A null parent, or 49 failures, gives null.
     */
    private final String createTempSubdirectory(String parent) {
        String tempDir = null;

        boolean ok = false;
        if (parent != null) {
            int i = 1;
            while (!ok && (i < 50)) {
                File dir = new File(parent, "tmpjex" + String.valueOf(i));
                // first make sure that it doesn't exist
                dir.delete();
                if (dir.exists()) {
                    // the directory couldn't be deleted, so delete the theme pack file and try again
                    File f = new File(TempThemePackFilename);
                    if (f.exists()) {
                        f.delete();
                        dir.delete();
                    }
                }
                if (!dir.exists() && dir.mkdir()) {
                    // Marks that this run created the directory, so deleteTemporaryFiles removes
                    // it at exit.
                    createdTempDir = true;
                    ok = true;
                    try {
                        tempDir = dir.getCanonicalPath();
                    }
                    catch (Exception e) {
                        tempDir = dir.getPath();
                    }
                }
                i++;
                Thread.yield();
            }
        }

        return tempDir;
    }

    /**
     * Unarchived files in a created temp directory are registered first so TempFiles.delete
     * empties it; the directory itself goes last, since File.delete removes only an empty
     * directory.
     */
    private final void deleteTemporaryFiles() {
        if (createdTempDir) {
            JarFile.addUnarchiveToTempFiles(tempDirectory);
        }

        TempFiles.delete();

        if (createdTempDir) {
            File f = new File(tempDirectory);
            if (f != null) {
                f.delete();
            }
        }
    }

    /**
     * True when the custom before-install panel class name starts with the JExpressCustomClass
     * prefix; installerCreatedBy then adds the unlicensed suffix.
     */
    private final boolean trialCopy() {
        String command = getProperty("customBeforeInstallWizardPanelClass", "");

        return command.startsWith("com.valbeza.JExpress.Installer.JExpressCustomClass");
    }

    /**
     * Both files must exist and have the same canonical path; an exception while resolving them is
     * logged and gives false.
     */
    private final boolean theSameFile(File f1, File f2) {
        boolean same = false;

        try {
            if (f1.exists() && f2.exists() && f1.getCanonicalPath().equals(f2.getCanonicalPath())) {
                same = true;
            }
        }
        catch (Exception e) {
            logToInstaller(e);
        }

        return same;
    }

    /**
     * A failure to adjust the bounds goes only to debug, leaving the packed and centered size.
     */
    private final void adjustBounds() {
        try {
            UiLayoutUtilities.adjustBounds(this);
        }
        catch (Exception e) {
            debug(e);
        }
    }

    /**
     * The debug methods do nothing here; the protected String overload can be overridden by a
     * subclass to see every installer log message.
     */
    protected void debug(String text) {
    }

    private final void debug(Exception t) {
    }

    private final void debug(Throwable t) {
    }

    private final void debugShowStream(InputStream ins) {
    }

    /**
     * Overrides Frame.getTitle; the generic "Installer" stays until configureProperties has read a
     * product name.
     */
    public String getTitle() {
        String title = "Installer";

        if ((productName != null) && (productName.length() > 0)) {
            title = locale.getString("InstallerTitle", productName);
        }

        return title;
    }

    /**
     * Called first by the constructor so every field has a defined default before the arguments
     * are stored.
     */
    private final void initialize() {
        controlUrl = "";
        silentInstall = false;
        installDirectory = "";
        propertiesPathname = "";
        extraParameters = "";
        statusEnabled = false;
        startedByNativeInstaller = false;
        log = null;
        errorLog = null;
        tempDirectory = null;
        startDirectory = null;
        showInstallNowButton = true;
        createdTempDir = false;

        prepWindow = null;
        productName = "";
    }

    /**
     * Handles the window's close box: on the wizard's last panel the installer exits, otherwise
     * the wizard is asked to cancel with false, which leaves further handling to the wizard.
     */
    private class InstallerWindow extends WindowAdapter {

        final Installer owner;

        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            // Ignores close events from any window other than this installer's frame.
            if (object == owner) {
                if (owner.installWizard.isLastPanel()) {
                    owner.logToInstaller("exiting installer");
                    owner.exit();
                }
                else {
                    owner.logToInstaller("canceling installer");
                    owner.installWizard.cancel(false);
                }
            }
        }

        private InstallerWindow() {
            owner = Installer.this;
        }
    }
}
