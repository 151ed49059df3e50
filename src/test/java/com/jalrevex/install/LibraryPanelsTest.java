/*
 * Exercises the panels that put DLL and OCX files from the application folder into System32, and
 * the Wpcap panel, which runs one of two installer programs depending on the Windows version.
 * start builds one real system32 folder and makes it reachable under the other spellings the
 * panels use. These are a System32 link beside it, a backslash-named link in the root, and a
 * registry PathName value pointing at the windows folder. Tests check installed contents, fixed
 * modification times, backups, uninstall entries and the notes list. A failed copy there produces
 * one note.
 */
package com.jalrevex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrevex.install.boardconfig.VBIComponent;
import com.jalrevex.install.boardconfig.XNNetLib;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.Wizard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library panels copy DLLs/OCXs from the application directory into System32 (backing up what
 * they replace) or run an installer program. System32 is reached under two more spellings the way
 * Windows would resolve them: <windows>/System32 and the registry PathName + "\System32".
 * regsvr32 is a bare program name looked up on PATH, so the registration step cannot run here.
 */
public class LibraryPanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;
    private File sys32;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
        // The one physical folder that every System32 spelling resolves to; tests put files here
        // and read them back.
        sys32 = new File(h.windowsDir, "system32");
        // A relative link target, so windows/System32 resolves to the sibling system32 folder.
        Files.createSymbolicLink(new File(h.windowsDir, "System32").toPath(), Paths.get("system32"));
        // Where '/' is the separator, PathName + "\System32" becomes the single name
        // "windows\System32" in the root, so this link points that spelling at the same folder.
        Files.createSymbolicLink(new File(h.root, "windows\\System32").toPath(), sys32.toPath());
        // PathName holds the windows folder, which panels join with \System32.
        WindowsRegistry.addWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
            "PathName", h.windowsDir.getPath());
    }

    @After
    public void stop() {
        h.close();
    }

    /**
     * Creates the folder if needed and writes the text with the default charset; returns the file
     * so callers can change it further.
     */
    private File put(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void chilkatXmlInstallsBothDllsWithBackup() throws Exception {
        File depends = new File(h.appDir, "Depends");
        put(depends, "ChilkatXml.dll", "new xml");
        put(depends, "ChilkatUtil.dll", "new util");
        put(sys32, "ChilkatXml.dll", "old xml");
        h.run(new ChilkatXml(h.properties, h.log));
        assertEquals("new xml", read(new File(sys32, "ChilkatXml.dll")));
        assertEquals("new util", read(new File(sys32, "ChilkatUtil.dll")));
        assertEquals("old xml", read(new File(h.appDir, "backup/ChilkatXml.dll")));
        // The installed DLL must carry a fixed modification time set by the panel, not the time of
        // the copy.
        assertEquals(new Date(104, 10, 10, 12, 0).getTime(), new File(sys32, "ChilkatXml.dll").lastModified());
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void failedCopyIsShownAndStopsTheInstall() throws Exception {
        // a folder where the installed DLL is can be neither backed up nor replaced
        File depends = new File(h.appDir, "Depends");
        put(depends, "ChilkatXml.dll", "new xml");
        put(depends, "ChilkatUtil.dll", "new util");
        new File(sys32, "ChilkatXml.dll").mkdirs();
        h.run(new ChilkatXml(h.properties, h.log));
        // The panel stops at its first failure, so the second DLL is never copied.
        assertFalse(new File(sys32, "ChilkatUtil.dll").exists());
        put(depends, "JalreVexSystem.dll", "new system");
        put(depends, "apigid32.dll", "new apigid");
        new File(sys32, "JalreVexSystem.dll").mkdirs();
        h.run(new VBIComponent(h.properties, h.log));
        // The same stop-on-failure rule for the second panel: apigid32.dll stays uninstalled.
        assertFalse(new File(sys32, "apigid32.dll").exists());
        // One note per failing panel, two in all.
        assertEquals(h.notes.toString(), 2, h.notes.size());
    }

    @Test
    public void roboHelpCopiesOnlyMissingDlls() throws Exception {
        // This panel reads from lowercase depends, unlike the others, which read Depends; on a
        // case-sensitive file system the spelling must match.
        File depends = new File(h.appDir, "depends");
        put(depends, "Roboex32.DLL", "new robo");
        put(depends, "Inetwh32.dll", "new inet");
        // Already present in System32, so it must be kept, and because nothing is replaced no
        // backup folder may appear.
        put(sys32, "Roboex32.DLL", "kept robo");
        h.run(new RoboHelp(h.properties, h.log));
        assertEquals("kept robo", read(new File(sys32, "Roboex32.DLL")));
        assertEquals("new inet", read(new File(sys32, "Inetwh32.dll")));
        assertFalse(new File(h.appDir, "backup").exists());
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void vbRuntimeCopiesAllSevenFiles() throws Exception {
        // Seven DLL and OCX files, each with distinct text, so every one of them can be checked in
        // System32 afterwards.
        String[] names = {"MSVBVM60.dll", "ASYCFILT.dll", "hid.dll", "richtx32.ocx", "SYSINFO.OCX",
                          "MSCOMCTL.OCX", "COMDLG32.OCX"};
        for (String name : names) {
            put(new File(h.appDir, "Depends"), name, "vb " + name);
        }
        h.run(new VBRuntime(h.properties, h.log));
        for (String name : names) {
            assertEquals("vb " + name, read(new File(sys32, name)));
        }
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void vbComponentLibInstallsFromDependsWithBackup() throws Exception {
        File depends = new File(h.appDir, "Depends");
        put(depends, "JalreVexSystem.dll", "new system");
        put(depends, "apigid32.dll", "new apigid");
        put(sys32, "apigid32.dll", "old apigid");
        h.run(new VBIComponent(h.properties, h.log));
        assertEquals("new system", read(new File(sys32, "JalreVexSystem.dll")));
        assertEquals("new apigid", read(new File(sys32, "apigid32.dll")));
        assertEquals("old apigid", read(new File(h.appDir, "backup/apigid32.dll")));
        // Each file gets its own fixed modification time, so both stamps are checked separately.
        assertEquals(new Date(107, 8, 14, 9, 26).getTime(), new File(sys32, "JalreVexSystem.dll").lastModified());
        assertEquals(new Date(103, 4, 13, 10, 12).getTime(), new File(sys32, "apigid32.dll").lastModified());
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void xnNetLibReplacesDllAndKeepsBackup() throws Exception {
        put(new File(h.appDir, "Depends"), "XNNetLib_BdCfg.dll", "new net");
        put(sys32, "XNNetLib_BdCfg.dll", "old net");
        h.run(new XNNetLib(h.properties, h.log));
        File installed = new File(sys32, "XNNetLib_BdCfg.dll");
        assertEquals("new net", read(installed));
        assertEquals(new Date(107, 8, 5, 9, 45).getTime(), installed.lastModified());
        // Spelled with backslashes like the path the panel builds; where the separator is '/',
        // this is one file beside the application folder, not a file inside backup.
        assertEquals("old net", read(new File(h.appDir.getPath() + "\\backup\\XNNetLib_BdCfg.dll")));
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void xnNetLibDllKeepsItsOwnFileNameAndStopsWhenTheCopyFails() throws Exception {
        // An XNNetLib panel is built but not run; the following XNNetLibDLL run must still install
        // lib/XNNetLib.dll under its own name.
        new XNNetLib(h.properties, h.log);
        put(new File(h.appDir, "lib"), "XNNetLib.dll", "new lib");
        h.run(new XNNetLibDLL(h.properties, h.log));
        assertEquals("new lib", read(new File(sys32, "XNNetLib.dll")));
        assertTrue(h.notes.toString(), h.notes.isEmpty());
        // a folder in place of the source file cannot be copied
        new File(h.appDir, "Depends/XNNetLib_BdCfg.dll").mkdirs();
        h.run(new XNNetLib(h.properties, h.log));
        // Only the failed XNNetLib run adds a note.
        assertEquals(1, h.notes.size());
        String log = read(new File(h.root, "CustomClasses.log"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences:
        // "x Successful install y" gives 2 pieces, one match. The log must hold exactly one, from
        // the XNNetLibDLL run.
        assertEquals(log, 1, log.split("Successful install", -1).length - 1);
    }

    @Test
    public void trayIconDllReplacesDllAndQueuesUninstall() throws Exception {
        put(new File(h.appDir.getPath() + "\\lib"), "TrayIcon12.dll", "new tray");
        put(sys32, "TrayIcon12.dll", "old tray");
        TrayIconDLL panel = new TrayIconDLL(h.properties, h.log);
        Wizard wizard = new Wizard();
        wizard.createPanel();
        wizard.addPanel(panel);
        // run is called directly once the panel belongs to a wizard, without setActive.
        panel.run();
        assertEquals("new tray", read(new File(sys32, "TrayIcon12.dll")));
        assertEquals(new Date(104, 1, 26, 7, 40).getTime(), new File(sys32, "TrayIcon12.dll").lastModified());
        assertEquals("old tray", read(new File(h.appDir.getPath() + "\\backup\\TrayIcon12.dll")));
        String uninstall = read(new File(h.appDir, "JExpress/uninstaller/uninstall"));
        // The uninstall file must hold a delfile line for the DLL under the windows folder plus
        // \System32, spelled with a backslash.
        assertTrue(uninstall, uninstall.contains("delfile\t" + h.windowsDir.getPath() + "\\System32"));
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void trayIconDllStaysOnItsPanelWhenTheCopyFails() throws Exception {
        put(new File(h.appDir.getPath() + "\\lib"), "TrayIcon12.dll", "new tray");
        // A folder at the target name makes the copy fail.
        new File(sys32, "TrayIcon12.dll").mkdirs();
        TrayIconDLL panel = new TrayIconDLL(h.properties, h.log);
        final boolean[] moved = {false};
        // showNext is overridden to record any attempt to move on; the test expects the wizard
        // cancelled and this flag still false.
        Wizard wizard = new Wizard() {
            public void showNext() {
                moved[0] = true;
            }
        };
        wizard.createPanel();
        wizard.addPanel(panel);
        panel.run();
        assertTrue(wizard.isCancelled());
        assertFalse(moved[0]);
        assertEquals(1, h.notes.size());
    }

    @Test
    public void wpcapRunsTheXpInstaller() throws Exception {
        String installers = h.appDir.getPath() + "\\wpcapInstallers";
        // The installer is a shell script that writes wpcap-ran into the root, so the test can see
        // it was launched.
        String script = "#!/bin/sh\necho ran > '" + h.root + "/wpcap-ran'\n";
        put(new File(installers), "WinPcap_3_0.exe", script);
        // getName keeps everything after the last '/', so where '/' is the separator this copy's
        // name in the root carries the backslash-joined tail of the path the panel builds.
        File exe = put(h.root, new File(installers + "\\WinPcap_3_0.exe").getName(), script);
        // Made executable so the operating system can start it as a program.
        exe.setExecutable(true);
        // Windows XP must select the 3_0 installer.
        h.asWindows("Windows XP");
        h.run(new Wpcap(h.properties, h.log));
        assertTrue(h.notes.toString(), new File(h.root, "wpcap-ran").exists());
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void wpcapRunsThe98InstallerWithoutTheNtKey() throws Exception {
        // Removing the PathName value, as on Windows 98, shows the panel runs without it.
        WindowsRegistry.deleteWindowsRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "PathName");
        String installers = h.appDir.getPath() + "\\wpcapInstallers";
        String script = "#!/bin/sh\necho ran > '" + h.root + "/wpcap-ran'\n";
        put(new File(installers), "WinPcap_2_3.exe", script);
        File exe = put(h.root, new File(installers + "\\WinPcap_2_3.exe").getName(), script);
        exe.setExecutable(true);
        // Windows 98 must select the 2_3 installer.
        h.asWindows("Windows 98");
        h.run(new Wpcap(h.properties, h.log));
        assertTrue(h.notes.toString(), new File(h.root, "wpcap-ran").exists());
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }
}
