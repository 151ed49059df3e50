package com.valbeza.runtime;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class UnixMenusTest {

    @Test
    public void writesAndRemovesDesktopMenuEntry() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File gnome = new File(home, ".gnome-desktop");
        gnome.mkdir();
        File app = Files.createTempDirectory("app").toFile();
        Files.write(new File(app, "run.sh").toPath(), "echo ran > out.txt\n".getBytes());
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            UnixMenus menus = new UnixMenus();
            menus.addLaunchScript("MyApp", app.getPath(), "My App", "myapp", false, false, "",
                                  "run.sh", "", "icon.png", false, true);
            File script = new File(app, "myapp");
            File entry = new File(gnome, "MyApp/My App.desktop");
            assertTrue(script.canExecute());
            String text = new String(Files.readAllBytes(entry.toPath()));
            assertTrue(text, text.contains("Exec=" + script.getPath()));
            assertTrue(text.contains("Terminal=0"));
            assertEquals(0, Exec.runCommand(new String[] {script.getPath()}));
            assertTrue(new File(app, "out.txt").exists());

            menus.deleteLaunchScript(script.getPath(), "MyApp", "My App");
            assertFalse(script.exists());
            assertFalse(entry.getParentFile().exists());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
