/*
 * Drives the Windows runtime helpers (registry, environment, services, menus and directory lookup)
 * through a shell launcher kept in a temporary directory, set as both the command program and the
 * service invoker. The launcher runs stubs/wincmds.sh with WINCMDS_REGISTRY pointing at
 * registry.txt in that directory. As a result, registry values and menu .lnk files written by one
 * test stay on disk for the others in the class. Tests that change os.name, the invoker property
 * or the cached invoker field restore them in finally.
 */
package com.valbeza.runtime;

import static org.junit.Assert.*;

import com.valbeza.io.TempFiles;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Windows jobs through the stand-in command program stubs/wincmds.sh. */
public class WindowsStandInTest {

    static final String Key = "HKEY_CURRENT_USER\\Software\\Test";
    static File dir;

    @BeforeClass
    public static void pointAtStandIn() throws Exception {
        // One directory per run holds the launcher, registry.txt, the menus tree and, in one test,
        // a copied invoker.exe.
        dir = Files.createTempDirectory("wincmds").toFile();
        File launcher = new File(dir, "wincmds");
        // Builds a two-line sh script that sets WINCMDS_REGISTRY to dir/registry.txt for the
        // exec'd stubs/wincmds.sh and forwards every argument through "$@". The script path is
        // made absolute so it resolves from any working directory.
        Files.write(launcher.toPath(), ("#!/bin/sh\nWINCMDS_REGISTRY='" + dir + "/registry.txt' exec '"
            + new File("stubs/wincmds.sh").getAbsolutePath() + "' \"$@\"\n").getBytes());
        launcher.setExecutable(true);
        // The command program and the service invoker both name the same launcher.
        System.setProperty(WindowsCmdFile.CommandProgramProperty, launcher.getPath());
        System.setProperty("valbeza.invoker", launcher.getPath());
        // The invoker test relies on this, since it places invoker.exe in dir and expects
        // WindowsServices to find it there.
        TempFiles.setDefaultDirectory(dir.getPath());
    }

    @AfterClass
    public static void clearSettings() {
        System.clearProperty(WindowsCmdFile.CommandProgramProperty);
        System.clearProperty("valbeza.invoker");
    }

    @Test
    public void registryAddQueryEnumerateDelete() {
        // The steps depend on one another. The second add fails because path already exists.
        // Append concatenates onto the stored value, so "C:\App" plus ";D:\" reads back as
        // "C:\App;D:\". The Integer 2 given to replaceData reads back as the string "2".
        assertTrue(WindowsRegistry.addWindowsRegistry(Key, "path", "C:\\App"));
        assertFalse(WindowsRegistry.addWindowsRegistry(Key, "path", "again"));
        assertTrue(WindowsRegistry.replaceData(Key + "\\version", "major", new Integer(2)));
        assertTrue(WindowsRegistry.appendWindowsRegistry(Key, "path", ";D:\\"));
        assertEquals("C:\\App;D:\\", WindowsRegistry.getData(Key, "path"));
        assertEquals("2", WindowsRegistry.getData(Key + "\\version", "major"));
        // An empty name enumerates Key itself, with value names first and then subkey names, so
        // path precedes version.
        assertEquals(Arrays.asList("path", "version"), WindowsRegistry.enumerateData(Key, ""));
        assertTrue(WindowsRegistry.deleteSubkey(Key, "version"));
        assertNull(WindowsRegistry.getData(Key + "\\version", "major"));
        assertTrue(WindowsRegistry.deleteWindowsRegistry(Key, "path"));
        // Once nothing remains under Key the key no longer exists, so enumeration yields null
        // rather than an empty list.
        assertNull(WindowsRegistry.enumerateData(Key, ""));
        assertFalse(WindowsRegistry.deleteSubkey(Key, "missing"));
    }

    @Test
    public void windowsCommandsEnvironment() {
        String envKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
        assertTrue(WindowsRegistry.replaceData(envKey, "APPHOME", "C:\\App"));
        List env = Arrays.asList(WindowsCommands.getEnvironment());
        // Registry environment values come back as NAME=value, while PATH must equal this
        // process's own PATH.
        assertTrue(env.toString(), env.contains("APPHOME=C:\\App"));
        assertTrue(env.contains("PATH=" + System.getenv("PATH")));
        assertEquals(System.getenv("PATH"), WindowsCommands.getSystemPath());
    }

    @Test
    public void windowsCommandsMainReadsAndRemovesTheSavedEnvironment() throws Exception {
        File saved = new File("/Users/Shared/temp/zos.zos");
        // The test is skipped, not failed, when the saved file's directory cannot be found or
        // made.
        org.junit.Assume.assumeTrue(saved.getParentFile().isDirectory() || saved.getParentFile().mkdirs());
        Files.write(saved.toPath(), "APPHOME=C:\\App\n".getBytes());
        WindowsCommands.main(new String[0]);
        assertFalse(saved.exists());
    }

    @Test
    public void servicesInstallAndRemove() {
        String osName = System.getProperty("os.name");
        // A Windows os.name is presented only while the body runs, and finally puts the real one
        // back for later tests.
        System.setProperty("os.name", "Windows XP");
        try {
            WindowsServices services = new WindowsServices();
            // true asks for automatic start, which must be recorded as Start value 2 under the
            // service's key.
            assertTrue(services.installService("TestSvc", "Test Service", "C:\\svc.exe", true));
            String params = "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\TestSvc";
            assertEquals("2", WindowsRegistry.getData(params, "Start"));
            assertTrue(services.removeService("TestSvc"));
            // Removal drops the service key together with everything below it, including the
            // Parameters subkey.
            assertNull(WindowsRegistry.getData(params + "\\Parameters", "Application"));
        } finally {
            System.setProperty("os.name", osName);
        }
    }

    @Test
    public void servicesWithoutAnInvokerFailThenUseOneLeftInTheTempDirectory() throws Exception {
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows XP");
        // Both sources of the invoker are removed: the system property here and, by reflection,
        // the static invokerProgram cache, so the lookup starts afresh.
        System.clearProperty("valbeza.invoker");
        Field cached = WindowsServices.class.getDeclaredField("invokerProgram");
        cached.setAccessible(true);
        Object old = cached.get(null);
        cached.set(null, null);
        File invoker = new File(dir, "invoker.exe");
        try {
            WindowsServices services = new WindowsServices();
            assertFalse(services.installService("TempSvc", "Temp Service", "C:\\svc.exe", false));
            assertFalse(services.removeService("TempSvc"));
            // A copy of the launcher named invoker.exe in the TempFiles default directory is what
            // lets the next two calls succeed.
            Files.copy(new File(dir, "wincmds").toPath(), invoker.toPath());
            invoker.setExecutable(true);
            assertTrue(services.installService("TempSvc", "Temp Service", "C:\\svc.exe", false));
            assertTrue(services.removeService("TempSvc"));
        } finally {
            invoker.delete();
            cached.set(null, old);
            System.setProperty("valbeza.invoker", new File(dir, "wincmds").getPath());
            System.setProperty("os.name", osName);
        }
    }

    @Test
    public void menuItemAndMinimizedDesktopShortcut() throws Exception {
        File app = new File(dir, "app");
        app.mkdir();
        new File(app, "run.exe").createNewFile();
        WindowsMenus menus = new WindowsMenus();
        assertTrue(menus.addMenuItem("Folder", "Item", app.getPath(), "run.exe", "-x", "", "icon.ico"));
        // Menu items land as text .lnk files under dir/menus/<user>/<menu>/<folder>/, with one
        // key=value line per field.
        File item = new File(dir, "menus/currentUser/programsMenu/Folder/Item.lnk");
        assertTrue(new String(Files.readAllBytes(item.toPath())).contains("arguments=-x"));
        // The flags turn the requested WindowNormal style into WindowMinimized, and the last
        // argument places the icon under allUsers.
        assertTrue(menus.addDesktopShortcut("Short", "", app.getPath(), false, false, true, "",
                                            "run.exe", "", "WindowNormal", "", "allUsers"));
        File desk = new File(dir, "menus/allUsers/desktop/Short.lnk");
        assertTrue(new String(Files.readAllBytes(desk.toPath())).contains("windowStyle=WindowMinimized"));
        assertTrue(menus.deleteMenuItem("Folder", "Item"));
        // Deleting the only item in Folder also removes the emptied folder.
        assertFalse(item.getParentFile().exists());
        assertFalse(menus.addMenuItem("Folder", "Item", app.getPath(), "missing.exe", "", "", ""));
    }

    @Test
    public void menuItemsWithoutArgumentsAndWithABareJavaLauncher() throws Exception {
        File app = new File(dir, "app");
        app.mkdir();
        new File(app, "run.exe").createNewFile();
        WindowsMenus menus = new WindowsMenus();
        // A null arguments value is written as an empty "arguments=" line, which readAllLines must
        // match exactly.
        assertTrue(menus.addMenuItem("Plain", "Item", app.getPath(), "run.exe", null, "", "icon.ico"));
        File item = new File(dir, "menus/currentUser/programsMenu/Plain/Item.lnk");
        assertTrue(Files.readAllLines(item.toPath()).contains("arguments="));
        // For the Java overload, "java -cp app.jar " must become target javaw, with the remaining
        // words plus the class name forming "-cp app.jar Main" and the trailing space dropped.
        assertTrue(menus.addMenuItem("Plain", "Java", app.getPath(), true, "java -cp app.jar ", "Main", null, "", ""));
        List lines = Files.readAllLines(new File(dir, "menus/currentUser/programsMenu/Plain/Java.lnk").toPath());
        assertTrue(lines.toString(), lines.contains("target=javaw") && lines.contains("arguments=-cp app.jar Main"));
    }

    @Test
    public void windowsDirsFollowTheSetting() {
        // With no command-program property set, the program's filename is derived from the Windows
        // directory setting, here dir/WinCmds.exe.
        System.clearProperty(WindowsCmdFile.CommandProgramProperty);
        System.setProperty(WindowsDirs.WindowsDirProperty, dir.getPath());
        try {
            assertEquals(new File(dir, "WinCmds.exe").getPath(), WindowsCmdFile.getCommandProgramFilename());
            // No WinCmds.exe exists in dir, so no program is returned.
            assertNull(WindowsCmdFile.getCommandProgram());
            assertEquals(new File(dir, "Start Menu/Programs").getPath(), WindowsDirs.getProgramManagerDirectory());
        } finally {
            System.clearProperty(WindowsDirs.WindowsDirProperty);
            System.setProperty(WindowsCmdFile.CommandProgramProperty, new File(dir, "wincmds").getPath());
        }
    }
}
