package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;
import com.valbeza.util.PropertyList;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base class for one wizard step. Subclasses override these hooks; most other methods pass
 * straight through to the owning wizard.
 */
public class WizardPanel extends JPanel
{
    PropertyList properties;
    Log errorLog;
    /**
     * Panels can be enabled and disabled, so they can be
     * conditionally included or excluded in the wizard.
     */
    boolean enabled = true;

    /**
     * Called when this panel becomes active or not active.
     * This gets called when the panel is shown and also when the user
     * switches to another panel.
     *
     * @param active true if this panel is being activated
     */
    public void setActive(boolean active)
    {
    }

    public void reset()
    {
    }

    public void setPropertyList(PropertyList properties)
    {
        this.properties = properties;
    }

    public PropertyList getPropertyList()
    {
        return properties;
    }

    public boolean getPreviousButtonExists()
    {
        return true;
    }

    public boolean getNextButtonExists()
    {
        return true;
    }

    /**
     * Return the label for the previous button in this method.
     * Return null if you want to use the default PreviousButtonLabel.
     *
     * @return a string that is the button label,
     *  or null to use the default PreviousButtonLabel
     * @see Wizard#setDefaultPreviousButtonLabel(String)
     * @see Wizard#getDefaultPreviousButtonLabel()
     */
    public String getPreviousButtonLabel()
    {
        return null;
    }

    /**
     * Return the label for the next button in this method.
     * Return null if you want to use the default NextButtonLabel.
     *
     * @return a string that is the button label,
     *  or null to use the default NextButtonLabel
     * @see Wizard#setDefaultNextButtonLabel(String)
     * @see Wizard#getDefaultNextButtonLabel()
     */
    public String getNextButtonLabel()
    {
        return null;
    }

    /**
     * Return the label for the cancel button in this method.
     * Return null if you want to use the default CancelButtonLabel.
     *
     * @return a string that is the button label,
     *  or null to use the default CancelButtonLabel
     * @see Wizard#setDefaultCancelButtonLabel(String)
     * @see Wizard#getDefaultCancelButtonLabel()
     */
    public String getCancelButtonLabel()
    {
        return null;
    }

    /**
     * Return the icon for the previous button in this method.
     * Return null if you want to use the default.
     *
     * @return the name of the icon for the button
     * @see Wizard#setDefaultPreviousButtonIconName(String)
     * @see Wizard#getDefaultPreviousButtonIconName()
     */
    public String getPreviousButtonIconName()
    {
        return null;
    }

    /**
     * Return the icon for the next button in this method.
     * Return null if you want to use the default.
     *
     * @return the name of the icon for the button
     * @see Wizard#setDefaultNextButtonIconName(String)
     * @see Wizard#getDefaultNextButtonIconName()
     */
    public String getNextButtonIconName()
    {
        return null;
    }

    /**
     * Return the icon for the cancel button in this method.
     * Return null if you want to use the default.
     *
     * @return the name of the icon for the button
     * @see Wizard#setDefaultCancelButtonIconName(String)
     * @see Wizard#getDefaultCancelButtonIconName()
     */
    public String getCancelButtonIconName()
    {
        return null;
    }

    public String getDefaultPreviousButtonIconName()
    {
        // This and the other pass-through methods need setWizard() to have been called, which
        // Wizard.addPanel() does.
        return wizard.getDefaultPreviousButtonIconName();
    }

    public String getDefaultNextButtonIconName()
    {
        return wizard.getDefaultNextButtonIconName();
    }

    public String getDefaultCancelButtonIconName()
    {
        return wizard.getDefaultCancelButtonIconName();
    }

    public String getDefaultFinishedButtonIconName()
    {
        return wizard.getDefaultFinishedButtonIconName();
    }

    public String getDefaultInstallButtonIconName()
    {
        return wizard.getDefaultInstallButtonIconName();
    }

    /**
     * Returning false stops showNext() from leaving this panel.
     */
    public boolean isOk()
    {
        return true;
    }

    /**
     * Wizard looks panels up by this name. Every panel that is found by name must return its own
     * unique value, because the first match wins.
     */
    public String getName()
    {
        return "";
    }

    /**
     * Called on every panel, not just the current one, when the wizard is cancelled or aborted.
     */
    public void userCanceled()
    {
    }

    /**
     * Cancel the wizard.
     */
    public void cancel()
    {
        wizard.cancel();
    }

    /**
     * Abort the wizard.
     */
    public void abort()
    {
        wizard.abort();
    }

    public JButton getNextButton()
    {
        return wizard.getNextButton();
    }

    public JButton getPreviousButton()
    {
        return wizard.getPreviousButton();
    }

    public JButton getCancelButton()
    {
        return wizard.getCancelButton();
    }

    /**
     * Return true if the next button should be enabled.
     *
     * @return true if the next button should be enabled
     */
    public boolean isNextButtonEnabled()
    {
        return true;
    }

    /**
     * Return true if the previous button should be enabled.
     *
     * @return true if the previous button should be enabled
     */
    public boolean isPreviousButtonEnabled()
    {
        return true;
    }

    /**
     * Return true if the cancel button should be enabled.
     *
     * @return true if the cancel button should be enabled
     */
    public boolean isCancelButtonEnabled()
    {
        return true;
    }

    public void showPanel(int index)
    {
        wizard.showPanel(index);
    }

    public void showPanel(String name)
    {
        wizard.showPanel(name);
    }

    public boolean resetPanel(String name)
    {
        return wizard.resetPanel(name);
    }

    public void showPreviousPanel()
    {
        wizard.showPrevious();
    }

    public void showNextPanel()
    {
        wizard.showNext();
    }

    public int getMostRecentPanelIndex()
    {
        return wizard.getMostRecentPanelIndex();
    }

    public String getMostRecentPanelName()
    {
        return wizard.getMostRecentPanelName();
    }

    public int getPanelIndex()
    {
        return wizard.getPanelIndex();
    }

    /**
     * Overrides JPanel's enabled state so the wizard can skip this panel; Swing's own enabled
     * state is not changed.
     */
    public void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabledNamedPanel(String name, boolean state)
    {
        wizard.setEnabledNamedPanel(name, state);
    }

    public boolean ask(String question)
    {
        return UiPopups.ask(question);
    }

    public boolean ask(String question, String title, String yesOption,
            String noOption)
    {
        return UiPopups.ask(question, title, yesOption, noOption);
    }

    public void note(String message)
    {
        UiPopups.note(message);
    }

    public void note(String message, String okMessage)
    {
        UiPopups.note(message, okMessage);
    }

    /**
     * Each array element is shown as its own line in the message dialog.
     */
    public void note(String[] message)
    {
        JOptionPane.showMessageDialog(wizard, message);
    }

    public void setErrorLog(Log errorLog)
    {
        this.errorLog = errorLog;
    }

    public Log getErrorLog()
    {
        return errorLog;
    }

    public boolean isWindows()
    {
        return OS.isWindows();
    }

    public boolean isWindows2000()
    {
        return OS.isWindows2000();
    }

    public boolean isWindowsNT()
    {
        return OS.isWindowsNT();
    }

    public boolean isWindows98()
    {
        return OS.isWindows98();
    }

    public boolean isWindows95()
    {
        return OS.isWindows95();
    }

    public boolean isWindowsXP()
    {
        return OS.isWindowsXP();
    }

    public boolean isUnix()
    {
        return OS.isUnix();
    }

    public boolean isLinux()
    {
        return OS.isLinux();
    }

    public boolean isAix()
    {
        return OS.isAix();
    }

    public boolean isHpUnix()
    {
        return OS.isHpUnix();
    }

    public boolean isSolaris()
    {
        return OS.isSolaris();
    }

    public boolean isMac()
    {
        return OS.isMac();
    }

    public boolean isMacOsX()
    {
        return OS.isMacOsX();
    }

    public boolean isOs2()
    {
        return OS.isOs2();
    }

    public boolean isNetware()
    {
        return OS.isNetware();
    }

    public boolean isMpeUnix()
    {
        return OS.isMpeUnix();
    }

    public void setWizard(Wizard wiz)
    {
        wizard = wiz;
    }

    public WizardPanel()
    {
    }

    public WizardPanel(PropertyList properties, Log errorLog)
    {
        this();
        this.properties = properties;
        this.errorLog = errorLog;
    }

    /**
     * Wraps an existing panel by filling this one with it.
     */
    public WizardPanel(JPanel panel, PropertyList properties, Log errorLog)
    {
        this(properties, errorLog);
        setLayout(new BorderLayout());
        add(panel);
    }

    Wizard wizard;
}
