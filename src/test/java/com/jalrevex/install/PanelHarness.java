package com.jalrevex.install;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;
import com.valbeza.runtime.WindowsCmdFile;
import com.valbeza.runtime.WindowsDirs;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.Wizard;
import com.valbeza.util.PropertyList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Runs custom install panels in a wizard the way the installer does, in their stand-alone mode
 * (TestableInstallPanel.RunningInIDE), against the Windows command program stand-in
 * (stubs/wincmds.sh, registry file under root) and a Windows directory under root. Dialogs the
 * panels show are closed at once and their messages kept in notes.
 */
public class PanelHarness {

    public final File root, windowsDir, appDir;
    public final PropertyList properties = new PropertyList();
    public final Log log;
    public final List<String> notes = new ArrayList<String>();
    private final Wizard wizard = new Wizard();
    private final JFrame frame = new JFrame();
    private final String osName = System.getProperty("os.name");
    private volatile boolean open = true;

    public PanelHarness(File root) throws Exception {
        this.root = root;
        windowsDir = new File(root, "windows");
        new File(windowsDir, "system32").mkdirs();
        appDir = new File(root, "app");
        appDir.mkdirs();
        File launcher = new File(root, "wincmds");
        Files.write(launcher.toPath(), ("#!/bin/sh\nWINCMDS_REGISTRY='" + root + "/registry.txt' exec '"
            + new File("stubs/wincmds.sh").getAbsolutePath() + "' \"$@\"\n").getBytes());
        launcher.setExecutable(true);
        System.setProperty(WindowsCmdFile.CommandProgramProperty, launcher.getPath());
        System.setProperty(WindowsDirs.WindowsDirProperty, windowsDir.getPath());
        TempFiles.setDefaultDirectory(root.getPath());
        TestableInstallPanel.RunningInIDE();
        TestableInstallPanel.SetLocalLogPath(root.getPath());
        log = new Log(root.getPath(), "panels.log");
        properties.setProperty("applicationDirectory", appDir.getPath());
        wizard.createPanel();
        frame.getContentPane().add(wizard);
        Thread closer = new Thread() {
            public void run() {
                while (open) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            collect(w);
                            w.dispose();
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        closer.setDaemon(true);
        closer.start();
    }

    private void collect(Component c) {
        if (c instanceof JOptionPane) {
            Object message = ((JOptionPane) c).getMessage();
            synchronized (notes) {
                notes.add(message instanceof Object[] ? java.util.Arrays.toString((Object[]) message) : String.valueOf(message));
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child);
            }
        }
    }

    /** Makes the panels see this os.name (e.g. "Windows XP") until close. */
    public void asWindows(String name) throws Exception {
        // The JDK picks its way of starting processes and its preferences store from os.name on
        // first use.
        new ProcessBuilder("true").start().waitFor();
        java.util.prefs.Preferences.systemRoot();
        System.setProperty("os.name", name);
    }

    /** Adds the panel to the wizard and activates it, as the wizard does when it reaches it. */
    public void run(TestableInstallPanel panel) {
        wizard.addPanel(panel);
        panel.setActive(true);
    }

    public String registry(String key, String name) {
        return WindowsRegistry.getData(key, name);
    }

    public void close() {
        open = false;
        System.setProperty("os.name", osName);
        System.clearProperty(WindowsCmdFile.CommandProgramProperty);
        System.clearProperty(WindowsDirs.WindowsDirProperty);
        frame.dispose();
    }
}
