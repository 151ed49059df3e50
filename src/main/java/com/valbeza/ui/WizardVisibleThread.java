package com.valbeza.ui;

import javax.swing.SwingUtilities;

/**
 * Calls setVisible on a WizardPanel on the Swing event thread. A null panel is ignored and
 * nothing is queued.
 */
class WizardVisibleThread implements Runnable
{
    WizardPanel panel;
    boolean visible;

    public void run()
    {
        panel.setVisible(visible);
    }

    WizardVisibleThread(WizardPanel panel, boolean visible)
    {
        if(panel != null)
        {
            this.panel = panel;
            this.visible = visible;
            SwingUtilities.invokeLater(this);
        }
    }
}
