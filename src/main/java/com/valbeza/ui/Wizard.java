/*
 * Hosts a list of WizardPanel cards in a CardLayout, with a Cancel/Back/Next button row below it
 * by default, and moves between the cards by list index, skipping disabled panels. Navigation runs
 * from a button or a panel call through showNext or showPrevious to showPanel, which queues
 * deactivation of the current panel and hands the new and old index to WizardSetPanelThread.
 * setPanel(newIndex, oldIndex) records both indexes, flips the card, relabels and enables the
 * buttons from the new panel, and queues its activation. The Swing event thread, Next-click
 * threads and, for silent installs, the run loop all share panels, panel and the indexes. The
 * constructor fills in defaults, createPanel must run before any panel is added or shown, and
 * startWizard begins the display.
 */
package com.valbeza.ui;

import com.valbeza.io.Log;
import com.valbeza.runtime.OS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class Wizard extends JPanel implements Runnable
{
    private Log log;

    /**
     * Every added panel, in insertion order. A panel's position here is also its CardLayout card
     * name, so entries must not be removed or reordered.
     */
    private List panels;
    /**
     * The panel last passed to setPanel. It is null until then, so the first showPanel queues no
     * deactivation.
     */
    private WizardPanel panel;
    /**
     * Index last set by setPanel. It stays 0 before any panel is shown, so getCurrentPanel and
     * NextPanel read panel 0 until then.
     */
    private int panelIndex;
    /** Taken by Next threads, one click at a time. */
    private final Object nextLock = new Object();
    /**
     * Index that was current before the latest setPanel; 0 until the first one.
     */
    private int mostRecentPanelIndex;
    private boolean cancelled;
    /**
     * Set only by abort, which also sets cancelled.
     */
    private boolean aborted;
    /**
     * Passed to WizardVisibleThread on each interactive showPanel.
     */
    private boolean visible;
    /**
     * Selects the run loop in startWizard and skips the card flip and visibility step.
     */
    private boolean silentInstall;
    private JPanel subPanel;
    private JPanel buttons;
    private JButton nextButton;
    private JButton previousButton;
    private JButton cancelButton;
    private Color backgroundColor;
    private String cancelButtonLabel;
    private String previousButtonLabel;
    private String nextButtonLabel;
    private String finishedButtonLabel;
    private String cancelButtonIconName;
    private String previousButtonIconName;
    private String nextButtonIconName;
    private String finishedButtonIconName;
    private String installButtonIconName;

    /**
     * Silent-mode driver, started on its own thread by startWizard. It shows panel 0, then waits
     * for the shared Next button to become enabled and advances with showNext, without any user
     * input.
     */
    public void run()
    {
        log.write("silent install");
        panelIndex = 0;
        mostRecentPanelIndex = 0;
        showPanel(panelIndex);

        // for a non-interactive wizard, show all the panels, one after another,
        // waiting until each panel enables its next button
        while(panelIndex < panels.size())
        {
            // Gives the panel just shown a second to start its work before polling begins.
            OS.sleep(1000);
            // Snapshot of the current index. If something else moves the wizard meanwhile, the
            // inner wait ends and this round does not call showNext, so no panel is skipped.
            int index = panelIndex;
            WizardPanel wizardPanel = (WizardPanel)panels.get(index);
            // WizardPanel.getNextButton returns the wizard's single Next button, so this polls
            // every 100 ms the state that setPanel and the panel put on it.
            while((index == panelIndex) && (! wizardPanel.getNextButton().isEnabled()))
            {
                Thread.yield();
                OS.sleep(100);
            }
            // Advances only while still on the snapshot panel. showNext does nothing if isOk is
            // false, so the outer loop comes round and waits again.
            if(index == panelIndex)
            {
                log.write("run (): about to show next panel");
                showNext();
            }
            Thread.yield();
        }
    }

    /**
     * Runs directly on the Swing event thread from Action, whereas Next and Cancel run on threads
     * of their own.
     */
    void previousButton_Clicked()
    {
        showPrevious();
    }

    public void setSilent(boolean silent)
    {
        silentInstall = silent;
    }

    public boolean getSilent()
    {
        return silentInstall;
    }

    /**
     * Builds the card area and button row and wires the listener. It must run before addPanel,
     * showPanel or anything that logs, because it creates subPanel, the buttons and log. Labels
     * and icons are read now, so defaults set before this call reach the buttons.
     */
    public void createPanel()
    {
        final int Margin = 12;
        final int MinHorizontalButtonBoxWidth = 300;
        final int MinVerticalButtonBoxWidth = 150;

        ButtonsIcons buttonsIcons = new ButtonsIcons();

        Border emptyBorder = new EmptyBorder(Margin,Margin,Margin,Margin);

        log = new Log("wizard");
        setLayout(new BorderLayout());

        subPanel = new JPanel();
        subPanel.setLayout(new CardLayout());
        if(backgroundColor != null)
            subPanel.setBackground(backgroundColor);
        add(subPanel, BorderLayout.CENTER);

        // Put the buttons in a horizontal box at the top or bottom,
        // otherwise in a vertical box at the side
        String buttonsPosition = getButtonsPosition();

        Box buttonBox;
        int minButtonBoxWidth;

        // With the default SOUTH position this takes the horizontal branch and a 300-pixel minimum
        // width; EAST or WEST gives a vertical box and 150.
        if((buttonsPosition.equals(BorderLayout.NORTH)) ||
            (buttonsPosition.equals(BorderLayout.SOUTH)))
        {
            buttonBox = Box.createHorizontalBox();
            minButtonBoxWidth = MinHorizontalButtonBoxWidth;
        }
        else
        {
            buttonBox = Box.createVerticalBox();
            minButtonBoxWidth = MinVerticalButtonBoxWidth;
        }
        // Four pieces of glue, placed before, between and after the three buttons, share out the
        // spare space so the buttons sit spread along the box.
        buttonBox.add(buttonGlue(buttonsPosition));

        cancelButton = buttonsIcons.getIconTextButton(getDefaultCancelButtonLabel(),
            getDefaultCancelButtonIconName());
        cancelButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        buttonBox.add(cancelButton);
        buttonBox.add(buttonGlue(buttonsPosition));
        previousButton = buttonsIcons.getIconTextButton(getDefaultPreviousButtonLabel(),
            getDefaultPreviousButtonIconName());
        previousButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        buttonBox.add(previousButton);
        buttonBox.add(buttonGlue(buttonsPosition));
        nextButton = buttonsIcons.getIconTextButton(getDefaultNextButtonLabel(),
            getDefaultNextButtonIconName());
        // LEADING puts the Next text before its icon, while Cancel and Back show the icon first.
        nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
        buttonBox.add(nextButton);
        buttonBox.add(buttonGlue(buttonsPosition));

        // Create a panel to hold the buttons box and provide some padding
        buttons = new JPanel();
        buttons.setLayout(new BorderLayout());
        buttons.setBorder(emptyBorder);
        if(backgroundColor != null)
            buttons.setBackground(backgroundColor);
        buttons.add(buttonBox, BorderLayout.CENTER);
        // A strut in the NORTH slot holds the button panel at least minButtonBoxWidth wide even
        // when the labels are short.
        buttons.add(Box.createHorizontalStrut(minButtonBoxWidth),
            BorderLayout.NORTH);

        add(buttons, buttonsPosition);

        // One listener instance serves all three buttons and tells them apart by event source.
        Action actionListener = new Action();
        previousButton.addActionListener(actionListener);
        nextButton.addActionListener(actionListener);
        cancelButton.addActionListener(actionListener);
    }

    /**
     * Matches the orientation createPanel chooses: horizontal glue for NORTH or SOUTH, vertical
     * glue for any other position.
     */
    public Component buttonGlue(String position)
    {
        Component glue;
        if((position.equals(BorderLayout.NORTH)) ||
            (position.equals(BorderLayout.SOUTH)))
        {
            glue = Box.createHorizontalGlue();
        }
        else
            glue = Box.createVerticalGlue();
        return glue;
    }

    public void addPanel(WizardPanel p)
    {
        // Links the panel back to this wizard, which its delegating methods such as showNextPanel
        // and getNextButton rely on.
        p.setWizard(this);
        if(backgroundColor != null)
            p.setBackground(backgroundColor);
        // The card name is the list size before the add, so the first panel becomes card "0" and
        // the second "1", matching the String.valueOf(newIndex) that setPanel shows.
        subPanel.add(p, String.valueOf(panels.size()));
        panels.add(p);
        log.write("added " + p.getName() + " as index: " +
            String.valueOf(panels.size() - 1));
    }

    /**
     * Overrides JPanel.setVisible but only stores the flag for later WizardVisibleThread calls; it
     * does not change this component's Swing visibility.
     */
    public void setVisible(boolean show)
    {
        visible = show;
    }

    /**
     * Silent installs walk the panels through run on a separate thread. Otherwise the panel at
     * panelIndex, 0 unless moved earlier, is shown directly.
     */
    public void startWizard()
    {
        // show the current panel
        if(silentInstall)
            new Thread(this).start();
        else
            showPanel(panelIndex);
    }

    /**
     * Returns false and resets nothing when no panel has that name.
     */
    public boolean resetPanel(String name)
    {
        boolean ok = false;
        WizardPanel wizardPanel = getPanel(name);
        if(wizardPanel != null)
        {
            wizardPanel.reset();
            ok = true;
        }
        return ok;
    }

    public WizardPanel getPanel(String name)
    {
        WizardPanel wizardPanel = null;
        int index = getPanelIndex(name);
        if(index >= 0)
            wizardPanel = (WizardPanel)panels.get(index);
        return wizardPanel;
    }

    /**
     * Linear search by getName using equals. When names repeat the first match wins, and -1 means
     * no match. A panel whose getName returns null would throw here.
     */
    public int getPanelIndex(String name)
    {
        WizardPanel wizardPanel = null;
        boolean found = false;
        int index = 0;
        while((index < panels.size()) && (! found))
        {
            wizardPanel = (WizardPanel)panels.get(index);
            String panelName = wizardPanel.getName();
            if(panelName.equals(name))
                found = true;
            else
                index++;
        }
        if(! found)
            index = -1;
        return index;
    }

    /**
     * Unknown names are ignored without logging.
     */
    public void showPanel(String name)
    {
        int index = getPanelIndex(name);

        if(index >= 0)
            showPanel(index);
    }

    /**
     * Shows a panel only if it is in range and enabled; otherwise it logs the reason and changes
     * nothing.
     */
    public void showPanel(int index)
    {
        if((index >= 0) && (index < panels.size()) &&
            (isPanelIndexEnabled(index)))
        {
            WizardPanel wizPanel = (WizardPanel)panels.get(index);
            log.write("starting to show " + wizPanel.getName() +
                " (panel " + index + ')');

            // Queues deactivation of the panel being left.
            new WizardActiveThread(panel, false);

            if(! silentInstall)
                new WizardVisibleThread(panel, visible);

            // Passes the target index and the index being left, in the same order as setPanel's
            // newIndex and oldIndex.
            new WizardSetPanelThread(this, index, panelIndex);

            // Logged once the helper objects are created; the deactivation queued above runs later
            // on the event thread.
            log.write("finished showing panel " + index);
        }
        else if((index >= 0) && (index < panels.size()))
            log.write("unable to show disabled panel " + index);
        else
            log.write("unable to show out of range panel " + index);
    }

    /**
     * Makes newIndex current and brings the button row in line with that panel. newIndex must be a
     * valid list index, because panels.get throws otherwise.
     */
    public void setPanel(int newIndex, int oldIndex)
    {
        ButtonsIcons buttonsIcons = new ButtonsIcons();

        log.write("set panel " + newIndex);

        mostRecentPanelIndex = oldIndex;
        panelIndex = newIndex;

        // remember the current panel
        panel = (WizardPanel)panels.get(newIndex);

        CardLayout layout = (CardLayout)subPanel.getLayout();
        String name = String.valueOf(newIndex);

        // In silent mode the card is not flipped; only the indexes, buttons and activation change.
        if(! silentInstall)
        {
            Vector parameters = new Vector();
            parameters.add(subPanel);
            parameters.add(name);
            UiLayoutUtilities.update(layout, parameters);
        }

        // Each label and icon comes from the panel and falls back to the wizard default when the
        // panel returns null, as the base WizardPanel does for all six.
        String buttonText = panel.getPreviousButtonLabel();
        if(buttonText == null)
            buttonText = getDefaultPreviousButtonLabel();
        previousButton.setText(buttonText);

        String buttonIcon = panel.getPreviousButtonIconName();
        if(buttonIcon == null)
            buttonIcon = getDefaultPreviousButtonIconName();
        previousButton.setIcon(buttonsIcons.getIcon(buttonIcon));

        buttonText = panel.getNextButtonLabel();
        if(buttonText == null)
            buttonText = getDefaultNextButtonLabel();
        nextButton.setText(buttonText);

        buttonIcon = panel.getNextButtonIconName();
        if(buttonIcon == null)
            buttonIcon = getDefaultNextButtonIconName();
        nextButton.setIcon(buttonsIcons.getIcon(buttonIcon));

        buttonText = panel.getCancelButtonLabel();
        if(buttonText == null)
            buttonText = getDefaultCancelButtonLabel();
        cancelButton.setText(buttonText);

        buttonIcon = panel.getCancelButtonIconName();
        if(buttonIcon == null)
            buttonIcon = getDefaultCancelButtonIconName();
        cancelButton.setIcon(buttonsIcons.getIcon(buttonIcon));

        // Back is always disabled on panel 0, whatever the panel reports.
        if(newIndex <= 0)
        {
            nextButton.setEnabled(panel.isNextButtonEnabled());
            previousButton.setEnabled(false);
            cancelButton.setEnabled(panel.isCancelButtonEnabled());
        }
        else if((newIndex + 1) >= panels.size())
        {
            // the last panel shows the finished label on the next button
            UiLayoutUtilities.update(nextButton, getDefaultFinishedButtonLabel());
            // Here the last panel is the last list entry. isLastPanel skips disabled panels
            // instead: with 4 panels and the fourth disabled, panel 2 counts as last there but not
            // here.
            nextButton.setEnabled(panel.isNextButtonEnabled());
            previousButton.setEnabled(panel.isPreviousButtonEnabled());
            cancelButton.setEnabled(panel.isCancelButtonEnabled());
        }
        else
        {
            nextButton.setEnabled(panel.isNextButtonEnabled());
            previousButton.setEnabled(panel.isPreviousButtonEnabled());
            cancelButton.setEnabled(panel.isCancelButtonEnabled());
        }

        // These lines log what the panel reports, not the button states; on panel 0 Back can log
        // as enabled even though it was disabled above.
        log.write("cancel button " +
            (panel.isCancelButtonEnabled() ? "" : "not ") + "enabled");
        log.write("previous button " +
            (panel.isPreviousButtonEnabled() ? "" : "not ") + "enabled");
        log.write("next button " +
            (panel.isNextButtonEnabled() ? "" : "not ") + "enabled");

        // The first enabled button among Next, Back and Cancel becomes the Enter default and takes
        // focus, and Next is chosen when none is enabled. The wizard must be inside a window or
        // another root pane, since getRootPane is otherwise null.
        if(nextButton.isEnabled())
        {
            getRootPane().setDefaultButton(nextButton);
            nextButton.requestFocus();
        }
        else if(previousButton.isEnabled())
        {
            getRootPane().setDefaultButton(previousButton);
            previousButton.requestFocus();
        }
        else if(cancelButton.isEnabled())
        {
            getRootPane().setDefaultButton(cancelButton);
            cancelButton.requestFocus();
        }
        else
        {
            getRootPane().setDefaultButton(nextButton);
            nextButton.requestFocus();
        }

        // Posted with invokeLater, so the new panel's setActive(true) runs on the event thread
        // after this method returns.
        new WizardActiveThread(panel, true);
    }

    /**
     * Steps back over disabled panels. Example: from 3 with panel 2 disabled, index goes 3→2→1 and
     * panel 1 is shown. When no enabled panel comes earlier, finish is called instead.
     */
    public void showPrevious()
    {
        int index = panelIndex - 1;
        while((index >= 0) && (! isPanelIndexEnabled(index)))
            index--;
        if(index >= 0)
            showPanel(index);
        else
            finish();
    }

    /**
     * Advances only when the current panel's isOk returns true; otherwise nothing moves. It skips
     * disabled panels, and running past the end calls finish instead of showPanel.
     */
    public void showNext()
    {
        log.write("showNext (): about to show next panel");

        if(getCurrentPanel().isOk())
        {
            int index = panelIndex + 1;

            while((index < panels.size()) && (! isPanelIndexEnabled(index)))
                index++;

            if(index < panels.size())
                showPanel(index);
            else
                finish();
        }
    }

    /**
     * Reached from a CancelWizard thread or from WizardPanel.cancel. userCanceled is called on
     * every panel, enabled or not.
     */
    public void cancel()
    {
        cancelled = true;
        cancelButton.setEnabled(false);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);

        // tell each panel that the user canceled
        for(int index = 0; index < panels.size(); index++)
        {
            WizardPanel wizardPanel = (WizardPanel)panels.get(index);
            wizardPanel.userCanceled();
        }
    }

    /**
     * Gives the panels the same notice as cancel and sets both flags, but leaves the buttons as
     * they are.
     */
    public void abort()
    {
        aborted = true;
        cancelled = true;

        // tell each panel that the user canceled
        for(int index = 0; index < panels.size(); index++)
        {
            WizardPanel wizardPanel = (WizardPanel)panels.get(index);
            wizardPanel.userCanceled();
        }
    }

    /**
     * Throws if no panel has been added, since panelIndex starts at 0.
     */
    public WizardPanel getCurrentPanel()
    {
        return (WizardPanel)panels.get(panelIndex);
    }

    /**
     * Example: with 4 panels, current 1 and panels 2 and 3 disabled, index climbs to 4, which
     * equals the size, so the result is true.
     */
    public boolean isLastPanel()
    {
        int index = panelIndex + 1;
        while((index < panels.size()) && (! isPanelIndexEnabled(index)))
            index++;

        boolean lastPanel = false;
        if(index == panels.size())
            lastPanel = true;
        log.write("is last active panel:" + lastPanel);
        return lastPanel;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Unknown names are ignored. Navigation reads the flag at each step, but the buttons only
     * change at the next setPanel.
     */
    public void setEnabledNamedPanel(String name, boolean state)
    {
        WizardPanel wizardPanel = getPanel(name);
        if(wizardPanel != null)
        {
            wizardPanel.setEnabled(state);
            log.write(name + " enabled: " + state);
        }
    }

    /**
     * Reads the panel at mostRecentPanelIndex, so this throws when no panel has been added.
     */
    public String getMostRecentPanelName()
    {
        String name = "";

        if(mostRecentPanelIndex >= 0)
        {
            WizardPanel wizardPanel =
                (WizardPanel)panels.get(mostRecentPanelIndex);
            if(wizardPanel != null)
                name = wizardPanel.getName();
        }
        return name;
    }

    public int getMostRecentPanelIndex()
    {
        return mostRecentPanelIndex;
    }

    public int getPanelIndex()
    {
        return panelIndex;
    }

    public JButton getNextButton()
    {
        return nextButton;
    }

    public JButton getPreviousButton()
    {
        return previousButton;
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }

    public java.awt.Color getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Safe to call before or after createPanel, because the null checks cover components not yet
     * built. Panels already added are coloured through UiLayoutUtilities.
     */
    public void setBackgroundColor(java.awt.Color newColor)
    {
        // save the color for any panels added later
        backgroundColor = newColor;

        if(subPanel != null)
            subPanel.setBackground(backgroundColor);
        if(buttons != null)
            buttons.setBackground(backgroundColor);

        // set the color of all panels already added
        for(int index = 0; index < panels.size(); index++)
        {
            WizardPanel wizardPanel = (WizardPanel)panels.get(index);
            UiLayoutUtilities.setBackgroundColor(wizardPanel, backgroundColor);
        }
    }

    public void finish()
    {
    }

    /**
     * setPanel puts this label on the Next button of the last list entry; setting it here does not
     * change a button already shown.
     */
    public void setDefaultFinishedButtonLabel(String newFinishedText)
    {
        finishedButtonLabel = newFinishedText;
    }

    public String getDefaultFinishedButtonLabel()
    {
        return finishedButtonLabel;
    }

    /**
     * Only stored. The wizard applies it to no button itself; panels read it through
     * WizardPanel.getDefaultFinishedButtonIconName.
     */
    public void setDefaultFinishedButtonIconName(String newFinishedIconName)
    {
        finishedButtonIconName = newFinishedIconName;
    }

    public String getDefaultFinishedButtonIconName()
    {
        return finishedButtonIconName;
    }

    /**
     * Only stored and read by panels through WizardPanel.getDefaultInstallButtonIconName.
     */
    public void setDefaultInstallButtonIconName(String newInstallIconName)
    {
        installButtonIconName = newInstallIconName;
    }

    public String getDefaultInstallButtonIconName()
    {
        return installButtonIconName;
    }

    /**
     * Also relabels the live Cancel button once createPanel has built it; a panel's own label
     * still wins at the next setPanel.
     */
    public void setDefaultCancelButtonLabel(String newCancelText)
    {
        cancelButtonLabel = newCancelText;
        if(cancelButton != null)
            UiLayoutUtilities.update(cancelButton, getDefaultCancelButtonLabel());
    }

    public String getDefaultCancelButtonLabel()
    {
        return cancelButtonLabel;
    }

    /**
     * Only stored. Buttons pick it up in createPanel or at the next setPanel.
     */
    public void setDefaultCancelButtonIconName(String newCancelIconName)
    {
        cancelButtonIconName = newCancelIconName;
    }

    public String getDefaultCancelButtonIconName()
    {
        return cancelButtonIconName;
    }

    public void setDefaultPreviousButtonLabel(String newPreviousText)
    {
        previousButtonLabel = newPreviousText;
        if(previousButton != null)
            UiLayoutUtilities.update(previousButton, getDefaultPreviousButtonLabel());
    }

    public String getDefaultPreviousButtonLabel()
    {
        return previousButtonLabel;
    }

    public void setDefaultPreviousButtonIconName(String newPreviousIconName)
    {
        previousButtonIconName = newPreviousIconName;
    }

    public String getDefaultPreviousButtonIconName()
    {
        return previousButtonIconName;
    }

    public void setDefaultNextButtonLabel(String newNextText)
    {
        nextButtonLabel = newNextText;
        if(nextButton != null)
            UiLayoutUtilities.update(nextButton, getDefaultNextButtonLabel());
    }

    public String getDefaultNextButtonLabel()
    {
        return nextButtonLabel;
    }

    public void setDefaultNextButtonIconName(String newNextIconName)
    {
        nextButtonIconName = newNextIconName;
    }

    public String getDefaultNextButtonIconName()
    {
        return nextButtonIconName;
    }

    /**
     * Throws for an index outside the list.
     */
    public WizardPanel getPanel(int index)
    {
        return (WizardPanel)panels.get(index);
    }

    /**
     * Reads WizardPanel's own enabled field, which its setEnabled and isEnabled overrides keep
     * instead of the Swing component state.
     */
    public boolean isPanelIndexEnabled(int index)
    {
        return getPanel(index).isEnabled();
    }

    /**
     * Override to move the button row: NORTH or SOUTH lays it out horizontally, any other value
     * vertically. It is read only in createPanel.
     */
    public String getButtonsPosition()
    {
        return BorderLayout.SOUTH;
    }

    /**
     * Called from the constructor: it starts an empty Vector and sets interactive mode, visible
     * true, and the default labels and icon file names later passed to ButtonsIcons.
     */
    private final void init()
    {
        panels = new Vector();
        panel = null;
        panelIndex = 0;
        mostRecentPanelIndex = 0;
        cancelled = false;
        aborted = false;
        visible = true;
        silentInstall = false;
        backgroundColor = null;
        cancelButtonLabel = "Cancel";
        previousButtonLabel = "Back";
        nextButtonLabel = "Next";
        finishedButtonLabel = "Finished";
        cancelButtonIconName = "cancel-jexpress.png";
        previousButtonIconName = "back-jexpress.png";
        nextButtonIconName = "forward-jexpress.png";
        finishedButtonIconName = "ok-jexpress.png";
        installButtonIconName = "install-jexpress.png";
    }

    public Wizard()
    {
        init();
    }

    /**
     * actionPerformed runs on the Swing event thread. Back is handled there directly, while Next
     * and Cancel each start a new thread and return at once.
     */
    private class Action implements ActionListener
    {
        final Wizard wizard;
        public synchronized void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if(object == wizard.previousButton)
                wizard.previousButton_Clicked();
            else if(object == wizard.nextButton)
            {
                NextPanel nextPanel = wizard.new NextPanel();
                nextPanel.start();
            }
            else if(object == wizard.cancelButton)
            {
                CancelWizard cancelWizard = wizard.new CancelWizard();
                cancelWizard.start();
            }
        }
        private Action()
        {
            wizard = Wizard.this;
        }
    }

    private class NextPanel extends Thread
    {
        final Wizard wizard;
        /** The panel shown when Next was clicked. */
        final int index;
        /**
         * Next clicks are taken one at a time, each once the panel switch of the
         * one before has been made. A click made on a panel that has since been left is dropped,
         * so a quick second click neither shows a panel twice nor skips one.
         */
        public void run()
        {
            // The lock is held across showNext and the wait below, so a second Next thread cannot
            // begin until this one is done.
            synchronized(wizard.nextLock)
            {
                // Example: two quick clicks on panel 2 both record 2. The first thread moves the
                // wizard to 3, and the second then sees 3 and returns without acting.
                if(index != wizard.panelIndex)
                    return;
                wizard.log.write("next button clicked");
                wizard.showNext();
                try
                {
                    // An empty task run with invokeAndWait returns only after the event thread has
                    // handled everything queued before it, including the deactivation that
                    // showPanel posted, and only then is the lock released.
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
                }
                catch(Exception e)
                {
                    // Interruption or a failure while waiting is only logged; showNext has already
                    // run.
                    wizard.log.write(e);
                }
            }
        }
        private NextPanel()
        {
            wizard = Wizard.this;
            index = panelIndex;
        }
    }

    /**
     * Calls cancel on its own thread, so each panel's userCanceled runs off the Swing event
     * thread.
     */
    private class CancelWizard extends Thread
    {
        final Wizard wizard;
        public synchronized void run()
        {
            wizard.log.write("cancel button clicked");
            wizard.cancel();
        }
        private CancelWizard()
        {
            wizard = Wizard.this;
        }
    }
}
