/*
 * Shows the last wizard page: the package name and version with a completion notice and, on
 * Windows, an optional block saying which menu starts the program. The layout is built once in the
 * constructor, and setActive only updates existing labels, replacing the notice when
 * installSuccessful is false. Several parts live in static fields, so the constructor must store
 * the property list before createDonePanel runs. A later instance replaces the fields an earlier
 * instance used. Previous and Cancel are disabled, and Next uses the finished icon.
 */
package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.OS;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This is the last panel in the install sequence.
 * The FinalPanel tells the user whether the install
 * completed, and on Windows, if menus were installed,
 * describes how to start the newly installed application.
 *
 */
public class FinalPanel
    extends WizardPanel
    implements JExpressConstants, InstallPropertyNames, InstallerConstants
{
    /**
     * Static, so these are shared by all instances; the most recently built panel's components
     * replace those of an earlier one.
     */
    private static JPanel borderPanel;
    private static JPanel finalPanel;
    private static JLabel jreStatus;
    private static JLabel noticeLabel;
    private static JTextField jreDirStatus;

    /**
     * Stored by the constructor so that the static createDonePanel can read package details.
     */
    private static PropertyList properties;

    /**
     * Create a panel which confirms to the user that an
     * install has completed.  The panel lists the name of
     * the package and its version.
     */
    public static JPanel createDonePanel() {
        final int Margin = 12;
        final Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);

        JPanel donePanel = new JPanel();
        GridBagControl gc = new GridBagControl(donePanel);

        Font boldFont = new Font("Bold", Font.BOLD, 12);

        // The name and version are separated by two spaces; a missing value leaves its part empty.
        String packageString = properties.getProperty("packageName", "") + "  " + properties.getProperty("packageVersion", "");
        JLabel productLabel = new JLabel(packageString, SwingConstants.CENTER);
        LocaleTranslator.setFont(productLabel, boldFont);
        gc.addCentered(productLabel);

        // Kept in a static field so that setActive can later replace this text with the
        // unsuccessful message.
        noticeLabel = new JLabel(getLocalizedString("InstallationComplete"), SwingConstants.CENTER);
        LocaleTranslator.setFont(noticeLabel, boldFont);
        gc.addCentered(noticeLabel);

        return donePanel;
    }

    JPanel createMenuPanel() {
        final int Margin = 25;
        final Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
        Font boldFont = new Font("Bold", Font.BOLD, 12);

        JPanel menuPanel = new JPanel();
        // Three rows: how to start the program, which menu to select, and the menu name in bold.
        menuPanel.setLayout(new GridLayout(3, 1));
        menuPanel.setBorder(emptyBorder);

        JLabel startProgram = new JLabel(getLocalizedString("ToStartProgram"), SwingConstants.CENTER);
        menuPanel.add(startProgram);

        JLabel selectMenu = new JLabel(getLocalizedString("SelectMenu"), SwingConstants.CENTER);
        menuPanel.add(selectMenu);

        // The menu label uses the package name, or "Java applications" if none is set.
        String menuName = getPropertyList().getProperty("packageName", "Java applications");
        JLabel menuLabel = new JLabel(menuName, SwingConstants.CENTER);
        LocaleTranslator.setFont(menuLabel, boldFont);
        menuPanel.add(menuLabel);
        return menuPanel;
    }

    JPanel createEmptyPanel() {
        final int Margin = 20;
        final Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setLayout(new BorderLayout());
        emptyPanel.setBorder(emptyBorder);
        emptyPanel.add(new JLabel(""), BorderLayout.CENTER);

        return emptyPanel;
    }

    JPanel centerLabel(JLabel l) {
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1, 1));
        p.add(l);
        return p;
    }

    public String getNextButtonIconName() {
        // Marks this page's Next button as the finishing step of the wizard.
        return getDefaultFinishedButtonIconName();
    }

    private final boolean needJreStatusPanel() {
        // Needed if the changes.txt file exists or a native JVM was installed.
        File f = new File(TempFiles.getDefaultDirectory(), SystemChangesFilename);
        boolean needPanel = false;
        if ((f.exists()) || 
            (getPropertyList().getBooleanProperty("nativeJvmInstalled")) ) {
            needPanel = true;
        }

        return needPanel;
    }

    private final boolean needMenuPanel() {
        // On Windows, if the user should be told how to start
        // the program and there are menus, tell the user
        // where to find them.
        boolean needPanel = false;
        // The menu block is needed only on Windows, only when TellUserHowToStart is true, and only
        // if at least one menu is listed under the menus property list.
        if (OS.isWindows() && getPropertyList().getBooleanProperty(TellUserHowToStart)) {
            PropertyList menus = getPropertyList().getPropertyListProperty("menus");
            Enumeration menusEnum = menus.propertyNames();
            needPanel = menusEnum.hasMoreElements();
        }

        return needPanel;
    }

    protected static String getLocalizedString(String key) {
        return Installer.getInstaller().getLocalizedString(key);
    }

    public void setActive(boolean active) {
        if (active) {
            // This defaults to true, so a missing property leaves the completion notice unchanged;
            // DownloadPanel.run stores false when installing fails.
            boolean installOk = getPropertyList().getBooleanProperty("installSuccessful", true);
            if (!installOk) {
                UiLayoutUtilities.update(noticeLabel, getLocalizedString("InstallationUnsuccessful"));
            }
            // The directory label is updated only if one exists; with no nativeJvmHomeDir
            // property, it receives null.
            if (jreDirStatus != null) {
                String jvmHomeDir = getPropertyList().getProperty("nativeJvmHomeDir");
                UiLayoutUtilities.update(jreDirStatus, jvmHomeDir);
            }
        }
    }

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    public boolean isCancelButtonEnabled() {
        return false;
    }

    public String getName() {
        return "FinalPanel";
    }

    public FinalPanel(PropertyList propertyList, Log errorLog) {
        super(propertyList, errorLog);
        // This must come before createDonePanel, which reads the static properties.
        properties = propertyList;
        
        final int Margin = 20;
        final Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);

        setLayout(new BorderLayout());
        setBorder(emptyBorder);

        borderPanel = new JPanel();
        GridBagControl gc = new GridBagControl(borderPanel);

        // Decided once at construction, so later property changes do not add or remove the menu
        // block.
        boolean menuPanelNeeded = needMenuPanel();

        gc.addVerticalSpace();
        gc.add(createDonePanel());
        gc.endRow();

        if (menuPanelNeeded) {
            gc.add(createMenuPanel());
            gc.endRow();
            gc.add(createEmptyPanel());
            gc.endRow();
        }
        else {
            // Without the menu block, vertical space takes its place below the done panel.
            gc.addVerticalSpace();
        }
        
        add(borderPanel);
    }
}
