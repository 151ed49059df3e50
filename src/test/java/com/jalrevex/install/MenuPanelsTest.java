/*
 * Runs the Start-menu panels and checks the shortcut files they create under a temporary Programs
 * folder, along with the removal entry they queue for the uninstaller. start points the Programs
 * value under Shell Folders at that folder and reports Windows XP. assertShortcut reads the .lnk
 * text file a panel wrote and compares its target, arguments, directory and icon lines.
 * assertUninstallEntry compares the whole specmenu file. Panels run either through
 * PanelHarness.run or by activation inside a fresh Wizard.
 */
package com.jalrevex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrevex.api.APIMenu;
import com.jalrevex.install.boardconfig.Constants;
import com.jalrevex.install.java.APControlMenu;
import com.jalrevex.install.java.APControlUninstallMenu;
import com.jalrevex.install.java.APIShortcuts;
import com.jalrevex.install.java.APIUninstallMenu;
import com.valbeza.runtime.WindowsRegistry;
import com.valbeza.ui.Wizard;
import com.valbeza.ui.WizardPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The menu panels add Start-menu shortcuts (written by the stand-in as .lnk text files) and queue
 * their removal for the uninstaller.
 */
public class MenuPanelsTest {

    /**
     * Its Programs value names the folder that shortcut folders are created under.
     */
    static final String ShellFolders = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
    /**
     * Prefix of per-package uninstall keys; tests append the package name, and sometimes a
     * version, that a panel looks up.
     */
    static final String UninstallKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
    /**
     * Top menu folder shared by the application panels.
     */
    static final String Apps = "JalreVex Applications";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PanelHarness h;
    private File programs;
    private String app;

    @Before
    public void start() throws Exception {
        h = new PanelHarness(tmp.getRoot());
        app = h.appDir.getPath();
        // the user's Programs folder is where the stand-in keeps the programs menu
        programs = new File(h.root, "menus/currentUser/programsMenu");
        programs.mkdirs();
        // Panels find the menu folder through this value, so every shortcut lands under the
        // temporary folder.
        WindowsRegistry.addWindowsRegistry(ShellFolders, "Programs", programs.getPath());
        h.asWindows("Windows XP");
    }

    @After
    public void stop() throws Exception {
        h.close();
    }

    /**
     * Creates the file empty, with its parent folders, so a shortcut target exists before the
     * panel runs.
     */
    private File touch(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** target, arguments, directory and icon lines of the stand-in's shortcut file. */
    private void assertShortcut(String folder, String item, String target, String args, String dir, String icon)
        throws Exception {
        // The shortcut lives at <programs>/<folder>/<item>.lnk; the fourth line is not compared,
        // and the first three plus the fifth hold target, arguments, directory and icon.
        File lnk = new File(programs, folder + File.separator + item + ".lnk");
        List<String> lines = Files.readAllLines(lnk.toPath());
        // The item name is the assertion message, so a failing row inside a loop shows which
        // shortcut broke.
        assertEquals(item, Arrays.asList("target=" + target, "arguments=" + args, "directory=" + dir, "icon=" + icon),
            Arrays.asList(lines.get(0), lines.get(1), lines.get(2), lines.get(4)));
    }

    private void assertUninstallEntry(String folder, String item) throws Exception {
        // specmenu must consist of exactly four lines (action, folder, item, user scope), so a
        // panel queuing a second entry fails.
        File specmenu = new File(app, "JExpress/uninstaller/specmenu");
        assertEquals(Arrays.asList("deleteProgramsMenu", folder, item, "currentUser"), Files.readAllLines(specmenu.toPath()));
    }

    /**
     * For panels passed as WizardPanel: the panel joins a fresh Wizard and is then made active.
     */
    private void run(WizardPanel panel) {
        Wizard wizard = new Wizard();
        wizard.createPanel();
        wizard.addPanel(panel);
        panel.setActive(true);
    }

    @Test
    public void applicationMenusAddShortcutsUnderJalreVexApplications() throws Exception {
        String bin = app + File.separator + "bin";
        touch(bin + "/BoardConfig.exe");
        touch(bin + "/FirmwareUpgradeTool.exe");
        // The board folder is joined with File.separator, while the demo folder adds its
        // sub-folder with a backslash.
        String board = Apps + File.separator + Constants.BOARD_CONFIG_SUB_MENU_NAME;
        String demo = board + "\\" + Constants.BOARD_CONFIG_DEMO_MENU_ITEM_NAME;
        String boardIcon = app + File.separator + Constants.BOARD_CONFIG_ICON_FILENAME;
        // Each row holds a panel, its expected folder, shortcut name and arguments; all ten must
        // target bin/BoardConfig.exe, use bin as directory and share the BoardConfig icon, so they
        // differ only in wizard flag and the -demo suffix.
        Object[][] rows = {
            {new com.jalrevex.install.boardconfig.Menu(h.properties, h.log), board, "CatPro Wizard", "-wCatPro"},
            {new com.jalrevex.install.boardconfig.DemoMenu(h.properties, h.log), demo, "CatPro Wizard", "-wCatPro -demo"},
            {new com.jalrevex.install.boardconfig.RGB_DVIMenu(h.properties, h.log), board, "RGB-DVI Wizard", "-wRGB-DVI"},
            {new com.jalrevex.install.boardconfig.RGB_DemoMenu(h.properties, h.log), demo, "RGB-DVI Wizard", "-wRGB-DVI -demo"},
            {new com.jalrevex.install.boardconfig.RGB_OpticalMenu(h.properties, h.log), board, "RGB-Optical Wizard", "-wRGB-Optical"},
            {new com.jalrevex.install.boardconfig.Optical_DemoMenu(h.properties, h.log), demo, "RGB-Optical Wizard", "-wRGB-Optical -demo"},
            {new com.jalrevex.install.boardconfig.DG_HD15Menu(h.properties, h.log), board, "DG HD15 Wizard", "-wDG_HD15"},
            {new com.jalrevex.install.boardconfig.DG_HD15_DemoMenu(h.properties, h.log), demo, "DG HD15 Wizard", "-wDG_HD15 -demo"},
            {new com.jalrevex.install.boardconfig.DGX_HD15Menu(h.properties, h.log), board, "DGX HD15 Wizard", "-wDGX_HD15"},
            {new com.jalrevex.install.boardconfig.DGX_HD15_DemoMenu(h.properties, h.log), demo, "DGX HD15 Wizard", "-wDGX_HD15 -demo"},
        };
        for (Object[] row : rows) {
            // Each row's panel is cast back to TestableInstallPanel to be run, and its shortcut is
            // checked before the next one runs.
            h.run((TestableInstallPanel) row[0]);
            assertShortcut((String) row[1], (String) row[2], bin + File.separator + "BoardConfig.exe", (String) row[3], bin, boardIcon);
        }
        // The firmware tool uses its own folder, target and icon but the same bin directory.
        h.run(new com.jalrevex.install.FirmwareUpgradeTool.Menu(h.properties, h.log));
        assertShortcut(Apps + File.separator + "FWUpgradeTool 1.0", "FWUpgradeTool", bin + File.separator + "FirmwareUpgradeTool.exe", "", bin,
            app + File.separator + "FWUpgradeTool.ico");
    }

    @Test
    public void uninstallMenuAddsUninstallShortcutBesideTheApplication() throws Exception {
        touch(app + "/bin/BoardConfig.exe");
        touch(app + "/uninstall.exe");
        h.properties.setProperty("packageName", "BoardConfig");
        // Menu runs first; the uninstall shortcut must then land in the same BoardConfig1.4
        // folder.
        h.run(new com.jalrevex.install.boardconfig.Menu(h.properties, h.log));
        h.run(new com.jalrevex.install.boardconfig.UninstallMenu(h.properties, h.log));
        assertShortcut(Apps + File.separator + "BoardConfig1.4", "Uninstall BoardConfig1.4", app + File.separator + "uninstall.exe", "", app, "");
    }

    @Test
    public void uninstallMenuSplitsQuotedAndUnquotedRegisteredUninstallStrings() throws Exception {
        File uninstaller = touch(app + "/un inst/uninstall.exe");
        h.properties.setProperty("packageName", "BoardConfig");
        String folder = Apps + File.separator + "BoardConfig1.4";
        new File(programs, folder).mkdirs();
        // The same path is registered unquoted and then quoted. Because it contains a space ("un
        // inst"), the unquoted form cannot be split at the first space, and in both forms the
        // panel must still give the full path as target, -q as arguments and the executable's
        // folder as directory.
        for (String command : new String[] {uninstaller.getPath() + " -q", "\"" + uninstaller.getPath() + "\" -q"}) {
            WindowsRegistry.replaceWindowsRegistry(UninstallKey + "BoardConfig", "UninstallString", command);
            // as inside the installer, where the registered command is used
            TestableInstallPanel.FORWARD_TO_FRAMEWORK = true;
            try {
                // CreateUninstallMenuItem is called directly, not through a wizard, while
                // FORWARD_TO_FRAMEWORK is set.
                new com.jalrevex.install.boardconfig.UninstallMenu(h.properties, h.log).CreateUninstallMenuItem();
            } finally {
                // Called in finally, so it runs even when the call above throws.
                TestableInstallPanel.RunningInIDE();
            }
            assertShortcut(folder, "Uninstall BoardConfig1.4", uninstaller.getPath(), "-q", uninstaller.getParent(), "");
            // The shortcut is deleted, and the delete asserted, so the second pass checks a newly
            // written file.
            assertTrue(new File(programs, folder + File.separator + "Uninstall BoardConfig1.4.lnk").delete());
        }
    }

    @Test
    public void apiMenuAddsOverviewShortcut() throws Exception {
        touch(app + "/Overview_v1.4.htm");
        h.properties.setProperty("packageName", "XNNet API");
        run(new APIMenu(h.properties, h.log));
        String folder = Apps + File.separator + "XNNet API";
        // For this panel the directory ends in a separator and the icon is named after the item.
        assertShortcut(folder, "API Overview", app + File.separator + "Overview_v1.4.htm", "", app + File.separator, app + File.separator + "API Overview.ico");
        assertUninstallEntry(folder, "API Overview");
    }

    @Test
    public void applicationUninstallMenuRunsRegisteredUninstallString() throws Exception {
        File uninstaller = touch(app + "/uninst/uninstall.exe");
        h.properties.setProperty("packageName", "XNNet API");
        h.properties.setProperty("packageVersion", "1.4");
        // The key name joins packageName and packageVersion with a space, so the panel must look
        // up "XNNet API 1.4".
        WindowsRegistry.addWindowsRegistry(UninstallKey + "XNNet API 1.4", "UninstallString", "\"" + uninstaller.getPath() + "\" -q");
        String folder = Apps + File.separator + "XNNet API";
        new File(programs, folder).mkdirs();
        run(new com.jalrevex.install.java.JalreVexApplicationUninstallMenu(h.properties, h.log));
        assertShortcut(folder, "Uninstall XNNet API", uninstaller.getPath(), "-q", uninstaller.getParent(), "");
    }

    @Test
    public void apiShortcutsAddsOverviewDocumentation() throws Exception {
        touch(app + "/Overview_v1.4.htm");
        // No packageName is set; the folder name XNNet API v1.4 expected below is fixed by the
        // panel.
        run(new APIShortcuts(h.properties, h.log));
        assertShortcut("XNNet API v1.4", "Overview Documentation", app + File.separator + "Overview_v1.4.htm", "", app, "");
        assertUninstallEntry("XNNet API v1.4", "Overview Documentation");
    }

    @Test
    public void apiUninstallMenuRunsRegisteredUninstallString() throws Exception {
        File uninstaller = touch(app + "/uninstall.exe");
        h.properties.setProperty("packageName", "XNNet API");
        WindowsRegistry.addWindowsRegistry(UninstallKey + "XNNet API", "UninstallString", uninstaller.getPath() + " -q");
        run(new APIUninstallMenu(h.properties, h.log));
        // The unquoted path has no space, so splitting at the first space gives the executable and
        // -q.
        assertShortcut("XNNet API v1.4", "Uninstall XNNet API", uninstaller.getPath(), "-q", app, "");
        assertUninstallEntry("XNNet API v1.4", "Uninstall XNNet API");
    }

    @Test
    public void apControlMenuAddsShortcut() throws Exception {
        // The panel joins its paths with backslashes, as on Windows.
        String bin = app + "\\bin";
        // Where '/' is the separator, bin names a folder whose name ends in "\bin" beside the
        // application folder, which is where the panel's backslash-joined target points.
        touch(bin + File.separator + "APControl.exe");
        run(new APControlMenu(h.properties, h.log));
        String folder = Apps + "\\APControl3.0";
        assertShortcut(folder, "APControl", bin + File.separator + "APControl.exe", "", bin, app + "\\APControl.ico");
        assertUninstallEntry(folder, "APControl");
    }

    @Test
    public void apControlUninstallMenuRunsRegisteredUninstallString() throws Exception {
        File uninstaller = touch(app + "/uninstall.exe");
        h.properties.setProperty("packageName", "APControl");
        WindowsRegistry.addWindowsRegistry(UninstallKey + "APControl3.0", "UninstallString", "\"" + uninstaller.getPath() + "\" -q");
        // Creates the folder under this exact spelling, with a backslash before Apps; where '/' is
        // the separator that is a folder whose name begins with a backslash.
        new File(programs.getPath() + File.separator + "\\" + Apps).mkdirs();
        run(new APControlUninstallMenu(h.properties, h.log));
        // Folder expected with a backslash join, matching the panel's spelling.
        String folder = Apps + "\\APControl3.0";
        assertShortcut(folder, "Uninstall APControl", uninstaller.getPath(), "-q", app, "");
        assertUninstallEntry(folder, "Uninstall APControl");
    }
}
