package com.valbeza.JExpress.Installer;

import com.valbeza.io.Log;
import com.valbeza.ui.AutoProgressBar;
import com.valbeza.ui.GridBagControl;
import com.valbeza.ui.LocaleTranslator;
import com.valbeza.ui.UiLayoutUtilities;
import com.valbeza.ui.WizardPanel;
import com.valbeza.util.PropertyList;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/*
 * Draw status information, including a progress bar.
*/

public class StatusPanel extends WizardPanel implements InstallerConstants {

    /**
     * Always true, so every showProgressBar test below always passes.
     */
    private static final boolean showProgressBar = true;
    private static final int MinPercent = 0;
    private static final int MaxPercent = 100;
    /**
     * Static, so the current percentage is shared by every StatusPanel and carries over from one
     * to the next.
     */
    private static int currentPercentage = MinPercent;
    private JLabel upperStatusLabel;
    private JLabel lowerStatusLabel;
    private JLabel progressBarLabel;
    private JProgressBar progressBar;
    private AutoProgressBar autoProgress;

    /*#################################################
     * Initialize the panel's status labels.
     ################################################*/

    public void initPanel(String lowerStatus) {
        updateUpperStatusLabel(" ");
        updateLowerStatusLabel(lowerStatus);
        updateProgressBarLabel(" ");
    }

    /*#################################################
     * Initialize the panel's status labels.
     ################################################*/

    public void initPanel(String upperStatus, String lowerStatus) {
        updateUpperStatusLabel(upperStatus);
        updateLowerStatusLabel(lowerStatus);
        updateProgressBarLabel(" ");
    }

    /*#################################################
     * Initialize the panel's status labels.
     ################################################*/

    public void initPanel(String upperStatus, String lowerStatus, String progressBarStatus) {
        updateUpperStatusLabel(upperStatus);
        updateLowerStatusLabel(lowerStatus);
        updateProgressBarLabel(progressBarStatus);
    }

    /**
     * Start, stop or pause the progress bar.
     */

    public void startProgressBar() {
        if (showProgressBar) {
            // Moves the bar one step before the automatic progress takes over.
            incrementProgressBar();
            initAutoProgress();
            autoProgress.start();
        }
    }

    public void stopProgressBar() {
        if (showProgressBar) {
            // Sets the bar to full before stopping the automatic progress.
            updateProgressBar(MaxPercent);
            initAutoProgress();
            autoProgress.stop();
        }
    }

    public void pauseProgressBar() {
        if (showProgressBar) {
            initProgressBar();
            // initAutoProgress also starts the controller the first time, so pausing a controller
            // that was never made starts it and then pauses it.
            initAutoProgress();
            autoProgress.pause();
        }
    }

    /*#################################################
     * update the status block's progress bar.
     ################################################*/

    public void updateProgressBar(int percent) {
        if (showProgressBar) {
            initProgressBar();
            // A value above 100 resets the stored percentage to 0, but the bar itself is still
            // given the raw value.
            if (percent <= MaxPercent) {
                currentPercentage = percent;
            } else {
                currentPercentage = MinPercent;
            }
            UiLayoutUtilities.update(progressBar, percent);
        }
    }

    /*#################################################
     * update the status block's progress bar.
     ################################################*/

    public void incrementProgressBar() {
        if (showProgressBar) {
            initProgressBar();
            // The test comes before adding, so 100 becomes 101, which is then passed on and stored
            // as 0 by updateProgressBar.
            if (currentPercentage <= MaxPercent) {
                currentPercentage += 1;
            } else {
                currentPercentage = MinPercent;
            }
            updateProgressBar(currentPercentage);
        }
    }

    /*#################################################
     * update the status block's progress bar.
     ################################################*/

    public void incrementProgressBar(int increment) {
        if (showProgressBar) {
            initProgressBar();
            // Wraps to 0 rather than clamping to 100 when the step would overshoot; for example 95
            // + 10 gives 0.
            if ((currentPercentage + increment) <= MaxPercent) {
                currentPercentage += increment;
            } else {
                currentPercentage = MinPercent;
            }
            updateProgressBar(currentPercentage);
        }
    }

    /*#################################################
     * update the status block's progress bar label.
     ################################################*/

    public void updateProgressBarLabel(String status) {
        // Called by initPanel, so getPanel must have built the labels first; otherwise this throws
        // NullPointerException.
        progressBarLabel.setText(status);
    }

    /*#################################################
     * update the status block's upper label.
     ################################################*/

    public void updateUpperStatusLabel(String status) {
        upperStatusLabel.setText(status);
    }

    /*#################################################
     * update the status block's lower label.
     ################################################*/

    public void updateLowerStatusLabel(String status) {
        lowerStatusLabel.setText(status);
    }

    /*************************************************************
     * The status panel's Next button is disabled.
     *************************************************************/

    public boolean isNextButtonEnabled() {
        // The installer moves on by itself from this panel; the user cannot step forward, back or
        // cancel here.
        return false;
    }

    /**
     * The status panel's Previous button is disabled.
     */

    public boolean isPreviousButtonEnabled() {
        return false;
    }

    /**
     * The status panel's Cancel button is disabled.
     */

    public boolean isCancelButtonEnabled() {
        return false;
    }

    /*********************************************************
     * Lay out (two rows of) status information.
     * Display a line of labels and a row of progress bar.
	 *
     ********************************************************/

    private final JPanel getPanel() {
        JPanel panel = new JPanel();
        GridBagControl gc = new GridBagControl(panel);
        gc.addVerticalSpace();

        // display the upper status label
        upperStatusLabel = new JLabel("    ", SwingConstants.CENTER);
        Font boldFont = CustomInstaller.getBoldFont(upperStatusLabel.getFont());
        LocaleTranslator.setFont(upperStatusLabel, boldFont);
        gc.addCentered(upperStatusLabel);
        gc.endRow();

        // display the lower status label
        lowerStatusLabel = new JLabel("    ", SwingConstants.CENTER);
        LocaleTranslator.setFont(lowerStatusLabel, boldFont);
        gc.addCentered(lowerStatusLabel);
        gc.endRow();
        gc.addVerticalSpace();

        if (showProgressBar) {
            // display the progress bar, which may be empty
            JPanel progressBarPanel = getProgressPanel();
            GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
            textConstraints = GridBagControl.fillHorizontalConstraints(textConstraints);
            gc.add(textConstraints, progressBarPanel);
            gc.addVerticalSpace();
        }

        return panel;
    }

    /*********************************************************
     * Lay out the progress bar.
     *
     *********************************************************/

    private final JPanel getProgressPanel() {
        JPanel panel = new JPanel();
        GridBagControl gc = new GridBagControl(panel);

        // what's the layout for the progress bar?
        GridBagConstraints textConstraints = GridBagControl.getDefaultConstraints();
        textConstraints = GridBagControl.fillHorizontalConstraints(textConstraints);

        // display the progress bar
        initProgressBar();
        gc.add(textConstraints, progressBar);
        gc.endRow();

        // display the progress bar's label
        progressBarLabel = new JLabel("                                        ");
        Font smallFont = CustomInstaller.getSmallFont(progressBarLabel.getFont());

        // make it a tad smaller
        LocaleTranslator.setFont(progressBarLabel, smallFont);
        gc.add(textConstraints, progressBarLabel);
        gc.endRow();

        return panel;
    }

    /**
     * Convenience method to get a localized string from an Installer.
     *
     * @param key a key to the localized value
     */

    protected String getLocalizedString(String key) {
        return Installer.getInstaller().getLocalizedString(key);
    }

    /**
     * Fetch a localized string from a key
     * which has a variable at the end of it.
     * Replace the variable with the parameter .
	 *
     * @param key a key to a premade string.
     * @param variable a variable to insert into the string.
     * @return the localized string associated with the key.
     */

    protected String getLocalizedString(String key, String variable) {
        return Installer.getInstaller().getLocalizedString(key, variable);
    }

    /*#################################################
     * Initialize a progress bar.
     ################################################*/

    private final void initProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setMinimum(MinPercent);
            progressBar.setMaximum(MaxPercent);
        }
    }

    /*#################################################
     * Initialize a progress bar controller.
     ################################################*/

    private final void initAutoProgress() {
        if (autoProgress == null) {
            // Needs progressBar to exist; every caller runs initProgressBar first, either directly
            // or through the layout.
            autoProgress = new AutoProgressBar(progressBar);
            // A new controller is started at once, before the caller's own start, stop or pause.
            autoProgress.start();
        }
    }

    /**
     * Initialize fields for construction or reuse.
     */

    private final void resetFields() {
        upperStatusLabel = null;
        lowerStatusLabel = null;
        progressBarLabel = null;
        progressBar = null;
        autoProgress = null;
    }

    /********************************************************
     * Constructor
     *
     * Lay out the page.
     *******************************************************/

    public StatusPanel(PropertyList properties, Log errorLog) {
        super(properties, errorLog);

        // Runs before layout so getPanel creates new components.
        resetFields();

        int Margin = 12;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(UiLayoutUtilities.getMarginBorder(Margin));

        // create and add the status panel
        JPanel panel = getPanel();
        add(panel);
    }

}
