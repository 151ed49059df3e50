/*
 * Checks on a Linux host that OS reports Linux and Unix only, and that JRE finds this JVM and
 * builds command prefixes and classpaths. It also checks that Exec waits for commands, runs a
 * launched command through a shell, returns exit codes, and throws for a missing program.
 */
package com.valbeza.runtime;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class OSTest {

    @Test
    public void detectsThisLinuxMachineAndItsJava() {
        assertTrue(OS.isLinux());
        assertTrue(OS.isUnix());
        assertFalse(OS.isWindows() || OS.isMac() || OS.isSolaris());
        // getJavaHome is expected to return java.home with a trailing separator.
        String home = System.getProperty("java.home") + File.separator;
        assertEquals(home, JRE.getJavaHome());
        File java = new File(JRE.getNativeExecutable(""));
        assertEquals(new File(home, "bin/java"), java);
        assertTrue(java.canExecute());
        // The classpath is quoted because of its space, and the prefix ends in a space ready for
        // the main class to be appended.
        assertEquals(java.getPath() + " -Xmx64m -cp \"a b.jar\" ",
                     JRE.getCommandPrefix("", "a b.jar", "-Xmx64m", false));
    }

    @Test
    public void execWaitsForTheCommand() throws Exception {
        File dir = Files.createTempDirectory("exec").toFile();
        File out = new File(dir, "a b");
        // The file exists only after the 0.3 s sleep, so its presence shows runCommand waited; the
        // single quotes keep the space in the path intact.
        assertEquals(0, Exec.runCommand("sh -c \"sleep 0.3; echo done > '" + out.getPath() + "'\""));
        assertTrue(out.exists());
        // The output redirect only works if launchCommand hands the string to a shell running in
        // dir.
        Exec.launchCommand("echo hi >redirected", dir.getPath());
        assertEquals("hi", new String(Files.readAllBytes(new File(dir, "redirected").toPath())).trim());
        assertEquals(3, Exec.runCommand(new String[] {"sh", "-c", "exit 3"}));
    }

    @Test(expected = Exception.class)
    public void execThrowsWhenTheProgramIsMissing() throws Exception {
        Exec.execCommand(new String[] {"/no/such/program"});
    }

    @Test
    public void classpathResolvedOnlyWhenAsked() {
        String cmd = "java -cp lib/a.jar" + File.pathSeparator + "/abs.jar Main";
        // With false the command comes back unchanged; with true only the relative classpath entry
        // gets the base directory prefixed.
        assertEquals(cmd, JRE.adjustJreClasspath(cmd, "/app", false));
        assertEquals("java -cp /app/lib/a.jar" + File.pathSeparator + "/abs.jar Main",
                     JRE.adjustJreClasspath(cmd, "/app", true));
    }
}
