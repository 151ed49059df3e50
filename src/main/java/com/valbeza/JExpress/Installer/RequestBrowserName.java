package com.valbeza.JExpress.Installer;

import com.valbeza.JExpress.JExpressConstants;
import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.ui.ExternalBrowser;
import com.valbeza.ui.FileSelectionDialog;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.DefaultOptions;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Ask the user where the developer's default browser is located.
 */
public class RequestBrowserName extends WizardPanel implements JExpressConstants, InstallerConstants, InstallPropertyNames {

    /** Name of the developer's default web browser. */
    JTextField browserFilename;
    JButton browseButton;

    // the running installer.
    Installer installer;

    /**
     * Disables the Browse button on Java versions older than 1.1.6.
     */

    public void setActive(boolean active) {
        if (active) {
            String version = System.getProperty("java.version");
            // Compares version strings character by character, not numerically, so "1.10" sorts
            // before "1.1.6" and would disable the button.
            if (version.compareTo("1.1.6") < 0) {
                browseButton.setEnabled(false);
            }
        }
    }

    /******************************************************
     * Create or open the developer's startup options file,
     * and save any changes made to it.
     *
     * @return true if the browser file exists; otherwise
     *             the inverse of the user's answer to the
     *             "Try again" question.
     */
    public boolean isOk() {
        boolean ok = false;
        File browserName = new File(browserFilename.getText());
        // A File object is never null here; only the existence test decides. An empty field names
        // no file, so it falls into the else branch.
        if ((browserName != null) && browserName.exists()) {
            // The options file is kept in the application directory read from this panel's
            // property list.
            String appDir = getPropertyList().getProperty("applicationDirectory");
            DefaultOptions defaults = new DefaultOptions();
            defaults.setDefaultDirectory(appDir);
            defaults.setDefaultOptionsFilename(DefaultOptionsFilename);
            // Loads existing options first so the save keeps settings other than the browser.
            defaults.load();
            // Stores the text the field holds.
            defaults.setProperty(DefaultBrowser, browserFilename);
            defaults.save();
            ok = true;
        } else {
            List notes = new Vector();
            notes.add(getLocalizedString("NoBrowserSpecified"));
            // Answering yes to "try again" returns false and keeps the user on this panel;
            // answering no lets the wizard continue without a browser.
            ok = !InstallerPopups.ask(getLocalizedString("NoBrowserTryAgain"), notes);
        }
        return ok;
    }

    /**
     * The Previous button is always disabled.
     */

    public boolean isPreviousButtonEnabled() {
        // This panel offers no way back to the previous step.
        return false;
    }

    /**********************************************************
     * Gets a localized string from the key.
     *
     * @return
     *     a localized string, based on the key
     */
    private final String getLocalizedString(String key) {
        return Installer.getInstaller().getLocalizedString(key);
    }

    /**
     * Respond to actions on the Browse button.
     */

    void browseButton_Clicked(ActionEvent event) {
        browse();
    }

    /**
     * Bring up a file dialog and display the results.
     */

    void browse() {
        // The file dialog needs a JFrame owner, so one is found or forced from this panel.
        JFrame j = UiLayoutUtilities.forceJFrameParent(this);
        FileSelectionDialog fileDialog = new FileSelectionDialog(j);
        // The dialog starts in the current working directory.
        fileDialog.setDefaultDirectory(".");

        fileDialog.setPrompt(getLocalizedString("BrowserExecPrompt"));

        fileDialog.show();
        File f = fileDialog.getSelection();
        // A null selection means the dialog was cancelled, and the field is left unchanged.
        if (f != null) {

            String executable = f.getPath();
            // On Mac OS X a chosen ".app" bundle is a directory; it is turned into the browser
            // executable path inside it.
            if (OS.isMacOsX() && executable.endsWith(".app")) {
                executable = ExternalBrowser.getMacBrowserExec(executable);
            }

            UiLayoutUtilities.update(browserFilename, executable);
        }
    }

    public String getName() {
        return "RequestBrowserName";
    }

    /**
     * Constructor
     * Lay out the request browser screen.
     */

    public RequestBrowserName(PropertyList properties, Log errorLog) {
        super(properties, errorLog);

        int Margin = 12;
        Border emptyBorder = new EmptyBorder(Margin, Margin, Margin, Margin);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(emptyBorder);

        // set up the constraints for the text label
        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints.weightx = 1.0;
        textConstraints.fill = GridBagConstraints.HORIZONTAL;

        // set up the constraints for the button
        GridBagConstraints buttonConstraints = GridBagControl.getDefaultConstraints();
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel p = new JPanel();
        GridBagControl gc = new GridBagControl(p);
        gc.addVerticalSpace();

        // display the prompt
        JLabel title = new JLabel(getLocalizedString("BrowserExecPrompt"));
        Font boldFont = CustomInstaller.getBoldFont(title.getFont());
        LocaleTranslator.setFont(title, boldFont);
        gc.endRow(title);
        gc.addVerticalSpace();

        // display the browser filename
        browserFilename = new JTextField();
        browserFilename.setToolTipText(getLocalizedString("BrowserExecTooltip"));
        browserFilename.setEditable(true);
        gc.add(textConstraints, browserFilename);

        // display the browse button
        browseButton = new JButton(getLocalizedString("BrowseButton"));
        gc.endRow(buttonConstraints, browseButton);
        gc.addVerticalSpace();

        add(p);

        // One listener is shared; it sends events on to handlers by their source.
        Action action = new Action();
        browseButton.addActionListener(action);

        // get the running installer.
        installer = Installer.getInstaller();
    }

    /**
     * Respond to actions.
     */

    class Action implements ActionListener {
        final RequestBrowserName panel;

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();

            // Only Browse button events are handled; events from any other source are ignored.
            if (object == panel.browseButton) {
                panel.browseButton_Clicked(event);
            }
        }

        Action() {
            panel = RequestBrowserName.this;
        }

    }

}
