/*
 * Shared constants for the JExpress loader, installer, updater and uninstaller: directory, package
 * and class names, file names and extensions, property keys, command-line flags, uninstall
 * commands and script variables. Classes such as CleanupClasses and CustomInstaller implement the
 * interface so they can use these names unqualified. For example, CleanupClasses joins
 * InstallerDirectory to the application directory to find the class files it deletes. Every field
 * is implicitly public, static and final because it is declared in an interface.
 */
package com.valbeza.JExpress;

public interface JExpressConstants {
	//
	// JExpress directories
	//

	final static String LoaderDirectory = "JExpressLoader";
	/**
	 * A relative name only; CleanupClasses resolves it against the applicationDirectory property
	 * with new File(appDir, InstallerDirectory).
	 */
	final static String InstallerDirectory = "JExpressInstaller";
	final static String UpdaterDirectory = "JExpressUpdater";
	final static String UninstallerDirectory = "JExpressUninstaller";

	final static String UserJExpressDirectory = "JExpress";
	final static String BaseDirectory = "JExpressBase";

	final static String UpdatesDirectory = "updates";
	final static String PlatformsDirectory = "platforms";

	final static String JavaDirectory = "PureJava";
	final static String WindowsDirectory = "Windows";
	final static String StandaloneDirectory = "Standalone";
	final static String WebDirectory = "Web";

	final static String TempDirectory = "temp";
	final static String UserInstallerDirectory = "install";

	final static String UpdateManifestDirectory = "JEX-INF";

   	final static String CustomUninstallDir = "CustomUninstaller";
   	final static String UninstallerSubdir = "uninstaller";

	//
	// JExpress package names
	//

	final static String BuildPackage = "com.valbeza.JExpress.Build";
	/**
	 * The same package that CleanupClasses and CustomInstaller are declared in.
	 */
	final static String InstallerPackage = "com.valbeza.JExpress.Installer";
    final static String LoaderPackage = "com.valbeza.JExpress.Loader";
    final static String UpdaterPackage = "com.valbeza.JExpress.Updater";
	final static String UninstallerPackage = "com.valbeza.JExpress.Uninstaller";
	/**
	 * Despite the Package suffix in its name, the value is a fully qualified class name, the
	 * SkinLF look-and-feel class from the l2fprod library.
	 */
	final static String SkinLFPackage = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
	
	//
	// JExpress file extensions
	//

	final static String ClassFileExtension = "class";
	/**
	 * Like ClassFileExtension above, these extensions have no leading dot, so callers add the '.'
	 * themselves; CleanupClasses uses its own ".class" literal instead.
	 */
	final static String HtmlFileExtension = "html";
	final static String WindowsIconExtension = "ico";
	final static String MacOsXIconExtension = "icns";
	final static String KdePngIconExtension = "png";
	final static String KdeXpmIconExtension = "xpm";

	final static String JarFileExtension = "jar";
	final static String ZipFileExtension = "zip";

	/**
	 * A two-part extension, so a check that takes only the text after the last dot sees "gz", not
	 * this value.
	 */
	final static String GzipFileExtension = "tar.gz";

	final static String BatchFileExtension = "bat";

	final static String JarFileSuffix = "Jex";

	//
	// Jex file names
	//

	final static String InstallOptionsFilename = "jex.control";
	final static String PlatformOptionsFilename = "platform.properties";
	final static String DefaultOptionsFilename = "jex.developer";
	final static String DefaultProjectFilename = "default";
	final static String DefaultJpegUpdaterImage = "jexupd.jpg";
	final static String DefaultUpdaterIcon = "jexupd";
	final static String DefaultJpegInstallerImage = "jexinst.jpg";

	/**
	 * Lacks the final modifier, but as an interface field it is final anyway and cannot be
	 * reassigned.
	 */
	static String RawLoaderFilename = "load.class";
	final static String CustomLoaderPrefix = "load";
	final static String StandalonePureJavaPrefix = "install";

	final static String RegistrationFilename = "JExpressRegistration.class";
	final static String SystemChangesFilename = "changes.txt";
	final static String VersionFilename = "version.txt";
	final static String UserUpdatePropertiesFilename = "update.control";
	final static String NativeStartDirFilename = "startdir.txt";
	final static String NativePropertiesFilename = "native.properties";
	final static String JExpressJpegLogoFilename = "jexlogo.jpg";
	final static String StartWinAppFilename = "JavaApp.exe";
	final static String TestJvmFilename = "TestJvm.class";
	final static String TestJvmResultsFilename = "jvmGood.txt";
	final static String AutoRunInfFilename = "AUTORUN.INF";
	final static String NativeInstallerLog = "jinstall.log";
	final static String UpdateManifestFilename = "JEX-MANIFEST.MF";

	final static String MacInstallerCommandFilename = "jinstall.command";

	final static String GzipListFilename = "gzipList.txt";

	//
	// property key names
	//

	final static String Classpath = "classpath";
	final static String FilesList = "filesList";
	final static String SingleFileGroup = "singleFileGroup";
	final static String CustomLookAndFeel = "customLookAndFeel";
	final static String NativeLookAndFeel = "nativeLookAndFeel";
	final static String MetalLookAndFeel = "metalLookAndFeel";
	final static String ThemePackFilename = "themePackFilename";
	final static String TellUserHowToStart = "tellUserHowToStart";
	final static String SelectedNativePlatformsWithJvm = "selectedNativePlatformsWithJvm";
	final static String SelectedNativePlatformsNoJvm = "selectedNativePlatformsNoJvm";
	final static String CurrentProjectFilename = "currentProjectFilename";

	/**
	 * The field names here differ from their key text, for example DefaultBrowser holds "browser"
	 * and DefaultLookAndFeel holds "lookAndFeel".
	 */
	final static String DefaultBrowser = "browser";
	final static String DefaultLookAndFeel = "lookAndFeel";
	final static String DefaultThemePack = "themePack";
	final static String DefaultUseTooltips = "useTooltips";
	final static String DefaultTempDirectory = "tempDirectory";

	final static String UpdateScriptName = "update";
	/**
	 * Ends with a space, so prefixing it to a name gives "Update " and then the name, the same way
	 * FirmwareUpgradeTool builds "Uninstall " plus a name.
	 */
	final static String UpdateMenuPrefix = "Update ";

	//
	// StartApp
	//

	final static String StartAppProgramName = "programName";
	final static String StartAppExecutable = "execFilename";
	final static String StartAppArguments = "args";
	final static String StartAppWorkingDirectory = "workingDir";
	final static String StartAppStartDir = "startDir";

	// space-padded placeholders
	final static String StartAppPropertiesFilename = 
			"QzjQzjStartAppPropertiesFilename                                                                                                                                                                                                                                                                             ";
	/**
	 * As with the field above, the trailing spaces belong to the value, so trimming or
	 * reformatting the literal changes both its length and its content.
	 */
	final static String StartAppPropertiesAltDir =
			"QzyQzyStartAppPropertiesAltDir                                                                                                                                                                                                                                                                               ";

	//
	// Java Classpath constants
	//

	// Default value of the Classpath property.

	final static String StandardUserClasspath = ". ";

	// Default value of the JvmExtraParameters property.

	final static String StandardJvmExtraParameters = " ";

	//
	// general constants
	//

	final static String BasePathPlaceHolder =  "[...]";
	final static String LocalBuildProperty = "localBuildDirectory";

	// JVM search options

	final static String SearchEverywhereForJvm = "all";
	/**
	 * The three JVM search options are the distinct words "all", "path" and "no".
	 */
	final static String SearchPathForJvm = "path";
	final static String SearchNowhereForJvm = "no";

	//
	// Install main class
	//

	final static String InstallerMainClass = "JExpressInstaller.class";

	//
	// other class names
	//

	final static String JExpressLoaderClassName = "JExpressLoader";
	/**
	 * Fully qualified, equal to InstallerPackage plus ".JExpressInstaller"; InstallerMainClass, in
	 * contrast, is a file name with a .class suffix and no package.
	 */
	final static String JExpressInstallerClassName = "com.valbeza.JExpress.Installer.JExpressInstaller";
	final static String JExpressUpdaterClassName = "com.valbeza.JExpress.Updater.JUpdate";
	final static String JExpressUninstallerClassName = "com.valbeza.JExpress.Uninstaller.JUninstall";
	final static String JExpressTrialCopyClassName =  "com.valbeza.JExpress.Installer.JExpressCustomClass";

	//
	// loader-related option names
	//

	final static String LoaderPrefixControl = "control";

	//
	// Launcher/Installer/Updater/Uninstaller options
	//

	final static String SilentInstallFlag = "q";
	/**
	 * These flags are bare letters with no leading dash, unlike the build options below, which
	 * include the '-'.
	 */
	final static String PropertiesFlag = "s";
	final static String ExtraParametersFlag = "p";

	//
	// Build options
	//

	final static String ThemePackArgument = "-pack";
	final static String VersionArgument = "-version";
	final static String BasePathArgument = "-basedir";
	final static String BuildDirArgument = "-buildir";

	//
	// themepacks
	//

	final static String SkinPLAF = "SkinLF";
	/**
	 * A zip file name whose suffix matches ZipFileExtension.
	 */
	final static String ModernThemePack = "modernthemepack.zip";

	final static String KeystoreDbFilename = "identitydb.obj";

	//
	// space-padded patchable strings
	//

	final static String InstallerUrlPatchableString =
			"QzInstallerFileListUrl                                                                     .";


	/**
	 * Each patchable string starts with a Qz marker, is padded with spaces and ends with '.'; the
	 * padding is part of the value, so it must not be trimmed or reflowed.
	 */
	final static String ControlUrlPatchableString =
			"QzControlUrl                                                                               .";


	final static String ZipSkipPatchableString =
			"QzZipSkip                                                                                  .";

	//
	// configuration commands
	//

	final static String UninstallInstructions = "uninstall";

	// uninstall instruction commands

	final static String DelManifestCommand = "delmanifest";
	/**
	 * Each uninstall command name is a single lower-case word, and no two share the same text.
	 */
	final static String DelTreeCommand = "deltree";
	final static String DelDirIfEmptyCommand = "deldirifempty";
	final static String DelFileCommand = "delfile";
	final static String RenFileCommand = "renfile";
	final static String CopyFileCommand = "copyfile";
	final static String OverwriteFileCommand = "overwritefile";
	final static String TitleCommand = "title";
	final static String CustomClassesCommand = "customclasses";


	//
	// program names of the JExpress editions
	//

	final static String JExpressBasicWizardProgram = "JExpress Basic Wizard";
	final static String JExpressBuilderProgram = "JExpress Builder";
	final static String JExpressDeveloperProgram = "JExpress Developer";
	final static String JExpressProfessionalProgram = "JExpress Professional";

	/**
	 * Edition numbers start at 1, so 0 matches none; there are three, for Basic, Builder and
	 * Developer, while the program names above list four.
	 */
	final static int BasicEdition = 1;
	final static int BuilderEdition = 2;
	final static int DeveloperEdition = 3;

	/**
	 * A matched pair: "(**" opens and its mirror "**)" closes.
	 */
	final static String EditionStarts = "(**";
	final static String EditionEnds = "**)";

	/**
	 * Every field here is set from a literal, which makes it a compile-time constant that Java
	 * copies into each class using it, so a changed value reaches those classes only when they are
	 * recompiled.
	 */
	final static boolean LoaderIsInPackage = false;

	final static String ExitLabel = "Exit";
	final static String ExitIconName = "exit-jexpress.png";
	final static String SearchIconName = "search-jexpress.png";

	//
	// variables used in custom script files
	//

	final static String AppDirVariable = "[$AppDir]";
	/**
	 * All script variables share one form, a name after a dollar sign inside square brackets, as
	 * in [$AppDir].
	 */
	final static String JavaHomeVariable = "[$JavaHomeDir]";
	final static String UserHomeVariable = "[$UserHomeDir]";
	final static String ProgFilesDirVariable = "[$ProgFilesDir]";
	final static String WindowsDirVariable = "[$WinDir]";
}
