/*
 * Points user.home at a temporary directory and checks the launchers built there. UnixMenus must
 * write an executable launch script and a desktop entry under .gnome-desktop, the script must run
 * the program, and deleting must remove both. MacOS must link a Desktop entry to its launch
 * script. Each test restores the previous user.home in finally.
 */
package com.valbeza.runtime;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class UnixMenusTest {

    @Test
    public void writesAndRemovesDesktopMenuEntry() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Created beforehand; the menu entry is written beneath it.
        File gnome = new File(home, ".gnome-desktop");
        gnome.mkdir();
        File app = Files.createTempDirectory("app").toFile();
        Files.write(new File(app, "run.sh").toPath(), "echo ran > out.txt\n".getBytes());
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            UnixMenus menus = new UnixMenus();
            // The group MyApp and the title My App set the entry path, myapp becomes the script
            // name in app, and run.sh is the program the script runs.
            menus.addLaunchScript("MyApp", app.getPath(), "My App", "myapp", false, false, "",
                                  "run.sh", "", "icon.png", false, true);
            File script = new File(app, "myapp");
            File entry = new File(gnome, "MyApp/My App.desktop");
            assertTrue(script.canExecute());
            String text = new String(Files.readAllBytes(entry.toPath()));
            assertTrue(text, text.contains("Exec=" + script.getPath()));
            assertTrue(text.contains("Terminal=0"));
            // out.txt appears in app, which shows the script runs run.sh with app as its working
            // directory.
            assertEquals(0, Exec.runCommand(new String[] {script.getPath()}));
            assertTrue(new File(app, "out.txt").exists());

            menus.deleteLaunchScript(script.getPath(), "MyApp", "My App");
            assertFalse(script.exists());
            // Deleting also removes the MyApp group directory that held the entry.
            assertFalse(entry.getParentFile().exists());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void launchScriptNamedLikeItsProgramKeepsTheProgram() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File gnome = new File(home, ".gnome-desktop");
        gnome.mkdir();
        File app = Files.createTempDirectory("app").toFile();
        // The program and the requested script name are the same file, myapp.
        File program = new File(app, "myapp");
        Files.write(program.toPath(), "echo ran > out.txt\n".getBytes());
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            new UnixMenus().addLaunchScript("MyApp", app.getPath(), "My App", "myapp", false, false, "",
                                            "myapp", "", "icon.png", false, true);
            // The program's content is left as it was, and the script is written as myapp0
            // instead.
            assertEquals("echo ran > out.txt\n", new String(Files.readAllBytes(program.toPath())));
            File script = new File(app, "myapp0");
            String text = new String(Files.readAllBytes(new File(gnome, "MyApp/My App.desktop").toPath()));
            assertTrue(text, text.contains("Exec=" + script.getPath()));
            assertEquals(0, Exec.runCommand(new String[] {script.getPath()}));
            assertTrue(new File(app, "out.txt").exists());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void macDesktopLinksPointAtTheLaunchScript() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        new File(home, "Desktop").mkdir();
        File app = Files.createTempDirectory("app").toFile();
        Files.write(new File(app, "run.sh").toPath(), "echo ran\n".getBytes());
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            // No bundle templates are on this machine, so no .app bundle can be made.
            String script = new MacOS().addMacLauncher("", app.getPath(), "My App", "myapp", false, false, "",
                    "run.sh", "", "", "1.0", null, "", "1.4+", "", "", true);
            // addMacLauncher returns the script's name relative to app.
            File f = new File(app, script);
            assertTrue(f.exists());
            assertFalse(new File(app, "My App.app").exists());
            // The Desktop entry named after the title is a symbolic link to the launch script.
            assertEquals(f.toPath(), Files.readSymbolicLink(new File(home, "Desktop/My App").toPath()));

            File launch = Files.createTempDirectory("launch").toFile();
            MacOS mac = new MacOS();
            // Launch scripts go to this temporary directory, and finally resets the name to empty.
            mac.setLaunchDirName(launch.getPath());
            try {
                // The script name gets a .command suffix, and its Desktop link points at it inside
                // the launch directory.
                assertEquals("Run.command", mac.addLaunchScript("", app.getPath(), "Run", "Run", false, false, "",
                                                                "run.sh", "", "", true));
            } finally {
                mac.setLaunchDirName("");
            }
            assertEquals(new File(launch, "Run.command").toPath(),
                         Files.readSymbolicLink(new File(home, "Desktop/Run").toPath()));
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
