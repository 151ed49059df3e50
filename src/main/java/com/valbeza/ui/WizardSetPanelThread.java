/*
 * Defers a Wizard panel switch to the Swing event thread: the constructor stores the wizard and
 * both indices, then queues itself, and run later calls setPanel.
 */
package com.valbeza.ui;

import javax.swing.SwingUtilities;

class WizardSetPanelThread implements Runnable {

    Wizard wizard;
    int currentIndex;
    int mostRecentIndex;
    
    public void run() {
        wizard.setPanel(currentIndex, mostRecentIndex);
    }
    
    WizardSetPanelThread(Wizard wizard, int currentIndex, int mostRecentIndex) {
        // A null wizard queues nothing, so run never sees a null reference.
        if (wizard != null) {
            this.wizard = wizard;
            this.currentIndex = currentIndex;
            this.mostRecentIndex = mostRecentIndex;
            SwingUtilities.invokeLater(this);
        }
    }
}
