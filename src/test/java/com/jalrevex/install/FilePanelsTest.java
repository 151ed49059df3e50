/*
 * Runs the panels that copy or rename single files, and the panel that finds the install CD. Each
 * test uses a fresh PanelHarness in a JUnit temporary folder, with a cd folder set as
 * browserInstallRootFolder. A test lays out source files and runs a panel. It then reads back the
 * copies, the backups, the uninstaller command file and the notes list.
 * BrowserInstallRootFolder.INSTALLING_FROM_CD is static and several tests set it, so stop sets it
 * back to true after every test.
 */
package com.jalrevex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrevex.install.boardconfig.BDCFG_UninstallFileMgr;
import com.jalrevex.install.boardconfig.Constants;
import com.jalrevex.install.boardconfig.ReleaseNotes;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The text and file panels copy their files into place and record them for the uninstaller. */
public class FilePanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;
    private File cd;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
        // The cd folder plays the CD drive: release notes, patches and the trigger files are
        // placed under it.
        cd = new File(tmp.getRoot(), "cd");
        cd.mkdirs();
        // browserInstallRootFolder ends in a separator, as a drive root does
        h.properties.setProperty("browserInstallRootFolder", cd.getPath() + File.separator);
    }

    @After
    public void stop() {
        // Set to true rather than to the value from before the test, because two tests here set it
        // to false.
        BrowserInstallRootFolder.INSTALLING_FROM_CD = true;
        h.close();
    }

    /**
     * Creates the parent folders first so nested source paths can be written into the empty
     * temporary root; returns the file for chaining.
     */
    private static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void readMeIsRenamedWithPackageVersion() throws Exception {
        // ReadMe.txt is renamed, not copied: packageName Foo and version 1.2.10 must give
        // FooReadMe_1_2_10.txt (dots turned into underscores), and the source must be gone
        // afterwards.
        File source = write(new File(h.appDir, "ReadMe.txt"), "read me");
        h.properties.setProperty("packageName", "Foo");
        h.properties.setProperty("packageVersion", "1.2.10");
        h.run(new AppReadMe(h.properties, h.log));
        assertEquals("read me", read(new File(h.appDir, "FooReadMe_1_2_10.txt")));
        assertFalse(source.exists());
    }

    @Test
    public void releaseNotesAreCopiedFromTheCdFolder() throws Exception {
        // Only RELEASE_FILES[0] is placed here, so the run must copy that file, skip the second,
        // and report the second in exactly one note ending ", not found.".
        File notesDir = new File(cd.getPath() + File.separator + "Configuration\\" + Constants.BOARD_CONFIG_MENU_ITEM_NAME);
        write(new File(notesDir, ReleaseNotes.RELEASE_FILES[0]), "versions");
        BrowserInstallRootFolder.INSTALLING_FROM_CD = true;
        h.run(new ReleaseNotes(h.properties, h.log));
        assertEquals("versions", read(new File(h.appDir, ReleaseNotes.RELEASE_FILES[0])));
        assertFalse(new File(h.appDir, ReleaseNotes.RELEASE_FILES[1]).exists());
        assertEquals(1, h.notes.size());
        assertTrue(h.notes.get(0), h.notes.get(0).contains(ReleaseNotes.RELEASE_FILES[1] + ", not found."));
    }

    @Test
    public void patchReplacesBinFilesKeepingBackups() throws Exception {
        h.properties.setProperty("packageName", "Foo");
        // Patches are read from required_patches/<packageName>_Patch; a.dll is new to bin, while
        // b.dll replaces a file already there.
        File patches = new File(cd, "required_patches" + File.separator + "Foo_Patch");
        write(new File(patches, "a.dll"), "new a");
        write(new File(patches, "b.dll"), "new b");
        File bin = new File(h.appDir, "bin");
        write(new File(bin, "b.dll"), "old b");
        h.run(new AppPatch(h.properties, h.log));
        assertEquals("new a", read(new File(bin, "a.dll")));
        assertEquals("new b", read(new File(bin, "b.dll")));
        // Only the replaced b.dll gets a backup copy.
        assertEquals("old b", read(new File(h.appDir, "backup" + File.separator + "b.dll")));
    }

    @Test
    public void systemFilesGoToSystem32UnlessPresent() throws Exception {
        File depends = new File(h.appDir, "depends");
        File system32 = new File(h.windowsDir, "System32");
        // All three DLLs are in depends, but MFC42.DLL already exists in System32, so that file
        // must keep its installed text while the other two are copied, with no note.
        for (String name : new String[] {"MSVCRT.DLL", "Msvcp60.dll", "MFC42.DLL"}) {
            write(new File(depends, name), "new " + name);
        }
        write(new File(system32, "MFC42.DLL"), "installed");
        h.run(new SystemFiles(h.properties, h.log));
        assertEquals("new MSVCRT.DLL", read(new File(system32, "MSVCRT.DLL")));
        assertEquals("new Msvcp60.dll", read(new File(system32, "Msvcp60.dll")));
        assertEquals("installed", read(new File(system32, "MFC42.DLL")));
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    @Test
    public void uninstallFileMgrRegistersFileDeleteRun() throws Exception {
        h.run(new BDCFG_UninstallFileMgr(h.properties, h.log));
        // The uninstaller's command file, which the panel is expected to append to.
        File commands = new File(h.appDir, "JExpress" + File.separator + "uninstaller" + File.separator + "uninstall");
        String text = read(commands);
        String s = File.separator;
        // Expects one tab-separated line that runs FileDelete.jar on the backup folder, both paths
        // starting with the [$AppDir] placeholder, ending in the platform line separator.
        assertTrue(text, text.contains("java\t-jar\t\"[$AppDir]" + s + "FileDelete.jar\"\t\"[$AppDir]" + s
            + Constants.BOARD_CONFIG_BACKUP_FOLDER + "\"" + System.getProperty("line.separator")));
    }

    @Test
    public void hyperTerminalDefaultGoesToSystem32() throws Exception {
        // The session file must reach System32 unchanged, with no note.
        write(new File(h.appDir, "depends" + File.separator + "JalreVex_Default.ht"), "session");
        h.run(new HyperTerminalDefault(h.properties, h.log));
        assertEquals("session", read(new File(h.windowsDir, "System32" + File.separator + "JalreVex_Default.ht")));
        assertTrue(h.notes.toString(), h.notes.isEmpty());
    }

    /** A drive root as Windows gives it: its absolute path ends in a separator. */
    private File root(String name) {
        // getAbsolutePath is overridden to append a separator, so joining a root with a file name
        // works as it does for a drive root like C:\.
        File dir = new File(tmp.getRoot(), name);
        dir.mkdirs();
        return new File(dir.getPath()) {
            public String getAbsolutePath() {
                return super.getAbsolutePath() + File.separator;
            }
        };
    }

    @Test
    public void browserInstallRootFolderFindsTheCdDrive() throws Exception {
        // Both A and D carry the trigger file, but only D also has the INI and MyXCL sources; the
        // test expects D to be chosen even though A comes first in the list.
        File a = root("A"), c = root("C"), d = root("D");
        write(new File(a.getAbsolutePath() + BrowserInstallRootFolder.DEFAULT_TRIGGER_FILENAME), "");
        write(new File(d.getAbsolutePath() + BrowserInstallRootFolder.DEFAULT_TRIGGER_FILENAME), "");
        File ini = write(new File(d.getAbsolutePath() + "\\Configuration\\APConfig\\INI", "connect.ini"), "");
        File xcl = new File(d.getAbsolutePath() + "\\Configuration\\APConfig\\MyXCL");
        xcl.mkdirs();
        h.properties.setProperty("startDirectory", tmp.getRoot().getPath() + File.separator);
        // Starts in non-CD mode, so the assertion below shows the panel switched the flag to true
        // when it found the drive.
        BrowserInstallRootFolder.INSTALLING_FROM_CD = false;
        BrowserInstallRootFolder panel = new BrowserInstallRootFolder(h.properties, h.log);
        // stands in for File.listRoots(), which has no drive C here
        Field roots = BrowserInstallRootFolder.class.getDeclaredField("ROOTS");
        // The private ROOTS array of this instance is replaced by reflection, so the search covers
        // exactly A, C and D in that order.
        roots.setAccessible(true);
        roots.set(panel, new File[] {a, c, d});
        h.run(panel);
        assertTrue(BrowserInstallRootFolder.INSTALLING_FROM_CD);
        // The chosen root is stored with its trailing separator, as getAbsolutePath returns it.
        assertEquals(d.getAbsolutePath(), h.properties.getProperty("browserInstallRootFolder"));
        assertEquals(ini.getAbsolutePath(), h.properties.getProperty("iniSourceCDFolder"));
        assertEquals(xcl.getAbsolutePath(), h.properties.getProperty("xclSourceCDFolder"));
    }

    @Test
    public void finalMessagesAreShownInOneNote() {
        BrowserInstallRootFolder.INSTALLING_FROM_CD = false;
        // Each message is followed by a newline and all of them go into one note, e.g. two
        // messages give "Visit the website.\nRestart.\n".
        h.run(new FinalInstallMessages(new String[] {"Visit the website.", "Restart."}, h.properties, h.log) {});
        assertEquals(1, h.notes.size());
        assertEquals("Visit the website.\nRestart.\n", h.notes.get(0));
    }
}
