package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.ui.ExternalBrowser;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

/**
 * Panel which tries to find the user's browser, so the
 * panel asking for the browser's name can be skipped.
 *
 */
public class FindBrowserName
    extends StatusPanel
    implements JExpressConstants, InstallerConstants, InstallPropertyNames
{

    Installer installer;

    /**
     * Always moves on. The browser name panel is disabled only when a browser was found.
     */
    public void setActive(boolean active) {
        if (active) {
            if (findBrowserName()) {
                setEnabledNamedPanel("RequestBrowserName", false);
            }
            showNextPanel();
        }
    }

    /**
     * Returns true when a browser is known. The name saved in jex.developer in the application
     * directory is tried first, then a search.
     */
    boolean findBrowserName() {
        boolean needName = true;

        String appDir = getPropertyList().getProperty("applicationDirectory");

        // First, see if we wrote out default options that specify the
        // location of the browser.
        DefaultOptions defaults = new DefaultOptions();
        defaults.setDefaultDirectory(appDir);
        defaults.setDefaultOptionsFilename(DefaultOptionsFilename);
        defaults.load();
        String browserFilename = defaults.getProperty(DefaultBrowser);

        // If we have a browser, test to make sure the filename
        // is a valid executable
        if ((browserFilename != null) && (browserFilename.length() > 0)) {
            if (ExternalBrowser.browserOk(browserFilename)) {
                needName = false;
            }
        }
        
        if (needName) {
            // The defaults did not contain a valid browser name,
            // so try to find it.
            browserFilename = ExternalBrowser.findExecutable();
            // A found executable counts as found only if browserOk accepts it.
            if (ExternalBrowser.browserOk(browserFilename)) {
                needName = false;
            }
        }
        
        // If we got a good browser file, write it out into
        // the jex.developer file, so it can be found later.
        if (ExternalBrowser.browserOk(browserFilename)) {
            defaults.setProperty(DefaultBrowser, browserFilename);
            defaults.save();
        }

        return !needName;
    }

    /**
     * All buttons stay disabled because setActive advances by itself.
     */
    public boolean isNextButtonEnabled() {
        return false;
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    public boolean isCancelButtonEnabled() {
        return false;
    }

    public FindBrowserName(PropertyList properties, Log errorLog) {
        super(properties, errorLog);
        String configuringMessage = getLocalizedString("Configuring");
        String copyingMessage = getLocalizedString("SettingUpJExpress");
        String barMessage = configuringMessage + ' ' + copyingMessage;
        initPanel(configuringMessage, copyingMessage, barMessage);
        installer = Installer.getInstaller();
    }
}
