package com.valbeza.ui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Moves a progress bar by itself, wrapping from its maximum back to its minimum, while no real
 * progress is known. start() may be called again after stop() or pause(); the bar keeps the value
 * it has when stopped or paused.
 */
public class AutoProgressBar implements Runnable {

    private static final int StepMillis = 100;

    private JProgressBar progressBar;
    /** The thread moving the bar, or null when stopped. */
    private Thread thread;
    private boolean paused;

    public synchronized void start() {
        paused = false;
        if (thread == null) {
            thread = new Thread(this, "AutoProgressBar");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void stop() {
        thread = null;
        notifyAll();
    }

    public void run() {
        Thread me = Thread.currentThread();
        int value = progressBar.getValue();
        while (waitForStep(me)) {
            if (value >= progressBar.getMaximum()) {
                value = progressBar.getMinimum();
            } else {
                value++;
            }
            showValue(me, value);
        }
    }

    /**
     * Waits one step, and longer while paused. False once this thread is no longer the mover.
     */
    private synchronized boolean waitForStep(Thread me) {
        try {
            wait(StepMillis);
            while (thread == me && paused) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return thread == me;
    }

    /**
     * The value is set on the event thread, and dropped if the bar was stopped or paused since,
     * so it never overwrites a value set after stop() or pause().
     */
    private void showValue(final Thread me, final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isMoving(me)) {
                    progressBar.setValue(value);
                }
            }
        });
    }

    private synchronized boolean isMoving(Thread me) {
        return thread == me && !paused;
    }

    public AutoProgressBar(JProgressBar c) {
        progressBar = c;
    }
}
