/*
 * Drives the access-check panels and the panels that place INI, XCL and BoardConfig XML files.
 * Each test builds a fresh PanelHarness over a JUnit temporary folder and runs one panel. It then
 * checks files written under that folder, registry values read back through the harness, and the
 * notes list that holds the panel's messages. The one static flag a test here changes,
 * BrowserInstallRootFolder.INSTALLING_FROM_CD, is captured when the test instance is created and
 * put back in stop.
 */
package com.jalrevex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrevex.install.boardconfig.BoardConfigPreInstallTest;
import com.jalrevex.install.boardconfig.BoardConfigXMLFile;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.Wizard;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The access checks (registry, Windows folder, operating system) and the panels that install
 * configuration files (INI, XCL, BoardConfig XML).
 */
public class ConfigPanelsTest {

    /**
     * Exact message expected from the Windows-folder check when it cannot write its test file; it
     * is compared with equals, so any change of wording in the panel fails
     * windowsFolderCheckNotesUnwritableFolder.
     */
    static final String Denied = "Access to Windows folder denied.  Run the installer as a user with sufficient privileges.";
    /**
     * Registry key under which the registry check is expected to create and then remove its test
     * key; tests append a backslash and a sub-key name to it.
     */
    static final String Prefs = "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Prefs";

    /**
     * JUnit creates a new empty folder before each test and deletes it afterwards, so files
     * written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;
    /**
     * Read when the instance is created, which JUnit does once per test, so stop can restore the
     * value from before the test that sets the flag to true.
     */
    private final boolean fromCD = BrowserInstallRootFolder.INSTALLING_FROM_CD;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
    }

    @After
    public void stop() {
        // Restored before the harness is closed, so later tests see the flag as it was before this
        // one.
        BrowserInstallRootFolder.INSTALLING_FROM_CD = fromCD;
        h.close();
    }

    /**
     * Creates the parent folders first, because tests write into nested paths such as
     * cd/connect.ini under an empty temporary root; returns the file so a caller can pass it on.
     */
    private File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Decodes with the platform default charset, the same one write's getBytes uses, so text
     * written and read back compares equal.
     */
    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void registryCheckWritesAndRemovesItsTestKey() {
        // A sibling value under the same Prefs key; asserting below that it survives shows the
        // check removes only its own test key and not the whole subtree.
        WindowsRegistry.replaceData(Prefs + "\\Other", "keep", "1");
        h.run(new VerifyRegistryAccess(h.properties, h.log));
        // An empty notes list prints as "[]" and means the panel reported no problem.
        assertEquals("[]", h.notes.toString());
        assertNull(h.registry(Prefs + "\\" + VerifyRegistryAccess.TEST_KEY_ROOT, VerifyRegistryAccess.TEST_SUB_KEY));
        assertEquals("1", h.registry(Prefs + "\\Other", "keep"));
    }

    @Test
    public void registryCheckNotesRefusedRegistry() {
        // Making registry.txt a directory leaves the registry file unreadable, so the check must
        // report the registry-denied message as its first note.
        new File(h.root, "registry.txt").mkdirs(); // the stand-in cannot read its registry: every request fails
        h.run(new VerifyRegistryAccess(h.properties, h.log));
        assertEquals("Access to system registry denied.  Run the installer as a user with sufficient privileges.",
            h.notes.get(0));
    }

    @Test
    public void windowsFolderCheckLeavesNothingBehind() {
        h.run(new VerifySystem32Access(h.properties, h.log));
        assertEquals("[]", h.notes.toString());
        assertFalse(new File(h.windowsDir, VerifySystem32Access.TEST_FILENAME).exists());
    }

    @Test
    public void windowsFolderCheckNotesUnwritableFolder() throws Exception {
        // system32 is deleted first because File.delete refuses a non-empty folder; the windows
        // folder is then replaced by a plain file, so creating anything inside it fails.
        new File(h.windowsDir, "system32").delete();
        h.windowsDir.delete();
        write(h.windowsDir, "not a folder");
        h.run(new VerifySystem32Access(h.properties, h.log));
        assertFalse(h.notes.isEmpty());
        assertEquals(Denied, h.notes.get(0));
    }

    /**
     * The panel is added to a fresh Wizard before being made active, and the wizard is returned so
     * the test can ask whether the panel cancelled the install.
     */
    private Wizard activate(BoardConfigPreInstallTest panel) {
        Wizard wizard = new Wizard();
        wizard.createPanel();
        wizard.addPanel(panel);
        panel.setActive(true);
        return wizard;
    }

    @Test
    public void osCheckPassesWindowsXP() throws Exception {
        // The operating-system name set here is what the check inspects; Windows XP must give no
        // note and leave the wizard running.
        h.asWindows("Windows XP");
        Wizard wizard = activate(new BoardConfigPreInstallTest(h.properties, h.log));
        assertEquals("[]", h.notes.toString());
        assertFalse(wizard.isCancelled());
    }

    @Test
    public void osCheckStopsWindows98() throws Exception {
        // Windows 98 must give exactly one note naming the supported systems and must cancel the
        // wizard.
        h.asWindows("Windows 98");
        Wizard wizard = activate(new BoardConfigPreInstallTest(h.properties, h.log));
        assertEquals(1, h.notes.size());
        assertTrue(h.notes.get(0), h.notes.get(0).contains("only supported on Windows 2000 and Windows XP"));
        assertTrue(wizard.isCancelled());
    }

    @Test
    public void iniFileGoesToBinAndWindowsFolderWithBackup() throws Exception {
        // A new source on the cd folder and an older copy already in the Windows folder: the new
        // text must reach bin and overwrite the Windows copy, while the old text is kept under
        // backup.
        File source = write(new File(h.root, "cd/connect.ini"), "[new]\n");
        File old = write(new File(h.windowsDir, "xnconnect.ini"), "[old]\n");
        h.properties.setProperty(INIFile.INSTALL_SOURCE_FULLPATH_PROPERTY_NAME, source.getPath());
        h.run(new INIFile(h.properties, h.log));
        File installed = new File(h.appDir, "bin/xnconnect.ini");
        assertEquals("[new]\n", read(installed));
        assertEquals("[new]\n", read(old));
        assertEquals("[old]\n", read(new File(h.appDir, "backup/xnconnect.ini")));
        // The registry path value must hold the absolute path of the bin copy.
        assertEquals(installed.getAbsolutePath(), h.registry("HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\INI", "path"));
        assertEquals("[]", h.notes.toString());
    }

    @Test
    public void xclFilesAreCopiedAndListedAfterEarlierOnes() throws Exception {
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\XNTechnologies\\MyXCL";
        File installDir = new File(h.root, "MyXCL");
        installDir.mkdirs();
        // An existing install folder and a count of 2 set up two earlier entries, so the two new
        // files must take XCLFile2 and XCLFile3 and the count must end at 4.
        WindowsRegistry.replaceData(key, "path", installDir.getAbsolutePath());
        WindowsRegistry.replaceData(key, "count", "2");
        File source = new File(h.root, "cd/MyXCL");
        write(new File(source, "a.xcl"), "A");
        write(new File(source, "B.XCL"), "B");
        // readme.txt is the control case: only the .xcl files, matched with either case (a.xcl and
        // B.XCL), may be copied.
        write(new File(source, "readme.txt"), "R");
        h.properties.setProperty(XCLFile.INSTALL_SRC_FOLDER_PROP_NAME, source.getPath());
        h.run(new XCLFile(h.properties, h.log));
        assertEquals("A", read(new File(installDir, "a.xcl")));
        assertEquals("B", read(new File(installDir, "B.XCL")));
        assertFalse(new File(installDir, "readme.txt").exists());
        assertEquals(installDir.getAbsolutePath(), h.registry(key, "path"));
        assertEquals("4", h.registry(key, "count"));
        // Compared as sets because a folder listing has no fixed order, so either file may get
        // XCLFile2.
        assertEquals(new HashSet<String>(Arrays.asList("a.xcl", "B.XCL")),
            new HashSet<String>(Arrays.asList(h.registry(key, "XCLFile2"), h.registry(key, "XCLFile3"))));
        assertEquals("[]", h.notes.toString());
    }

    @Test
    public void boardConfigXmlIsCopiedIntoBinAndQueuedForUninstall() throws Exception {
        // The panel is run with the CD flag set; stop restores the earlier value.
        BrowserInstallRootFolder.INSTALLING_FROM_CD = true;
        File cd = new File(h.root, "cd");
        h.properties.setProperty("browserInstallRootFolder", cd.getPath());
        // Where '/' is the separator, the backslashes stay inside a single file name, so the file
        // sits at exactly this spelling under cd.
        write(new File(new File(cd, "\\Configuration\\APConfig\\XML\\"), "BoardConfig.xml"), "<board/>");
        h.run(new BoardConfigXMLFile(h.properties, h.log));
        assertEquals("<board/>", read(new File(h.appDir, "bin/BoardConfig.xml")));
        // The uninstaller command file must mention BoardConfig.xml, showing the copy was queued
        // for removal.
        assertTrue(read(new File(h.appDir, "JExpress/uninstaller/uninstall")).contains("BoardConfig.xml"));
        assertEquals("[]", h.notes.toString());
    }
}
