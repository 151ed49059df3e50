package com.valbeza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardTest {

    static class Step extends WizardPanel {
        final String name;
        Step(String name, boolean enabled) {
            this.name = name;
            setEnabled(enabled);
        }
        public String getName() {
            return name;
        }
    }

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
}
