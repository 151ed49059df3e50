package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;
import com.valbeza.util.StringConversions;

import java.awt.Color;
import java.util.Iterator;

/**
 * The installer's wizard. buildWizard adds the panels the control file asks for, in install
 * order: welcome, licence, read-me, password, install types, directory, browser, the custom
 * before-install panels, JVM, files, next type, menus, uninstaller, next component, clean-up and
 * the final panel.
 */
public class InstallWizard extends com.valbeza.ui.Wizard implements InstallPropertyNames, InstallerConstants {

    private final Installer installer;
    private final Log errorLog;
    private boolean customBeforeInstallPanels;

    public InstallWizard(Installer installer, Log errorLog) {
        this.installer = installer;
        this.errorLog = errorLog;
    }

    public void buildWizard() {
        PropertyList properties = installer.getPropertyList();

        setDefaultNextButtonLabel(installer.getLocalizedString("NextButton"));
        createPanel();

        addPanel(new NoticesPanel(properties, errorLog));
        if (installer.fileSpecified("installLicenseFilename")) {
            addPanel(new LicensePanel(properties, errorLog));
        }
        if (installer.fileSpecified("installReadmeFilename")) {
            addPanel(new ReadMePanel(properties, errorLog));
        }
        if (installer.passwordRequired()) {
            addPanel(new PasswordPanel(properties, errorLog));
        }
        boolean multipleTypes = installer.multipleInstallTypes() || installer.multipleFileGroups() || installer.multipleComponents();
        if (multipleTypes) {
            addPanel(new InstallMultipleTypesPanel(properties, errorLog));
        }
        addPanel(new DirectoryPanel(properties, errorLog));
        if (installer.isServlet()) {
            addPanel(new FindBrowserName(properties, errorLog));
            addPanel(new RequestBrowserName(properties, errorLog));
        }
        addCustomBeforeInstallPanels(properties);
        if (properties.getBooleanProperty("nativeJvmInstalled", false)) {
            addPanel(new InstallJvmPanel(properties, errorLog));
        }
        addPanel(new DownloadPanel(properties, errorLog));
        if (installer.multipleFileGroups()) {
            addPanel(new InstallNextTypePanel(properties, errorLog));
        }
        addPanel(new SetupMenusPanel(properties, errorLog));
        addPanel(new UninstallPanel(properties, errorLog));
        if (installer.multipleComponents()) {
            addPanel(new InstallNextComponent(properties, errorLog));
        }
        addPanel(new CleanupClasses(properties, errorLog));
        addPanel(new FinalPanel(properties, errorLog));
    }

    /**
     * customBeforeInstallWizardPanelClass names one or more WizardPanel classes, separated by
     * commas, each with a (PropertyList, Log) constructor. A class that can't be made is logged
     * and skipped.
     */
    private final void addCustomBeforeInstallPanels(PropertyList properties) {
        String classNames = properties.getProperty("customBeforeInstallWizardPanelClass", "");
        Iterator names = StringConversions.toVector(classNames).iterator();
        while (names.hasNext()) {
            String className = ((String) names.next()).trim();
            try {
                Class panelClass = Class.forName(className);
                WizardPanel panel = (WizardPanel) panelClass.getConstructor(new Class[] {PropertyList.class, Log.class}).newInstance(new Object[] {properties, errorLog});
                addPanel(panel);
                customBeforeInstallPanels = true;
            } catch (Throwable e) {
                installer.logException(this, "Unable to add custom panel " + className, e);
            }
        }
    }

    /**
     * The panel before the files are installed shows an Install button, unless custom panels come
     * in between.
     */
    public boolean showInstallButton() {
        return !customBeforeInstallPanels;
    }

    public void setCustomBackgroundColor(Color color) {
        setBackgroundColor(color);
    }

    /**
     * The Cancel button: the final panel reports the install unsuccessful.
     */
    @Override
    public void cancel() {
        cancel(false);
    }

    /**
     * Cancels the install. With exit, or without a final panel, the installer ends at once;
     * otherwise the final panel reports the install unsuccessful.
     */
    public void cancel(boolean exit) {
        super.cancel();
        installer.getPropertyList().setBooleanProperty("installSuccessful", false);
        if (exit || getPanelIndex("FinalPanel") < 0) {
            installer.exit();
        } else {
            showPanel("FinalPanel");
        }
    }

    /**
     * Past the last panel the installer ends.
     */
    @Override
    public void finish() {
        installer.exit();
    }
}
