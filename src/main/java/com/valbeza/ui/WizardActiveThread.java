/*
 * Runs a panel's setActive call later on the Swing event thread. The constructor posts itself only
 * for a non-null panel, and the class lock makes such calls run one at a time.
 */
package com.valbeza.ui;

import javax.swing.SwingUtilities;

class WizardActiveThread implements Runnable
{
    WizardPanel panel;
    boolean active;

    public void run()
    {
        setActive(panel, active);
    }

    static synchronized void setActive(WizardPanel panel, boolean active)
    {
        panel.setActive(active);
    }

    WizardActiveThread(WizardPanel panel, boolean active)
    {
        if(panel != null)
        {
            this.panel = panel;
            this.active = active;
            SwingUtilities.invokeLater(this);
        }
    }
}
