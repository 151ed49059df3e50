package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.Marquee;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;

import javax.swing.JPanel;

/**
 * Static helpers for custom installer code, delegating to the running installer.
 */

public class CustomInstaller implements JExpressConstants, 
										InstallPropertyNames, 
										InstallerConstants
{

    /**
     * Determine if the installer should install each application in an
     * additional directory inside the user-selected directory.
     * <p>
     * This is the case for servlet installations.
     */

    public static boolean multipleDirInstall() {
	// Servlet installs are the only case that needs a per-application subdirectory.
	return(Installer.getInstaller().isServlet());
    }

    /**
     * Determine if there are multiple file groups.
     */

    public static boolean multipleFileGroups() {
	return(Installer.getInstaller().multipleFileGroups());
    }

    /**
     * Determine if we will have the user select which applications
     * to install.
     */

    public static boolean multipleComponents() {
	return(Installer.getInstaller().multipleComponents());
    }

    /**
     * Get the user classpath.
     */

    public static String getUserClasspath() {
	return(Installer.getInstaller().getUserClasspath());
    }

    public static JPanel getLogoPanel() {
        return(Installer.getInstaller().getLogoPanel());
    }

    /**
     * Repack the installer window.
     */

    public static void repackWindow() {
        Installer.getInstaller().repackWindow();
    }

    /**
     * Get the installer's Marquee.
     * @see Marquee
     */

    public static Marquee getMarquee() {
        return(Installer.getInstaller().getMarquee());
    }

    /**
     * Give the Installer the opportunity to change the Marquee.
     * @see Marquee
     */

    public static void updateMarquee(Marquee marquee) {
        Installer.getInstaller().updateMarquee(marquee);
    }

    /**
     * Try to switch the installer to silent mode; log if that fails.
     */

    public static boolean makeInstallerSilent() {
	// Failure is logged here as well as returned, so callers need not log it again.
	boolean silentStatus = Installer.getInstaller().makeInstallerSilent();
	if (!silentStatus)
	    logToInstaller("unable to change installer to silent");
	return(silentStatus);
    }


    /**
     * Set all of the panels' background color.
     */

    public static void setPanelsBackground(Color bg) {
        Installer.getInstaller().setBackgroundColor(bg);
    }


    /**
     * Get the resource as a File.
     */

    public static boolean getResourceAsFile(String filename) {
	return(Installer.getInstaller().getResourceAsFile(filename));
    }

    /**
     * destName lets the resource be written under a different filename.
     */
    public static boolean getResourceAsFile(String filename, String destName) {
	return(Installer.getInstaller().getResourceAsFile(filename, destName));
    }

    /**
     * Get some resource, such as an image
     */

    public static InputStream getResourceAsStream(String filename) {
	return Installer.getInstaller().getResourceAsStream (filename);
    }


    /**
     * Pull a file from the installer's zipped class file.
     */

    public static boolean extractFile(String fileName) {
	return(Installer.getInstaller().extractFile(fileName));
    }


    /**
     * Write an informational message to wherever the installer is configured
     * to write these messages to.
     */

    public static void logToInstaller(String message) {
	// A panel started on its own, from its main, has no installer; its messages go to stderr.
	if (Installer.getInstaller() == null) {
	    System.err.println(message);
	    return;
	}
	Installer.getInstaller().logToInstaller (message);
    }

    /**
     * Write an error message to wherever the installer is configured
     * to write these messages to.
     */

    public static void logError(String message) {
	if (Installer.getInstaller() == null) {
	    System.err.println(message);
	    return;
	}
	Installer.getInstaller().logError (message);
    }

    /**
     * Write an exception to wherever the installer is configured
     * to write these messages to.
     */

    public static void logException(String message, Exception e) {
	if (Installer.getInstaller() == null) {
	    System.err.println(message + ": " + e);
	    return;
	}
	// The null first argument is passed through to the installer's logException unchanged.
	Installer.getInstaller().logException (null, message, e);
    }


    /**
     * Get the default image filename.
     */

    public static String getImageFilename() {

		return(Installer.getInstaller().getImageFilename());
	}


    /**
     * Get the working directory when we were started.
     */

    public static String getStartDirectory() {

		return(Installer.getInstaller().getStartDirectory());
	}

    /**
	 * Get the directory in which the installer is extracting files.
     */

    public static String getTempDirectory() {

		return(Installer.getInstaller().getTempDirectory());
	}
	
    /**
	 * Get the current locale translator.
     */

    public static LocaleTranslator getCurrentLocale() {

		return(Installer.getInstaller().getCurrentLocale());
	}


    /**
	 * Get the default language that is used for this installation.
     */

    public static String getLanguage() {

		return(Installer.getInstaller().getLanguage());
	}


    /**
     * Get the localized version of a String.
     *
     */

    public static String getLocalizedString(String key) {

		return(Installer.getInstaller().getLocalizedString(key));
    }


    /**
     * Get the localized version of a String, including a variable.
     *
     */

    public static String getLocalizedString(String key, String variable)
    {
		return(Installer.getInstaller().getLocalizedString(key, variable));
	}


    /**
     * Get the localized version of a String, including variables.
     *
     */

    public static String getLocalizedString(String key, String variables[])
    {
		return(Installer.getInstaller().getLocalizedString(key, variables));
	}


   /**
    * Convenience function to make it easier to hide or show
    * installer panels.
    */

    public static void setVisible(boolean visible) {
        // Hides or shows the whole installer panel, not a single page.
        Installer.getInstaller().getInstallerPanel().setVisible(visible);
    }


 	/**
  	 * Get a bold version of the plain font.
 	 */

	public static Font getBoldFont(Font plainFont) {

 		// Defaults to the plain font, so the caller always gets a usable Font even if construction
 		// throws.
 		Font boldFont = plainFont;
 		try {
 			boldFont = new Font(plainFont.getName(), Font.BOLD, plainFont.getSize());
		} catch (Exception e) {
 			// not important enough to tell the user. Assume the
			// regular font is ok.
 			boldFont = plainFont;
		}
 		return(boldFont);
	}

 	/**
  	 * Get a big bold version of the plain font.
 	 */

	public static Font getBigBoldFont(Font plainFont) {

 		// Keeps the family but fixes the size at 15 points, whatever the input size.
 		Font boldFont = plainFont;
 		try {
 			boldFont = new Font(plainFont.getName(), Font.BOLD, 15);
		} catch (Exception e) {
 			// not important enough to tell the user
 			boldFont = plainFont;
		}
 		return(boldFont);
	}


 	/**
  	 * Get a smaller font.
 	 */

	public static Font getSmallFont(Font plainFont) {

 		// Keeps the family, forces plain style and fixes the size at 10 points.
 		Font smallFont = plainFont;
 		try {
 			smallFont = new Font(plainFont.getName(), Font.PLAIN, 10);
		} catch (Exception e) {
 			smallFont = plainFont;
		}
 		return(smallFont);
	}


} // CustomInstaller
