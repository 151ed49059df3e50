/*
 * Exercises Wizard navigation with plain WizardPanel steps and an install panel run in framework
 * mode. Step counts its activations and can delay its isOk check, while Task counts how often its
 * work runs. Each test builds a wizard, places it in a frame and starts it. After every move,
 * settle() flushes the event queue before the panel index is checked.
 */
package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalrevex.install.TestableInstallPanel;
import com.valbeza.util.PropertyList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardTest {

    /**
     * Counts each setActive(true), so a test can tell how many times the wizard arrived at the
     * step.
     */
    static class Step extends WizardPanel {
        final String name;
        int activations;
        long checkMillis;
        Step(String name, boolean enabled) {
            this.name = name;
            setEnabled(enabled);
        }
        public String getName() {
            return name;
        }
        public void setActive(boolean active) {
            if (active) {
                activations++;
            }
        }
        /**
         * Sleeping checkMillis before passing widens the window in which a second Next press can
         * arrive while the first is still checking.
         */
        public boolean isOk() {
            try {
                Thread.sleep(checkMillis);
            } catch (InterruptedException e) {
            }
            return true;
        }
    }

    /** A custom install panel as the installer runs it (framework mode). */
    static class Task extends TestableInstallPanel {
        int runs;
        Task() {
            super("task", new PropertyList(), null);
        }
        protected void Doit() {
            runs++;
        }
        static void framework(boolean on) {
            // Sets the static flag shared through TestableInstallPanel. The test reads it first
            // and restores it in finally so other tests are unaffected.
            FORWARD_TO_FRAMEWORK = on;
        }
    }

    /**
     * Two empty invokeAndWait calls let work the wizard queued, and work that work queued in turn,
     * finish before the asserts.
     */
    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    }

    @Test
    public void movesNextAndBackSkippingDisabledPanel() throws Exception {
        Wizard wizard = new Wizard();
        wizard.createPanel();
        wizard.addPanel(new Step("a", true));
        wizard.addPanel(new Step("b", false));
        wizard.addPanel(new Step("c", true));
        JFrame frame = new JFrame();
        frame.getContentPane().add(wizard);
        try {
            wizard.startWizard();
            settle();
            assertEquals(0, wizard.getPanelIndex());
            assertFalse(wizard.getPreviousButton().isEnabled());

            // From a at index 0, Next skips disabled b and lands on c at index 2. c is the last
            // panel, so the button reads Finished and a is the most recent panel.
            wizard.showNext();
            settle();
            assertEquals(2, wizard.getPanelIndex());
            assertEquals("a", wizard.getMostRecentPanelName());
            assertEquals("Finished", wizard.getNextButton().getText());

            wizard.showPrevious();
            settle();
            assertEquals(0, wizard.getPanelIndex());
            assertEquals("Next", wizard.getNextButton().getText());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void quickSecondNextOnTheSamePanelMovesOnOnce() throws Exception {
        final Wizard wizard = new Wizard();
        wizard.createPanel();
        Step a = new Step("a", true);
        Step b = new Step("b", true);
        a.checkMillis = 300;
        wizard.addPanel(a);
        wizard.addPanel(b);
        wizard.addPanel(new Step("c", true));
        JFrame frame = new JFrame();
        frame.getContentPane().add(wizard);
        try {
            wizard.startWizard();
            settle();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Both clicks run on the event thread while a's 300 ms check is pending, and
                    // only one move may result.
                    wizard.getNextButton().doClick();
                    wizard.getNextButton().doClick();
                }
            });
            // 1.5 seconds is well past a's check, so any second move would already have happened.
            Thread.sleep(1500);
            settle();
            assertEquals(1, wizard.getPanelIndex());
            assertEquals(1, b.activations);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void goingBackToADoneInstallPanelMovesOnOnce() throws Exception {
        boolean framework = TestableInstallPanel.GetForwardToFramework();
        Task.framework(true);
        Wizard wizard = new Wizard();
        wizard.createPanel();
        Task task = new Task();
        Step b = new Step("b", true);
        wizard.addPanel(new Step("a", true));
        wizard.addPanel(task);
        wizard.addPanel(b);
        wizard.addPanel(new Step("c", true));
        JFrame frame = new JFrame();
        frame.getContentPane().add(wizard);
        try {
            wizard.startWizard();
            settle();
            // Next from a reaches the task, which runs its work once and moves on by itself to b
            // at index 2. The extra settle covers that second step.
            wizard.showNext();
            settle();
            settle();
            assertEquals(2, wizard.getPanelIndex());
            // Back from b lands on the finished task, which moves on again without rerunning. b is
            // reached a second time, giving index 2, one run and two activations of b.
            wizard.showPrevious();
            settle();
            settle();
            assertEquals(2, wizard.getPanelIndex());
            assertEquals(1, task.runs);
            assertEquals(2, b.activations);
        } finally {
            Task.framework(framework);
            frame.dispose();
        }
    }
}
